/*
 * ButterKnife view binder for AssignmentListFragment: bind looks up five views by id in the source
 * and stores them, cast to their field types, in the fragment. unbind clears the same five fields.
 */
package com.tms.android.ltldrivers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AssignmentListFragment$$ViewBinder<T extends com.tms.android.ltldrivers.AssignmentListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with a message naming the field when an id is absent from the layout,
   * and castView fails the same way when the view has a different type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offersListHeader, "field 'mOffersHeader'");
    target.mOffersHeader = (TextView) finder.castView(view, R.id.offersListHeader, "field 'mOffersHeader'");
    view = finder.findRequiredView(source, R.id.offersList, "field 'mOffersRecyclerView'");
    target.mOffersRecyclerView = (RecyclerView) finder.castView(view, R.id.offersList, "field 'mOffersRecyclerView'");
    view = finder.findRequiredView(source, R.id.offersListFooter, "field 'mOffersFooter'");
    target.mOffersFooter = (TextView) finder.castView(view, R.id.offersListFooter, "field 'mOffersFooter'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeLayout, "field 'mSwipeLayout'");
  }

  /**
   * Dropping these references keeps the fragment from holding views after its layout is gone.
   */
  @Override public void unbind(T target) {
    target.mOffersHeader = null;
    target.mOffersRecyclerView = null;
    target.mOffersFooter = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
