/*
 * Connects CarrierDriverListActivity's two bound fields to its layout. bind finds the recycler
 * view and the floating action button by id in the source and assigns them, and unbind clears both
 * references.
 */
package com.tms.android.carriers;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierDriverListActivity$$ViewBinder<T extends CarrierDriverListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so both views
    // must exist in the layout.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewCarrierDrivers'");
    target.mRecyclerViewCarrierDrivers = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewCarrierDrivers'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewCarrierDrivers = null;
    target.mFloatingActionButton = null;
  }
}
