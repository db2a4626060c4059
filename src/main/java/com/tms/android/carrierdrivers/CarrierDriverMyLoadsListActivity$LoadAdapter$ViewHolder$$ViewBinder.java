/*
 * Fills the ten TextView fields of a load row's view holder from the inflated row layout, one
 * lookup per id, and nulls them all again on unbind. The holder's constructor calls
 * ButterKnife.bind with the row view as the source, which runs bind here. As a result, every field
 * is set before the adapter first writes text into it.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CarrierDriverMyLoadsListActivity$LoadAdapter$ViewHolder$$ViewBinder<T extends CarrierDriverMyLoadsListActivity.LoadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id must exist in the row layout and be a TextView; a missing id or other view type makes
   * findRequiredView or castView throw, naming the quoted field, so a layout change that drops or
   * retypes one of these views fails when the row is created.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.orderId, "field 'mTvOrderId'");
    target.mTvOrderId = (TextView) finder.castView(view, R.id.orderId, "field 'mTvOrderId'");
    view = (View) finder.findRequiredView(source, R.id.scheduledArrival, "field 'mTvSchedArrival'");
    target.mTvSchedArrival = (TextView) finder.castView(view, R.id.scheduledArrival, "field 'mTvSchedArrival'");
    view = (View) finder.findRequiredView(source, R.id.origin, "field 'mTvOrigin'");
    target.mTvOrigin = (TextView) finder.castView(view, R.id.origin, "field 'mTvOrigin'");
    view = (View) finder.findRequiredView(source, R.id.originStopType, "field 'mTvOriginStopType'");
    target.mTvOriginStopType = (TextView) finder.castView(view, R.id.originStopType, "field 'mTvOriginStopType'");
    view = (View) finder.findRequiredView(source, R.id.scheduledDelivery, "field 'mTvSchedDelivery'");
    target.mTvSchedDelivery = (TextView) finder.castView(view, R.id.scheduledDelivery, "field 'mTvSchedDelivery'");
    view = (View) finder.findRequiredView(source, R.id.destination, "field 'mTvDestination'");
    target.mTvDestination = (TextView) finder.castView(view, R.id.destination, "field 'mTvDestination'");
    view = (View) finder.findRequiredView(source, R.id.destStopType, "field 'mTvDestStopType'");
    target.mTvDestStopType = (TextView) finder.castView(view, R.id.destStopType, "field 'mTvDestStopType'");
    view = (View) finder.findRequiredView(source, R.id.tractorId, "field 'mTvTractorId'");
    target.mTvTractorId = (TextView) finder.castView(view, R.id.tractorId, "field 'mTvTractorId'");
    view = (View) finder.findRequiredView(source, R.id.loadedLabel, "field 'mTvLoadedLabel'");
    target.mTvLoadedLabel = (TextView) finder.castView(view, R.id.loadedLabel, "field 'mTvLoadedLabel'");
    view = (View) finder.findRequiredView(source, R.id.loadedDistance, "field 'mTvLoadedDistance'");
    target.mTvLoadedDistance = (TextView) finder.castView(view, R.id.loadedDistance, "field 'mTvLoadedDistance'");
  }

  /**
   * Unbind mirrors bind field for field; a newly bound field needs a matching line here or the
   * holder keeps a reference to its view.
   */
  @Override public void unbind(T target) {
    target.mTvOrderId = null;
    target.mTvSchedArrival = null;
    target.mTvOrigin = null;
    target.mTvOriginStopType = null;
    target.mTvSchedDelivery = null;
    target.mTvDestination = null;
    target.mTvDestStopType = null;
    target.mTvTractorId = null;
    target.mTvLoadedLabel = null;
    target.mTvLoadedDistance = null;
  }
}
