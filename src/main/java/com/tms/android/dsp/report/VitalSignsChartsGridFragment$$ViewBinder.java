/*
 * Looks up the view with id recyclerView in the bound source, casts it to RecyclerView and stores
 * it in the fragment's mRecyclerView; unbind clears that field so the fragment stops holding the
 * view.
 */
package com.tms.android.dsp.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class VitalSignsChartsGridFragment$$ViewBinder<T extends VitalSignsChartsGridFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
