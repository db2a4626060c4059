/*
 * Binds McMessageSendFormFragment's mLinearLayout to the required formLayout view found in the
 * given source, and sets it back to null on unbind.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.tms.android.R;

public class McMessageSendFormFragment$$ViewBinder<T extends com.tms.android.mc.McMessageSendFormFragment> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.formLayout, "field 'mLinearLayout'");
    target.mLinearLayout = (LinearLayout) finder.castView(view, R.id.formLayout, "field 'mLinearLayout'");
  }

  @Override public void unbind(T target) {
    target.mLinearLayout = null;
  }
}
