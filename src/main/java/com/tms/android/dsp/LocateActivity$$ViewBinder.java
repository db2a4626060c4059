/*
 * Connects the views of LocateActivity's inflated layout to its fields, and releases them again.
 * bind looks up each id in the source through the ButterKnife finder, then casts the view to the
 * field's declared type and assigns it; unbind sets every one of those fields back to null.
 * LocateActivity calls ButterKnife.bind(this) right after setContentView, so every id listed here
 * must already exist in the activity_locate layout. Otherwise binding fails before any of
 * onCreate's setup runs.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

/**
 * The bound generic parameter lets bind write LocateActivity's package-private fields directly.
 * This only compiles because this class sits in the same package and those fields carry no access
 * modifier.
 */
public class LocateActivity$$ViewBinder<T extends com.tms.android.dsp.LocateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which fails with the quoted field description when the id
   * is absent, so the layout can't drop any of these views. castView fails the same way when the
   * view has a different type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each found view is stored in its field
    // immediately after the cast.
    View view;
    // The main layout is the container that onCreate passes to LmeUtil.setRowHidden, which hides
    // other rows by the tag of each field's view.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mMainLayout = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mMainLayout'");
    view = finder.findRequiredView(source, R.id.locateDate, "field 'editDate'");
    target.editDate = (CustomDateEdit) finder.castView(view, R.id.locateDate, "field 'editDate'");
    // The tractor field gets no thumb button here. It is only ever put in display mode with the
    // equipment id from the intent.
    view = finder.findRequiredView(source, R.id.tractorId, "field 'editTractor'");
    target.editTractor = (CustomThumbEdit) finder.castView(view, R.id.tractorId, "field 'editTractor'");
    // Each CustomThumbEdit is bound next to the ImageButton that onCreate or setupTractorListeners
    // attaches to it with setThumbBox. That attachment needs both fields to be set first.
    view = finder.findRequiredView(source, R.id.driver1Id, "field 'editDriver1'");
    target.editDriver1 = (CustomThumbEdit) finder.castView(view, R.id.driver1Id, "field 'editDriver1'");
    view = finder.findRequiredView(source, R.id.driver1Thumb, "field 'driver1Thumb'");
    target.driver1Thumb = (ImageButton) finder.castView(view, R.id.driver1Thumb, "field 'driver1Thumb'");
    view = finder.findRequiredView(source, R.id.driver2Id, "field 'editDriver2'");
    target.editDriver2 = (CustomThumbEdit) finder.castView(view, R.id.driver2Id, "field 'editDriver2'");
    view = finder.findRequiredView(source, R.id.driver2Thumb, "field 'driver2Thumb'");
    target.driver2Thumb = (ImageButton) finder.castView(view, R.id.driver2Thumb, "field 'driver2Thumb'");
    view = finder.findRequiredView(source, R.id.trailer1Id, "field 'editTrailer1'");
    target.editTrailer1 = (CustomThumbEdit) finder.castView(view, R.id.trailer1Id, "field 'editTrailer1'");
    view = finder.findRequiredView(source, R.id.trailer1IdThumb, "field 'trailer1IdThumb'");
    target.trailer1IdThumb = (ImageButton) finder.castView(view, R.id.trailer1IdThumb, "field 'trailer1IdThumb'");
    // The drop and not-drop toggles for each trailer are bound as pairs, and setupToggles links
    // each one to its partner as a companion.
    view = finder.findRequiredView(source, R.id.isDropTrailer1, "field 'isDropTrailer1'");
    target.isDropTrailer1 = (YesNoToggle) finder.castView(view, R.id.isDropTrailer1, "field 'isDropTrailer1'");
    view = finder.findRequiredView(source, R.id.isNotDropTrailer1, "field 'isNotDropTrailer1'");
    target.isNotDropTrailer1 = (YesNoToggle) finder.castView(view, R.id.isNotDropTrailer1, "field 'isNotDropTrailer1'");
    view = finder.findRequiredView(source, R.id.trailer2Id, "field 'editTrailer2'");
    target.editTrailer2 = (CustomThumbEdit) finder.castView(view, R.id.trailer2Id, "field 'editTrailer2'");
    view = finder.findRequiredView(source, R.id.trailer2IdThumb, "field 'trailer2IdThumb'");
    target.trailer2IdThumb = (ImageButton) finder.castView(view, R.id.trailer2IdThumb, "field 'trailer2IdThumb'");
    view = finder.findRequiredView(source, R.id.isDropTrailer2, "field 'isDropTrailer2'");
    target.isDropTrailer2 = (YesNoToggle) finder.castView(view, R.id.isDropTrailer2, "field 'isDropTrailer2'");
    view = finder.findRequiredView(source, R.id.isNotDropTrailer2, "field 'isNotDropTrailer2'");
    target.isNotDropTrailer2 = (YesNoToggle) finder.castView(view, R.id.isNotDropTrailer2, "field 'isNotDropTrailer2'");
    view = finder.findRequiredView(source, R.id.trailer3Id, "field 'editTrailer3'");
    target.editTrailer3 = (CustomThumbEdit) finder.castView(view, R.id.trailer3Id, "field 'editTrailer3'");
    view = finder.findRequiredView(source, R.id.trailer3IdThumb, "field 'trailer3IdThumb'");
    target.trailer3IdThumb = (ImageButton) finder.castView(view, R.id.trailer3IdThumb, "field 'trailer3IdThumb'");
    view = finder.findRequiredView(source, R.id.isDropTrailer3, "field 'isDropTrailer3'");
    target.isDropTrailer3 = (YesNoToggle) finder.castView(view, R.id.isDropTrailer3, "field 'isDropTrailer3'");
    view = finder.findRequiredView(source, R.id.isNotDropTrailer3, "field 'isNotDropTrailer3'");
    target.isNotDropTrailer3 = (YesNoToggle) finder.castView(view, R.id.isNotDropTrailer3, "field 'isNotDropTrailer3'");
    // The location id field is read by the focus listener that clears the other location fields
    // when its text is emptied.
    view = finder.findRequiredView(source, R.id.locationId, "field 'editLocationId'");
    target.editLocationId = (CustomThumbEdit) finder.castView(view, R.id.locationId, "field 'editLocationId'");
    view = finder.findRequiredView(source, R.id.locationIdThumb, "field 'locationIdThumb'");
    target.locationIdThumb = (ImageButton) finder.castView(view, R.id.locationIdThumb, "field 'locationIdThumb'");
    view = finder.findRequiredView(source, R.id.locationName, "field 'editLocationName'");
    target.editLocationName = (CustomEdit) finder.castView(view, R.id.locationName, "field 'editLocationName'");
    view = finder.findRequiredView(source, R.id.locationCsz, "field 'editLocationCsz'");
    // The city field is a CustomCityEdit, because locate() refuses to send until getCity() is
    // non-null.
    target.editLocationCsz = (CustomCityEdit) finder.castView(view, R.id.locationCsz, "field 'editLocationCsz'");
    view = finder.findRequiredView(source, R.id.locationCszThumb, "field 'locationCszThumb'");
    target.locationCszThumb = (ImageButton) finder.castView(view, R.id.locationCszThumb, "field 'locationCszThumb'");
    // The two labels are bound so that onCreate can retitle them when the dispatch control limits
    // trailers or drivers to one.
    view = finder.findRequiredView(source, R.id.trailer1IdLabel, "field 'tvTrailer1IdLabel'");
    target.tvTrailer1IdLabel = (TextView) finder.castView(view, R.id.trailer1IdLabel, "field 'tvTrailer1IdLabel'");
    view = finder.findRequiredView(source, R.id.driver1Label, "field 'tvDriver1IdLabel'");
    target.tvDriver1IdLabel = (TextView) finder.castView(view, R.id.driver1Label, "field 'tvDriver1IdLabel'");
  }

  /**
   * Releases the views so the activity keeps no references to them after its layout is torn down.
   */
  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order as in bind. Every required field is reset, so none
    // keeps a stale view.
    target.mMainLayout = null;
    target.editDate = null;
    target.editTractor = null;
    target.editDriver1 = null;
    target.driver1Thumb = null;
    target.editDriver2 = null;
    target.driver2Thumb = null;
    target.editTrailer1 = null;
    target.trailer1IdThumb = null;
    target.isDropTrailer1 = null;
    target.isNotDropTrailer1 = null;
    target.editTrailer2 = null;
    target.trailer2IdThumb = null;
    target.isDropTrailer2 = null;
    target.isNotDropTrailer2 = null;
    target.editTrailer3 = null;
    target.trailer3IdThumb = null;
    target.isDropTrailer3 = null;
    target.isNotDropTrailer3 = null;
    target.editLocationId = null;
    target.locationIdThumb = null;
    target.editLocationName = null;
    target.editLocationCsz = null;
    target.locationCszThumb = null;
    target.tvTrailer1IdLabel = null;
    target.tvDriver1IdLabel = null;
  }
}
