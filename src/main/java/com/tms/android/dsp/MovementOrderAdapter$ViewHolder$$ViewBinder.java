/*
 * Fills and clears the six TextView fields of a MovementOrderAdapter row holder. bind, run through
 * the holder's ButterKnife.bind call, finds each view by id in the row and casts it to TextView,
 * failing with a message naming the field if it is missing. unbind sets all six fields back to
 * null.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class MovementOrderAdapter$ViewHolder$$ViewBinder<T extends MovementOrderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orderId, "field 'tvOrderId'");
    target.tvOrderId = (TextView) finder.castView(view, R.id.orderId, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.orderStatus, "field 'tvOrderStatus'");
    target.tvOrderStatus = (TextView) finder.castView(view, R.id.orderStatus, "field 'tvOrderStatus'");
    view = finder.findRequiredView(source, R.id.customerId, "field 'tvCustomerId'");
    target.tvCustomerId = (TextView) finder.castView(view, R.id.customerId, "field 'tvCustomerId'");
    view = finder.findRequiredView(source, R.id.revenueCode, "field 'tvRevenueCode'");
    target.tvRevenueCode = (TextView) finder.castView(view, R.id.revenueCode, "field 'tvRevenueCode'");
    view = finder.findRequiredView(source, R.id.rateMethod, "field 'tvRateMethod'");
    target.tvRateMethod = (TextView) finder.castView(view, R.id.rateMethod, "field 'tvRateMethod'");
    view = finder.findRequiredView(source, R.id.totalCharges, "field 'tvTotalCharges'");
    target.tvTotalCharges = (TextView) finder.castView(view, R.id.totalCharges, "field 'tvTotalCharges'");
  }

  /**
   * Clears all six references so a released holder no longer points at its views.
   */
  @Override public void unbind(T target) {
    target.tvOrderId = null;
    target.tvOrderStatus = null;
    target.tvCustomerId = null;
    target.tvRevenueCode = null;
    target.tvRateMethod = null;
    target.tvTotalCharges = null;
  }
}
