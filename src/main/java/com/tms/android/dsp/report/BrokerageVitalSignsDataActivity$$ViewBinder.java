/*
 * Assigns BrokerageVitalSignsDataActivity's toolbar and recycler view fields from its layout by
 * resource id, failing if either id is absent. unbind sets both fields to null so the activity no
 * longer holds those views.
 */
package com.tms.android.dsp.report;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class BrokerageVitalSignsDataActivity$$ViewBinder<T extends com.tms.android.dsp.report.BrokerageVitalSignsDataActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
    target.mRecyclerViewVitalSigns = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerViewVitalSigns = null;
  }
}
