/*
 * Copies the widgets of ProspectGeneralFragment's form out of an inflated layout into the
 * fragment's fields, and clears them again. bind finds each view by resource id and casts it to
 * the field's declared type; unbind sets every one of those fields to null. ButterKnife.bind(this,
 * root) in the fragment's onCreateView drives bind, and ButterKnife.unbind(this) in onDestroy
 * drives unbind. The fields therefore hold usable widgets only between those two calls.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ProspectActivity$ProspectGeneralFragment$$ViewBinder<T extends com.tms.android.crm.ProspectActivity.ProspectGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required. findRequiredView fails when source has no view with the id, and puts
   * the quoted description in the error to name the field. castView fails when the view's class
   * does not match the field's type. The layout must therefore contain all 31 ids, and each with a
   * compatible widget class.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The root group is bound as well, because the fragment hides fields by table through it and
    // reads search values from its children.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.id, "field 'editId'");
    target.editId = finder.castView(view, R.id.id, "field 'editId'");
    view = finder.findRequiredView(source, R.id.name, "field 'editName'");
    target.editName = finder.castView(view, R.id.name, "field 'editName'");
    view = finder.findRequiredView(source, R.id.address1, "field 'editAddr1'");
    target.editAddr1 = finder.castView(view, R.id.address1, "field 'editAddr1'");
    view = finder.findRequiredView(source, R.id.address2, "field 'editAddr2'");
    target.editAddr2 = finder.castView(view, R.id.address2, "field 'editAddr2'");
    view = finder.findRequiredView(source, R.id.csz, "field 'editCSZ'");
    target.editCSZ = finder.castView(view, R.id.csz, "field 'editCSZ'");
    // Each thumb edit is followed by its button, here csz and cszThumb. The fragment links each
    // pair with setThumbBox right after binding, so both halves must be bound before that runs.
    view = finder.findRequiredView(source, R.id.cszThumb, "field 'btnCszThumb'");
    target.btnCszThumb = finder.castView(view, R.id.cszThumb, "field 'btnCszThumb'");
    view = finder.findRequiredView(source, R.id.zone, "field 'editZone'");
    target.editZone = finder.castView(view, R.id.zone, "field 'editZone'");
    view = finder.findRequiredView(source, R.id.primaryContact, "field 'editPrimaryContact'");
    target.editPrimaryContact = finder.castView(view, R.id.primaryContact, "field 'editPrimaryContact'");
    view = finder.findRequiredView(source, R.id.primaryContactThumb, "field 'btnPrimaryContactThumb'");
    target.btnPrimaryContactThumb = finder.castView(view, R.id.primaryContactThumb, "field 'btnPrimaryContactThumb'");
    view = finder.findRequiredView(source, R.id.mainPhone, "field 'editMainPhone'");
    target.editMainPhone = finder.castView(view, R.id.mainPhone, "field 'editMainPhone'");
    view = finder.findRequiredView(source, R.id.website, "field 'editWebsite'");
    target.editWebsite = finder.castView(view, R.id.website, "field 'editWebsite'");
    view = finder.findRequiredView(source, R.id.marketPlanDate, "field 'editMarketPlanDate'");
    target.editMarketPlanDate = finder.castView(view, R.id.marketPlanDate, "field 'editMarketPlanDate'");
    view = finder.findRequiredView(source, R.id.typeOf, "field 'spinTypeOf'");
    target.spinTypeOf = finder.castView(view, R.id.typeOf, "field 'spinTypeOf'");
    view = finder.findRequiredView(source, R.id.conversionDate, "field 'editConversionDate'");
    target.editConversionDate = finder.castView(view, R.id.conversionDate, "field 'editConversionDate'");
    view = finder.findRequiredView(source, R.id.prospectType, "field 'editProspectType'");
    target.editProspectType = finder.castView(view, R.id.prospectType, "field 'editProspectType'");
    view = finder.findRequiredView(source, R.id.prospectTypeThumb, "field 'btnProspectTypeThumb'");
    target.btnProspectTypeThumb = finder.castView(view, R.id.prospectTypeThumb, "field 'btnProspectTypeThumb'");
    view = finder.findRequiredView(source, R.id.salesStatus, "field 'editSalesStatus'");
    target.editSalesStatus = finder.castView(view, R.id.salesStatus, "field 'editSalesStatus'");
    view = finder.findRequiredView(source, R.id.salesStatusThumb, "field 'btnSalesStatusThumb'");
    target.btnSalesStatusThumb = finder.castView(view, R.id.salesStatusThumb, "field 'btnSalesStatusThumb'");
    view = finder.findRequiredView(source, R.id.category, "field 'editCategory'");
    target.editCategory = finder.castView(view, R.id.category, "field 'editCategory'");
    view = finder.findRequiredView(source, R.id.categoryThumb, "field 'btnCategoryThumb'");
    target.btnCategoryThumb = finder.castView(view, R.id.categoryThumb, "field 'btnCategoryThumb'");
    view = finder.findRequiredView(source, R.id.salesperson, "field 'editSalesperson'");
    target.editSalesperson = finder.castView(view, R.id.salesperson, "field 'editSalesperson'");
    view = finder.findRequiredView(source, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    target.btnSalespersonThumb = finder.castView(view, R.id.salespersonThumb, "field 'btnSalespersonThumb'");
    view = finder.findRequiredView(source, R.id.salesManager, "field 'editSalesManager'");
    target.editSalesManager = finder.castView(view, R.id.salesManager, "field 'editSalesManager'");
    view = finder.findRequiredView(source, R.id.salesManagerThumb, "field 'btnSalesManagerThumb'");
    target.btnSalesManagerThumb = finder.castView(view, R.id.salesManagerThumb, "field 'btnSalesManagerThumb'");
    view = finder.findRequiredView(source, R.id.operationsUser, "field 'editOperationsUser'");
    target.editOperationsUser = finder.castView(view, R.id.operationsUser, "field 'editOperationsUser'");
    view = finder.findRequiredView(source, R.id.operationsUserThumb, "field 'btnOperationsUserThumb'");
    target.btnOperationsUserThumb = finder.castView(view, R.id.operationsUserThumb, "field 'btnOperationsUserThumb'");
    view = finder.findRequiredView(source, R.id.bridgeAcct, "field 'editBridgeAcct'");
    target.editBridgeAcct = finder.castView(view, R.id.bridgeAcct, "field 'editBridgeAcct'");
    view = finder.findRequiredView(source, R.id.bridgeAcctThumb, "field 'btnBridgeAcctThumb'");
    target.btnBridgeAcctThumb = finder.castView(view, R.id.bridgeAcctThumb, "field 'btnBridgeAcctThumb'");
    view = finder.findRequiredView(source, R.id.marketingPlan, "field 'editMarketingPlan'");
    target.editMarketingPlan = finder.castView(view, R.id.marketingPlan, "field 'editMarketingPlan'");
    view = finder.findRequiredView(source, R.id.marketingPlanThumb, "field 'btnMarketingPlanThumb'");
    target.btnMarketingPlanThumb = finder.castView(view, R.id.marketingPlanThumb, "field 'btnMarketingPlanThumb'");
  }

  /**
   * Clears the same 31 fields in the same order as bind, so the fragment holds no views after it
   * is destroyed. A field added to bind but not cleared here would keep its view referenced.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editId = null;
    target.editName = null;
    target.editAddr1 = null;
    target.editAddr2 = null;
    target.editCSZ = null;
    target.btnCszThumb = null;
    target.editZone = null;
    target.editPrimaryContact = null;
    target.btnPrimaryContactThumb = null;
    target.editMainPhone = null;
    target.editWebsite = null;
    target.editMarketPlanDate = null;
    target.spinTypeOf = null;
    target.editConversionDate = null;
    target.editProspectType = null;
    target.btnProspectTypeThumb = null;
    target.editSalesStatus = null;
    target.btnSalesStatusThumb = null;
    target.editCategory = null;
    target.btnCategoryThumb = null;
    target.editSalesperson = null;
    target.btnSalespersonThumb = null;
    target.editSalesManager = null;
    target.btnSalesManagerThumb = null;
    target.editOperationsUser = null;
    target.btnOperationsUserThumb = null;
    target.editBridgeAcct = null;
    target.btnBridgeAcctThumb = null;
    target.editMarketingPlan = null;
    target.btnMarketingPlanThumb = null;
  }
}
