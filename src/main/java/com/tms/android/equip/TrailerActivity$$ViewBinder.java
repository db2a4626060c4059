/*
 * Connects the activity's view_pager view to its mViewPager field when ButterKnife.bind(this) runs
 * in onCreate, failing with the quoted field name if that view is missing or has the wrong type;
 * unbind sets the field back to null.
 */
package com.tms.android.equip;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class TrailerActivity$$ViewBinder<T extends com.tms.android.equip.TrailerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(final T target) {
    target.mViewPager = null;
  }
}
