/*
 * Binds the four views DriverThumbListActivity reads (toolbar, progress bar, result list and
 * search field) from a view source into the activity's fields, and clears them on unbind. bind
 * must run before the activity touches those fields. findRequiredView rejects a missing id, so a
 * layout lacking any of these views fails inside bind rather than at first use.
 */
package com.tms.android.equip;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class DriverThumbListActivity$$ViewBinder<T extends DriverThumbListActivity> implements ButterKnife.ViewBinder<T> {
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
   * Nulls every field that bind set, so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mRecyclerViewThumbRows = null;
    target.mTxtSearch = null;
  }
}
