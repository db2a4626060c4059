/*
 * Connects ThumbListFullRowActivity's annotated fields to views in its layout. bind looks up the
 * toolbar, progress bar, recycler view and search box by resource id and assigns them, and unbind
 * clears the same four fields.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ThumbListFullRowActivity$$ViewBinder<T extends com.tms.android.dsp.ThumbListFullRowActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks this id, and the quoted field name is used only
    // to describe that failure; castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    target.mRecyclerViewThumbRows = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields stops the activity from holding the views after unbinding.
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mRecyclerViewThumbRows = null;
    target.mTxtSearch = null;
  }
}
