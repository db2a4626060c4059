/*
 * Connects the layout's recyclerView view to the activity's mRecyclerViewPreassignments field on
 * bind, failing when the view is missing, and clears that field on unbind.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class PreassignmentListActivity$$ViewBinder<T extends PreassignmentListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewPreassignments'");
    target.mRecyclerViewPreassignments = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewPreassignments'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewPreassignments = null;
  }
}
