/*
 * Connects the fragment's list and progress views to its fields. bind looks up each required view
 * by id in the source and casts it into the matching field, and unbind sets both fields back to
 * null.
 */
package com.tms.android.carrierdrivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierDriverOsdDtlListFragment$$ViewBinder<T extends com.tms.android.carrierdrivers.CarrierDriverOsdDtlListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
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
