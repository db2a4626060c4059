/*
 * Wires the three filter inputs of PayrollListFilterActivity to their views by id in bind, casting
 * each view to its field's type. Each lookup is required, so a layout missing any of the ids fails
 * during bind with an error naming the field; unbind nulls all three fields.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class PayrollListFilterActivity$$ViewBinder<T extends PayrollListFilterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkNumber, "field 'editCheckNumber'");
    target.editCheckNumber = finder.castView(view, R.id.checkNumber, "field 'editCheckNumber'");
    view = finder.findRequiredView(source, R.id.checkStartDate, "field 'editStartDate'");
    target.editStartDate = finder.castView(view, R.id.checkStartDate, "field 'editStartDate'");
    view = finder.findRequiredView(source, R.id.checkEndDate, "field 'editEndDate'");
    target.editEndDate = finder.castView(view, R.id.checkEndDate, "field 'editEndDate'");
  }

  @Override public void unbind(T target) {
    target.editCheckNumber = null;
    target.editStartDate = null;
    target.editEndDate = null;
  }
}
