/*
 * Binds EdiStatusActivity's pager field to the view_pager view, failing with the field name if
 * that id is absent, and nulls the field again on unbind.
 */
package com.tms.android.edi;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class EdiStatusActivity$$ViewBinder<T extends EdiStatusActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
