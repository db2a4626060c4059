/*
 * Binds the toolbar and the stop list of a SplitStopSelectionActivity by resource id, and unbind
 * nulls both fields again.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class SplitStopSelectionActivity$$ViewBinder<T extends SplitStopSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field name if its id is absent from the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerViewStops, "field 'mRecyclerViewStops'");
    target.mRecyclerViewStops = (RecyclerView) finder.castView(view, R.id.recyclerViewStops, "field 'mRecyclerViewStops'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerViewStops = null;
  }
}
