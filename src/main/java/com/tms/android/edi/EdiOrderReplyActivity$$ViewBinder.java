/*
 * Fills and clears the widget fields of an EdiOrderReplyActivity for ButterKnife. bind looks up
 * each required view by id in the source, casts it to the field's type and stores it on the
 * target. unbind sets the same four fields back to null, so the target keeps no view references
 * after it is unbound.
 */
package com.tms.android.edi;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class EdiOrderReplyActivity$$ViewBinder<T extends EdiOrderReplyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;

    // The quoted text names the field in the error ButterKnife raises when the id is not found or
    // the view has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, R.id.action, "field 'spinAction'");
    target.spinAction = (Spinner) finder.castView(view, R.id.action, "field 'spinAction'");
    view = (View) finder.findRequiredView(source, R.id.reason, "field 'spinReason'");
    target.spinReason = (Spinner) finder.castView(view, R.id.reason, "field 'spinReason'");
    view = (View) finder.findRequiredView(source, R.id.remark, "field 'editRemark'");
    target.editRemark = (CustomEdit) finder.castView(view, R.id.remark, "field 'editRemark'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.spinAction = null;
    target.spinReason = null;
    target.editRemark = null;
  }
}
