/*
 * Binds the activity's list and floating add button fields to views looked up by id, then nulls
 * both on unbind so the activity stops referencing them.
 */
package com.tms.android.carriers;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class EquipmentPrefsListActivity$$ViewBinder<T extends EquipmentPrefsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only to label the error thrown when the view is missing or is
    // of the wrong type.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewEquipPrefs'");
    target.mRecyclerViewEquipPrefs = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewEquipPrefs'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
  }

  @Override 
  public void unbind(T target) {
    target.mRecyclerViewEquipPrefs = null;
    target.mFloatingActionButton = null;
  }
}
