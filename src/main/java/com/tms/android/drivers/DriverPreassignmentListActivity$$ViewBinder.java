/*
 * Binds the activity's RecyclerView field to the view with id recyclerView, and clears that field
 * again on unbind so the activity no longer holds the view.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverPreassignmentListActivity$$ViewBinder<T extends DriverPreassignmentListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no such id, and the quoted field name goes into
    // that error.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewPreassignments'");
    target.mRecyclerViewPreassignments = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewPreassignments'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewPreassignments = null;
  }
}
