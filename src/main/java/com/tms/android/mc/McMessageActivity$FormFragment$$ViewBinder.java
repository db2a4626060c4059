/*
 * Wires FormFragment to its inflated layout. bind finds the required formLayout view and assigns
 * it to mLinearLayout, the container that the fragment later fills with form views, and unbind
 * sets the field back to null.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.tms.android.R;

public class McMessageActivity$FormFragment$$ViewBinder<T extends com.tms.android.mc.McMessageActivity.FormFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.formLayout, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.formLayout, "field 'mLinearLayout'");
  }

  @Override public void unbind(final T target) {
    target.mLinearLayout = null;
  }
}
