/*
 * Connects PayrollListActivity's mRecyclerViewChecks field to the R.id.recyclerView view when
 * bound, and clears the field on unbind. The lookup is required, so a layout without that id fails
 * during bind with an error naming the field.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class PayrollListActivity$$ViewBinder<T extends PayrollListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewChecks'");
    target.mRecyclerViewChecks = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewChecks'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewChecks = null;
  }
}
