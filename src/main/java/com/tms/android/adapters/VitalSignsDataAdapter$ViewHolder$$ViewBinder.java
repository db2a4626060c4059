/*
 * Finds the label and data TextViews of a vital-signs row by id, failing if either is missing, and
 * stores them in the holder; unbind clears both fields.
 */
package com.tms.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class VitalSignsDataAdapter$ViewHolder$$ViewBinder<T extends VitalSignsDataAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only feeds the error text when the view is missing.
    view = finder.findRequiredView(source, R.id.label, "field 'mTvLabel'");
    target.mTvLabel = finder.castView(view, R.id.label, "field 'mTvLabel'");
    view = finder.findRequiredView(source, R.id.data, "field 'mTvData'");
    target.mTvData = finder.castView(view, R.id.data, "field 'mTvData'");
  }

  @Override public void unbind(T target) {
    target.mTvLabel = null;
    target.mTvData = null;
  }
}
