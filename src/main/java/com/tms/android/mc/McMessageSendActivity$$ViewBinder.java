/*
 * Binds McMessageSendActivity's mToolbar, mViewPager and mTabLayout to the views with ids toolbar,
 * view_pager and tabs, found in the given source. findRequiredView gets the field name, so a
 * missing view can be reported against that field. unbind sets all three fields back to null.
 */
package com.tms.android.mc;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class McMessageSendActivity$$ViewBinder<T extends com.tms.android.mc.McMessageSendActivity> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field 'mTabLayout'");
  }

  /**
   * Nulling the fields drops this activity's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
