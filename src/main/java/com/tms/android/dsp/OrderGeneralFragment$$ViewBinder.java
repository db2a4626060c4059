/*
 * Binds the views of an order-editing layout to fields of an OrderGeneralFragment and clears those
 * fields again. ButterKnife calls bind with a Finder and a source object, and the Finder looks up
 * each view by its resource id inside that source. Each view is then cast to the type of its field
 * and stored directly on the fragment. unbind later sets every one of those fields back to null,
 * so the same field names must appear in both methods. No state is kept in this class; all of it
 * lives on the target fragment.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The bound type T may be OrderGeneralFragment or any subclass of it. The fields are written
 * directly rather than through setters, so they must be visible from this package.
 */
public class OrderGeneralFragment$$ViewBinder<T extends OrderGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The fields are filled strictly in source order by repeating the same two steps: a required
   * lookup, then a cast. If a lookup or cast throws, the exception leaves this method at once.
   * Fields assigned before that point stay set and the remaining ones are left untouched, so a
   * partly bound fragment is possible only when bind fails.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // A single scratch variable is reused for every lookup. Each value it holds is consumed by the
    // castView call that directly follows it.
    View view;
    // findRequiredView does not return null for a missing id; it throws, and the quoted
    // description names the field in the error message. A layout lacking any of these ids
    // therefore fails at bind time rather than later with a null field.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    // The resource id here is simply named id, while the field is editOrderId. Ids and field names
    // do not always match, so renaming either side means editing both the id argument and the
    // quoted description on both lines.
    view = finder.findRequiredView(source, R.id.id, "field 'editOrderId'");
    target.editOrderId = finder.castView(view, R.id.id, "field 'editOrderId'");
    // castView casts to whatever type editRecurringOrder is declared as on the fragment. If the
    // layout element under this id is a different widget class, the cast fails with the
    // description in its message.
    view = finder.findRequiredView(source, R.id.recurringOrderId, "field 'editRecurringOrder'");
    target.editRecurringOrder = finder.castView(view, R.id.recurringOrderId, "field 'editRecurringOrder'");
    // Each Thumb view has the id of the field it follows plus a Thumb suffix, and it gets its own
    // field. Removing the Thumb element from the layout fails here even if the paired field above
    // still binds.
    view = finder.findRequiredView(source, R.id.recurringOrderIdThumb, "field 'btnRecurringOrderThumb'");
    target.btnRecurringOrderThumb = finder.castView(view, R.id.recurringOrderIdThumb, "field 'btnRecurringOrderThumb'");
    // spinStatus is bound the same way as the text fields. Its type comes only from the field
    // declaration on the fragment, since this binder never names a widget class.
    view = finder.findRequiredView(source, R.id.status, "field 'spinStatus'");
    target.spinStatus = finder.castView(view, R.id.status, "field 'spinStatus'");
    view = finder.findRequiredView(source, R.id.revenueCodeId, "field 'editRevenueCode'");
    target.editRevenueCode = finder.castView(view, R.id.revenueCodeId, "field 'editRevenueCode'");
    view = finder.findRequiredView(source, R.id.revenueCodeIdThumb, "field 'btnRevenueCodeThumb'");
    target.btnRevenueCodeThumb = finder.castView(view, R.id.revenueCodeIdThumb, "field 'btnRevenueCodeThumb'");
    view = finder.findRequiredView(source, R.id.orderTypeId, "field 'editOrderType'");
    target.editOrderType = finder.castView(view, R.id.orderTypeId, "field 'editOrderType'");
    view = finder.findRequiredView(source, R.id.orderTypeIdThumb, "field 'btnOrderTypeThumb'");
    target.btnOrderTypeThumb = finder.castView(view, R.id.orderTypeIdThumb, "field 'btnOrderTypeThumb'");
    // isOnHold and isNotOnHold are two separate views with separate ids, bound one after the
    // other. Nothing here links them, so any rule that keeps them exclusive must live in the
    // fragment or the layout.
    view = finder.findRequiredView(source, R.id.isOnHold, "field 'isOnHold'");
    target.isOnHold = finder.castView(view, R.id.isOnHold, "field 'isOnHold'");
    view = finder.findRequiredView(source, R.id.isNotOnHold, "field 'isNotOnHold'");
    target.isNotOnHold = finder.castView(view, R.id.isNotOnHold, "field 'isNotOnHold'");
    // The hold reason is bound without any condition, even though it follows the hold pair. It
    // must exist in the layout whatever state the hold views are in.
    view = finder.findRequiredView(source, R.id.holdReason, "field 'editHoldReason'");
    target.editHoldReason = finder.castView(view, R.id.holdReason, "field 'editHoldReason'");
    // From here on, one block of shipper fields is bound in layout-independent order. Order only
    // matters for which fields are already set if a later lookup throws.
    view = finder.findRequiredView(source, R.id.shipperId, "field 'editShipperId'");
    target.editShipperId = finder.castView(view, R.id.shipperId, "field 'editShipperId'");
    view = finder.findRequiredView(source, R.id.shipperIdThumb, "field 'btnShipperIdThumb'");
    target.btnShipperIdThumb = finder.castView(view, R.id.shipperIdThumb, "field 'btnShipperIdThumb'");
    view = finder.findRequiredView(source, R.id.shipperName, "field 'editShipperName'");
    target.editShipperName = finder.castView(view, R.id.shipperName, "field 'editShipperName'");
    view = finder.findRequiredView(source, R.id.shipperAddress, "field 'editShipperAddress'");
    target.editShipperAddress = finder.castView(view, R.id.shipperAddress, "field 'editShipperAddress'");
    view = finder.findRequiredView(source, R.id.shipperAddress2, "field 'editShipperAddress2'");
    target.editShipperAddress2 = finder.castView(view, R.id.shipperAddress2, "field 'editShipperAddress2'");
    // shipperCsz gets a Thumb view like the id fields, whereas name, address and address2 above do
    // not. Adding a new Thumb for those would need a new field on the fragment plus a binding line
    // and an unbind line here.
    view = finder.findRequiredView(source, R.id.shipperCsz, "field 'editShipperCsz'");
    target.editShipperCsz = finder.castView(view, R.id.shipperCsz, "field 'editShipperCsz'");
    view = finder.findRequiredView(source, R.id.shipperCszThumb, "field 'btnShipperCszThumb'");
    target.btnShipperCszThumb = finder.castView(view, R.id.shipperCszThumb, "field 'btnShipperCszThumb'");
    view = finder.findRequiredView(source, R.id.shipperZone, "field 'editShipperZone'");
    target.editShipperZone = finder.castView(view, R.id.shipperZone, "field 'editShipperZone'");
    view = finder.findRequiredView(source, R.id.shipperContactName, "field 'editShipperContactName'");
    target.editShipperContactName = finder.castView(view, R.id.shipperContactName, "field 'editShipperContactName'");
    view = finder.findRequiredView(source, R.id.shipperContactPhone, "field 'editShipperContactPhone'");
    target.editShipperContactPhone = finder.castView(view, R.id.shipperContactPhone, "field 'editShipperContactPhone'");
    view = finder.findRequiredView(source, R.id.shipperDriverLoadUnload, "field 'editShipperDriverLoadUnload'");
    target.editShipperDriverLoadUnload = finder.castView(view, R.id.shipperDriverLoadUnload, "field 'editShipperDriverLoadUnload'");
    // The scheduled early, scheduled late and actual ship date views are three independent
    // bindings. Any ordering between the dates is not checked by the binder.
    view = finder.findRequiredView(source, R.id.scheduledShipEarly, "field 'editScheduledShipEarly'");
    target.editScheduledShipEarly = finder.castView(view, R.id.scheduledShipEarly, "field 'editScheduledShipEarly'");
    view = finder.findRequiredView(source, R.id.scheduledShipLate, "field 'editScheduledShipLate'");
    target.editScheduledShipLate = finder.castView(view, R.id.scheduledShipLate, "field 'editScheduledShipLate'");
    view = finder.findRequiredView(source, R.id.actualShipDate, "field 'editActualShipDate'");
    target.editActualShipDate = finder.castView(view, R.id.actualShipDate, "field 'editActualShipDate'");
    // These four shipper flags form two yes/no pairs, required and confirmed, each side with its
    // own id and field.
    view = finder.findRequiredView(source, R.id.shipperIsApptRequired, "field 'shipperIsApptRequired'");
    target.shipperIsApptRequired = finder.castView(view, R.id.shipperIsApptRequired, "field 'shipperIsApptRequired'");
    view = finder.findRequiredView(source, R.id.shipperIsNotApptRequired, "field 'shipperIsNotApptRequired'");
    target.shipperIsNotApptRequired = finder.castView(view, R.id.shipperIsNotApptRequired, "field 'shipperIsNotApptRequired'");
    view = finder.findRequiredView(source, R.id.shipperIsConfirmed, "field 'shipperIsConfirmed'");
    target.shipperIsConfirmed = finder.castView(view, R.id.shipperIsConfirmed, "field 'shipperIsConfirmed'");
    view = finder.findRequiredView(source, R.id.shipperIsNotConfirmed, "field 'shipperIsNotConfirmed'");
    target.shipperIsNotConfirmed = finder.castView(view, R.id.shipperIsNotConfirmed, "field 'shipperIsNotConfirmed'");
    // The consignee block repeats the shipper block field for field. Ids and fields use the
    // consignee prefix, so a change to one block usually needs the same change in the other and in
    // unbind.
    view = finder.findRequiredView(source, R.id.consigneeId, "field 'editConsigneeId'");
    target.editConsigneeId = finder.castView(view, R.id.consigneeId, "field 'editConsigneeId'");
    view = finder.findRequiredView(source, R.id.consigneeIdThumb, "field 'btnConsigneeIdThumb'");
    target.btnConsigneeIdThumb = finder.castView(view, R.id.consigneeIdThumb, "field 'btnConsigneeIdThumb'");
    view = finder.findRequiredView(source, R.id.consigneeName, "field 'editConsigneeName'");
    target.editConsigneeName = finder.castView(view, R.id.consigneeName, "field 'editConsigneeName'");
    view = finder.findRequiredView(source, R.id.consigneeAddress, "field 'editConsigneeAddress'");
    target.editConsigneeAddress = finder.castView(view, R.id.consigneeAddress, "field 'editConsigneeAddress'");
    view = finder.findRequiredView(source, R.id.consigneeAddress2, "field 'editConsigneeAddress2'");
    target.editConsigneeAddress2 = finder.castView(view, R.id.consigneeAddress2, "field 'editConsigneeAddress2'");
    view = finder.findRequiredView(source, R.id.consigneeCsz, "field 'editConsigneeCsz'");
    target.editConsigneeCsz = finder.castView(view, R.id.consigneeCsz, "field 'editConsigneeCsz'");
    view = finder.findRequiredView(source, R.id.consigneeCszThumb, "field 'btnConsigneeCszThumb'");
    target.btnConsigneeCszThumb = finder.castView(view, R.id.consigneeCszThumb, "field 'btnConsigneeCszThumb'");
    view = finder.findRequiredView(source, R.id.consigneeZone, "field 'editConsigneeZone'");
    target.editConsigneeZone = finder.castView(view, R.id.consigneeZone, "field 'editConsigneeZone'");
    view = finder.findRequiredView(source, R.id.consigneeContactName, "field 'editConsigneeContactName'");
    target.editConsigneeContactName = finder.castView(view, R.id.consigneeContactName, "field 'editConsigneeContactName'");
    view = finder.findRequiredView(source, R.id.consigneeContactPhone, "field 'editConsigneeContactPhone'");
    target.editConsigneeContactPhone = finder.castView(view, R.id.consigneeContactPhone, "field 'editConsigneeContactPhone'");
    view = finder.findRequiredView(source, R.id.consigneeDriverLoadUnload, "field 'editConsigneeDriverLoadUnload'");
    target.editConsigneeDriverLoadUnload = finder.castView(view, R.id.consigneeDriverLoadUnload, "field 'editConsigneeDriverLoadUnload'");
    view = finder.findRequiredView(source, R.id.scheduledDelEarly, "field 'editScheduledDelEarly'");
    target.editScheduledDelEarly = finder.castView(view, R.id.scheduledDelEarly, "field 'editScheduledDelEarly'");
    view = finder.findRequiredView(source, R.id.scheduledDelLate, "field 'editScheduledDelLate'");
    target.editScheduledDelLate = finder.castView(view, R.id.scheduledDelLate, "field 'editScheduledDelLate'");
    view = finder.findRequiredView(source, R.id.actualDelDate, "field 'editActualDelDate'");
    target.editActualDelDate = finder.castView(view, R.id.actualDelDate, "field 'editActualDelDate'");
    view = finder.findRequiredView(source, R.id.consigneeIsApptRequired, "field 'consigneeIsApptRequired'");
    target.consigneeIsApptRequired = finder.castView(view, R.id.consigneeIsApptRequired, "field 'consigneeIsApptRequired'");
    view = finder.findRequiredView(source, R.id.consigneeIsNotApptRequired, "field 'consigneeIsNotApptRequired'");
    target.consigneeIsNotApptRequired = finder.castView(view, R.id.consigneeIsNotApptRequired, "field 'consigneeIsNotApptRequired'");
    view = finder.findRequiredView(source, R.id.consigneeIsConfirmed, "field 'consigneeIsConfirmed'");
    target.consigneeIsConfirmed = finder.castView(view, R.id.consigneeIsConfirmed, "field 'consigneeIsConfirmed'");
    view = finder.findRequiredView(source, R.id.consigneeIsNotConfirmed, "field 'consigneeIsNotConfirmed'");
    target.consigneeIsNotConfirmed = finder.castView(view, R.id.consigneeIsNotConfirmed, "field 'consigneeIsNotConfirmed'");
    // The enteredBy id feeds the field editEnteredByUser, which is another place where the id and
    // the field name differ.
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'editEnteredByUser'");
    target.editEnteredByUser = finder.castView(view, R.id.enteredBy, "field 'editEnteredByUser'");
    // The operations user and agent payee each have a Thumb partner. The entered-by field has
    // none.
    view = finder.findRequiredView(source, R.id.operationsUser, "field 'editOperationsUser'");
    target.editOperationsUser = finder.castView(view, R.id.operationsUser, "field 'editOperationsUser'");
    view = finder.findRequiredView(source, R.id.operationsUserThumb, "field 'btnOperationsUserThumb'");
    target.btnOperationsUserThumb = finder.castView(view, R.id.operationsUserThumb, "field 'btnOperationsUserThumb'");
    view = finder.findRequiredView(source, R.id.agentPayeeId, "field 'editAgentPayeeId'");
    target.editAgentPayeeId = finder.castView(view, R.id.agentPayeeId, "field 'editAgentPayeeId'");
    view = finder.findRequiredView(source, R.id.agentPayeeIdThumb, "field 'btnAgentPayeeIdThumb'");
    target.btnAgentPayeeIdThumb = finder.castView(view, R.id.agentPayeeIdThumb, "field 'btnAgentPayeeIdThumb'");
    // Trailer type, commodity and tractor type follow the same field-then-Thumb pattern.
    // commodityDescr, bound below, has no Thumb view.
    view = finder.findRequiredView(source, R.id.trailerType, "field 'editTrailerType'");
    target.editTrailerType = finder.castView(view, R.id.trailerType, "field 'editTrailerType'");
    view = finder.findRequiredView(source, R.id.trailerTypeThumb, "field 'btnTrailerTypeThumb'");
    target.btnTrailerTypeThumb = finder.castView(view, R.id.trailerTypeThumb, "field 'btnTrailerTypeThumb'");
    view = finder.findRequiredView(source, R.id.commodity, "field 'editCommodity'");
    target.editCommodity = finder.castView(view, R.id.commodity, "field 'editCommodity'");
    view = finder.findRequiredView(source, R.id.commodityThumb, "field 'btnCommodityThumb'");
    target.btnCommodityThumb = finder.castView(view, R.id.commodityThumb, "field 'btnCommodityThumb'");
    view = finder.findRequiredView(source, R.id.commodityDescr, "field 'editCommodityDescr'");
    target.editCommodityDescr = finder.castView(view, R.id.commodityDescr, "field 'editCommodityDescr'");
    // The hazmat pair is bound like the hold pair: two views, two fields, with no link made here.
    // The hazmat code and its Thumb are always bound as well.
    view = finder.findRequiredView(source, R.id.isHazmat, "field 'isHazmat'");
    target.isHazmat = finder.castView(view, R.id.isHazmat, "field 'isHazmat'");
    view = finder.findRequiredView(source, R.id.isNotHazmat, "field 'isNotHazmat'");
    target.isNotHazmat = finder.castView(view, R.id.isNotHazmat, "field 'isNotHazmat'");
    view = finder.findRequiredView(source, R.id.hazmatCode, "field 'editHazmatCode'");
    target.editHazmatCode = finder.castView(view, R.id.hazmatCode, "field 'editHazmatCode'");
    view = finder.findRequiredView(source, R.id.hazmatCodeThumb, "field 'btnHazmatCodeThumb'");
    target.btnHazmatCodeThumb = finder.castView(view, R.id.hazmatCodeThumb, "field 'btnHazmatCodeThumb'");
    // The id blnum is bound to editBOL, and consigneeRefno to editConsigneeRef on the next pair.
    // Searching the layout by field name will not find these ids.
    view = finder.findRequiredView(source, R.id.blnum, "field 'editBOL'");
    target.editBOL = finder.castView(view, R.id.blnum, "field 'editBOL'");
    view = finder.findRequiredView(source, R.id.consigneeRefno, "field 'editConsigneeRef'");
    target.editConsigneeRef = finder.castView(view, R.id.consigneeRefno, "field 'editConsigneeRef'");
    view = finder.findRequiredView(source, R.id.orderedDate, "field 'editOrderedDate'");
    target.editOrderedDate = finder.castView(view, R.id.orderedDate, "field 'editOrderedDate'");
    view = finder.findRequiredView(source, R.id.tractorType, "field 'editTractorType'");
    target.editTractorType = finder.castView(view, R.id.tractorType, "field 'editTractorType'");
    view = finder.findRequiredView(source, R.id.tractorTypeThumb, "field 'btnTractorTypeThumb'");
    target.btnTractorTypeThumb = finder.castView(view, R.id.tractorTypeThumb, "field 'btnTractorTypeThumb'");
    // This is the last required lookup. Every field bound above must be cleared in unbind, or the
    // fragment keeps a reference to that view after unbinding.
    view = finder.findRequiredView(source, R.id.planningComment, "field 'editPlanningComment'");
    target.editPlanningComment = finder.castView(view, R.id.planningComment, "field 'editPlanningComment'");
  }

  /**
   * Sets each bound field back to null in the same order bind assigned them, so the fragment holds
   * no references to the old view tree. After this call, any code that reads these fields sees
   * null until bind runs again. A field added to bind but not here would keep its stale view.
   */
  @Override public void unbind(T target) {
    // The root view group is cleared first, but the order of these assignments has no effect,
    // because each one only drops a single reference.
    target.mViewGroup = null;
    target.editOrderId = null;
    target.editRecurringOrder = null;
    target.btnRecurringOrderThumb = null;
    target.spinStatus = null;
    target.editRevenueCode = null;
    target.btnRevenueCodeThumb = null;
    target.editOrderType = null;
    target.btnOrderTypeThumb = null;
    target.isOnHold = null;
    target.isNotOnHold = null;
    target.editHoldReason = null;
    target.editShipperId = null;
    target.btnShipperIdThumb = null;
    target.editShipperName = null;
    target.editShipperAddress = null;
    target.editShipperAddress2 = null;
    target.editShipperCsz = null;
    target.btnShipperCszThumb = null;
    target.editShipperZone = null;
    target.editShipperContactName = null;
    target.editShipperContactPhone = null;
    target.editShipperDriverLoadUnload = null;
    target.editScheduledShipEarly = null;
    target.editScheduledShipLate = null;
    target.editActualShipDate = null;
    target.shipperIsApptRequired = null;
    target.shipperIsNotApptRequired = null;
    target.shipperIsConfirmed = null;
    target.shipperIsNotConfirmed = null;
    target.editConsigneeId = null;
    target.btnConsigneeIdThumb = null;
    target.editConsigneeName = null;
    target.editConsigneeAddress = null;
    target.editConsigneeAddress2 = null;
    target.editConsigneeCsz = null;
    target.btnConsigneeCszThumb = null;
    target.editConsigneeZone = null;
    target.editConsigneeContactName = null;
    target.editConsigneeContactPhone = null;
    target.editConsigneeDriverLoadUnload = null;
    target.editScheduledDelEarly = null;
    target.editScheduledDelLate = null;
    target.editActualDelDate = null;
    target.consigneeIsApptRequired = null;
    target.consigneeIsNotApptRequired = null;
    target.consigneeIsConfirmed = null;
    target.consigneeIsNotConfirmed = null;
    target.editEnteredByUser = null;
    target.editOperationsUser = null;
    target.btnOperationsUserThumb = null;
    target.editAgentPayeeId = null;
    target.btnAgentPayeeIdThumb = null;
    target.editTrailerType = null;
    target.btnTrailerTypeThumb = null;
    target.editCommodity = null;
    target.btnCommodityThumb = null;
    target.editCommodityDescr = null;
    target.isHazmat = null;
    target.isNotHazmat = null;
    target.editHazmatCode = null;
    target.btnHazmatCodeThumb = null;
    target.editBOL = null;
    target.editConsigneeRef = null;
    target.editOrderedDate = null;
    target.editTractorType = null;
    target.btnTractorTypeThumb = null;
    // This is the final field, matching the last assignment in bind. A new binding appended there
    // needs its own null assignment added after this line.
    target.editPlanningComment = null;
  }
}
