/*
 * Binds the activity's view pager: bind finds the required R.id.view_pager view in the source,
 * casts it and stores it in mViewPager, and unbind nulls that field again.
 */
package com.tms.android.ar;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class SalespersonActivity$$ViewBinder<T extends SalespersonActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
