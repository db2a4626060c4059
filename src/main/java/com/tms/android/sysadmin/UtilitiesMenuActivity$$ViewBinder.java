/*
 * Connects UtilitiesMenuActivity's toolbar and application-locks button to views found by id, and
 * clears both in unbind. The activity calls it after setContentView, so activity_utilities_menu
 * must contain both ids, or binding fails.
 */
package com.tms.android.sysadmin;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.SubMenuButton;

public class UtilitiesMenuActivity$$ViewBinder<T extends com.tms.android.sysadmin.UtilitiesMenuActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.btnApplicationLocks, "field 'btnApplicationLocks'");
    target.btnApplicationLocks = finder.castView(view, R.id.btnApplicationLocks, "field 'btnApplicationLocks'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.btnApplicationLocks = null;
  }
}
