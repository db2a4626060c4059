/*
 * Attaches the carrier search screen's two views to its fields and releases them. bind finds each
 * view by id in the inflated layout and casts it to the field's type. The quoted field name goes
 * into the error ButterKnife raises when a required view is missing. unbind sets both fields to
 * null.
 */
package com.tms.android.drs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class CarrierSearchActivity$$ViewBinder<T extends CarrierSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewCarriers'");
    target.mRecyclerViewCarriers = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewCarriers'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  /**
   * Nulls both fields so the views are not held after teardown; they must not be used again until
   * bind runs.
   */
  @Override public void unbind(T target) {
    target.mRecyclerViewCarriers = null;
    target.mTxtSearch = null;
  }
}
