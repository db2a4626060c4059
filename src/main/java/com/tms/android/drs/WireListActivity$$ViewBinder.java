/*
 * Connects the list activity's two views to its fields. bind finds the wire list and the total
 * text by id in the source and casts them into the target, and unbind sets both fields back to
 * null.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class WireListActivity$$ViewBinder<T extends WireListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wiresList, "field 'mRecyclerViewWires'");
    target.mRecyclerViewWires = finder.castView(view, R.id.wiresList, "field 'mRecyclerViewWires'");
    view = finder.findRequiredView(source, R.id.totalWires, "field 'tvTotalWires'");
    target.tvTotalWires = finder.castView(view, R.id.totalWires, "field 'tvTotalWires'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewWires = null;
    target.tvTotalWires = null;
  }
}
