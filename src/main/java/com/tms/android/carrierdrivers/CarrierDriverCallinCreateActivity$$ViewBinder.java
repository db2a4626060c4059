/*
 * Binds the six annotated form fields of CarrierDriverCallinCreateActivity to views looked up by
 * resource id in the source, and clears them again in unbind. findRequiredView raises an error if
 * an id is missing, and castView raises one if the view has the wrong type; each error names the
 * field through the description string.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

// Generated code from Butter Knife. Do not modify!
public class CarrierDriverCallinCreateActivity$$ViewBinder<T extends CarrierDriverCallinCreateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup assigns straight into a package-visible field of the target, so a field renamed or
   * retyped in the activity has to match the name and cast used here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.callTime, "field 'editCallTime'");
    target.editCallTime = (CustomDateEdit) finder.castView(view, R.id.callTime, "field 'editCallTime'");
    view = (View) finder.findRequiredView(source, R.id.setPointTemp, "field 'editSetPointTemp'");
    target.editSetPointTemp = (CustomEdit) finder.castView(view, R.id.setPointTemp, "field 'editSetPointTemp'");
    view = (View) finder.findRequiredView(source, R.id.temperature, "field 'editTemperature'");
    target.editTemperature = (CustomEdit) finder.castView(view, R.id.temperature, "field 'editTemperature'");
    view = (View) finder.findRequiredView(source, R.id.orderId, "field 'spinOrderId'");
    target.spinOrderId = (Spinner) finder.castView(view, R.id.orderId, "field 'spinOrderId'");
    view = (View) finder.findRequiredView(source, R.id.reload, "field 'btnReload'");
    target.btnReload = (Button) finder.castView(view, R.id.reload, "field 'btnReload'");
    view = (View) finder.findRequiredView(source, R.id.remarksText, "field 'editRemarks'");
    target.editRemarks = (CustomEdit) finder.castView(view, R.id.remarksText, "field 'editRemarks'");
  }

  /**
   * Nulls exactly the six fields set in bind, so the target no longer holds references to the
   * views.
   */
  @Override public void unbind(T target) {
    target.editCallTime = null;
    target.editSetPointTemp = null;
    target.editTemperature = null;
    target.spinOrderId = null;
    target.btnReload = null;
    target.editRemarks = null;
  }
}
