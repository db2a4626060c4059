/*
 * Binds the fragment's progress bar and recycler view from its inflated root view onto the
 * fragment's fields, throwing if either is missing; unbind sets both back to null.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;

public class MovementsListFragment$$ViewBinder<T extends MovementsListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted strings name the target field in the error raised when a view is absent or has the
   * wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewMovements'");
    target.mRecyclerViewMovements = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewMovements'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mRecyclerViewMovements = null;
  }
}
