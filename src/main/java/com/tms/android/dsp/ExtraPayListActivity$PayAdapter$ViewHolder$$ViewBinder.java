/*
 * Fills the seven TextView fields of one extra pay row holder from its inflated row view. Each id
 * must be present and castable to the field's type, and unbind clears all seven again. The holder
 * constructor reads orderIdLabel right after calling bind, so it depends on bind having assigned
 * that field.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ExtraPayListActivity$PayAdapter$ViewHolder$$ViewBinder<T extends ExtraPayListActivity.PayAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moveId, "field 'tvMoveId'");
    target.tvMoveId = finder.castView(view, R.id.moveId, "field 'tvMoveId'");
    view = finder.findRequiredView(source, R.id.enteredDate, "field 'tvEnteredByDate'");
    target.tvEnteredByDate = finder.castView(view, R.id.enteredDate, "field 'tvEnteredByDate'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'tvDriverId'");
    target.tvDriverId = finder.castView(view, R.id.driverId, "field 'tvDriverId'");
    view = finder.findRequiredView(source, R.id.amount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.amount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'tvOrderId'");
    target.tvOrderId = finder.castView(view, R.id.orderId, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.driverLabel, "field 'tvDriverIdLabel'");
    target.tvDriverIdLabel = finder.castView(view, R.id.driverLabel, "field 'tvDriverIdLabel'");
    // The order label is bound like the others. The holder copies its initial text at
    // construction, so a row can restore it after a manifest label has replaced it.
    view = finder.findRequiredView(source, R.id.orderLabel, "field 'orderIdLabel'");
    target.orderIdLabel = finder.castView(view, R.id.orderLabel, "field 'orderIdLabel'");
  }

  @Override public void unbind(T target) {
    target.tvMoveId = null;
    target.tvEnteredByDate = null;
    target.tvDriverId = null;
    target.tvAmount = null;
    target.tvOrderId = null;
    target.tvDriverIdLabel = null;
    target.orderIdLabel = null;
  }
}
