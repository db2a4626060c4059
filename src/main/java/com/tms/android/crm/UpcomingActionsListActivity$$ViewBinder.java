/*
 * Looks up the RecyclerView with id recyclerView in the given source and stores it in the
 * activity's field. It reports the quoted field name if the view is missing or not castable.
 * unbind sets the field back to null.
 */
package com.tms.android.crm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class UpcomingActionsListActivity$$ViewBinder<T extends com.tms.android.crm.UpcomingActionsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewActions'");
    target.mRecyclerViewActions = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewActions'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewActions = null;
  }
}
