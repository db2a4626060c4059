/*
 * Binds eleven views of the employment record form to EmploymentRecordActivity's fields, and
 * clears all eleven on unbind. They include the toolbar, custom text, phone, date and city edits,
 * and the button beside the city edit. Each lookup fails if its id is missing from the activity's
 * layout, with the quoted field name in the message.
 */
package com.tms.android.drivers;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

public class EmploymentRecordActivity$$ViewBinder<T extends EmploymentRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar is bound first; the activity passes it to setSupportActionBar right after
    // binding.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.companyName, "field 'editCompanyName'");
    target.editCompanyName = finder.castView(view, R.id.companyName, "field 'editCompanyName'");
    view = finder.findRequiredView(source, R.id.address, "field 'editAddress'");
    target.editAddress = finder.castView(view, R.id.address, "field 'editAddress'");
    // editCSZ and btnCszThumb are looked up separately, and the activity links them afterwards
    // with setThumbBox.
    view = finder.findRequiredView(source, R.id.csz, "field 'editCSZ'");
    target.editCSZ = finder.castView(view, R.id.csz, "field 'editCSZ'");
    view = finder.findRequiredView(source, R.id.cszThumb, "field 'btnCszThumb'");
    target.btnCszThumb = finder.castView(view, R.id.cszThumb, "field 'btnCszThumb'");
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.phone, "field 'editPhone'");
    // Both date fields are CustomDateEdit views; castView infers that type from the target field.
    view = finder.findRequiredView(source, R.id.startDate, "field 'editStartDate'");
    target.editStartDate = finder.castView(view, R.id.startDate, "field 'editStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'editEndDate'");
    target.editEndDate = finder.castView(view, R.id.endDate, "field 'editEndDate'");
    view = finder.findRequiredView(source, R.id.reasonForLeaving, "field 'editReasonForLeaving'");
    target.editReasonForLeaving = finder.castView(view, R.id.reasonForLeaving, "field 'editReasonForLeaving'");
    view = finder.findRequiredView(source, R.id.numberOfStates, "field 'editNumberOfStates'");
    target.editNumberOfStates = finder.castView(view, R.id.numberOfStates, "field 'editNumberOfStates'");
    view = finder.findRequiredView(source, R.id.positionHeld, "field 'editPositionHeld'");
    target.editPositionHeld = finder.castView(view, R.id.positionHeld, "field 'editPositionHeld'");
  }

  /**
   * Nulls every bound field so the activity drops its view references; the form must not be read
   * after this.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.editCompanyName = null;
    target.editAddress = null;
    target.editCSZ = null;
    target.btnCszThumb = null;
    target.editPhone = null;
    target.editStartDate = null;
    target.editEndDate = null;
    target.editReasonForLeaving = null;
    target.editNumberOfStates = null;
    target.editPositionHeld = null;
  }
}
