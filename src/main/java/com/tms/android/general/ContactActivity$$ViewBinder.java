/*
 * Binds the six contact edit fields of a ContactActivity to their views by resource id, and clears
 * them again on unbind. For each field, bind looks the view up with findRequiredView and then
 * casts it to the field's declared type. The quoted field name is passed along so that a failed
 * lookup or cast names the field it was for.
 */
package com.tms.android.general;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ContactActivity$$ViewBinder<T extends ContactActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps, lookup then cast, and the shared view variable is reused between
   * fields; a missing id fails here, before the activity reads any field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contactName, "field 'editContactName'");
    target.editContactName = finder.castView(view, R.id.contactName, "field 'editContactName'");
    view = finder.findRequiredView(source, R.id.contactTitle, "field 'editContactTitle'");
    target.editContactTitle = finder.castView(view, R.id.contactTitle, "field 'editContactTitle'");
    view = finder.findRequiredView(source, R.id.contactPhone, "field 'editContactPhone'");
    target.editContactPhone = finder.castView(view, R.id.contactPhone, "field 'editContactPhone'");
    view = finder.findRequiredView(source, R.id.contactMobile, "field 'editContactMobile'");
    target.editContactMobile = finder.castView(view, R.id.contactMobile, "field 'editContactMobile'");
    view = finder.findRequiredView(source, R.id.contactFax, "field 'editContactFax'");
    target.editContactFax = finder.castView(view, R.id.contactFax, "field 'editContactFax'");
    view = finder.findRequiredView(source, R.id.contactEmail, "field 'editContactEmail'");
    target.editContactEmail = finder.castView(view, R.id.contactEmail, "field 'editContactEmail'");
  }

  /**
   * Nulls the same six fields that bind sets, so the activity keeps no view references afterwards;
   * a field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.editContactName = null;
    target.editContactTitle = null;
    target.editContactPhone = null;
    target.editContactMobile = null;
    target.editContactFax = null;
    target.editContactEmail = null;
  }
}
