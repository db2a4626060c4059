/*
 * Finds the listText view inside a row and assigns it to the holder's tvText; unbind sets it back
 * to null.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DelayCodeThumbListActivity_DPHE$ThumbRowAdapter$ViewHolder$$ViewBinder<T extends DelayCodeThumbListActivity_DPHE.ThumbRowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The row layout must contain listText, or binding fails and names tvText in the error.
    view = finder.findRequiredView(source, R.id.listText, "field 'tvText'");
    target.tvText = finder.<TextView>castView(view, R.id.listText, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
