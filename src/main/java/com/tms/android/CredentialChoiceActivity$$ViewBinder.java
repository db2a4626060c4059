/*
 * Wires the two login choice buttons of CredentialChoiceActivity from the layout by id, failing
 * with the field name if either view is missing, and clears both on unbind.
 */
package com.tms.android;

import android.view.View;

public class CredentialChoiceActivity$$ViewBinder<T extends com.tms.android.CredentialChoiceActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonUserNamePassword, "field 'buttonUserNamePassword'");
    target.buttonUserNamePassword = finder.castView(view, R.id.buttonUserNamePassword, "field 'buttonUserNamePassword'");
    view = finder.findRequiredView(source, R.id.buttonPin, "field 'buttonPin'");
    target.buttonPin = finder.castView(view, R.id.buttonPin, "field 'buttonPin'");
  }

  /**
   * Nulls both fields so the activity holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.buttonUserNamePassword = null;
    target.buttonPin = null;
  }
}
