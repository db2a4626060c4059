/*
 * Finds the view with id recyclerView in the source, casts it to RecyclerView and assigns it to
 * the activity's mRecyclerViewVitalSigns; unbind sets that field to null. A layout without that id
 * fails at bind time.
 */
package com.tms.android.dsp.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class VitalSignsDataActivity$$ViewBinder<T extends VitalSignsDataActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
    target.mRecyclerViewVitalSigns = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewVitalSigns = null;
  }
}
