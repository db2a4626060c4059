/*
 * Attaches the activity's ViewPager field to the view with id view_pager when onCreate calls
 * ButterKnife.bind(this). It fails with an exception if the layout lacks that view, and sets the
 * field back to null on unbind.
 */
package com.tms.android.crm;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class ProspectActionActivity$$ViewBinder<T extends ProspectActionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
