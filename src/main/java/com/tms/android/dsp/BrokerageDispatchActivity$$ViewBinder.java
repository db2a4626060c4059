/*
 * Connects each view field of BrokerageDispatchActivity to its view in the activity's layout, and
 * lets go of them again. bind looks up each view ID through the Butter Knife Finder, casts the
 * view to the field's declared type and stores it on the target. unbind sets the same seventeen
 * fields back to null. bind has to run after the layout is inflated, which is why onCreate calls
 * ButterKnife.bind right after setContentView; the lookups expect every view to be present in the
 * source.
 */
package com.tms.android.dsp;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;

// Generated code from Butter Knife. Do not modify!
public class BrokerageDispatchActivity$$ViewBinder<T extends com.tms.android.dsp.BrokerageDispatchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView locates the view by ID in the source, and
   * castView converts it to the field's type. The "field '...'" text names the target field, so a
   * missing view or a view of the wrong type can be reported against that field. The local view
   * variable is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar is bound first. onCreate hands it to setSupportActionBar immediately after
    // binding, so it must be set before anything else reads it.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.movementId, "field 'editMovementId'");
    target.editMovementId = (CustomEdit) finder.castView(view, R.id.movementId, "field 'editMovementId'");
    view = finder.findRequiredView(source, R.id.movementStatus, "field 'spinMovementStatus'");
    target.spinMovementStatus = (Spinner) finder.castView(view, R.id.movementStatus, "field 'spinMovementStatus'");
    // The carrier ID field and its thumb button are separate views bound one after the other.
    // onCreate links them afterwards with setThumbBox; the same holds for the trailer pair below.
    view = finder.findRequiredView(source, R.id.carrierId, "field 'editCarrierId'");
    target.editCarrierId = (CustomThumbEdit) finder.castView(view, R.id.carrierId, "field 'editCarrierId'");
    view = finder.findRequiredView(source, R.id.carrierIdThumb, "field 'carrierIdThumb'");
    target.carrierIdThumb = (ImageButton) finder.castView(view, R.id.carrierIdThumb, "field 'carrierIdThumb'");
    view = finder.findRequiredView(source, R.id.trailerId, "field 'editTrailerId'");
    target.editTrailerId = (CustomThumbEdit) finder.castView(view, R.id.trailerId, "field 'editTrailerId'");
    view = finder.findRequiredView(source, R.id.trailerIdThumb, "field 'trailerIdThumb'");
    target.trailerIdThumb = (ImageButton) finder.castView(view, R.id.trailerIdThumb, "field 'trailerIdThumb'");
    view = finder.findRequiredView(source, R.id.stopStatus, "field 'spinStopStatus'");
    target.spinStopStatus = (Spinner) finder.castView(view, R.id.stopStatus, "field 'spinStopStatus'");
    view = finder.findRequiredView(source, R.id.stopType, "field 'editStopType'");
    target.editStopType = (CustomEdit) finder.castView(view, R.id.stopType, "field 'editStopType'");
    view = finder.findRequiredView(source, R.id.locationId, "field 'editLocationId'");
    target.editLocationId = (CustomEdit) finder.castView(view, R.id.locationId, "field 'editLocationId'");
    view = finder.findRequiredView(source, R.id.locationName, "field 'editLocationName'");
    target.editLocationName = (CustomEdit) finder.castView(view, R.id.locationName, "field 'editLocationName'");
    // The address field is a GeocodedEdit rather than a plain CustomEdit. The cast to that type
    // fails if the layout declares a different view class for this ID.
    view = finder.findRequiredView(source, R.id.locationAddress, "field 'editLocationAddress'");
    target.editLocationAddress = (GeocodedEdit) finder.castView(view, R.id.locationAddress, "field 'editLocationAddress'");
    view = finder.findRequiredView(source, R.id.locationCsz, "field 'editLocationCsz'");
    target.editLocationCsz = (CustomEdit) finder.castView(view, R.id.locationCsz, "field 'editLocationCsz'");
    // The four schedule and actual time fields are CustomDateEdit views. The activity reads and
    // writes them through getDate and setDate rather than as plain text wherever it compares
    // times.
    view = finder.findRequiredView(source, R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'");
    target.editScheduledArrivalEarly = (CustomDateEdit) finder.castView(view, R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'");
    view = finder.findRequiredView(source, R.id.scheduledArrivalLate, "field 'editScheduledArrivalLate'");
    target.editScheduledArrivalLate = (CustomDateEdit) finder.castView(view, R.id.scheduledArrivalLate, "field 'editScheduledArrivalLate'");
    view = finder.findRequiredView(source, R.id.actualArrival, "field 'editActualArrival'");
    target.editActualArrival = (CustomDateEdit) finder.castView(view, R.id.actualArrival, "field 'editActualArrival'");
    view = finder.findRequiredView(source, R.id.actualDeparture, "field 'editActualDeparture'");
    target.editActualDeparture = (CustomDateEdit) finder.castView(view, R.id.actualDeparture, "field 'editActualDeparture'");
  }

  /**
   * Sets each field that bind assigned back to null, in the same order, so the activity stops
   * holding references to the views. Any access to these fields after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.editMovementId = null;
    target.spinMovementStatus = null;
    target.editCarrierId = null;
    target.carrierIdThumb = null;
    target.editTrailerId = null;
    target.trailerIdThumb = null;
    target.spinStopStatus = null;
    target.editStopType = null;
    target.editLocationId = null;
    target.editLocationName = null;
    target.editLocationAddress = null;
    target.editLocationCsz = null;
    target.editScheduledArrivalEarly = null;
    target.editScheduledArrivalLate = null;
    target.editActualArrival = null;
    target.editActualDeparture = null;
  }
}
