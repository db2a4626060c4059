/*
 * Connects each view field of an AssetDispatchActivity to its view in the inflated layout, and
 * later disconnects them. bind looks up every view by its resource id through the ButterKnife
 * Finder and casts it to the field's declared type. unbind sets the same fields back to null. The
 * activity's onCreate reaches bind through ButterKnife.bind(this) only after setContentView, so
 * every id looked up here must already exist in that layout.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Every field this class writes is package-private in the activity. Making one of them private
 * would stop this class from compiling. The type parameter lets the same binder serve
 * AssetDispatchActivity or any subclass of it.
 */
public class AssetDispatchActivity$$ViewBinder<T extends AssetDispatchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is what the Finder searches, which for an activity is its own view hierarchy. In
   * each pair of calls, the quoted third argument is used only as the field description in the
   * error ButterKnife raises. That error fires when the id is missing from the layout or when the
   * view found cannot be cast to the field's type, so a layout change that drops or retypes a view
   * fails here at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup and cast pair is independent of the others, so the order carries no dependency.
    // A new bound field needs one pair here and a matching null assignment in unbind.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mGridLayout'");
    target.mGridLayout = finder.castView(view, R.id.mainLayout, "field 'mGridLayout'");
    view = finder.findRequiredView(source, R.id.movementId, "field 'editMovementId'");
    target.editMovementId = finder.castView(view, R.id.movementId, "field 'editMovementId'");
    view = finder.findRequiredView(source, R.id.movementStatus, "field 'spinMovementStatus'");
    target.spinMovementStatus = finder.castView(view, R.id.movementStatus, "field 'spinMovementStatus'");
    view = finder.findRequiredView(source, R.id.stopStatus, "field 'spinStopStatus'");
    target.spinStopStatus = finder.castView(view, R.id.stopStatus, "field 'spinStopStatus'");
    view = finder.findRequiredView(source, R.id.stopType, "field 'editStopType'");
    target.editStopType = finder.castView(view, R.id.stopType, "field 'editStopType'");
    view = finder.findRequiredView(source, R.id.locationId, "field 'editLocationId'");
    target.editLocationId = finder.castView(view, R.id.locationId, "field 'editLocationId'");
    view = finder.findRequiredView(source, R.id.locationName, "field 'editLocationName'");
    target.editLocationName = finder.castView(view, R.id.locationName, "field 'editLocationName'");
    view = finder.findRequiredView(source, R.id.locationAddress, "field 'editLocationAddress'");
    target.editLocationAddress = finder.castView(view, R.id.locationAddress, "field 'editLocationAddress'");
    view = finder.findRequiredView(source, R.id.locationCsz, "field 'editLocationCsz'");
    target.editLocationCsz = finder.castView(view, R.id.locationCsz, "field 'editLocationCsz'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'editTractorId'");
    target.editTractorId = finder.castView(view, R.id.tractorId, "field 'editTractorId'");
    // The thumb ImageButtons get fields of their own. The activity hands each one to its
    // CustomThumbEdit through setThumbBox in onCreate.
    view = finder.findRequiredView(source, R.id.tractorIdThumb, "field 'tractorIdThumb'");
    target.tractorIdThumb = finder.castView(view, R.id.tractorIdThumb, "field 'tractorIdThumb'");
    view = finder.findRequiredView(source, R.id.driver1Id, "field 'editDriver1Id'");
    target.editDriver1Id = finder.castView(view, R.id.driver1Id, "field 'editDriver1Id'");
    view = finder.findRequiredView(source, R.id.driver1IdThumb, "field 'driver1IdThumb'");
    target.driver1IdThumb = finder.castView(view, R.id.driver1IdThumb, "field 'driver1IdThumb'");
    view = finder.findRequiredView(source, R.id.driver2Id, "field 'editDriver2Id'");
    target.editDriver2Id = finder.castView(view, R.id.driver2Id, "field 'editDriver2Id'");
    view = finder.findRequiredView(source, R.id.driver2IdThumb, "field 'driver2IdThumb'");
    target.driver2IdThumb = finder.castView(view, R.id.driver2IdThumb, "field 'driver2IdThumb'");
    view = finder.findRequiredView(source, R.id.trailer1Id, "field 'editTrailer1Id'");
    target.editTrailer1Id = finder.castView(view, R.id.trailer1Id, "field 'editTrailer1Id'");
    view = finder.findRequiredView(source, R.id.trailer1IdThumb, "field 'trailer1IdThumb'");
    target.trailer1IdThumb = finder.castView(view, R.id.trailer1IdThumb, "field 'trailer1IdThumb'");
    view = finder.findRequiredView(source, R.id.trailer2Id, "field 'editTrailer2Id'");
    target.editTrailer2Id = finder.castView(view, R.id.trailer2Id, "field 'editTrailer2Id'");
    view = finder.findRequiredView(source, R.id.trailer2IdThumb, "field 'trailer2IdThumb'");
    target.trailer2IdThumb = finder.castView(view, R.id.trailer2IdThumb, "field 'trailer2IdThumb'");
    view = finder.findRequiredView(source, R.id.trailer3Id, "field 'editTrailer3Id'");
    target.editTrailer3Id = finder.castView(view, R.id.trailer3Id, "field 'editTrailer3Id'");
    view = finder.findRequiredView(source, R.id.trailer3IdThumb, "field 'trailer3IdThumb'");
    target.trailer3IdThumb = finder.castView(view, R.id.trailer3IdThumb, "field 'trailer3IdThumb'");
    view = finder.findRequiredView(source, R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'");
    target.editScheduledArrivalEarly = finder.castView(view, R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'");
    view = finder.findRequiredView(source, R.id.scheduledArrivalLate, "field 'editScheduledArrivalLate'");
    target.editScheduledArrivalLate = finder.castView(view, R.id.scheduledArrivalLate, "field 'editScheduledArrivalLate'");
    view = finder.findRequiredView(source, R.id.actualArrival, "field 'editActualArrival'");
    target.editActualArrival = finder.castView(view, R.id.actualArrival, "field 'editActualArrival'");
    view = finder.findRequiredView(source, R.id.actualDeparture, "field 'editActualDeparture'");
    target.editActualDeparture = finder.castView(view, R.id.actualDeparture, "field 'editActualDeparture'");
    view = finder.findRequiredView(source, R.id.hub, "field 'editHub'");
    target.editHub = finder.castView(view, R.id.hub, "field 'editHub'");
  }

  /**
   * Sets all 26 fields filled by bind back to null, so the activity no longer holds references to
   * its views. Any activity code that runs afterwards and touches these fields sees null.
   */
  @Override public void unbind(T target) {
    target.mGridLayout = null;
    target.editMovementId = null;
    target.spinMovementStatus = null;
    target.spinStopStatus = null;
    target.editStopType = null;
    target.editLocationId = null;
    target.editLocationName = null;
    target.editLocationAddress = null;
    target.editLocationCsz = null;
    target.editTractorId = null;
    target.tractorIdThumb = null;
    target.editDriver1Id = null;
    target.driver1IdThumb = null;
    target.editDriver2Id = null;
    target.driver2IdThumb = null;
    target.editTrailer1Id = null;
    target.trailer1IdThumb = null;
    target.editTrailer2Id = null;
    target.trailer2IdThumb = null;
    target.editTrailer3Id = null;
    target.trailer3IdThumb = null;
    target.editScheduledArrivalEarly = null;
    target.editScheduledArrivalLate = null;
    target.editActualArrival = null;
    target.editActualDeparture = null;
    target.editHub = null;
  }
}
