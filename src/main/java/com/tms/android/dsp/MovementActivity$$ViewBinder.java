/*
 * Binds the view with id view_pager into the activity's mViewPager field when ButterKnife binds
 * the activity, failing if that view is missing or is not a ViewPager, and clears the field again
 * on unbind.
 */
package com.tms.android.dsp;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class MovementActivity$$ViewBinder<T extends MovementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
