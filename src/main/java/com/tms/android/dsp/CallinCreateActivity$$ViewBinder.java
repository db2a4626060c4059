/*
 * Fills the callin-create screen's fields with the matching views from the layout by id, and sets
 * them back to null on unbind. Each field is looked up in a fixed order.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CallinCreateActivity$$ViewBinder<T extends CallinCreateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found as a required view and then cast to the field's type. The quoted field
   * description is what the finder reports if the id is missing or the view has a different type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.city, "field 'editCity'");
    target.editCity = finder.castView(view, R.id.city, "field 'editCity'");
    view = finder.findRequiredView(source, R.id.callTime, "field 'editCallTime'");
    target.editCallTime = finder.castView(view, R.id.callTime, "field 'editCallTime'");
    view = finder.findRequiredView(source, R.id.setPointTemp, "field 'editSetPointTemp'");
    target.editSetPointTemp = finder.castView(view, R.id.setPointTemp, "field 'editSetPointTemp'");
    view = finder.findRequiredView(source, R.id.temperature, "field 'editTemperature'");
    target.editTemperature = finder.castView(view, R.id.temperature, "field 'editTemperature'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'spinOrderId'");
    target.spinOrderId = finder.castView(view, R.id.orderId, "field 'spinOrderId'");
    view = finder.findRequiredView(source, R.id.remarksText, "field 'editRemarks'");
    target.editRemarks = finder.castView(view, R.id.remarksText, "field 'editRemarks'");
  }

  /**
   * Nulls every bound field so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.editCity = null;
    target.editCallTime = null;
    target.editSetPointTemp = null;
    target.editTemperature = null;
    target.spinOrderId = null;
    target.editRemarks = null;
  }
}
