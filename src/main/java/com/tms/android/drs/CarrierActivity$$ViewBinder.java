/*
 * Binds the activity's mViewPager field to the required view_pager view found in the source,
 * failing if it is absent or of the wrong type, and unbind sets the field back to null.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierActivity$$ViewBinder<T extends com.tms.android.drs.CarrierActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
