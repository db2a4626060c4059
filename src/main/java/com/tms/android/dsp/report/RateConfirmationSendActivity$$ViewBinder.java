/*
 * Looks up each view of the rate-confirmation screen by its layout id and stores it in the
 * matching field of the target activity, then clears those same fields on unbind. Each field takes
 * a find step and then a cast step. The description string names the field in the error raised
 * when a required view is absent or has the wrong type. unbind lists the same twelve fields as
 * bind, so no bound view reference is left behind after it runs.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.YesNoToggle;

public class RateConfirmationSendActivity$$ViewBinder<T extends RateConfirmationSendActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws instead of returning null when the id is not in the source, and
   * castView converts to the field's declared type. Every field is therefore non-null once bind
   * returns normally.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.templateNumber, "field 'spinTemplateNumber'");
    target.spinTemplateNumber = finder.castView(view, R.id.templateNumber, "field 'spinTemplateNumber'");
    view = finder.findRequiredView(source, R.id.contactName, "field 'editContactName'");
    target.editContactName = finder.castView(view, R.id.contactName, "field 'editContactName'");
    view = finder.findRequiredView(source, R.id.contactEmail, "field 'editContactEmail'");
    target.editContactEmail = finder.castView(view, R.id.contactEmail, "field 'editContactEmail'");
    view = finder.findRequiredView(source, R.id.contactFax, "field 'editContactFax'");
    target.editContactFax = finder.castView(view, R.id.contactFax, "field 'editContactFax'");
    view = finder.findRequiredView(source, R.id.isDisplay, "field 'isDisplay'");
    target.isDisplay = finder.castView(view, R.id.isDisplay, "field 'isDisplay'");
    view = finder.findRequiredView(source, R.id.isNotDisplay, "field 'isNotDisplay'");
    target.isNotDisplay = finder.castView(view, R.id.isNotDisplay, "field 'isNotDisplay'");
    view = finder.findRequiredView(source, R.id.isEmail, "field 'isEmail'");
    target.isEmail = finder.castView(view, R.id.isEmail, "field 'isEmail'");
    view = finder.findRequiredView(source, R.id.isNotEmail, "field 'isNotEmail'");
    target.isNotEmail = finder.castView(view, R.id.isNotEmail, "field 'isNotEmail'");
    view = finder.findRequiredView(source, R.id.isFax, "field 'isFax'");
    target.isFax = finder.castView(view, R.id.isFax, "field 'isFax'");
    view = finder.findRequiredView(source, R.id.isNotFax, "field 'isNotFax'");
    target.isNotFax = finder.castView(view, R.id.isNotFax, "field 'isNotFax'");
    view = finder.findRequiredView(source, R.id.comments, "field 'editComments'");
    target.editComments = finder.castView(view, R.id.comments, "field 'editComments'");
  }

  /**
   * Nulls every field that bind set, releasing the activity's references to the views. The
   * activity must not use these fields after this call.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.spinTemplateNumber = null;
    target.editContactName = null;
    target.editContactEmail = null;
    target.editContactFax = null;
    target.isDisplay = null;
    target.isNotDisplay = null;
    target.isEmail = null;
    target.isNotEmail = null;
    target.isFax = null;
    target.isNotFax = null;
    target.editComments = null;
  }
}
