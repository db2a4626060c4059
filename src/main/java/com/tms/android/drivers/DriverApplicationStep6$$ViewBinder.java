/*
 * Binds the employment-history page's list: bind finds the view with id recyclerView in source and
 * stores it in mRecyclerView, failing if the layout lacks it, and unbind clears the field to null.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverApplicationStep6$$ViewBinder<T extends DriverApplicationStep6> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
