/*
 * Fills the six text fields of a SettlementViewHolder from the settlement row layout and clears
 * them on unbind. bind finds each view by id in source and casts it to the field's type: order id,
 * amount, then the ship and delivery pairs. unbind sets the same six fields to null.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class PayrollAdapter$SettlementViewHolder$$ViewBinder<T extends PayrollAdapter.SettlementViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvOrderId, "field 'tvOrderId'");
    target.tvOrderId = finder.castView(view, R.id.tvOrderId, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.tvAmount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.tvAmount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.tvShipDate, "field 'tvShipDate'");
    target.tvShipDate = finder.castView(view, R.id.tvShipDate, "field 'tvShipDate'");
    view = finder.findRequiredView(source, R.id.tvShipCSZ, "field 'tvShipCSZ'");
    target.tvShipCSZ = finder.castView(view, R.id.tvShipCSZ, "field 'tvShipCSZ'");
    // The delivery pair is looked up for every row, including deduction rows that later hide it,
    // so the layout must keep both ids.
    view = finder.findRequiredView(source, R.id.tvDelDate, "field 'tvDelDate'");
    target.tvDelDate = finder.castView(view, R.id.tvDelDate, "field 'tvDelDate'");
    view = finder.findRequiredView(source, R.id.tvDelCSZ, "field 'tvDelCSZ'");
    target.tvDelCSZ = finder.castView(view, R.id.tvDelCSZ, "field 'tvDelCSZ'");
  }

  @Override public void unbind(T target) {
    target.tvOrderId = null;
    target.tvAmount = null;
    target.tvShipDate = null;
    target.tvShipCSZ = null;
    target.tvDelDate = null;
    target.tvDelCSZ = null;
  }
}
