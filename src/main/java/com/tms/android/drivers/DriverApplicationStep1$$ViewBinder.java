/*
 * Fills the sixteen view fields of the first application step from its inflated layout, and clears
 * them again. bind looks up each id as a required view, then casts it to the field's declared
 * type; the quoted field name is used in any failure message. unbind sets the same sixteen fields
 * back to null. Adding or removing a @Bind field in the step therefore needs a matching lookup
 * here and a matching reset below.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;

public class DriverApplicationStep1$$ViewBinder<T extends DriverApplicationStep1> implements ButterKnife.ViewBinder<T> {
  /**
   * Called from the step's onCreateView, so every field used by bindDataFields and
   * onActivityResult is set once the page's view exists.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // source is the root view the step passes in, so ids are found only inside this page's layout.
    view = (View) finder.findRequiredView(source, R.id.firstName, "field 'editFirstName'");
    target.editFirstName = (CustomEdit) finder.castView(view, R.id.firstName, "field 'editFirstName'");
    view = (View) finder.findRequiredView(source, R.id.middleInitial, "field 'editMiddleInitial'");
    target.editMiddleInitial = (CustomEdit) finder.castView(view, R.id.middleInitial, "field 'editMiddleInitial'");
    view = (View) finder.findRequiredView(source, R.id.lastName, "field 'editLastName'");
    target.editLastName = (CustomEdit) finder.castView(view, R.id.lastName, "field 'editLastName'");
    view = (View) finder.findRequiredView(source, R.id.address, "field 'editAddress'");
    target.editAddress = (CustomEdit) finder.castView(view, R.id.address, "field 'editAddress'");
    view = (View) finder.findRequiredView(source, R.id.csz, "field 'editCsz'");
    // The city field must be a CustomCityEdit, since the step calls its thumb box, button and city
    // methods.
    target.editCsz = (CustomCityEdit) finder.castView(view, R.id.csz, "field 'editCsz'");
    view = (View) finder.findRequiredView(source, R.id.cszThumb, "field 'btnCszThumb'");
    target.btnCszThumb = (ImageButton) finder.castView(view, R.id.cszThumb, "field 'btnCszThumb'");
    view = (View) finder.findRequiredView(source, R.id.email, "field 'editEmail'");
    target.editEmail = (EmailEdit) finder.castView(view, R.id.email, "field 'editEmail'");
    view = (View) finder.findRequiredView(source, R.id.homePhone, "field 'editHomePhone'");
    target.editHomePhone = (PhoneNumberEdit) finder.castView(view, R.id.homePhone, "field 'editHomePhone'");
    view = (View) finder.findRequiredView(source, R.id.mobilePhone, "field 'editMobilePhone'");
    target.editMobilePhone = (PhoneNumberEdit) finder.castView(view, R.id.mobilePhone, "field 'editMobilePhone'");
    view = (View) finder.findRequiredView(source, R.id.workPhone, "field 'editWorkPhone'");
    target.editWorkPhone = (PhoneNumberEdit) finder.castView(view, R.id.workPhone, "field 'editWorkPhone'");
    view = (View) finder.findRequiredView(source, R.id.dateOfBirth, "field 'editDateOfBirth'");
    target.editDateOfBirth = (CustomDateEdit) finder.castView(view, R.id.dateOfBirth, "field 'editDateOfBirth'");
    // The four toggles are bound separately; the step pairs them as companions afterwards.
    view = (View) finder.findRequiredView(source, R.id.isUSCitizen, "field 'isUSCitizen'");
    target.isUSCitizen = (YesNoToggle) finder.castView(view, R.id.isUSCitizen, "field 'isUSCitizen'");
    view = (View) finder.findRequiredView(source, R.id.isNotUSCitizen, "field 'isNotUSCitizen'");
    target.isNotUSCitizen = (YesNoToggle) finder.castView(view, R.id.isNotUSCitizen, "field 'isNotUSCitizen'");
    view = (View) finder.findRequiredView(source, R.id.isRightToWork, "field 'isRightToWork'");
    target.isRightToWork = (YesNoToggle) finder.castView(view, R.id.isRightToWork, "field 'isRightToWork'");
    view = (View) finder.findRequiredView(source, R.id.isNotRightToWork, "field 'isNotRightToWork'");
    target.isNotRightToWork = (YesNoToggle) finder.castView(view, R.id.isNotRightToWork, "field 'isNotRightToWork'");
    view = (View) finder.findRequiredView(source, R.id.taxId, "field 'editTaxId'");
    target.editTaxId = (CustomEdit) finder.castView(view, R.id.taxId, "field 'editTaxId'");
  }

  /**
   * Called from the step's onDestroy. After it, every view field is null, so nothing may read them
   * once the step is destroyed.
   */
  @Override public void unbind(T target) {
    target.editFirstName = null;
    target.editMiddleInitial = null;
    target.editLastName = null;
    target.editAddress = null;
    target.editCsz = null;
    target.btnCszThumb = null;
    target.editEmail = null;
    target.editHomePhone = null;
    target.editMobilePhone = null;
    target.editWorkPhone = null;
    target.editDateOfBirth = null;
    target.isUSCitizen = null;
    target.isNotUSCitizen = null;
    target.isRightToWork = null;
    target.isNotRightToWork = null;
    target.editTaxId = null;
  }
}
