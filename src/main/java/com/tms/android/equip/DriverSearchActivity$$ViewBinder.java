/*
 * Binds the driver search screen's result list and search box to the activity's fields by resource
 * id, casting each found view to its field's type; unbind nulls both fields again.
 */
package com.tms.android.equip;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class DriverSearchActivity$$ViewBinder<T extends com.tms.android.equip.DriverSearchActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewDrivers'");
    target.mRecyclerViewDrivers = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewDrivers'");
    // mTxtSearch is a CustomEdit, so the view under txtSearch must be one for the cast to succeed.
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewDrivers = null;
    target.mTxtSearch = null;
  }
}
