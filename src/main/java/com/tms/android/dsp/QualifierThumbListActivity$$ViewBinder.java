/*
 * Connects the thumb list screen's four view fields to the views in its layout and releases them
 * again. bind looks up each id in the source and casts the view to the field's declared type.
 * unbind sets the same four fields back to null, so the target holds no views afterwards.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class QualifierThumbListActivity$$ViewBinder<T extends com.tms.android.dsp.QualifierThumbListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup requires the id to be present. The quoted field name only serves to name the
    // field in the error raised when a view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.<ProgressBar>castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    target.mRecyclerViewThumbRows = finder.<RecyclerView>castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.<CustomEdit>castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mRecyclerViewThumbRows = null;
    target.mTxtSearch = null;
  }
}
