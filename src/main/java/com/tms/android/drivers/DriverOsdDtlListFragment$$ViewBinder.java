/*
 * Butter Knife binder that finds the required recycler view and progress bar in the given source
 * view, casts them and stores them on the fragment; findRequiredView fails if an id is absent, and
 * unbind sets both fields back to null.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverOsdDtlListFragment$$ViewBinder<T extends DriverOsdDtlListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewOsdDtlList'");
    target.mRecyclerViewOsdDtlList = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewOsdDtlList'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewOsdDtlList = null;
    target.mProgressBar = null;
  }
}
