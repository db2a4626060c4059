/*
 * Connects the six TextView fields of a settlement row holder to the views with matching ids in
 * the row layout. unbind clears them again. ButterKnife finds this class by name when ViewHolder
 * calls ButterKnife.bind(this, view).
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class SettlementListActivity$SettlementAdapter$ViewHolder$$ViewBinder<T extends SettlementListActivity.SettlementAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws, with the quoted field name, when the row view lacks one of these ids.
   * A layout missing an id therefore fails while the holder is built instead of leaving a null
   * field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tvOrderId, "field 'tvOrderId'");
    target.tvOrderId = (TextView) finder.castView(view, R.id.tvOrderId, "field 'tvOrderId'");
    view = (View) finder.findRequiredView(source, R.id.tvAmount, "field 'tvAmount'");
    target.tvAmount = (TextView) finder.castView(view, R.id.tvAmount, "field 'tvAmount'");
    view = (View) finder.findRequiredView(source, R.id.tvShipDate, "field 'tvShipDate'");
    target.tvShipDate = (TextView) finder.castView(view, R.id.tvShipDate, "field 'tvShipDate'");
    view = (View) finder.findRequiredView(source, R.id.tvShipCSZ, "field 'tvShipCSZ'");
    target.tvShipCSZ = (TextView) finder.castView(view, R.id.tvShipCSZ, "field 'tvShipCSZ'");
    view = (View) finder.findRequiredView(source, R.id.tvDelDate, "field 'tvDelDate'");
    target.tvDelDate = (TextView) finder.castView(view, R.id.tvDelDate, "field 'tvDelDate'");
    view = (View) finder.findRequiredView(source, R.id.tvDelCSZ, "field 'tvDelCSZ'");
    target.tvDelCSZ = (TextView) finder.castView(view, R.id.tvDelCSZ, "field 'tvDelCSZ'");
  }

  /**
   * Nulls every bound field so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.tvOrderId = null;
    target.tvAmount = null;
    target.tvShipDate = null;
    target.tvShipCSZ = null;
    target.tvDelDate = null;
    target.tvDelCSZ = null;
  }
}
