/*
 * Finds the list view and the floating action button by id and stores them in the tractor list
 * activity's fields. If either is missing or of another type, binding fails with an error naming
 * the field; unbind sets both fields back to null.
 */
package com.tms.android.carriers;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AvailableTractorsListActivity$$ViewBinder<T extends AvailableTractorsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewTractors'");
    target.mRecyclerViewTractors = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewTractors'");
    view = (View) finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = (FloatingActionButton) finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewTractors = null;
    target.mFloatingActionButton = null;
  }
}
