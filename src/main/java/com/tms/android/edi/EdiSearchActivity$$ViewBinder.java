/*
 * Wires EdiSearchActivity's result list and search box to their layout views by id and casts each
 * to its field type; unbind nulls both fields.
 */
package com.tms.android.edi;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class EdiSearchActivity$$ViewBinder<T extends EdiSearchActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup: a missing id fails here with the quoted field name, rather than
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewOrders'");
    target.mRecyclerViewOrders = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewOrders'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewOrders = null;
    target.mTxtSearch = null;
  }
}
