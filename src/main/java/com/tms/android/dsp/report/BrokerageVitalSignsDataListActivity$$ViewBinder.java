/*
 * Binds the fragment's RecyclerView field to the view with id recyclerView in the inflated layout,
 * and clears that field again on unbind.
 */
package com.tms.android.dsp.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class BrokerageVitalSignsDataListActivity$$ViewBinder<T extends BrokerageVitalSignsDataListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout has no recyclerView id, and castView then converts the
    // found view to RecyclerView.
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
    target.mRecyclerViewVitalSigns = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewVitalSigns = null;
  }
}
