/*
 * Connects the list activity's RecyclerView field to the view with id recyclerView when bound, and
 * clears that field on unbind so the activity no longer holds the view.
 */
package com.tms.android.carrierdrivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CarrierDriverMyLoadsListActivity$$ViewBinder<T extends CarrierDriverMyLoadsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted name labels the error raised if the view is missing.
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerLoads'");
    target.mRecyclerLoads = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerLoads'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerLoads = null;
  }
}
