/*
 * Connects each view in an EdiStatusFragment layout to the matching field on the fragment, and
 * disconnects them again. bind looks up every required view by resource id inside the source,
 * casts it to the type of the field it is assigned to, and stores it on the target. unbind sets
 * the same fields back to null. The fragment reaches this class through ButterKnife.bind(this,
 * rootView) in its onCreateView, so bind runs after the layout is inflated and before the fragment
 * sets up or fills any field.
 */
package com.tms.android.edi;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Written against T extends EdiStatusFragment, so the same binding serves the fragment or any
 * subclass of it; the fields it writes have package access on the fragment, which is why this
 * class must stay in the same package.
 */
public class EdiStatusFragment$$ViewBinder<T extends EdiStatusFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view that the fragment passes in, and the finder decides how to
   * search it; the local view is reused for every lookup, and each quoted description only names
   * the field in the error raised when a view is missing or has the wrong type.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The root container is bound first and becomes the field that the fragment's getLayout
    // returns.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    // castView takes its target type from the assignment, so a field declared as CustomEdit needs
    // a CustomEdit with this id in the layout, or binding fails at this pair.
    view = finder.findRequiredView(source, R.id.ediStatusOrderId, "field 'orderId'");
    target.orderId = finder.castView(view, R.id.ediStatusOrderId, "field 'orderId'");
    view = finder.findRequiredView(source, R.id.ediShipmentId, "field 'shipmentId'");
    target.shipmentId = finder.castView(view, R.id.ediShipmentId, "field 'shipmentId'");
    view = finder.findRequiredView(source, R.id.ediBol, "field 'bol'");
    target.bol = finder.castView(view, R.id.ediBol, "field 'bol'");
    view = finder.findRequiredView(source, R.id.ediConsigneeRefno, "field 'consigneeRefno'");
    target.consigneeRefno = finder.castView(view, R.id.ediConsigneeRefno, "field 'consigneeRefno'");
    view = finder.findRequiredView(source, R.id.ediStatusCode, "field 'statusCode'");
    target.statusCode = finder.castView(view, R.id.ediStatusCode, "field 'statusCode'");
    view = finder.findRequiredView(source, R.id.ediStatusCodeDescr, "field 'statusCodeDescr'");
    target.statusCodeDescr = finder.castView(view, R.id.ediStatusCodeDescr, "field 'statusCodeDescr'");
    // Date fields are CustomDateEdit rather than CustomEdit; changing the view class in the layout
    // without changing the field type breaks the cast here.
    view = finder.findRequiredView(source, R.id.ediStatusDate, "field 'statusDate'");
    target.statusDate = finder.castView(view, R.id.ediStatusDate, "field 'statusDate'");
    // This id is a Spinner, and the fragment later sets its position from the status record
    // instead of setting text.
    view = finder.findRequiredView(source, R.id.ediStatusTz, "field 'statusTz'");
    target.statusTz = finder.castView(view, R.id.ediStatusTz, "field 'statusTz'");
    // The id name ediStatusApptDt differs from the field name statusApptDate; the description
    // string always carries the field name, not the id.
    view = finder.findRequiredView(source, R.id.ediStatusApptDt, "field 'statusApptDate'");
    target.statusApptDate = finder.castView(view, R.id.ediStatusApptDt, "field 'statusApptDate'");
    view = finder.findRequiredView(source, R.id.ediStatusDelayCode, "field 'statusDelayCode'");
    target.statusDelayCode = finder.castView(view, R.id.ediStatusDelayCode, "field 'statusDelayCode'");
    view = finder.findRequiredView(source, R.id.ediStatusEtaDate, "field 'statusEta'");
    target.statusEta = finder.castView(view, R.id.ediStatusEtaDate, "field 'statusEta'");
    // isResend and the eventType binding below are also Spinners, filled by selection position in
    // the fragment's display setup.
    view = finder.findRequiredView(source, R.id.ediStatusResend, "field 'isResend'");
    target.isResend = finder.castView(view, R.id.ediStatusResend, "field 'isResend'");
    view = finder.findRequiredView(source, R.id.ediStatusEventType, "field 'eventType'");
    target.eventType = finder.castView(view, R.id.ediStatusEventType, "field 'eventType'");
    view = finder.findRequiredView(source, R.id.ediStatusTransSeq, "field 'transSeq'");
    target.transSeq = finder.castView(view, R.id.ediStatusTransSeq, "field 'transSeq'");
    view = finder.findRequiredView(source, R.id.ediStatusCreatedOn, "field 'createdOn'");
    target.createdOn = finder.castView(view, R.id.ediStatusCreatedOn, "field 'createdOn'");
    view = finder.findRequiredView(source, R.id.ediStatusCreatedBy, "field 'createdBy'");
    target.createdBy = finder.castView(view, R.id.ediStatusCreatedBy, "field 'createdBy'");
    view = finder.findRequiredView(source, R.id.ediStatusUpdatedOn, "field 'updatedOn'");
    target.updatedOn = finder.castView(view, R.id.ediStatusUpdatedOn, "field 'updatedOn'");
    view = finder.findRequiredView(source, R.id.ediStatusUpdatedBy, "field 'updatedBy'");
    target.updatedBy = finder.castView(view, R.id.ediStatusUpdatedBy, "field 'updatedBy'");
    view = finder.findRequiredView(source, R.id.ediStatusStopType, "field 'stopType'");
    target.stopType = finder.castView(view, R.id.ediStatusStopType, "field 'stopType'");
    view = finder.findRequiredView(source, R.id.ediStatusLocName, "field 'locName'");
    target.locName = finder.castView(view, R.id.ediStatusLocName, "field 'locName'");
    view = finder.findRequiredView(source, R.id.ediStatusAddress, "field 'address'");
    target.address = finder.castView(view, R.id.ediStatusAddress, "field 'address'");
    view = finder.findRequiredView(source, R.id.ediStatusCity, "field 'city'");
    target.city = finder.castView(view, R.id.ediStatusCity, "field 'city'");
    view = finder.findRequiredView(source, R.id.ediStatusState, "field 'state'");
    target.state = finder.castView(view, R.id.ediStatusState, "field 'state'");
    view = finder.findRequiredView(source, R.id.ediStatusZip, "field 'zip'");
    target.zip = finder.castView(view, R.id.ediStatusZip, "field 'zip'");
    view = finder.findRequiredView(source, R.id.ediStatusContact, "field 'contact'");
    target.contact = finder.castView(view, R.id.ediStatusContact, "field 'contact'");
    view = finder.findRequiredView(source, R.id.ediStatusPhone, "field 'phone'");
    target.phone = finder.castView(view, R.id.ediStatusPhone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.ediStatusLatitude, "field 'latitude'");
    target.latitude = finder.castView(view, R.id.ediStatusLatitude, "field 'latitude'");
    view = finder.findRequiredView(source, R.id.ediStatusLongitude, "field 'longitude'");
    target.longitude = finder.castView(view, R.id.ediStatusLongitude, "field 'longitude'");
    view = finder.findRequiredView(source, R.id.ediStatusWeight, "field 'weight'");
    target.weight = finder.castView(view, R.id.ediStatusWeight, "field 'weight'");
    view = finder.findRequiredView(source, R.id.ediStatusCases, "field 'cases'");
    target.cases = finder.castView(view, R.id.ediStatusCases, "field 'cases'");
    view = finder.findRequiredView(source, R.id.ediStatusCustomer, "field 'customerId'");
    target.customerId = finder.castView(view, R.id.ediStatusCustomer, "field 'customerId'");
    // locId is a CustomThumbEdit whose button, btnEdiStatusLocId, is bound last; the fragment's
    // setupThumbs links the two, so both halves must be bound before it runs, which holds because
    // bind completes before setupThumbs is called.
    view = finder.findRequiredView(source, R.id.ediStatusLocId, "field 'locId'");
    target.locId = finder.castView(view, R.id.ediStatusLocId, "field 'locId'");
    // The customer thumb pair works the same way: customerId, bound just above, and this
    // ImageButton are joined in setupThumbs.
    view = finder.findRequiredView(source, R.id.btnEdiCustomerIdThumb, "field 'btnCustomerId'");
    target.btnCustomerId = finder.castView(view, R.id.btnEdiCustomerIdThumb, "field 'btnCustomerId'");
    view = finder.findRequiredView(source, R.id.ediStatusCustomerName, "field 'customerName'");
    target.customerName = finder.castView(view, R.id.ediStatusCustomerName, "field 'customerName'");
    view = finder.findRequiredView(source, R.id.ediStatusCustomerAddress1, "field 'customerAddress1'");
    target.customerAddress1 = finder.castView(view, R.id.ediStatusCustomerAddress1, "field 'customerAddress1'");
    view = finder.findRequiredView(source, R.id.ediStatusCustomerAddress2, "field 'customerAddress2'");
    target.customerAddress2 = finder.castView(view, R.id.ediStatusCustomerAddress2, "field 'customerAddress2'");
    view = finder.findRequiredView(source, R.id.ediStatusCustomerCity, "field 'customerCity'");
    target.customerCity = finder.castView(view, R.id.ediStatusCustomerCity, "field 'customerCity'");
    view = finder.findRequiredView(source, R.id.ediStatusCustomerState, "field 'customerState'");
    target.customerState = finder.castView(view, R.id.ediStatusCustomerState, "field 'customerState'");
    view = finder.findRequiredView(source, R.id.ediStatusCustomerZip, "field 'customerZip'");
    target.customerZip = finder.castView(view, R.id.ediStatusCustomerZip, "field 'customerZip'");
    // The location thumb button ends the sequence; each pair is independent, so the order of pairs
    // does not affect the result.
    view = finder.findRequiredView(source, R.id.btnEdiStatusLocId, "field 'btnEdiStatusLocId'");
    target.btnEdiStatusLocId = finder.castView(view, R.id.btnEdiStatusLocId, "field 'btnEdiStatusLocId'");
  }

  /**
   * Clears every field that bind assigns, in the same order, so the fragment keeps no references
   * into a layout it no longer uses; after this the fields are null, and any later use of them,
   * including through getLayout or setFieldsEnabled, fails until bind runs again.
   */
  @Override public void unbind(T target) {
    // With the container cleared, getLayout returns null until the next bind.
    target.mViewGroup = null;
    target.orderId = null;
    target.shipmentId = null;
    target.bol = null;
    target.consigneeRefno = null;
    target.statusCode = null;
    target.statusCodeDescr = null;
    target.statusDate = null;
    target.statusTz = null;
    target.statusApptDate = null;
    target.statusDelayCode = null;
    target.statusEta = null;
    target.isResend = null;
    target.eventType = null;
    target.transSeq = null;
    target.createdOn = null;
    target.createdBy = null;
    target.updatedOn = null;
    target.updatedBy = null;
    target.stopType = null;
    target.locName = null;
    target.address = null;
    target.city = null;
    target.state = null;
    target.zip = null;
    target.contact = null;
    target.phone = null;
    target.latitude = null;
    target.longitude = null;
    target.weight = null;
    target.cases = null;
    target.customerId = null;
    target.locId = null;
    target.btnCustomerId = null;
    target.customerName = null;
    target.customerAddress1 = null;
    target.customerAddress2 = null;
    target.customerCity = null;
    target.customerState = null;
    target.customerZip = null;
    target.btnEdiStatusLocId = null;
  }
}
