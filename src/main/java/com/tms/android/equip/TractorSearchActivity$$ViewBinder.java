/*
 * Fills TractorSearchActivity's result list and search field from the required searchRecyclerView
 * and txtSearch views when bound, and nulls both on unbind. A layout missing either id fails in
 * bind. The same two ids feed DriverThumbListActivity's list and search field.
 */
package com.tms.android.equip;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class TractorSearchActivity$$ViewBinder<T extends TractorSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewTractors'");
    target.mRecyclerViewTractors = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewTractors'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewTractors = null;
    target.mTxtSearch = null;
  }
}
