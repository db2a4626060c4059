/*
 * Assigns the activity's order list and search field from the layout by id when ButterKnife.bind
 * runs. findRequiredView fails if either view is missing, and castView converts each view to its
 * field type. unbind clears both fields afterwards.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class CustOrderSearchActivity$$ViewBinder<T extends CustOrderSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewOrders'");
    target.mRecyclerViewOrders = (RecyclerView) finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewOrders'");
    view = (View) finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = (CustomEdit) finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  /**
   * Drops both view references so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mRecyclerViewOrders = null;
    target.mTxtSearch = null;
  }
}
