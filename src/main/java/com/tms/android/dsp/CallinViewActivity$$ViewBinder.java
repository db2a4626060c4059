/*
 * Connects the call-in screen's fields to the views of its layout, and releases them again. bind
 * looks up fifteen layout ids in the given source. It casts each view to the type of the matching
 * field on the target and stores it there. unbind sets those same fifteen fields back to null. The
 * activity calls ButterKnife.bind(this) in onCreate, which reaches bind. That call must come after
 * the layout is set, or the lookups find nothing.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CallinViewActivity$$ViewBinder<T extends com.tms.android.dsp.CallinViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled by the same two steps, lookup then cast, in the order the fields are
   * declared in the activity. The quoted text names the field and appears only in the message when
   * a step fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws rather than returning null when the id is absent from source. A
    // layout missing any one of these ids therefore stops binding at that field, with an exception
    // naming it.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'editTractorId'");
    target.editTractorId = finder.castView(view, R.id.tractorId, "field 'editTractorId'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'editDriverId'");
    target.editDriverId = finder.castView(view, R.id.driverId, "field 'editDriverId'");
    view = finder.findRequiredView(source, R.id.carrierId, "field 'editCarrierId'");
    target.editCarrierId = finder.castView(view, R.id.carrierId, "field 'editCarrierId'");
    view = finder.findRequiredView(source, R.id.currentLocation, "field 'editCurrentLocation'");
    target.editCurrentLocation = finder.castView(view, R.id.currentLocation, "field 'editCurrentLocation'");
    view = finder.findRequiredView(source, R.id.returnTemp, "field 'editReturnTemp'");
    target.editReturnTemp = finder.castView(view, R.id.returnTemp, "field 'editReturnTemp'");
    view = finder.findRequiredView(source, R.id.setPointTemp, "field 'editSetPointTemp'");
    target.editSetPointTemp = finder.castView(view, R.id.setPointTemp, "field 'editSetPointTemp'");
    view = finder.findRequiredView(source, R.id.callDate, "field 'editCallDate'");
    target.editCallDate = finder.castView(view, R.id.callDate, "field 'editCallDate'");
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'editEnteredBy'");
    target.editEnteredBy = finder.castView(view, R.id.enteredBy, "field 'editEnteredBy'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'editOrderId'");
    target.editOrderId = finder.castView(view, R.id.orderId, "field 'editOrderId'");
    view = finder.findRequiredView(source, R.id.moveId, "field 'editMoveId'");
    target.editMoveId = finder.castView(view, R.id.moveId, "field 'editMoveId'");
    view = finder.findRequiredView(source, R.id.moveStatus, "field 'editMoveStatus'");
    target.editMoveStatus = finder.castView(view, R.id.moveStatus, "field 'editMoveStatus'");
    view = finder.findRequiredView(source, R.id.distanceToNextStop, "field 'editDistanceToNextStop'");
    target.editDistanceToNextStop = finder.castView(view, R.id.distanceToNextStop, "field 'editDistanceToNextStop'");
    view = finder.findRequiredView(source, R.id.newEta, "field 'editNewEta'");
    target.editNewEta = finder.castView(view, R.id.newEta, "field 'editNewEta'");
    view = finder.findRequiredView(source, R.id.remarks, "field 'editRemarks'");
    target.editRemarks = finder.castView(view, R.id.remarks, "field 'editRemarks'");
  }

  /**
   * Clears exactly the fields that bind set, so the target no longer holds any of the views and a
   * later read of a field gives null.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editTractorId = null;
    target.editDriverId = null;
    target.editCarrierId = null;
    target.editCurrentLocation = null;
    target.editReturnTemp = null;
    target.editSetPointTemp = null;
    target.editCallDate = null;
    target.editEnteredBy = null;
    target.editOrderId = null;
    target.editMoveId = null;
    target.editMoveStatus = null;
    target.editDistanceToNextStop = null;
    target.editNewEta = null;
    target.editRemarks = null;
  }
}
