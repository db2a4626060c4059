/*
 * Wires the activity's pager: bind finds the required view with id view_pager in source, casts it
 * to ViewPager and stores it in mViewPager, and unbind sets that field back to null.
 */
package com.tms.android.safety;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class MotorAccidentsDetailActivity$$ViewBinder<T extends com.tms.android.safety.MotorAccidentsDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
