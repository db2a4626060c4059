/*
 * Binds the row holder's tvText to the listText view when a holder is created, and sets it back to
 * null on unbind so the holder stops referring to that view.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ThumbListFullRowActivity$ThumbRowAdapter$ViewHolder$$ViewBinder<T extends com.tms.android.dsp.ThumbListFullRowActivity.ThumbRowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listText, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.listText, "field 'tvText'");
  }

  @Override
  public void unbind(T target) {
    target.tvText = null;
  }
}
