/*
 * Finds the express-profile and manual-search buttons in the source by id and stores them, cast to
 * SubMenuButton, in the target activity's fields. unbind clears both fields to null.
 */
package com.tms.android.edi;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.SubMenuButton;

public class EdiMenuActivity$$ViewBinder<T extends com.tms.android.edi.EdiMenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, so binding stops at
    // the first absent button.
    view = finder.findRequiredView(source, R.id.btnUseExpressProfile, "field 'btnUseExpressProfile'");
    target.btnUseExpressProfile = (SubMenuButton) finder.castView(view, R.id.btnUseExpressProfile, "field 'btnUseExpressProfile'");
    view = finder.findRequiredView(source, R.id.btnSearchManually, "field 'btnSearchManually'");
    target.btnSearchManually = (SubMenuButton) finder.castView(view, R.id.btnSearchManually, "field 'btnSearchManually'");
  }

  @Override public void unbind(T target) {
    target.btnUseExpressProfile = null;
    target.btnSearchManually = null;
  }
}
