/*
 * Connects the activity's pager field to the layout's view_pager view on bind and sets it back to
 * null on unbind; a missing view makes the required lookup fail through the finder.
 */
package com.tms.android.drivers;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class DriverOsdHdrDetailsActivity$$ViewBinder<T extends com.tms.android.drivers.DriverOsdHdrDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
