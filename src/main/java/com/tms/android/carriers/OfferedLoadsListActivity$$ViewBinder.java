/*
 * Connects OfferedLoadsListActivity to its layout through ButterKnife: bind finds the required
 * view with id recyclerView in source and assigns it to mRecyclerViewLoads, and unbind sets that
 * field back to null.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OfferedLoadsListActivity$$ViewBinder<T extends com.tms.android.carriers.OfferedLoadsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewLoads'");
    target.mRecyclerViewLoads = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewLoads'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewLoads = null;
  }
}
