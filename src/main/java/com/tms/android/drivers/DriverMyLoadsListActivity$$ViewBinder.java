/*
 * Assigns the activity's mRecyclerLoads field to the view with id recyclerView, failing with a
 * message that names the field if the view is missing or has the wrong type; unbind sets the field
 * back to null.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverMyLoadsListActivity$$ViewBinder<T extends DriverMyLoadsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerLoads'");
    target.mRecyclerLoads = finder.castView(view, R.id.recyclerView, "field 'mRecyclerLoads'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerLoads = null;
  }
}
