/*
 * Looks up the required view_pager view in ProspectActivity's layout and assigns it to mViewPager
 * on bind, failing if it is missing, then clears that field on unbind.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ProspectActivity$$ViewBinder<T extends com.tms.android.crm.ProspectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
