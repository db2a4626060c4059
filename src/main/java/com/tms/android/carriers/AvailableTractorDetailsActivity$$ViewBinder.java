/*
 * Connects each view field of the tractor details screen to the widget with the matching layout
 * id, and clears those references again. bind looks up every id in source through the finder,
 * casts the found view to the field's declared widget type, and stores it on the target. unbind
 * sets the same fields back to null. The activity has to call bind after its layout is in place
 * and before it reads any of these fields, because until then they are null. The ids and types
 * here mirror the @Bind annotations on the activity, so a change to one needs the same change to
 * the other.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

public class AvailableTractorDetailsActivity$$ViewBinder<T extends AvailableTractorDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every field is set in two steps, and the one view local is reused for each pair.
   * findRequiredView fails when source has no view with that id. castView fails when the view is
   * not of the target type. Both report the quoted field description, so the error names the field
   * rather than only a number. Fields set before the failing lookup stay set on target. Fields
   * after it are not set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in error messages. It must name the same field that the
    // following line assigns, or a failure would point at the wrong widget.
    view = finder.findRequiredView(source, R.id.tractor_id, "field 'editTractorId'");
    target.editTractorId = (CustomEdit) finder.castView(view, R.id.tractor_id, "field 'editTractorId'");
    view = finder.findRequiredView(source, R.id.trailer_type, "field 'editTrailerType'");
    target.editTrailerType = (CustomThumbEdit) finder.castView(view, R.id.trailer_type, "field 'editTrailerType'");
    view = finder.findRequiredView(source, R.id.trailerTypeThumb, "field 'btnTrailerType'");
    target.btnTrailerType = (ImageButton) finder.castView(view, R.id.trailerTypeThumb, "field 'btnTrailerType'");
    view = finder.findRequiredView(source, R.id.location, "field 'editLocation'");
    target.editLocation = (CustomCityEdit) finder.castView(view, R.id.location, "field 'editLocation'");
    view = finder.findRequiredView(source, R.id.locationThumb, "field 'btnLocation'");
    target.btnLocation = (ImageButton) finder.castView(view, R.id.locationThumb, "field 'btnLocation'");
    view = finder.findRequiredView(source, R.id.load_to_city, "field 'editLoadToCity'");
    target.editLoadToCity = (CustomEdit) finder.castView(view, R.id.load_to_city, "field 'editLoadToCity'");
    view = finder.findRequiredView(source, R.id.load_to_state, "field 'editLoadToState'");
    target.editLoadToState = (CustomEdit) finder.castView(view, R.id.load_to_state, "field 'editLoadToState'");
    view = finder.findRequiredView(source, R.id.contact_name, "field 'editContactName'");
    target.editContactName = (CustomThumbEdit) finder.castView(view, R.id.contact_name, "field 'editContactName'");
    view = finder.findRequiredView(source, R.id.contact_name_thumb, "field 'btnContactName'");
    target.btnContactName = (ImageButton) finder.castView(view, R.id.contact_name_thumb, "field 'btnContactName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = (PhoneNumberEdit) finder.castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.fax, "field 'editFax'");
    target.editFax = (CustomEdit) finder.castView(view, R.id.fax, "field 'editFax'");
    view = finder.findRequiredView(source, R.id.email, "field 'editEmail'");
    target.editEmail = (CustomEdit) finder.castView(view, R.id.email, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.status, "field 'editStatus'");
    target.editStatus = (CustomThumbEdit) finder.castView(view, R.id.status, "field 'editStatus'");
    view = finder.findRequiredView(source, R.id.status_thumb, "field 'btnStatus'");
    target.btnStatus = (ImageButton) finder.castView(view, R.id.status_thumb, "field 'btnStatus'");
    view = finder.findRequiredView(source, R.id.distanceToLoad, "field 'editDistanceToLoad'");
    target.editDistanceToLoad = (CustomEdit) finder.castView(view, R.id.distanceToLoad, "field 'editDistanceToLoad'");
    view = finder.findRequiredView(source, R.id.available_date, "field 'editAvailable'");
    target.editAvailable = (CustomDateEdit) finder.castView(view, R.id.available_date, "field 'editAvailable'");
    view = finder.findRequiredView(source, R.id.expiration_date, "field 'editExpires'");
    target.editExpires = (CustomDateEdit) finder.castView(view, R.id.expiration_date, "field 'editExpires'");
    view = finder.findRequiredView(source, R.id.dispatcher, "field 'editDispatcher'");
    target.editDispatcher = (CustomThumbEdit) finder.castView(view, R.id.dispatcher, "field 'editDispatcher'");
    view = finder.findRequiredView(source, R.id.dispatcher_thumb, "field 'btnDispatcher'");
    target.btnDispatcher = (ImageButton) finder.castView(view, R.id.dispatcher_thumb, "field 'btnDispatcher'");
    // The team drivers control is bound as a plain Spinner. The activity reads and sets its
    // selected position directly, not its text.
    view = finder.findRequiredView(source, R.id.team_drivers, "field 'spinTeamDrivers'");
    target.spinTeamDrivers = (Spinner) finder.castView(view, R.id.team_drivers, "field 'spinTeamDrivers'");
    view = finder.findRequiredView(source, R.id.comments, "field 'editComments'");
    target.editComments = (CustomEdit) finder.castView(view, R.id.comments, "field 'editComments'");
  }

  /**
   * Drops every reference that bind stored, in the same field order, so the views can be released
   * with the layout. Any later read of these fields on target gives null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.editTractorId = null;
    target.editTrailerType = null;
    target.btnTrailerType = null;
    target.editLocation = null;
    target.btnLocation = null;
    target.editLoadToCity = null;
    target.editLoadToState = null;
    target.editContactName = null;
    target.btnContactName = null;
    target.editPhone = null;
    target.editFax = null;
    target.editEmail = null;
    target.editStatus = null;
    target.btnStatus = null;
    target.editDistanceToLoad = null;
    target.editAvailable = null;
    target.editExpires = null;
    target.editDispatcher = null;
    target.btnDispatcher = null;
    target.spinTeamDrivers = null;
    target.editComments = null;
  }
}
