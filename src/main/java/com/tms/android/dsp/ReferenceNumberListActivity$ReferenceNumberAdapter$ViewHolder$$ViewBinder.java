/*
 * Finds the row's text view by its ID in the inflated row layout and stores it in the holder's
 * label field, and unbind sets it back to null. The view is required, so its absence fails
 * binding.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ReferenceNumberListActivity$ReferenceNumberAdapter$ViewHolder$$ViewBinder<T extends ReferenceNumberListActivity.ReferenceNumberAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listText, "field 'tvLabel'");
    target.tvLabel = finder.castView(view, R.id.listText, "field 'tvLabel'");
  }

  @Override public void unbind(T target) {
    target.tvLabel = null;
  }
}
