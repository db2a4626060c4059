/*
 * Binds the toolbar and the list's RecyclerView from the generic list layout into
 * StopNoteListActivity's mToolbar and mRecyclerViewStopNotes. Each is found as a required view by
 * id and cast to the field's type, and unbind sets both fields back to null.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class StopNoteListActivity$$ViewBinder<T extends StopNoteListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewStopNotes'");
    target.mRecyclerViewStopNotes = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewStopNotes'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerViewStopNotes = null;
  }
}
