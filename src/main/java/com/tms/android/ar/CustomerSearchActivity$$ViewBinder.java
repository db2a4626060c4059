/*
 * Binds the customer search activity's RecyclerView and search field by id, failing if either is
 * missing from the layout, and clears both fields on unbind. The activity runs it through
 * ButterKnife.bind after setting its content view.
 */
package com.tms.android.ar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class CustomerSearchActivity$$ViewBinder<T extends CustomerSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewCustomers'");
    target.mRecyclerViewCustomers = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewCustomers'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewCustomers = null;
    target.mTxtSearch = null;
  }
}
