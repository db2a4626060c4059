/*
 * Wires the twelve TextViews of one preassignment row to the matching ViewHolder fields. Each one
 * is looked up by id in the row view and cast to its field's type, and bind fails at the first id
 * the layout lacks. unbind sets every one of those twelve fields back to null.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class PreassignmentListActivity$PreassignmentAdapter$ViewHolder$$ViewBinder<T extends PreassignmentListActivity.PreassignmentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view handed to ButterKnife.bind in the ViewHolder constructor; the quoted
   * field name appears in the error raised when an id cannot be found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orderId, "field 'tvOrderId'");
    target.tvOrderId = finder.castView(view, R.id.orderId, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.scheduledArrival, "field 'tvSchedArrival'");
    target.tvSchedArrival = finder.castView(view, R.id.scheduledArrival, "field 'tvSchedArrival'");
    // The two label and equipment-id pairs are only wired here; the adapter fills them with
    // different content depending on the operational object type.
    view = finder.findRequiredView(source, R.id.tractorTrailerLabel, "field 'tvTractorTrailerLabel'");
    target.tvTractorTrailerLabel = finder.castView(view, R.id.tractorTrailerLabel, "field 'tvTractorTrailerLabel'");
    view = finder.findRequiredView(source, R.id.equipId1, "field 'tvEquipId1'");
    target.tvEquipId1 = finder.castView(view, R.id.equipId1, "field 'tvEquipId1'");
    view = finder.findRequiredView(source, R.id.driverTrailerLabel, "field 'tvDriverTrailerLabel'");
    target.tvDriverTrailerLabel = finder.castView(view, R.id.driverTrailerLabel, "field 'tvDriverTrailerLabel'");
    view = finder.findRequiredView(source, R.id.equipId2, "field 'tvEquipId2'");
    target.tvEquipId2 = finder.castView(view, R.id.equipId2, "field 'tvEquipId2'");
    view = finder.findRequiredView(source, R.id.loadedDistance, "field 'tvLoadedDistance'");
    target.tvLoadedDistance = finder.castView(view, R.id.loadedDistance, "field 'tvLoadedDistance'");
    view = finder.findRequiredView(source, R.id.emptyDistance, "field 'tvEmptyDistance'");
    target.tvEmptyDistance = finder.castView(view, R.id.emptyDistance, "field 'tvEmptyDistance'");
    view = finder.findRequiredView(source, R.id.isAccepted, "field 'tvAccepted'");
    target.tvAccepted = finder.castView(view, R.id.isAccepted, "field 'tvAccepted'");
    view = finder.findRequiredView(source, R.id.isZmitted, "field 'tvZmitted'");
    target.tvZmitted = finder.castView(view, R.id.isZmitted, "field 'tvZmitted'");
    view = finder.findRequiredView(source, R.id.origin, "field 'tvOrigin'");
    target.tvOrigin = finder.castView(view, R.id.origin, "field 'tvOrigin'");
    view = finder.findRequiredView(source, R.id.destination, "field 'tvDestination'");
    target.tvDestination = finder.castView(view, R.id.destination, "field 'tvDestination'");
  }

  /**
   * Nulls every field that bind set, so the holder keeps no references to its views.
   */
  @Override public void unbind(T target) {
    target.tvOrderId = null;
    target.tvSchedArrival = null;
    target.tvTractorTrailerLabel = null;
    target.tvEquipId1 = null;
    target.tvDriverTrailerLabel = null;
    target.tvEquipId2 = null;
    target.tvLoadedDistance = null;
    target.tvEmptyDistance = null;
    target.tvAccepted = null;
    target.tvZmitted = null;
    target.tvOrigin = null;
    target.tvDestination = null;
  }
}
