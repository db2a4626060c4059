/*
 * Attaches the activity's view pager field to its layout view on bind and clears it on unbind, so
 * the field is non-null only between the two calls.
 */
package com.tms.android.carrierdrivers;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CarrierDriverMoveDetailsActivity$$ViewBinder<T extends com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fails with an error naming the field if the layout lacks the view pager id or that view is not
   * a ViewPager.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
