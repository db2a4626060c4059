/*
 * ButterKnife binder that looks up the view with id recyclerView in source, casts it and stores it
 * in the activity's mRecyclerViewChecks; a missing view makes findRequiredView fail, and unbind
 * clears the field.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierPayrollListActivity$$ViewBinder<T extends CarrierPayrollListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewChecks'");
    target.mRecyclerViewChecks = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewChecks'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewChecks = null;
  }
}
