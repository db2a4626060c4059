/*
 * Fills the six text fields of one wire row holder from that row's view, looking each one up by id
 * and casting it to the field's type. The holder's constructor runs bind once, so a recycled row
 * keeps the views it found the first time.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class WireListActivity$WireAdapter$ViewHolder$$ViewBinder<T extends WireListActivity.WireAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
    // The view with id payee goes into tvPayeeId, which the adapter fills from the payee_id
    // column.
    view = finder.findRequiredView(source, R.id.payee, "field 'tvPayeeId'");
    target.tvPayeeId = finder.castView(view, R.id.payee, "field 'tvPayeeId'");
  }

  /**
   * Nulls every field so the holder no longer points at its row views.
   */
  @Override public void unbind(T target) {
    target.tvMoveId = null;
    target.tvEnteredByDate = null;
    target.tvDriverId = null;
    target.tvAmount = null;
    target.tvOrderId = null;
    target.tvPayeeId = null;
  }
}
