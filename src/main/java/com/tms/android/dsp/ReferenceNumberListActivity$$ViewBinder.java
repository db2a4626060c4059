/*
 * Looks up the toolbar and the list's RecyclerView in the given source by ID, casts each to its
 * field type and assigns it to the activity; unbind clears both fields. Both views are required,
 * so a layout missing either ID fails binding.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ReferenceNumberListActivity$$ViewBinder<T extends ReferenceNumberListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewReferences'");
    target.mRecyclerViewReferences = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewReferences'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerViewReferences = null;
  }
}
