package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * @generated
 **/
public class AvailableLoadsListActivity$$ViewBinder<T extends com.tms.android.carriers.AvailableLoadsListActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewLoads'");
    target.mRecyclerViewLoads = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewLoads'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewLoads = null;
  }
}
