/*
 * Looks up the search list and the search box by their layout ids in the given source and stores
 * them in the activity's two fields; findRequiredView and castView report the quoted field name if
 * a view is missing or of another type. unbind sets both fields back to null.
 */
package com.tms.android.crm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class ProspectSearchActivity$$ViewBinder<T extends com.tms.android.crm.ProspectSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewCustomers'");
    target.mRecyclerViewCustomers = (RecyclerView) finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewCustomers'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = (CustomEdit) finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewCustomers = null;
    target.mTxtSearch = null;
  }
}
