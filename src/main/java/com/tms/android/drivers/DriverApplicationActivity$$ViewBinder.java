/*
 * Connects the activity's view_pager view to its mViewPager field when the activity binds, and
 * clears the field on unbind. The lookup is required, so a layout without that id fails at bind
 * time.
 */
package com.tms.android.drivers;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverApplicationActivity$$ViewBinder<T extends DriverApplicationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
