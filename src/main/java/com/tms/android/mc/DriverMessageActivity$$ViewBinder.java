/*
 * Binds the form container, the form spinner and its label from the message screen's layout onto
 * the activity's fields, failing through ButterKnife with the quoted field name when a required
 * view is missing or of the wrong type. unbind clears the same three fields, which the activity
 * must not use after that call.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverMessageActivity$$ViewBinder<T extends DriverMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dynamicFormLayout, "field 'dynamicFormLayout'");
    target.dynamicFormLayout = (LinearLayout) finder.castView(view, R.id.dynamicFormLayout, "field 'dynamicFormLayout'");
    view = finder.findRequiredView(source, R.id.mcForms, "field 'spinForms'");
    target.spinForms = (Spinner) finder.castView(view, R.id.mcForms, "field 'spinForms'");
    view = finder.findRequiredView(source, R.id.mcFormsLabel, "field 'tvFormsLabel'");
    target.tvFormsLabel = (TextView) finder.castView(view, R.id.mcFormsLabel, "field 'tvFormsLabel'");
  }

  @Override public void unbind(T target) {
    target.dynamicFormLayout = null;
    target.spinForms = null;
    target.tvFormsLabel = null;
  }
}
