/*
 * Connects each view field of OrderRatingFragment to its view in the inflated layout, and releases
 * those views again. bind looks up every view by its resource id in the source that the Finder
 * searches. It casts the view to the declared type of the field and stores it, and unbind sets the
 * same fields back to null. ButterKnife finds this class by the target's class name plus the
 * $$ViewBinder suffix. It calls bind from ButterKnife.bind(this, rootView) in onCreateView and
 * unbind from ButterKnife.unbind(this) in onDestroy.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The type bound T extends OrderRatingFragment, so subclasses of the fragment get the same binder.
 * The fields are package-private on the fragment, and this class lives in the same package, which
 * lets it assign them directly.
 */
public class OrderRatingFragment$$ViewBinder<T extends OrderRatingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The 31 lookups run in the order the fields are declared. Every one of them is required:
   * findRequiredView fails when the id is missing from the layout, and castView fails when the
   * view is not of the field's type. Either failure uses the quoted "field '...'" text to name the
   * field, and it stops binding at that point, so the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The mainLayout view is the root group. The fragment searches it by tag when it hides rows,
    // so it has to be found first, before any row lookup depends on it.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.billTo, "field 'editBillTo'");
    target.editBillTo = finder.castView(view, R.id.billTo, "field 'editBillTo'");
    view = finder.findRequiredView(source, R.id.billToThumb, "field 'btnBillToThumb'");
    target.btnBillToThumb = finder.castView(view, R.id.billToThumb, "field 'btnBillToThumb'");
    view = finder.findRequiredView(source, R.id.customerName, "field 'editCustomerName'");
    target.editCustomerName = finder.castView(view, R.id.customerName, "field 'editCustomerName'");
    view = finder.findRequiredView(source, R.id.customerAddr1, "field 'editCustomerAddr1'");
    target.editCustomerAddr1 = finder.castView(view, R.id.customerAddr1, "field 'editCustomerAddr1'");
    view = finder.findRequiredView(source, R.id.customerAddr2, "field 'editCustomerAddr2'");
    target.editCustomerAddr2 = finder.castView(view, R.id.customerAddr2, "field 'editCustomerAddr2'");
    view = finder.findRequiredView(source, R.id.customerCsz, "field 'editCustomerCsz'");
    target.editCustomerCsz = finder.castView(view, R.id.customerCsz, "field 'editCustomerCsz'");
    view = finder.findRequiredView(source, R.id.customerCszThumb, "field 'btnCustomerCszThumb'");
    target.btnCustomerCszThumb = finder.castView(view, R.id.customerCszThumb, "field 'btnCustomerCszThumb'");
    view = finder.findRequiredView(source, R.id.billMethod, "field 'spinBillMethod'");
    target.spinBillMethod = finder.castView(view, R.id.billMethod, "field 'spinBillMethod'");
    // isBolReceived and isNotBolReceived are separate views with separate ids. Both must exist in
    // the layout, because the fragment links them as companion toggles; the same holds for the
    // ready-to-bill pair below.
    view = finder.findRequiredView(source, R.id.isBolReceived, "field 'isBolReceived'");
    target.isBolReceived = finder.castView(view, R.id.isBolReceived, "field 'isBolReceived'");
    view = finder.findRequiredView(source, R.id.isNotBolReceived, "field 'isNotBolReceived'");
    target.isNotBolReceived = finder.castView(view, R.id.isNotBolReceived, "field 'isNotBolReceived'");
    view = finder.findRequiredView(source, R.id.isReadyToBill, "field 'isReadyToBill'");
    target.isReadyToBill = finder.castView(view, R.id.isReadyToBill, "field 'isReadyToBill'");
    view = finder.findRequiredView(source, R.id.isNotReadyToBill, "field 'isNotReadyToBill'");
    target.isNotReadyToBill = finder.castView(view, R.id.isNotReadyToBill, "field 'isNotReadyToBill'");
    view = finder.findRequiredView(source, R.id.xferredToBilling, "field 'editXferredToBilling'");
    target.editXferredToBilling = finder.castView(view, R.id.xferredToBilling, "field 'editXferredToBilling'");
    view = finder.findRequiredView(source, R.id.billDate, "field 'editBillDate'");
    target.editBillDate = finder.castView(view, R.id.billDate, "field 'editBillDate'");
    view = finder.findRequiredView(source, R.id.invReceived, "field 'editInvoiceReceivedDate'");
    target.editInvoiceReceivedDate = finder.castView(view, R.id.invReceived, "field 'editInvoiceReceivedDate'");
    view = finder.findRequiredView(source, R.id.billDistance, "field 'editBillDistance'");
    target.editBillDistance = finder.castView(view, R.id.billDistance, "field 'editBillDistance'");
    view = finder.findRequiredView(source, R.id.pieces, "field 'editPieces'");
    target.editPieces = finder.castView(view, R.id.pieces, "field 'editPieces'");
    view = finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = finder.castView(view, R.id.weight, "field 'editWeight'");
    view = finder.findRequiredView(source, R.id.minWeight, "field 'editMinWeight'");
    target.editMinWeight = finder.castView(view, R.id.minWeight, "field 'editMinWeight'");
    view = finder.findRequiredView(source, R.id.rateMethod, "field 'spinRateMethod'");
    target.spinRateMethod = finder.castView(view, R.id.rateMethod, "field 'spinRateMethod'");
    view = finder.findRequiredView(source, R.id.rateUnits, "field 'editRatingUnits'");
    target.editRatingUnits = finder.castView(view, R.id.rateUnits, "field 'editRatingUnits'");
    view = finder.findRequiredView(source, R.id.rate, "field 'editRate'");
    target.editRate = finder.castView(view, R.id.rate, "field 'editRate'");
    view = finder.findRequiredView(source, R.id.freightCharge, "field 'editFreightCharge'");
    target.editFreightCharge = finder.castView(view, R.id.freightCharge, "field 'editFreightCharge'");
    view = finder.findRequiredView(source, R.id.freightChargeThumb, "field 'btnFreightChargeThumb'");
    target.btnFreightChargeThumb = finder.castView(view, R.id.freightChargeThumb, "field 'btnFreightChargeThumb'");
    view = finder.findRequiredView(source, R.id.otherChargeTotal, "field 'editOtherChargeTotal'");
    target.editOtherChargeTotal = finder.castView(view, R.id.otherChargeTotal, "field 'editOtherChargeTotal'");
    view = finder.findRequiredView(source, R.id.otherChargeTotalThumb, "field 'btnOtherChargeTotalThumb'");
    target.btnOtherChargeTotalThumb = finder.castView(view, R.id.otherChargeTotalThumb, "field 'btnOtherChargeTotalThumb'");
    view = finder.findRequiredView(source, R.id.totalCharge, "field 'editTotalCharges'");
    target.editTotalCharges = finder.castView(view, R.id.totalCharge, "field 'editTotalCharges'");
    view = finder.findRequiredView(source, R.id.totalChargeThumb, "field 'btnTotalChargeThumb'");
    target.btnTotalChargeThumb = finder.castView(view, R.id.totalChargeThumb, "field 'btnTotalChargeThumb'");
    view = finder.findRequiredView(source, R.id.payGross, "field 'editPayGross'");
    target.editPayGross = finder.castView(view, R.id.payGross, "field 'editPayGross'");
    view = finder.findRequiredView(source, R.id.payGrossThumb, "field 'btnPayGrossThumb'");
    target.btnPayGrossThumb = finder.castView(view, R.id.payGrossThumb, "field 'btnPayGrossThumb'");
  }

  /**
   * unbind clears exactly the 31 fields that bind set, so the views are not kept alive through the
   * fragment. After it runs, fragment code that touches a view field would see null;
   * recalculateTotals checks editOtherChargeTotal for exactly this case.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editBillTo = null;
    target.btnBillToThumb = null;
    target.editCustomerName = null;
    target.editCustomerAddr1 = null;
    target.editCustomerAddr2 = null;
    target.editCustomerCsz = null;
    target.btnCustomerCszThumb = null;
    target.spinBillMethod = null;
    target.isBolReceived = null;
    target.isNotBolReceived = null;
    target.isReadyToBill = null;
    target.isNotReadyToBill = null;
    target.editXferredToBilling = null;
    target.editBillDate = null;
    target.editInvoiceReceivedDate = null;
    target.editBillDistance = null;
    target.editPieces = null;
    target.editWeight = null;
    target.editMinWeight = null;
    target.spinRateMethod = null;
    target.editRatingUnits = null;
    target.editRate = null;
    target.editFreightCharge = null;
    target.btnFreightChargeThumb = null;
    target.editOtherChargeTotal = null;
    target.btnOtherChargeTotalThumb = null;
    target.editTotalCharges = null;
    target.btnTotalChargeThumb = null;
    target.editPayGross = null;
    target.btnPayGrossThumb = null;
  }
}
