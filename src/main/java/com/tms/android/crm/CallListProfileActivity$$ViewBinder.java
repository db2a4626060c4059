/*
 * Connects each view field of CallListProfileActivity to its widget in the layout and later clears
 * those references. bind runs one find-then-cast pair per field and reuses a single local between
 * them. Every field listed here must therefore exist under its id with a matching widget type.
 * unbind nulls the same fields so the activity stops holding the views. The description string
 * passed with each lookup names the target field, and ButterKnife reports it when a lookup or cast
 * fails.
 */
package com.tms.android.crm;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

/**
 * Typed on T extends CallListProfileActivity so the same binder serves subclasses. It writes the
 * target's fields directly, so those fields must stay non-private and in this package.
 */
public class CallListProfileActivity$$ViewBinder<T extends CallListProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder decides how views are searched, and source is the object searched, which is the
   * activity itself when called through ButterKnife.bind(this). Lookups run in the same order as
   * the activity's field declarations. The first id that is absent stops binding with an exception
   * from findRequiredView, and every later field stays unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries the found view into the cast on the
    // next line.
    View view;
    view = finder.findRequiredView(source, R.id.profile, "field 'spinProfile'");
    // castView checks the found view against the declared field type. If a widget in the layout is
    // changed to a different class, binding fails here rather than later in the activity.
    target.spinProfile = (Spinner) finder.castView(view, R.id.profile, "field 'spinProfile'");
    view = finder.findRequiredView(source, R.id.customerId, "field 'editCustomerId'");
    // Each id field pairs with the ImageButton bound on the next line. The activity links each
    // pair in setupThumbs, so both ids must stay in the layout together.
    target.editCustomerId = (CustomThumbEdit) finder.castView(view, R.id.customerId, "field 'editCustomerId'");
    view = finder.findRequiredView(source, R.id.customerIdThumb, "field 'customerIdThumb'");
    target.customerIdThumb = (ImageButton) finder.castView(view, R.id.customerIdThumb, "field 'customerIdThumb'");
    view = finder.findRequiredView(source, R.id.salesManagerId, "field 'editSalesManagerId'");
    target.editSalesManagerId = (CustomThumbEdit) finder.castView(view, R.id.salesManagerId, "field 'editSalesManagerId'");
    view = finder.findRequiredView(source, R.id.salesManagerIdThumb, "field 'salesManagerIdThumb'");
    target.salesManagerIdThumb = (ImageButton) finder.castView(view, R.id.salesManagerIdThumb, "field 'salesManagerIdThumb'");
    view = finder.findRequiredView(source, R.id.salespersonId, "field 'editSalespersonId'");
    target.editSalespersonId = (CustomThumbEdit) finder.castView(view, R.id.salespersonId, "field 'editSalespersonId'");
    view = finder.findRequiredView(source, R.id.salespersonIdThumb, "field 'salespersonIdThumb'");
    target.salespersonIdThumb = (ImageButton) finder.castView(view, R.id.salespersonIdThumb, "field 'salespersonIdThumb'");
    view = finder.findRequiredView(source, R.id.operationsUserId, "field 'editOperationsUserId'");
    target.editOperationsUserId = (CustomThumbEdit) finder.castView(view, R.id.operationsUserId, "field 'editOperationsUserId'");
    view = finder.findRequiredView(source, R.id.operationsUserIdThumb, "field 'operationsUserIdThumb'");
    target.operationsUserIdThumb = (ImageButton) finder.castView(view, R.id.operationsUserIdThumb, "field 'operationsUserIdThumb'");
    view = finder.findRequiredView(source, R.id.opportunityId, "field 'editOpportunityId'");
    target.editOpportunityId = (CustomThumbEdit) finder.castView(view, R.id.opportunityId, "field 'editOpportunityId'");
    // The id and the field name opportunityIdIdThumb must match the layout and the activity field
    // exactly as spelled here.
    view = finder.findRequiredView(source, R.id.opportunityIdIdThumb, "field 'opportunityIdIdThumb'");
    target.opportunityIdIdThumb = (ImageButton) finder.castView(view, R.id.opportunityIdIdThumb, "field 'opportunityIdIdThumb'");
    view = finder.findRequiredView(source, R.id.typeOf, "field 'spinTypeOf'");
    target.spinTypeOf = (Spinner) finder.castView(view, R.id.typeOf, "field 'spinTypeOf'");
    // editActDays, editLastOrderDays and editMinValue are plain CustomEdit with no thumb button.
    // The activity parses them as numbers instead of filling them from a picker.
    view = finder.findRequiredView(source, R.id.actDays, "field 'editActDays'");
    target.editActDays = (CustomEdit) finder.castView(view, R.id.actDays, "field 'editActDays'");
    view = finder.findRequiredView(source, R.id.actType, "field 'editActType'");
    target.editActType = (CustomThumbEdit) finder.castView(view, R.id.actType, "field 'editActType'");
    view = finder.findRequiredView(source, R.id.actTypeThumb, "field 'actTypeThumb'");
    target.actTypeThumb = (ImageButton) finder.castView(view, R.id.actTypeThumb, "field 'actTypeThumb'");
    view = finder.findRequiredView(source, R.id.prospectTypeId, "field 'editProspectTypeId'");
    target.editProspectTypeId = (CustomThumbEdit) finder.castView(view, R.id.prospectTypeId, "field 'editProspectTypeId'");
    view = finder.findRequiredView(source, R.id.prospectTypeIdThumb, "field 'prospectTypeIdThumb'");
    target.prospectTypeIdThumb = (ImageButton) finder.castView(view, R.id.prospectTypeIdThumb, "field 'prospectTypeIdThumb'");
    view = finder.findRequiredView(source, R.id.lastOrderDays, "field 'editLastOrderDays'");
    target.editLastOrderDays = (CustomEdit) finder.castView(view, R.id.lastOrderDays, "field 'editLastOrderDays'");
    view = finder.findRequiredView(source, R.id.minValue, "field 'editMinValue'");
    target.editMinValue = (CustomEdit) finder.castView(view, R.id.minValue, "field 'editMinValue'");
    view = finder.findRequiredView(source, R.id.salesStatus, "field 'editSalesStatus'");
    target.editSalesStatus = (CustomThumbEdit) finder.castView(view, R.id.salesStatus, "field 'editSalesStatus'");
    view = finder.findRequiredView(source, R.id.salesStatusThumb, "field 'salesStatusThumb'");
    target.salesStatusThumb = (ImageButton) finder.castView(view, R.id.salesStatusThumb, "field 'salesStatusThumb'");
    view = finder.findRequiredView(source, R.id.zoneId, "field 'editZoneId'");
    target.editZoneId = (CustomThumbEdit) finder.castView(view, R.id.zoneId, "field 'editZoneId'");
    view = finder.findRequiredView(source, R.id.zoneIdThumb, "field 'zoneIdThumb'");
    target.zoneIdThumb = (ImageButton) finder.castView(view, R.id.zoneIdThumb, "field 'zoneIdThumb'");
    // spinRespLevel is the second Spinner read as a code. The activity converts its position with
    // the same C/P/B mapping it uses for spinTypeOf.
    view = finder.findRequiredView(source, R.id.respLevel, "field 'spinRespLevel'");
    target.spinRespLevel = (Spinner) finder.castView(view, R.id.respLevel, "field 'spinRespLevel'");
    view = finder.findRequiredView(source, R.id.respCode, "field 'editRespCode'");
    target.editRespCode = (CustomThumbEdit) finder.castView(view, R.id.respCode, "field 'editRespCode'");
    view = finder.findRequiredView(source, R.id.respCodeThumb, "field 'respCodeThumb'");
    target.respCodeThumb = (ImageButton) finder.castView(view, R.id.respCodeThumb, "field 'respCodeThumb'");
  }

  /**
   * Clears exactly the fields bind set, so the activity must not touch them after this call. Any
   * field added to bind needs a matching null here, or the activity keeps a reference to the old
   * view.
   */
  @Override public void unbind(T target) {
    target.spinProfile = null;
    target.editCustomerId = null;
    target.customerIdThumb = null;
    target.editSalesManagerId = null;
    target.salesManagerIdThumb = null;
    target.editSalespersonId = null;
    target.salespersonIdThumb = null;
    target.editOperationsUserId = null;
    target.operationsUserIdThumb = null;
    target.editOpportunityId = null;
    target.opportunityIdIdThumb = null;
    target.spinTypeOf = null;
    target.editActDays = null;
    target.editActType = null;
    target.actTypeThumb = null;
    target.editProspectTypeId = null;
    target.prospectTypeIdThumb = null;
    target.editLastOrderDays = null;
    target.editMinValue = null;
    target.editSalesStatus = null;
    target.salesStatusThumb = null;
    target.editZoneId = null;
    target.zoneIdThumb = null;
    target.spinRespLevel = null;
    target.editRespCode = null;
    target.respCodeThumb = null;
  }
}
