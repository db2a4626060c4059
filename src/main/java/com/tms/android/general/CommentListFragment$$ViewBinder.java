/*
 * Binds CommentListFragment's comment RecyclerView from the fragment's root view by id and clears
 * it on unbind.
 */
package com.tms.android.general;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CommentListFragment$$ViewBinder<T extends CommentListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerViewComments, "field 'mRecyclerViewComments'");
    target.mRecyclerViewComments = finder.castView(view, R.id.recyclerViewComments, "field 'mRecyclerViewComments'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewComments = null;
  }
}
