/*
 * Fills RouteListActivity's mRecyclerViewRoutes from the view with id recyclerView when the
 * activity is bound, and clears that field on unbind so the activity stops holding the view.
 */
package com.tms.android.mc;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class RouteListActivity$$ViewBinder<T extends com.tms.android.mc.RouteListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the view is missing or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewRoutes'");
    target.mRecyclerViewRoutes = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewRoutes'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewRoutes = null;
  }
}
