/*
 * Wires and releases the thirty view fields of the carrier general fragment. bind takes the view
 * the fragment passes as source and, for each field in declaration order, looks up the view by its
 * resource id and casts it to the field's declared type. The fragment binds right after inflating
 * its layout, before any of its other methods touch these fields. unbind sets every one of the
 * same fields back to null, so after it runs any access to them finds null.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierActivity$CarrierGeneralFragment$$ViewBinder<T extends com.tms.android.drs.CarrierActivity.CarrierGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: findRequiredView fails with an error naming the field from its
   * description string when the layout lacks the id, and castView does the same when the view is
   * not of the field's type. A layout change that drops or retypes one of these ids therefore
   * breaks here at bind time, not later when the field is first used.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The main layout group is the container the fragment hands to its whole-form helpers, hiding
    // fields by table and collecting search values, so it must enclose all the other fields.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.code, "field 'editCarrierId'");
    target.editCarrierId = finder.castView(view, R.id.code, "field 'editCarrierId'");
    view = finder.findRequiredView(source, R.id.name, "field 'editCarrierName'");
    target.editCarrierName = finder.castView(view, R.id.name, "field 'editCarrierName'");
    view = finder.findRequiredView(source, R.id.legalName, "field 'editLegalName'");
    target.editLegalName = finder.castView(view, R.id.legalName, "field 'editLegalName'");
    view = finder.findRequiredView(source, R.id.address1, "field 'editAddress1'");
    target.editAddress1 = finder.castView(view, R.id.address1, "field 'editAddress1'");
    view = finder.findRequiredView(source, R.id.address2, "field 'editAddress2'");
    target.editAddress2 = finder.castView(view, R.id.address2, "field 'editAddress2'");
    view = finder.findRequiredView(source, R.id.csz, "field 'editCsz'");
    target.editCsz = finder.castView(view, R.id.csz, "field 'editCsz'");
    // The city and currency edits each have a thumb button bound under its own id; the fragment
    // pairs each edit with its button after binding, so both ids of a pair must exist in the
    // layout.
    view = finder.findRequiredView(source, R.id.cszThumb, "field 'btnCszThumb'");
    target.btnCszThumb = finder.castView(view, R.id.cszThumb, "field 'btnCszThumb'");
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.status, "field 'spinStatus'");
    target.spinStatus = finder.castView(view, R.id.status, "field 'spinStatus'");
    // The four toggles form two yes/no pairs, each toggle bound to its own id; the fragment links
    // each pair as companions after binding, so all four ids are needed even though only two
    // values are saved.
    view = finder.findRequiredView(source, R.id.isAdvance, "field 'isAdvance'");
    target.isAdvance = finder.castView(view, R.id.isAdvance, "field 'isAdvance'");
    view = finder.findRequiredView(source, R.id.isNotAdvance, "field 'isNotAdvance'");
    target.isNotAdvance = finder.castView(view, R.id.isNotAdvance, "field 'isNotAdvance'");
    view = finder.findRequiredView(source, R.id.isNoDispatch, "field 'isNoDispatch'");
    target.isNoDispatch = finder.castView(view, R.id.isNoDispatch, "field 'isNoDispatch'");
    view = finder.findRequiredView(source, R.id.isNotNoDispatch, "field 'isNotNoDispatch'");
    target.isNotNoDispatch = finder.castView(view, R.id.isNotNoDispatch, "field 'isNotNoDispatch'");
    view = finder.findRequiredView(source, R.id.dotNumber, "field 'editDotNumber'");
    target.editDotNumber = finder.castView(view, R.id.dotNumber, "field 'editDotNumber'");
    view = finder.findRequiredView(source, R.id.mcNumber, "field 'editMcNumber'");
    target.editMcNumber = finder.castView(view, R.id.mcNumber, "field 'editMcNumber'");
    view = finder.findRequiredView(source, R.id.searchCity, "field 'editSearchCity'");
    target.editSearchCity = finder.castView(view, R.id.searchCity, "field 'editSearchCity'");
    view = finder.findRequiredView(source, R.id.searchCityThumb, "field 'btnSearchCityThumb'");
    target.btnSearchCityThumb = finder.castView(view, R.id.searchCityThumb, "field 'btnSearchCityThumb'");
    view = finder.findRequiredView(source, R.id.hazmatCertNumber, "field 'editHazmatCertNumber'");
    target.editHazmatCertNumber = finder.castView(view, R.id.hazmatCertNumber, "field 'editHazmatCertNumber'");
    view = finder.findRequiredView(source, R.id.hazmatExpireDate, "field 'editHazmatExpireDate'");
    target.editHazmatExpireDate = finder.castView(view, R.id.hazmatExpireDate, "field 'editHazmatExpireDate'");
    view = finder.findRequiredView(source, R.id.safetyRating, "field 'spinSafetyRating'");
    target.spinSafetyRating = finder.castView(view, R.id.safetyRating, "field 'spinSafetyRating'");
    view = finder.findRequiredView(source, R.id.liabilityAmount, "field 'editLiabilityAmount'");
    target.editLiabilityAmount = finder.castView(view, R.id.liabilityAmount, "field 'editLiabilityAmount'");
    view = finder.findRequiredView(source, R.id.liabilityAmountThumb, "field 'btnLiabilityAmountThumb'");
    target.btnLiabilityAmountThumb = finder.castView(view, R.id.liabilityAmountThumb, "field 'btnLiabilityAmountThumb'");
    // The resource id is spelled liabiltyExpireDate while the field is editLiabilityExpireDate, so
    // search for the id exactly as written when tracing this field through layouts.
    view = finder.findRequiredView(source, R.id.liabiltyExpireDate, "field 'editLiabilityExpireDate'");
    target.editLiabilityExpireDate = finder.castView(view, R.id.liabiltyExpireDate, "field 'editLiabilityExpireDate'");
    view = finder.findRequiredView(source, R.id.cargoAmount, "field 'editCargoInsAmount'");
    target.editCargoInsAmount = finder.castView(view, R.id.cargoAmount, "field 'editCargoInsAmount'");
    view = finder.findRequiredView(source, R.id.cargoAmountThumb, "field 'btnCargoAmountThumb'");
    target.btnCargoAmountThumb = finder.castView(view, R.id.cargoAmountThumb, "field 'btnCargoAmountThumb'");
    view = finder.findRequiredView(source, R.id.cargoRenewDate, "field 'editCargoRenewDate'");
    target.editCargoRenewDate = finder.castView(view, R.id.cargoRenewDate, "field 'editCargoRenewDate'");
    view = finder.findRequiredView(source, R.id.brokerageAuthStatus, "field 'spinBrokerAuthStatus'");
    target.spinBrokerAuthStatus = finder.castView(view, R.id.brokerageAuthStatus, "field 'spinBrokerAuthStatus'");
    view = finder.findRequiredView(source, R.id.commonAuthStatus, "field 'spinCommonAuthStatus'");
    target.spinCommonAuthStatus = finder.castView(view, R.id.commonAuthStatus, "field 'spinCommonAuthStatus'");
    view = finder.findRequiredView(source, R.id.contractAuthStatus, "field 'spinContractAuthStatus'");
    target.spinContractAuthStatus = finder.castView(view, R.id.contractAuthStatus, "field 'spinContractAuthStatus'");
  }

  /**
   * Nulls exactly the fields bind set, in the same order, so the fragment keeps no view references
   * after unbinding; a field added to bind needs a matching line here or it keeps its view.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editCarrierId = null;
    target.editCarrierName = null;
    target.editLegalName = null;
    target.editAddress1 = null;
    target.editAddress2 = null;
    target.editCsz = null;
    target.btnCszThumb = null;
    target.editPhone = null;
    target.spinStatus = null;
    target.isAdvance = null;
    target.isNotAdvance = null;
    target.isNoDispatch = null;
    target.isNotNoDispatch = null;
    target.editDotNumber = null;
    target.editMcNumber = null;
    target.editSearchCity = null;
    target.btnSearchCityThumb = null;
    target.editHazmatCertNumber = null;
    target.editHazmatExpireDate = null;
    target.spinSafetyRating = null;
    target.editLiabilityAmount = null;
    target.btnLiabilityAmountThumb = null;
    target.editLiabilityExpireDate = null;
    target.editCargoInsAmount = null;
    target.btnCargoAmountThumb = null;
    target.editCargoRenewDate = null;
    target.spinBrokerAuthStatus = null;
    target.spinCommonAuthStatus = null;
    target.spinContractAuthStatus = null;
  }
}
