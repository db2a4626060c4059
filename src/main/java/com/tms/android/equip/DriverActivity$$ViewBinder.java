/*
 * Generated ButterKnife binder for DriverActivity: bind looks up the required view_pager view in
 * source and stores it in mViewPager, and unbind sets that field back to null.
 */
package com.tms.android.equip;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverActivity$$ViewBinder<T extends DriverActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(final T target) {
    target.mViewPager = null;
  }
}
