/*
 * Connects each field of a LoadAdapter row holder to its view in the inflated row and later
 * releases them. bind looks up each view id under source with findRequiredView, which fails with a
 * message naming the field when the id is absent. castView then converts the view to the field's
 * declared type and fails with the same field name on a type mismatch. The holder's constructor
 * reaches bind through ButterKnife.bind, so every field is set before the adapter fills a row with
 * data. unbind sets the same fields back to null.
 */
package com.tms.android.drivers;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Bounding T by the holder type lets this binder serve the holder class and any subclass of it.
 */
public class DriverMyLoadsListActivity$LoadAdapter$ViewHolder$$ViewBinder<T extends DriverMyLoadsListActivity.LoadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run in this order, so the first missing or mistyped view stops bind before any later
    // field is assigned.
    view = finder.findRequiredView(source, R.id.cardContainer, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.cardContainer, "field 'mCardView'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'mTvOrderId'");
    target.mTvOrderId = finder.castView(view, R.id.orderId, "field 'mTvOrderId'");
    view = finder.findRequiredView(source, R.id.orderStatus, "field 'mTvOrderStatus'");
    target.mTvOrderStatus = finder.castView(view, R.id.orderStatus, "field 'mTvOrderStatus'");
    view = finder.findRequiredView(source, R.id.scheduledArrival, "field 'mTvSchedArrival'");
    target.mTvSchedArrival = finder.castView(view, R.id.scheduledArrival, "field 'mTvSchedArrival'");
    view = finder.findRequiredView(source, R.id.origin, "field 'mTvOrigin'");
    target.mTvOrigin = finder.castView(view, R.id.origin, "field 'mTvOrigin'");
    view = finder.findRequiredView(source, R.id.originStopType, "field 'mTvOriginStopType'");
    target.mTvOriginStopType = finder.castView(view, R.id.originStopType, "field 'mTvOriginStopType'");
    view = finder.findRequiredView(source, R.id.scheduledDelivery, "field 'mTvSchedDelivery'");
    target.mTvSchedDelivery = finder.castView(view, R.id.scheduledDelivery, "field 'mTvSchedDelivery'");
    view = finder.findRequiredView(source, R.id.destination, "field 'mTvDestination'");
    target.mTvDestination = finder.castView(view, R.id.destination, "field 'mTvDestination'");
    view = finder.findRequiredView(source, R.id.destStopType, "field 'mTvDestStopType'");
    target.mTvDestStopType = finder.castView(view, R.id.destStopType, "field 'mTvDestStopType'");
    view = finder.findRequiredView(source, R.id.tractorLabel, "field 'mTvTractorLabel'");
    target.mTvTractorLabel = finder.castView(view, R.id.tractorLabel, "field 'mTvTractorLabel'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'mTvTractorId'");
    target.mTvTractorId = finder.castView(view, R.id.tractorId, "field 'mTvTractorId'");
    view = finder.findRequiredView(source, R.id.loadedLabel, "field 'mTvLoadedLabel'");
    target.mTvLoadedLabel = finder.castView(view, R.id.loadedLabel, "field 'mTvLoadedLabel'");
    view = finder.findRequiredView(source, R.id.loadedDistance, "field 'mTvLoadedDistance'");
    target.mTvLoadedDistance = finder.castView(view, R.id.loadedDistance, "field 'mTvLoadedDistance'");
    view = finder.findRequiredView(source, R.id.trailerLabel, "field 'mTvTrailerLabel'");
    target.mTvTrailerLabel = finder.castView(view, R.id.trailerLabel, "field 'mTvTrailerLabel'");
    view = finder.findRequiredView(source, R.id.trailerId, "field 'mTvTrailerId'");
    target.mTvTrailerId = finder.castView(view, R.id.trailerId, "field 'mTvTrailerId'");
  }

  /**
   * Clears each field that bind assigned, so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.mCardView = null;
    target.mTvOrderId = null;
    target.mTvOrderStatus = null;
    target.mTvSchedArrival = null;
    target.mTvOrigin = null;
    target.mTvOriginStopType = null;
    target.mTvSchedDelivery = null;
    target.mTvDestination = null;
    target.mTvDestStopType = null;
    target.mTvTractorLabel = null;
    target.mTvTractorId = null;
    target.mTvLoadedLabel = null;
    target.mTvLoadedDistance = null;
    target.mTvTrailerLabel = null;
    target.mTvTrailerId = null;
  }
}
