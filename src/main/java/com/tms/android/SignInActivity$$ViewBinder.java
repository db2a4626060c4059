/*
 * Binds the six sign-in views into SignInActivity's fields and nulls them on unbind: the main
 * layout, the user name and password fields with their TextInputLayout containers, and the sign-in
 * button. Each lookup goes through findRequiredView, so every id must exist under the source view,
 * and castView gives the view its field's type.
 */
package com.tms.android;

import android.view.View;

import butterknife.ButterKnife;

public class SignInActivity$$ViewBinder<T extends SignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mainLayout fills mLinearLayout, the form that showProgress fades out while a login is
    // running.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.mainLayout, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.userNameContainer, "field 'textInputUserName'");
    target.textInputUserName = finder.castView(view, R.id.userNameContainer, "field 'textInputUserName'");
    view = finder.findRequiredView(source, R.id.userName, "field 'editUserName'");
    target.editUserName = finder.castView(view, R.id.userName, "field 'editUserName'");
    view = finder.findRequiredView(source, R.id.passwordContainer, "field 'textInputPassword'");
    target.textInputPassword = finder.castView(view, R.id.passwordContainer, "field 'textInputPassword'");
    view = finder.findRequiredView(source, R.id.password, "field 'editPassword'");
    target.editPassword = finder.castView(view, R.id.password, "field 'editPassword'");
    view = finder.findRequiredView(source, R.id.signInButton, "field 'btnSignIn'");
    target.btnSignIn = finder.castView(view, R.id.signInButton, "field 'btnSignIn'");
  }

  /**
   * Clears the same six fields that bind set; they stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mLinearLayout = null;
    target.textInputUserName = null;
    target.editUserName = null;
    target.textInputPassword = null;
    target.editPassword = null;
    target.btnSignIn = null;
  }
}
