/*
 * Binds TractorActivity's mViewPager to the R.id.view_pager view found in the given source, and
 * nulls it again on unbind. Bind fails with an exception if that view is missing or of the wrong
 * type.
 */
package com.tms.android.equip;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class TractorActivity$$ViewBinder<T extends com.tms.android.equip.TractorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
