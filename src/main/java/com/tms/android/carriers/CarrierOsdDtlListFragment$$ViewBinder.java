/*
 * Binds the two views CarrierOsdDtlListFragment uses. bind finds the recycler view and progress
 * bar by id in the given root and assigns them to the fragment's fields, and it fails if either
 * view is missing. unbind sets both fields to null so the fragment drops its view references.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierOsdDtlListFragment$$ViewBinder<T extends com.tms.android.carriers.CarrierOsdDtlListFragment> implements ButterKnife.ViewBinder<T> {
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
