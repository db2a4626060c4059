/*
 * Wires the activity's mViewPager field through ButterKnife: bind finds the required
 * R.id.view_pager view in the source and casts it into the field, and unbind sets it back to null.
 */
package com.tms.android.carrierdrivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierDriverOsdHdrDetailsActivity$$ViewBinder<T extends CarrierDriverOsdHdrDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
