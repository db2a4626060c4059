/*
 * Fills the six TextView fields of a wire list row holder from the row's inflated view using
 * ButterKnife, and clears them on unbind; the holder's constructor reaches this binder through
 * ButterKnife.bind.
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class WireSearchActivity$WireAdapter$ViewHolder$$ViewBinder<T extends com.tms.android.drs.WireSearchActivity.WireAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view passed to ButterKnife.bind; each id must exist in that view, otherwise
   * findRequiredView fails naming the field, and castView fails if the view is not a TextView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moveId, "field 'tvMoveId'");
    target.tvMoveId = (TextView) finder.castView(view, R.id.moveId, "field 'tvMoveId'");
    view = finder.findRequiredView(source, R.id.enteredDate, "field 'tvEnteredByDate'");
    target.tvEnteredByDate = (TextView) finder.castView(view, R.id.enteredDate, "field 'tvEnteredByDate'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'tvDriverId'");
    target.tvDriverId = (TextView) finder.castView(view, R.id.driverId, "field 'tvDriverId'");
    view = finder.findRequiredView(source, R.id.payee, "field 'tvPayeeId'");
    target.tvPayeeId = (TextView) finder.castView(view, R.id.payee, "field 'tvPayeeId'");
    view = finder.findRequiredView(source, R.id.amount, "field 'tvAmount'");
    target.tvAmount = (TextView) finder.castView(view, R.id.amount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'tvOrderId'");
    target.tvOrderId = (TextView) finder.castView(view, R.id.orderId, "field 'tvOrderId'");
  }

  /**
   * Nulls all six fields so a released holder keeps no view references.
   */
  @Override public void unbind(T target) {
    target.tvMoveId = null;
    target.tvEnteredByDate = null;
    target.tvDriverId = null;
    target.tvPayeeId = null;
    target.tvAmount = null;
    target.tvOrderId = null;
  }
}
