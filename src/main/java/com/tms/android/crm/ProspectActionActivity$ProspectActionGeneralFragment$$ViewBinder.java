/*
 * Wires the General fragment's 31 view fields to views in its inflated layout by id when the
 * fragment calls ButterKnife.bind(this, rootView), and sets each back to null on unbind. The
 * fragment binds before onCreateView touches any field, so each lookup field and its thumb button
 * already exist when they are paired with setThumbBox. The fields are assigned directly, so they
 * must stay non-private and in this package.
 */
package com.tms.android.crm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

// Generated code from Butter Knife. Do not modify!
public class ProspectActionActivity$ProspectActionGeneralFragment$$ViewBinder<T extends ProspectActionActivity.ProspectActionGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair looks a view up in source, which is the fragment's inflated root, and casts it to
   * the field's type. findRequiredView throws an IllegalStateException naming the quoted field
   * when the id is absent from the layout, and castView throws when the view has another type. A
   * layout change therefore fails on the first bind instead of leaving a null field to crash
   * later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mainLayout is the container the fragment hands to LmeUtil.setFieldsHiddenByTable, which
    // hides fields for the prospect_action table.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    // Prospect id and name are switched to display-only by setupEdit, so they stay read-only even
    // while the rest of the form is editable.
    view = finder.findRequiredView(source, R.id.prospectId, "field 'editProspectId'");
    target.editProspectId = (CustomEdit) finder.castView(view, R.id.prospectId, "field 'editProspectId'");
    view = finder.findRequiredView(source, R.id.prospectName, "field 'editProspectName'");
    target.editProspectName = (CustomEdit) finder.castView(view, R.id.prospectName, "field 'editProspectName'");
    // Each picker field is bound together with its thumb ImageButton. The fragment links the two
    // with setThumbBox right after binding, so both ids must stay in the layout as a pair.
    view = finder.findRequiredView(source, R.id.contact, "field 'editContact'");
    target.editContact = (CustomThumbEdit) finder.castView(view, R.id.contact, "field 'editContact'");
    view = finder.findRequiredView(source, R.id.contactThumb, "field 'btnContactThumb'");
    target.btnContactThumb = (ImageButton) finder.castView(view, R.id.contactThumb, "field 'btnContactThumb'");
    // Phone and email use their own edit subclasses; a tap on the phone field starts the dialer,
    // and the call length is measured when the dialer returns.
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = (PhoneNumberEdit) finder.castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'editEmail'");
    target.editEmail = (EmailEdit) finder.castView(view, R.id.emailAddress, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.opportunityId, "field 'editOpportunity'");
    target.editOpportunity = (CustomThumbEdit) finder.castView(view, R.id.opportunityId, "field 'editOpportunity'");
    view = finder.findRequiredView(source, R.id.opportunityIdThumb, "field 'btnOpportunityThumb'");
    target.btnOpportunityThumb = (ImageButton) finder.castView(view, R.id.opportunityIdThumb, "field 'btnOpportunityThumb'");
    view = finder.findRequiredView(source, R.id.potential, "field 'editPotential'");
    target.editPotential = (CustomEdit) finder.castView(view, R.id.potential, "field 'editPotential'");
    view = finder.findRequiredView(source, R.id.confidenceLevel, "field 'editConfidenceLevel'");
    target.editConfidenceLevel = (CustomEdit) finder.castView(view, R.id.confidenceLevel, "field 'editConfidenceLevel'");
    // Status, priority and next action are plain Spinners; the fragment maps their selected
    // positions to record values itself.
    view = finder.findRequiredView(source, R.id.status, "field 'spinStatus'");
    target.spinStatus = (Spinner) finder.castView(view, R.id.status, "field 'spinStatus'");
    view = finder.findRequiredView(source, R.id.activity, "field 'editActivity'");
    target.editActivity = (CustomThumbEdit) finder.castView(view, R.id.activity, "field 'editActivity'");
    view = finder.findRequiredView(source, R.id.activityThumb, "field 'btnActivityThumb'");
    target.btnActivityThumb = (ImageButton) finder.castView(view, R.id.activityThumb, "field 'btnActivityThumb'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = (CustomEdit) finder.castView(view, R.id.description, "field 'editDescription'");
    // Date fields are CustomDateEdit views, read and written through getDate and setDate rather
    // than as text.
    view = finder.findRequiredView(source, R.id.dateDue, "field 'editDueDate'");
    target.editDueDate = (CustomDateEdit) finder.castView(view, R.id.dateDue, "field 'editDueDate'");
    view = finder.findRequiredView(source, R.id.callLength, "field 'editCallLength'");
    target.editCallLength = (CustomEdit) finder.castView(view, R.id.callLength, "field 'editCallLength'");
    view = finder.findRequiredView(source, R.id.priority, "field 'spinPriority'");
    target.spinPriority = (Spinner) finder.castView(view, R.id.priority, "field 'spinPriority'");
    view = finder.findRequiredView(source, R.id.salesperson, "field 'editSalesperson'");
    target.editSalesperson = (CustomThumbEdit) finder.castView(view, R.id.salesperson, "field 'editSalesperson'");
    view = finder.findRequiredView(source, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    target.btnSalespersonThumb = (ImageButton) finder.castView(view, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    view = finder.findRequiredView(source, R.id.operationsUser, "field 'editOperationsUser'");
    target.editOperationsUser = (CustomThumbEdit) finder.castView(view, R.id.operationsUser, "field 'editOperationsUser'");
    view = finder.findRequiredView(source, R.id.operationsUserThumb, "field 'btnOperationsUserThumb'");
    target.btnOperationsUserThumb = (ImageButton) finder.castView(view, R.id.operationsUserThumb, "field 'btnOperationsUserThumb'");
    // activityCompleted is the date that the status spinner fills with today at midnight when its
    // first item is picked during editing.
    view = finder.findRequiredView(source, R.id.activityCompleted, "field 'editActivityCompleted'");
    target.editActivityCompleted = (CustomDateEdit) finder.castView(view, R.id.activityCompleted, "field 'editActivityCompleted'");
    view = finder.findRequiredView(source, R.id.nextAction, "field 'spinNextAction'");
    target.spinNextAction = (Spinner) finder.castView(view, R.id.nextAction, "field 'spinNextAction'");
    // The next activity, its thumb and its date are only written to the saved XML when the next
    // action spinner is off its first item.
    view = finder.findRequiredView(source, R.id.nextActivity, "field 'editNextActivity'");
    target.editNextActivity = (CustomThumbEdit) finder.castView(view, R.id.nextActivity, "field 'editNextActivity'");
    view = finder.findRequiredView(source, R.id.nextActivityThumb, "field 'btnNextActivityThumb'");
    target.btnNextActivityThumb = (ImageButton) finder.castView(view, R.id.nextActivityThumb, "field 'btnNextActivityThumb'");
    view = finder.findRequiredView(source, R.id.nextActivityDate, "field 'editNextActivityDate'");
    target.editNextActivityDate = (CustomDateEdit) finder.castView(view, R.id.nextActivityDate, "field 'editNextActivityDate'");
    view = finder.findRequiredView(source, R.id.objection1, "field 'editObjection1'");
    target.editObjection1 = (CustomThumbEdit) finder.castView(view, R.id.objection1, "field 'editObjection1'");
    view = finder.findRequiredView(source, R.id.objection1Thumb, "field 'btnObjection1Thumb'");
    target.btnObjection1Thumb = (ImageButton) finder.castView(view, R.id.objection1Thumb, "field 'btnObjection1Thumb'");
    view = finder.findRequiredView(source, R.id.objection2, "field 'editObjection2'");
    target.editObjection2 = (CustomThumbEdit) finder.castView(view, R.id.objection2, "field 'editObjection2'");
    view = finder.findRequiredView(source, R.id.objection2Thumb, "field 'btnObjection2Thumb'");
    target.btnObjection2Thumb = (ImageButton) finder.castView(view, R.id.objection2Thumb, "field 'btnObjection2Thumb'");
  }

  /**
   * Clears every bound field so the fragment no longer holds its old views after onDestroy calls
   * ButterKnife.unbind. Any field added to bind needs a matching line here, or it keeps a
   * reference to the destroyed view hierarchy.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editProspectId = null;
    target.editProspectName = null;
    target.editContact = null;
    target.btnContactThumb = null;
    target.editPhone = null;
    target.editEmail = null;
    target.editOpportunity = null;
    target.btnOpportunityThumb = null;
    target.editPotential = null;
    target.editConfidenceLevel = null;
    target.spinStatus = null;
    target.editActivity = null;
    target.btnActivityThumb = null;
    target.editDescription = null;
    target.editDueDate = null;
    target.editCallLength = null;
    target.spinPriority = null;
    target.editSalesperson = null;
    target.btnSalespersonThumb = null;
    target.editOperationsUser = null;
    target.btnOperationsUserThumb = null;
    target.editActivityCompleted = null;
    target.spinNextAction = null;
    target.editNextActivity = null;
    target.btnNextActivityThumb = null;
    target.editNextActivityDate = null;
    target.editObjection1 = null;
    target.btnObjection1Thumb = null;
    target.editObjection2 = null;
    target.btnObjection2Thumb = null;
  }
}
