/*
 * Attaches the deduct code screen's toolbar, progress bar, result list and search field to their
 * fields, in that order, and releases them. Each view is found by id in the inflated layout and
 * cast to its field's type. The quoted field name is used in the error raised if a required view
 * is missing. unbind nulls all four fields.
 */
package com.tms.android.drs;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class DeductCodeListActivity$$ViewBinder<T extends DeductCodeListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    target.mRecyclerViewThumbRows = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  /**
   * After this the fields are null, so the activity must not touch these views until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mRecyclerViewThumbRows = null;
    target.mTxtSearch = null;
  }
}
