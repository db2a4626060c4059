/*
 * Looks up the two views the list activity needs by resource id and assigns them to its fields.
 * Binding fails if either id is missing from the source. Unbind sets both fields back to null, so
 * the activity stops holding the views.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ExtraPayListActivity$$ViewBinder<T extends ExtraPayListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.totalDriverExtraPay, "field 'tvTotalDriverExtraPay'");
    target.tvTotalDriverExtraPay = finder.castView(view, R.id.totalDriverExtraPay, "field 'tvTotalDriverExtraPay'");
    view = finder.findRequiredView(source, R.id.driverExtraPayList, "field 'mRecyclerViewExtraPay'");
    target.mRecyclerViewExtraPay = finder.castView(view, R.id.driverExtraPayList, "field 'mRecyclerViewExtraPay'");
  }

  @Override public void unbind(T target) {
    target.tvTotalDriverExtraPay = null;
    target.mRecyclerViewExtraPay = null;
  }
}
