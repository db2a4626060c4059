/*
 * Finds the toolbar and the recycler view in the source by id and assigns them, cast to their
 * types, to the activity's fields. unbind sets both fields to null.
 */
package com.tms.android.edi;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class EdiMapErrorListActivity$$ViewBinder<T extends com.tms.android.edi.EdiMapErrorListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binding fails here if the layout lacks this id; the field name goes into the error message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewErrors'");
    target.mRecyclerViewErrors = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewErrors'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerViewErrors = null;
  }
}
