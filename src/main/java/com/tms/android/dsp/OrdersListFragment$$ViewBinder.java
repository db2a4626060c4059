/*
 * Connects the layout's recyclerView view to the fragment's mRecyclerViewOrders field on bind,
 * failing when the view is absent, and clears that field again on unbind.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OrdersListFragment$$ViewBinder<T extends OrdersListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewOrders'");
    target.mRecyclerViewOrders = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewOrders'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewOrders = null;
  }
}
