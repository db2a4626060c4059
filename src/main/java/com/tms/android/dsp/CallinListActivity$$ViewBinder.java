/*
 * Fills the callin list activity's RecyclerView field from the layout's recyclerView id, and
 * clears it on unbind so the activity stops holding that view.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CallinListActivity$$ViewBinder<T extends CallinListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewCallins'");
    target.mRecyclerViewCallins = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewCallins'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewCallins = null;
  }
}
