/*
 * Connects OrderCustomerFragment's view fields to the views of its inflated layout for
 * ButterKnife. bind looks up each of 38 views by resource id, casts it to its field's type and
 * stores it on the fragment, and unbind sets the same 38 fields back to null. ButterKnife.bind in
 * the fragment's onCreateView reaches bind, and ButterKnife.unbind in its onDestroy reaches
 * unbind, so the fields hold views only between those two calls. The fields are package-private,
 * which lets this class in the same package assign them directly.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;

/**
 * T is bounded by OrderCustomerFragment, so target exposes every bound field with its declared
 * view type and no extra cast of the target is needed.
 */
public class OrderCustomerFragment$$ViewBinder<T extends com.tms.android.dsp.OrderCustomerFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * source is whatever ButterKnife.bind was given as the root; the fragment passes its inflated
     * root view, so every id below must be in fragment_order_custgen or a layout it includes.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each found view is stored in its field before the
        // next lookup replaces it.
        View view;
        // Each step is a pair: findRequiredView fails if the id is not under source, then castView
        // fails if the view is not of the field's type; the quoted text names the field in that
        // failure message.
        view = finder.findRequiredView(source, R.id.mainLayout, "field 'mRelativeLayout'");
        target.mRelativeLayout = finder.<RelativeLayout>castView(view, R.id.mainLayout, "field 'mRelativeLayout'");
        // Ids and field names do not always match: R.id.id feeds editOrderId, R.id.mainLayout
        // feeds mRelativeLayout, R.id.enteredBy feeds editEnteredByUser, R.id.blnum feeds editBOL
        // and R.id.consigneeRefno feeds editConsigneeRef.
        view = finder.findRequiredView(source, R.id.id, "field 'editOrderId'");
        target.editOrderId = finder.<CustomEdit>castView(view, R.id.id, "field 'editOrderId'");
        view = finder.findRequiredView(source, R.id.status, "field 'spinStatus'");
        target.spinStatus = finder.<Spinner>castView(view, R.id.status, "field 'spinStatus'");
        view = finder.findRequiredView(source, R.id.shipperId, "field 'editShipperId'");
        target.editShipperId = finder.<CustomThumbEdit>castView(view, R.id.shipperId, "field 'editShipperId'");
        // Each thumb edit's button is its own field; the fragment's setupThumbs later pairs each
        // CustomThumbEdit or CustomCityEdit with its ImageButton through setThumbBox.
        view = finder.findRequiredView(source, R.id.shipperIdThumb, "field 'btnShipperIdThumb'");
        target.btnShipperIdThumb = finder.<ImageButton>castView(view, R.id.shipperIdThumb, "field 'btnShipperIdThumb'");
        view = finder.findRequiredView(source, R.id.shipperName, "field 'editShipperName'");
        target.editShipperName = finder.<CustomEdit>castView(view, R.id.shipperName, "field 'editShipperName'");
        // Typed casts matter: a layout view that is a plain CustomEdit where GeocodedEdit,
        // CustomCityEdit, PhoneNumberEdit or CustomDateEdit is expected makes castView fail during
        // binding.
        view = finder.findRequiredView(source, R.id.shipperAddress, "field 'editShipperAddress'");
        target.editShipperAddress = finder.<GeocodedEdit>castView(view, R.id.shipperAddress, "field 'editShipperAddress'");
        view = finder.findRequiredView(source, R.id.shipperCsz, "field 'editShipperCsz'");
        target.editShipperCsz = finder.<CustomCityEdit>castView(view, R.id.shipperCsz, "field 'editShipperCsz'");
        view = finder.findRequiredView(source, R.id.shipperCszThumb, "field 'btnShipperCszThumb'");
        target.btnShipperCszThumb = finder.<ImageButton>castView(view, R.id.shipperCszThumb, "field 'btnShipperCszThumb'");
        view = finder.findRequiredView(source, R.id.shipperZone, "field 'editShipperZone'");
        target.editShipperZone = finder.<CustomEdit>castView(view, R.id.shipperZone, "field 'editShipperZone'");
        view = finder.findRequiredView(source, R.id.shipperContactName, "field 'editShipperContactName'");
        target.editShipperContactName = finder.<CustomEdit>castView(view, R.id.shipperContactName, "field 'editShipperContactName'");
        view = finder.findRequiredView(source, R.id.shipperContactPhone, "field 'editShipperContactPhone'");
        target.editShipperContactPhone = finder.<PhoneNumberEdit>castView(view, R.id.shipperContactPhone, "field 'editShipperContactPhone'");
        view = finder.findRequiredView(source, R.id.scheduledShipEarly, "field 'editScheduledShipEarly'");
        target.editScheduledShipEarly = finder.<CustomDateEdit>castView(view, R.id.scheduledShipEarly, "field 'editScheduledShipEarly'");
        view = finder.findRequiredView(source, R.id.scheduledShipLate, "field 'editScheduledShipLate'");
        target.editScheduledShipLate = finder.<CustomDateEdit>castView(view, R.id.scheduledShipLate, "field 'editScheduledShipLate'");
        view = finder.findRequiredView(source, R.id.actualShipDate, "field 'editActualShipDate'");
        target.editActualShipDate = finder.<CustomDateEdit>castView(view, R.id.actualShipDate, "field 'editActualShipDate'");
        // The consignee block mirrors the shipper block field for field, so a view added to one
        // block needs a matching pair here and in unbind.
        view = finder.findRequiredView(source, R.id.consigneeId, "field 'editConsigneeId'");
        target.editConsigneeId = finder.<CustomThumbEdit>castView(view, R.id.consigneeId, "field 'editConsigneeId'");
        view = finder.findRequiredView(source, R.id.consigneeIdThumb, "field 'btnConsigneeIdThumb'");
        target.btnConsigneeIdThumb = finder.<ImageButton>castView(view, R.id.consigneeIdThumb, "field 'btnConsigneeIdThumb'");
        view = finder.findRequiredView(source, R.id.consigneeName, "field 'editConsigneeName'");
        target.editConsigneeName = finder.<CustomEdit>castView(view, R.id.consigneeName, "field 'editConsigneeName'");
        view = finder.findRequiredView(source, R.id.consigneeAddress, "field 'editConsigneeAddress'");
        target.editConsigneeAddress = finder.<GeocodedEdit>castView(view, R.id.consigneeAddress, "field 'editConsigneeAddress'");
        view = finder.findRequiredView(source, R.id.consigneeCsz, "field 'editConsigneeCsz'");
        target.editConsigneeCsz = finder.<CustomCityEdit>castView(view, R.id.consigneeCsz, "field 'editConsigneeCsz'");
        view = finder.findRequiredView(source, R.id.consigneeCszThumb, "field 'btnConsigneeCszThumb'");
        target.btnConsigneeCszThumb = finder.<ImageButton>castView(view, R.id.consigneeCszThumb, "field 'btnConsigneeCszThumb'");
        view = finder.findRequiredView(source, R.id.consigneeZone, "field 'editConsigneeZone'");
        target.editConsigneeZone = finder.<CustomEdit>castView(view, R.id.consigneeZone, "field 'editConsigneeZone'");
        view = finder.findRequiredView(source, R.id.consigneeContactName, "field 'editConsigneeContactName'");
        target.editConsigneeContactName = finder.<CustomEdit>castView(view, R.id.consigneeContactName, "field 'editConsigneeContactName'");
        view = finder.findRequiredView(source, R.id.consigneeContactPhone, "field 'editConsigneeContactPhone'");
        target.editConsigneeContactPhone = finder.<PhoneNumberEdit>castView(view, R.id.consigneeContactPhone, "field 'editConsigneeContactPhone'");
        view = finder.findRequiredView(source, R.id.scheduledDelEarly, "field 'editScheduledDelEarly'");
        target.editScheduledDelEarly = finder.<CustomDateEdit>castView(view, R.id.scheduledDelEarly, "field 'editScheduledDelEarly'");
        view = finder.findRequiredView(source, R.id.scheduledDelLate, "field 'editScheduledDelLate'");
        target.editScheduledDelLate = finder.<CustomDateEdit>castView(view, R.id.scheduledDelLate, "field 'editScheduledDelLate'");
        view = finder.findRequiredView(source, R.id.actualDelDate, "field 'editActualDelDate'");
        target.editActualDelDate = finder.<CustomDateEdit>castView(view, R.id.actualDelDate, "field 'editActualDelDate'");
        view = finder.findRequiredView(source, R.id.enteredBy, "field 'editEnteredByUser'");
        target.editEnteredByUser = finder.<CustomEdit>castView(view, R.id.enteredBy, "field 'editEnteredByUser'");
        view = finder.findRequiredView(source, R.id.commodity, "field 'editCommodity'");
        target.editCommodity = finder.<CustomThumbEdit>castView(view, R.id.commodity, "field 'editCommodity'");
        view = finder.findRequiredView(source, R.id.commodityThumb, "field 'btnCommodityThumb'");
        target.btnCommodityThumb = finder.<ImageButton>castView(view, R.id.commodityThumb, "field 'btnCommodityThumb'");
        view = finder.findRequiredView(source, R.id.commodityDescr, "field 'editCommodityDescr'");
        target.editCommodityDescr = finder.<CustomEdit>castView(view, R.id.commodityDescr, "field 'editCommodityDescr'");
        // Both hazmat toggles are required; the fragment pairs them as companions in setupToggles.
        view = finder.findRequiredView(source, R.id.isHazmat, "field 'isHazmat'");
        target.isHazmat = finder.<YesNoToggle>castView(view, R.id.isHazmat, "field 'isHazmat'");
        view = finder.findRequiredView(source, R.id.isNotHazmat, "field 'isNotHazmat'");
        target.isNotHazmat = finder.<YesNoToggle>castView(view, R.id.isNotHazmat, "field 'isNotHazmat'");
        view = finder.findRequiredView(source, R.id.hazmatCode, "field 'editHazmatCode'");
        target.editHazmatCode = finder.<CustomThumbEdit>castView(view, R.id.hazmatCode, "field 'editHazmatCode'");
        view = finder.findRequiredView(source, R.id.hazmatCodeThumb, "field 'btnHazmatCodeThumb'");
        target.btnHazmatCodeThumb = finder.<ImageButton>castView(view, R.id.hazmatCodeThumb, "field 'btnHazmatCodeThumb'");
        view = finder.findRequiredView(source, R.id.blnum, "field 'editBOL'");
        target.editBOL = finder.<CustomEdit>castView(view, R.id.blnum, "field 'editBOL'");
        view = finder.findRequiredView(source, R.id.consigneeRefno, "field 'editConsigneeRef'");
        target.editConsigneeRef = finder.<CustomEdit>castView(view, R.id.consigneeRefno, "field 'editConsigneeRef'");
        // Last pair; bind stops at the first missing or wrongly typed view, so a failure leaves
        // every later field unassigned.
        view = finder.findRequiredView(source, R.id.orderedDate, "field 'editOrderedDate'");
        target.editOrderedDate = finder.<CustomDateEdit>castView(view, R.id.orderedDate, "field 'editOrderedDate'");
    }

    /**
     * Clears exactly the 38 fields bind assigned, in the same order; after it the fragment's
     * fields are null, so any listener or task that touches them afterwards meets null.
     */
    @Override public void unbind(T target) {
        target.mRelativeLayout = null;
        target.editOrderId = null;
        target.spinStatus = null;
        target.editShipperId = null;
        target.btnShipperIdThumb = null;
        target.editShipperName = null;
        target.editShipperAddress = null;
        target.editShipperCsz = null;
        target.btnShipperCszThumb = null;
        target.editShipperZone = null;
        target.editShipperContactName = null;
        target.editShipperContactPhone = null;
        target.editScheduledShipEarly = null;
        target.editScheduledShipLate = null;
        target.editActualShipDate = null;
        target.editConsigneeId = null;
        target.btnConsigneeIdThumb = null;
        target.editConsigneeName = null;
        target.editConsigneeAddress = null;
        target.editConsigneeCsz = null;
        target.btnConsigneeCszThumb = null;
        target.editConsigneeZone = null;
        target.editConsigneeContactName = null;
        target.editConsigneeContactPhone = null;
        target.editScheduledDelEarly = null;
        target.editScheduledDelLate = null;
        target.editActualDelDate = null;
        target.editEnteredByUser = null;
        target.editCommodity = null;
        target.btnCommodityThumb = null;
        target.editCommodityDescr = null;
        target.isHazmat = null;
        target.isNotHazmat = null;
        target.editHazmatCode = null;
        target.btnHazmatCodeThumb = null;
        target.editBOL = null;
        target.editConsigneeRef = null;
        // A field added to bind must also be cleared here, or it keeps its view after unbind.
        target.editOrderedDate = null;
    }
}
