/*
 * Butter Knife binder for the header list activity: bind finds the required recycler view by id
 * and stores it in mRecyclerViewOsdHeaders, failing when the id is absent, and unbind sets the
 * field back to null.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverOsdHdrListActivity$$ViewBinder<T extends DriverOsdHdrListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
    target.mRecyclerViewOsdHeaders = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewOsdHeaders = null;
  }
}
