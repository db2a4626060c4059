/*
 * Binds the search activity's recycler view and search text field from the layout onto its fields,
 * throwing if either view is missing, and sets both fields back to null on unbind.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class MovementSearchActivity$$ViewBinder<T extends MovementSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewMovements'");
    target.mRecyclerViewMovements = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewMovements'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  /**
   * Clears both references; the fields stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mRecyclerViewMovements = null;
    target.mTxtSearch = null;
  }
}
