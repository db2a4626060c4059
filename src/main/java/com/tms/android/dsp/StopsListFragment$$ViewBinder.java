/*
 * Binds the generic list layout's RecyclerView into StopsListFragment's mRecyclerViewStops as a
 * required view, found by id and cast to the field's type, and nulls that field again in unbind.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class StopsListFragment$$ViewBinder<T extends StopsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewStops'");
    target.mRecyclerViewStops = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewStops'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewStops = null;
  }
}
