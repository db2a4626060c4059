/*
 * Connects LocationSearchActivity's two view fields to views in a layout source and releases them
 * again. bind looks up each view by resource id, fails with a message naming the field if it is
 * missing, and casts it to the field's type. unbind sets both fields back to null so the activity
 * stops holding the views.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class LocationSearchActivity$$ViewBinder<T extends LocationSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewLocations'");
    target.mRecyclerViewLocations = (RecyclerView) finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewLocations'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = (CustomEdit) finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewLocations = null;
    target.mTxtSearch = null;
  }
}
