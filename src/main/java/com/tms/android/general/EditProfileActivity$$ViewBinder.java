/*
 * Implements ButterKnife's ViewBinder for EditProfileActivity, binding its six profile form
 * fields. Each field is found by id in the source and cast to its declared type: CustomEdit,
 * EmailEdit or PhoneNumberEdit. unbind sets all six back to null.
 */
package com.tms.android.general;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

public class EditProfileActivity$$ViewBinder<T extends EditProfileActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each field pairs an id with the description used in the failure message, for example
   * R.id.phone with "field 'editPhone'". Because every lookup is required, a layout lacking any of
   * the six views cannot be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'editName'");
    target.editName = finder.<CustomEdit>castView(view, R.id.name, "field 'editName'");
    view = finder.findRequiredView(source, R.id.companyName, "field 'editCompany'");
    target.editCompany = finder.<CustomEdit>castView(view, R.id.companyName, "field 'editCompany'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'editEmail'");
    target.editEmail = finder.<EmailEdit>castView(view, R.id.emailAddress, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = finder.<PhoneNumberEdit>castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.defaultSearch, "field 'editSearchDays'");
    target.editSearchDays = finder.<CustomEdit>castView(view, R.id.defaultSearch, "field 'editSearchDays'");
    view = finder.findRequiredView(source, R.id.deliveredLoadDay, "field 'editDeliveredDays'");
    target.editDeliveredDays = finder.<CustomEdit>castView(view, R.id.deliveredLoadDay, "field 'editDeliveredDays'");
  }

  /**
   * Clears the same six fields that bind set, in the same order.
   */
  @Override public void unbind(final T target) {
    target.editName = null;
    target.editCompany = null;
    target.editEmail = null;
    target.editPhone = null;
    target.editSearchDays = null;
    target.editDeliveredDays = null;
  }
}
