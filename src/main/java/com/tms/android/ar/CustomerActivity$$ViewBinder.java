/*
 * Connects the activity's view pager field to its layout: bind looks up the required view by id
 * and casts it into the field, and unbind sets the field back to null.
 */
package com.tms.android.ar;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CustomerActivity$$ViewBinder<T extends com.tms.android.ar.CustomerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
