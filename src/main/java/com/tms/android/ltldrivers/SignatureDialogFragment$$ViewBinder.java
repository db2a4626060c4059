/*
 * Fills the four SignatureDialogFragment fields from the signature layout: the coordinator layout,
 * the header text, the name field and the signature frame. unbind clears the same fields to null.
 */
package com.tms.android.ltldrivers;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class SignatureDialogFragment$$ViewBinder<T extends SignatureDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required. bind throws when an id is missing from source or when a view cannot be
   * cast to its field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.coordinatorLayout, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.tvSignatureHeader, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.tvSignatureHeader, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.editName, "field 'mName'");
    target.mName = finder.castView(view, R.id.editName, "field 'mName'");
    view = finder.findRequiredView(source, R.id.signView, "field 'mSignLayout'");
    target.mSignLayout = finder.castView(view, R.id.signView, "field 'mSignLayout'");
  }

  @Override public void unbind(T target) {
    target.mLayout = null;
    target.mHeader = null;
    target.mName = null;
    target.mSignLayout = null;
  }
}
