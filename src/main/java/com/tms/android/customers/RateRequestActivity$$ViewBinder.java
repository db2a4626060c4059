/*
 * Connects each view field of the rate request screen to its view in the layout, and clears those
 * fields again. The activity calls bind once its content view is set, and unbind when the views
 * are released. bind takes each view out of the source by resource id, casts it to the field's
 * declared type and assigns it. unbind sets the same twenty fields back to null, so the screen's
 * widgets are no longer held through the activity.
 */
package com.tms.android.customers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Implements ButterKnife's ViewBinder for RateRequestActivity and its subclasses, writing straight
 * into their package-visible fields. Because of that, a field that is renamed or made private must
 * also change here.
 */
public class RateRequestActivity$$ViewBinder<T extends RateRequestActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder abstracts where views come from, and source is the object searched, here the
   * activity. Every lookup is required, so a layout missing any of these ids makes binding fail
   * with the quoted field description instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is only needed long enough to be
    // cast and stored.
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.mainLayout, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, R.id.companyName, "field 'editCompanyName'");
    target.editCompanyName = finder.castView(view, R.id.companyName, "field 'editCompanyName'");
    view = finder.findRequiredView(source, R.id.contactName, "field 'editContactName'");
    target.editContactName = finder.castView(view, R.id.contactName, "field 'editContactName'");
    // The respond-by spinner is bound to the layout's R.id.status view. Its selected position
    // later decides which contact field validation requires.
    view = finder.findRequiredView(source, R.id.status, "field 'spinRespondBy'");
    target.spinRespondBy = finder.castView(view, R.id.status, "field 'spinRespondBy'");
    view = finder.findRequiredView(source, R.id.contactEmail, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.contactEmail, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.phone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.fax, "field 'editFax'");
    target.editFax = finder.castView(view, R.id.fax, "field 'editFax'");
    view = finder.findRequiredView(source, R.id.originName, "field 'editOriginName'");
    target.editOriginName = finder.castView(view, R.id.originName, "field 'editOriginName'");
    view = finder.findRequiredView(source, R.id.originCsz, "field 'editOriginCsz'");
    target.editOriginCsz = finder.castView(view, R.id.originCsz, "field 'editOriginCsz'");
    view = finder.findRequiredView(source, R.id.actualShipDate, "field 'editPickupDate'");
    target.editPickupDate = finder.castView(view, R.id.actualShipDate, "field 'editPickupDate'");
    view = finder.findRequiredView(source, R.id.destinationName, "field 'editDestName'");
    target.editDestName = finder.castView(view, R.id.destinationName, "field 'editDestName'");
    view = finder.findRequiredView(source, R.id.destinationCsz, "field 'editDestCsz'");
    target.editDestCsz = finder.castView(view, R.id.destinationCsz, "field 'editDestCsz'");
    view = finder.findRequiredView(source, R.id.actualDelDate, "field 'editDeliveryDate'");
    target.editDeliveryDate = finder.castView(view, R.id.actualDelDate, "field 'editDeliveryDate'");
    view = finder.findRequiredView(source, R.id.stopCases, "field 'editAddlStops'");
    target.editAddlStops = finder.castView(view, R.id.stopCases, "field 'editAddlStops'");
    view = finder.findRequiredView(source, R.id.equipId1, "field 'editEquipmentType'");
    target.editEquipmentType = finder.castView(view, R.id.equipId1, "field 'editEquipmentType'");
    view = finder.findRequiredView(source, R.id.comments, "field 'editComments'");
    target.editComments = finder.castView(view, R.id.comments, "field 'editComments'");
    // The four image buttons are the thumb boxes that the activity attaches to the city, contact
    // and trailer type fields.
    view = finder.findRequiredView(source, R.id.shipperCszThumb, "field 'btnOriginCsz'");
    target.btnOriginCsz = finder.castView(view, R.id.shipperCszThumb, "field 'btnOriginCsz'");
    view = finder.findRequiredView(source, R.id.contactThumb, "field 'btnContactName'");
    target.btnContactName = finder.castView(view, R.id.contactThumb, "field 'btnContactName'");
    view = finder.findRequiredView(source, R.id.consigneeCszThumb, "field 'btnDestCsz'");
    target.btnDestCsz = finder.castView(view, R.id.consigneeCszThumb, "field 'btnDestCsz'");
    view = finder.findRequiredView(source, R.id.trailerTypeThumb, "field 'btnTrailerTypeThumb'");
    target.btnTrailerTypeThumb = finder.castView(view, R.id.trailerTypeThumb, "field 'btnTrailerTypeThumb'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so the target keeps no references to views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mRelativeLayout = null;
    target.editCompanyName = null;
    target.editContactName = null;
    target.spinRespondBy = null;
    target.editEmail = null;
    target.editPhone = null;
    target.editFax = null;
    target.editOriginName = null;
    target.editOriginCsz = null;
    target.editPickupDate = null;
    target.editDestName = null;
    target.editDestCsz = null;
    target.editDeliveryDate = null;
    target.editAddlStops = null;
    target.editEquipmentType = null;
    target.editComments = null;
    target.btnOriginCsz = null;
    target.btnContactName = null;
    target.btnDestCsz = null;
    target.btnTrailerTypeThumb = null;
  }
}
