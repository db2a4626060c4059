/*
 * Connects the contacts tab's fields to its layout. bind runs one findRequiredView and castView
 * pair per field, each keyed by a resource id, and stores the cast view on the target. unbind sets
 * the same thirteen fields back to null, so the fragment holds no views once they are destroyed.
 * The quoted field names are only the text Butter Knife puts in its error when a required view is
 * absent or has the wrong type.
 */
package com.tms.android.safety;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;

public class MotorAccidentsDetailActivity$ContactsFragment$$ViewBinder<T extends com.tms.android.safety.MotorAccidentsDetailActivity.ContactsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup throws if the inflated layout lacks the id, so every id here must exist in that
   * layout; the single view variable is reused for each step.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.contactName, "field 'editContactName'");
    target.editContactName = (CustomEdit) finder.castView(view, R.id.contactName, "field 'editContactName'");
    view = finder.findRequiredView(source, R.id.contactPhone, "field 'editContactPhone'");
    target.editContactPhone = (PhoneNumberEdit) finder.castView(view, R.id.contactPhone, "field 'editContactPhone'");
    // Each yes/no question takes two toggles, a yes view and a no view, bound from separate ids.
    view = finder.findRequiredView(source, R.id.isPoliceReport, "field 'isPoliceReport'");
    target.isPoliceReport = (YesNoToggle) finder.castView(view, R.id.isPoliceReport, "field 'isPoliceReport'");
    view = finder.findRequiredView(source, R.id.isNotPoliceReport, "field 'isNotPoliceReport'");
    target.isNotPoliceReport = (YesNoToggle) finder.castView(view, R.id.isNotPoliceReport, "field 'isNotPoliceReport'");
    view = finder.findRequiredView(source, R.id.isCitationIssued, "field 'isCitationIssued'");
    target.isCitationIssued = (YesNoToggle) finder.castView(view, R.id.isCitationIssued, "field 'isCitationIssued'");
    view = finder.findRequiredView(source, R.id.isNotCitationIssued, "field 'isNotCitationIssued'");
    target.isNotCitationIssued = (YesNoToggle) finder.castView(view, R.id.isNotCitationIssued, "field 'isNotCitationIssued'");
    view = finder.findRequiredView(source, R.id.officersName, "field 'editOfficersName'");
    target.editOfficersName = (CustomEdit) finder.castView(view, R.id.officersName, "field 'editOfficersName'");
    view = finder.findRequiredView(source, R.id.badgeNumber, "field 'editBadgeNumber'");
    target.editBadgeNumber = (CustomEdit) finder.castView(view, R.id.badgeNumber, "field 'editBadgeNumber'");
    view = finder.findRequiredView(source, R.id.reportNumber, "field 'editReportNumber'");
    target.editReportNumber = (CustomEdit) finder.castView(view, R.id.reportNumber, "field 'editReportNumber'");
    view = finder.findRequiredView(source, R.id.policeDept, "field 'editPoliceDept'");
    target.editPoliceDept = (CustomEdit) finder.castView(view, R.id.policeDept, "field 'editPoliceDept'");
    // The id internalContact fills the field editPoliceContact; the names differ, so renaming
    // either side means updating this pair.
    view = finder.findRequiredView(source, R.id.internalContact, "field 'editPoliceContact'");
    target.editPoliceContact = (CustomEdit) finder.castView(view, R.id.internalContact, "field 'editPoliceContact'");
    view = finder.findRequiredView(source, R.id.policePhone, "field 'editPolicePhone'");
    target.editPolicePhone = (PhoneNumberEdit) finder.castView(view, R.id.policePhone, "field 'editPolicePhone'");
  }

  /**
   * Clears exactly the fields that bind set, in the same order, so a field added to bind needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editContactName = null;
    target.editContactPhone = null;
    target.isPoliceReport = null;
    target.isNotPoliceReport = null;
    target.isCitationIssued = null;
    target.isNotCitationIssued = null;
    target.editOfficersName = null;
    target.editBadgeNumber = null;
    target.editReportNumber = null;
    target.editPoliceDept = null;
    target.editPoliceContact = null;
    target.editPolicePhone = null;
  }
}
