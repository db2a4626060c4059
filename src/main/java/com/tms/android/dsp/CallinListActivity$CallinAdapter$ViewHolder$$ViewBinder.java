/*
 * Connects one callin list row's nine TextViews to the view holder's fields by id, and nulls them
 * all on unbind. The adapter's onBindViewHolder then writes the callin's values into these fields.
 * The driver/carrier label and the tractor label are bound like the data fields, so the adapter
 * can change their text or hide them for each row.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CallinListActivity$CallinAdapter$ViewHolder$$ViewBinder<T extends CallinListActivity.CallinAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses the row view passed as source. A missing id or a view that is not a TextView
   * makes the finder report the quoted field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enteredDate, "field 'enteredDate'");
    target.enteredDate = finder.castView(view, R.id.enteredDate, "field 'enteredDate'");
    view = finder.findRequiredView(source, R.id.csz, "field 'csz'");
    target.csz = finder.castView(view, R.id.csz, "field 'csz'");
    view = finder.findRequiredView(source, R.id.distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'orderId'");
    target.orderId = finder.castView(view, R.id.orderId, "field 'orderId'");
    view = finder.findRequiredView(source, R.id.driverCarrierId, "field 'driverCarrierId'");
    target.driverCarrierId = finder.castView(view, R.id.driverCarrierId, "field 'driverCarrierId'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'tractorId'");
    target.tractorId = finder.castView(view, R.id.tractorId, "field 'tractorId'");
    view = finder.findRequiredView(source, R.id.eta, "field 'eta'");
    target.eta = finder.castView(view, R.id.eta, "field 'eta'");
    view = finder.findRequiredView(source, R.id.driverCarrierLabel, "field 'driverCarrierLabel'");
    target.driverCarrierLabel = finder.castView(view, R.id.driverCarrierLabel, "field 'driverCarrierLabel'");
    view = finder.findRequiredView(source, R.id.tractorLabel, "field 'tractorLabel'");
    target.tractorLabel = finder.castView(view, R.id.tractorLabel, "field 'tractorLabel'");
  }

  /**
   * Drops the references to the row's views once the holder no longer needs them.
   */
  @Override public void unbind(T target) {
    target.enteredDate = null;
    target.csz = null;
    target.distance = null;
    target.orderId = null;
    target.driverCarrierId = null;
    target.tractorId = null;
    target.eta = null;
    target.driverCarrierLabel = null;
    target.tractorLabel = null;
  }
}
