/*
 * Connects a ChangePasswordActivity to the views in its layout. bind looks up each required view
 * by resource id in the source, casts it and stores it in the matching field. unbind sets those
 * same four fields back to null so the activity no longer holds the views.
 */
package com.tms.android.general;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class ChangePasswordActivity$$ViewBinder<T extends ChangePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error when the id is absent from the source, and the description
    // string names the field in that error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.currentPassword, "field 'editCurrentPassword'");
    target.editCurrentPassword = finder.castView(view, R.id.currentPassword, "field 'editCurrentPassword'");
    view = finder.findRequiredView(source, R.id.newPassword, "field 'editNewPassword'");
    target.editNewPassword = finder.castView(view, R.id.newPassword, "field 'editNewPassword'");
    view = finder.findRequiredView(source, R.id.verifyPassword, "field 'editVerifyPassword'");
    target.editVerifyPassword = finder.castView(view, R.id.verifyPassword, "field 'editVerifyPassword'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.editCurrentPassword = null;
    target.editNewPassword = null;
    target.editVerifyPassword = null;
  }
}
