/*
 * Looks up the search screen's progress bar, search field and results list by id and stores them
 * in the activity's pb, txtSearch and mRecyclerViewStatuses fields. findRequiredView reports the
 * quoted field name when an id is missing from the layout, and castView converts each view to its
 * field's type.
 */
package com.tms.android.edi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class EdiStatusSearchActivity$$ViewBinder<T extends com.tms.android.edi.EdiStatusSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'pb'");
    target.pb = finder.castView(view, R.id.progressBar, "field 'pb'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'txtSearch'");
    target.txtSearch = finder.castView(view, R.id.txtSearch, "field 'txtSearch'");
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewStatuses'");
    target.mRecyclerViewStatuses = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewStatuses'");
  }

  /**
   * Nulling the fields drops the activity's references to the views, and they stay null until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.pb = null;
    target.txtSearch = null;
    target.mRecyclerViewStatuses = null;
  }
}
