/*
 * Binds the two views CarrierOsdHdrListActivity uses. bind finds the recycler view and floating
 * action button by id in the given source and assigns them to the activity's fields, and it fails
 * if either view is missing. unbind sets both fields to null so the activity drops those
 * references.
 */
package com.tms.android.carriers;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierOsdHdrListActivity$$ViewBinder<T extends com.tms.android.carriers.CarrierOsdHdrListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
    target.mRecyclerViewOsdHeaders = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewOsdHeaders = null;
    target.mFloatingActionButton = null;
  }
}
