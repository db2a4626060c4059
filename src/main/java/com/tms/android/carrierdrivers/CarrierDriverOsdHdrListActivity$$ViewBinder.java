/*
 * Binds the list activity's recycler view and floating action button to their layout views by ID,
 * casting each view to its field's type and failing if a view is missing. unbind nulls both fields
 * so the activity no longer holds the views.
 */
package com.tms.android.carrierdrivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierDriverOsdHdrListActivity$$ViewBinder<T extends com.tms.android.carrierdrivers.CarrierDriverOsdHdrListActivity> implements ButterKnife.ViewBinder<T>
{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
    target.mRecyclerViewOsdHeaders = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewOsdHeaders'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
  }

  @Override public void unbind(T target)
  {
    target.mRecyclerViewOsdHeaders = null;
    target.mFloatingActionButton = null;
  }
}
