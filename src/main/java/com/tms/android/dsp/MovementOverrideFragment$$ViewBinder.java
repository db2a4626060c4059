/*
 * Fills a MovementOverrideFragment's view fields from an inflated layout and empties them again.
 * bind finds each field's view by resource id inside source, casts it to the field's declared type
 * and stores it on target. unbind sets the same fields back to null. The two methods must cover
 * the same set of fields, so a field bound in bind also needs a null assignment in unbind. The
 * quoted field text is only the label ButterKnife puts in its error message when a lookup or cast
 * fails.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Generic over T so the binder also serves subclasses of the fragment. It writes the fragment's
 * package-private fields directly, which is why it must sit in the fragment's package.
 * ButterKnife.bind finds this class by the fragment's class name with the $$ViewBinder suffix.
 */
public class MovementOverrideFragment$$ViewBinder<T extends com.tms.android.dsp.MovementOverrideFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required: if source lacks any of these ids, findRequiredView throws and
   * the fields after it stay unassigned, so a layout change that drops or renames an id fails at
   * bind time instead of later. A view whose class does not match the field's type also makes bind
   * fail; for example, a plain EditText at overridePayAmt cannot fill the CustomCurrencyEdit
   * field. The fragment passes its inflated root view as source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mainLayout is bound first although the fragment declares it last. The order of these pairs
    // does not change the result, because each pair is independent, but a failure stops every pair
    // after it.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.overridePayeeId, "field 'editOverridePayeeId'");
    target.editOverridePayeeId = finder.castView(view, R.id.overridePayeeId, "field 'editOverridePayeeId'");
    view = finder.findRequiredView(source, R.id.overrideType, "field 'spinOverrideType'");
    target.spinOverrideType = finder.castView(view, R.id.overrideType, "field 'spinOverrideType'");
    view = finder.findRequiredView(source, R.id.overrideUnits, "field 'editOverrideUnits'");
    target.editOverrideUnits = finder.castView(view, R.id.overrideUnits, "field 'editOverrideUnits'");
    view = finder.findRequiredView(source, R.id.overridePayRate, "field 'editOverridePayRate'");
    target.editOverridePayRate = finder.castView(view, R.id.overridePayRate, "field 'editOverridePayRate'");
    view = finder.findRequiredView(source, R.id.overridePayAmt, "field 'editOverridePayAmount'");
    target.editOverridePayAmount = finder.castView(view, R.id.overridePayAmt, "field 'editOverridePayAmount'");
    // Each thumb button is bound as its own field next to its currency edit. The fragment later
    // pairs them with setThumbBox, which needs both fields already assigned.
    view = finder.findRequiredView(source, R.id.overridePayAmtThumb, "field 'btnOverridePayAmtThumb'");
    target.btnOverridePayAmtThumb = finder.castView(view, R.id.overridePayAmtThumb, "field 'btnOverridePayAmtThumb'");
    view = finder.findRequiredView(source, R.id.overrideOtherPayAmt, "field 'editOverrideOtherPayAmount'");
    target.editOverrideOtherPayAmount = finder.castView(view, R.id.overrideOtherPayAmt, "field 'editOverrideOtherPayAmount'");
    view = finder.findRequiredView(source, R.id.overrideOtherPayAmtThumb, "field 'btnOverrideOtherPayAmtThumb'");
    target.btnOverrideOtherPayAmtThumb = finder.castView(view, R.id.overrideOtherPayAmtThumb, "field 'btnOverrideOtherPayAmtThumb'");
    view = finder.findRequiredView(source, R.id.overrideTotalPayAmt, "field 'editOverrideTotalPayAmount'");
    target.editOverrideTotalPayAmount = finder.castView(view, R.id.overrideTotalPayAmt, "field 'editOverrideTotalPayAmount'");
    view = finder.findRequiredView(source, R.id.overrideTotalPayAmtThumb, "field 'btnOverrideTotalPayAmtThumb'");
    target.btnOverrideTotalPayAmtThumb = finder.castView(view, R.id.overrideTotalPayAmtThumb, "field 'btnOverrideTotalPayAmtThumb'");
    view = finder.findRequiredView(source, R.id.overrideMaxPay, "field 'editOverrideMaxPay'");
    target.editOverrideMaxPay = finder.castView(view, R.id.overrideMaxPay, "field 'editOverrideMaxPay'");
    view = finder.findRequiredView(source, R.id.overrideMaxPayThumb, "field 'btnOverrideMaxPayThumb'");
    target.btnOverrideMaxPayThumb = finder.castView(view, R.id.overrideMaxPayThumb, "field 'btnOverrideMaxPayThumb'");
    view = finder.findRequiredView(source, R.id.targetPay, "field 'editTargetPay'");
    target.editTargetPay = finder.castView(view, R.id.targetPay, "field 'editTargetPay'");
    view = finder.findRequiredView(source, R.id.targetPayThumb, "field 'btnTargetPayThumb'");
    target.btnTargetPayThumb = finder.castView(view, R.id.targetPayThumb, "field 'btnTargetPayThumb'");
    view = finder.findRequiredView(source, R.id.overrideTargetPay, "field 'editOverrideTargetPay'");
    target.editOverrideTargetPay = finder.castView(view, R.id.overrideTargetPay, "field 'editOverrideTargetPay'");
    view = finder.findRequiredView(source, R.id.overrideTargetPayThumb, "field 'btnOverrideTargetPayThumb'");
    target.btnOverrideTargetPayThumb = finder.castView(view, R.id.overrideTargetPayThumb, "field 'btnOverrideTargetPayThumb'");
    view = finder.findRequiredView(source, R.id.maxPay, "field 'editMaxPay'");
    target.editMaxPay = finder.castView(view, R.id.maxPay, "field 'editMaxPay'");
    view = finder.findRequiredView(source, R.id.maxPayThumb, "field 'btnMaxPayThumb'");
    target.btnMaxPayThumb = finder.castView(view, R.id.maxPayThumb, "field 'btnMaxPayThumb'");
    view = finder.findRequiredView(source, R.id.xfer2settleDate, "field 'editXfer2SettleDate'");
    target.editXfer2SettleDate = finder.castView(view, R.id.xfer2settleDate, "field 'editXfer2SettleDate'");
    view = finder.findRequiredView(source, R.id.freightCharges, "field 'editFreightCharges'");
    target.editFreightCharges = finder.castView(view, R.id.freightCharges, "field 'editFreightCharges'");
    view = finder.findRequiredView(source, R.id.freightChargesThumb, "field 'btnFreightChargesThumb'");
    target.btnFreightChargesThumb = finder.castView(view, R.id.freightChargesThumb, "field 'btnFreightChargesThumb'");
    view = finder.findRequiredView(source, R.id.otherCharges, "field 'editOtherCharges'");
    target.editOtherCharges = finder.castView(view, R.id.otherCharges, "field 'editOtherCharges'");
    view = finder.findRequiredView(source, R.id.otherChargesThumb, "field 'btnOtherChargesThumb'");
    target.btnOtherChargesThumb = finder.castView(view, R.id.otherChargesThumb, "field 'btnOtherChargesThumb'");
    view = finder.findRequiredView(source, R.id.totalCharges, "field 'editTotalCharges'");
    target.editTotalCharges = finder.castView(view, R.id.totalCharges, "field 'editTotalCharges'");
    view = finder.findRequiredView(source, R.id.totalChargesThumb, "field 'btnTotalChargesThumb'");
    target.btnTotalChargesThumb = finder.castView(view, R.id.totalChargesThumb, "field 'btnTotalChargesThumb'");
    view = finder.findRequiredView(source, R.id.profit, "field 'editProfit'");
    target.editProfit = finder.castView(view, R.id.profit, "field 'editProfit'");
    view = finder.findRequiredView(source, R.id.profitThumb, "field 'btnProfitThumb'");
    target.btnProfitThumb = finder.castView(view, R.id.profitThumb, "field 'btnProfitThumb'");
    view = finder.findRequiredView(source, R.id.profitPercentage, "field 'editProfitPercentage'");
    target.editProfitPercentage = finder.castView(view, R.id.profitPercentage, "field 'editProfitPercentage'");
    view = finder.findRequiredView(source, R.id.carrierTractor, "field 'editCarrierTractor'");
    target.editCarrierTractor = finder.castView(view, R.id.carrierTractor, "field 'editCarrierTractor'");
    view = finder.findRequiredView(source, R.id.carrierDriver, "field 'editCarrierDriver'");
    target.editCarrierDriver = finder.castView(view, R.id.carrierDriver, "field 'editCarrierDriver'");
    view = finder.findRequiredView(source, R.id.carrierTrailer, "field 'editCarrierTrailer'");
    target.editCarrierTrailer = finder.castView(view, R.id.carrierTrailer, "field 'editCarrierTrailer'");
    view = finder.findRequiredView(source, R.id.driverCellNumber, "field 'editCarrierDriverCellNumber'");
    target.editCarrierDriverCellNumber = finder.castView(view, R.id.driverCellNumber, "field 'editCarrierDriverCellNumber'");
    // These two label TextViews are bound so the fragment can switch their text between payee and
    // carrier wording.
    view = finder.findRequiredView(source, R.id.overridePayeeIdLabel, "field 'tvOverridePayeeIdLabel'");
    target.tvOverridePayeeIdLabel = finder.castView(view, R.id.overridePayeeIdLabel, "field 'tvOverridePayeeIdLabel'");
    view = finder.findRequiredView(source, R.id.overridePayAmtLabel, "field 'tvPayAmountLabel'");
    target.tvPayAmountLabel = finder.castView(view, R.id.overridePayAmtLabel, "field 'tvPayAmountLabel'");
    // lockedUserId and unlockTime are required here even though the fragment hides their rows
    // outside brokerage, so the layout must still contain both views.
    view = finder.findRequiredView(source, R.id.lockedUserId, "field 'editLockedUserId'");
    target.editLockedUserId = finder.castView(view, R.id.lockedUserId, "field 'editLockedUserId'");
    view = finder.findRequiredView(source, R.id.unlockTime, "field 'editUnlockTime'");
    target.editUnlockTime = finder.castView(view, R.id.unlockTime, "field 'editUnlockTime'");
    // lblRevenue and lblCarrierDetails are section headers that the fragment shows or hides with
    // setVisibility, separately from the tag-based hiding of the field rows under them.
    view = finder.findRequiredView(source, R.id.lblRevenue, "field 'tvRevenue'");
    target.tvRevenue = finder.castView(view, R.id.lblRevenue, "field 'tvRevenue'");
    view = finder.findRequiredView(source, R.id.lblCarrierDetails, "field 'tvCarrierDetails'");
    target.tvCarrierDetails = finder.castView(view, R.id.lblCarrierDetails, "field 'tvCarrierDetails'");
  }

  /**
   * Nulls the same fields that bind assigned, so the fragment no longer holds view references
   * after ButterKnife.unbind. After this call, reading any of these fields, for instance through
   * the fragment's getLayout, gives null.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editOverridePayeeId = null;
    target.spinOverrideType = null;
    target.editOverrideUnits = null;
    target.editOverridePayRate = null;
    target.editOverridePayAmount = null;
    target.btnOverridePayAmtThumb = null;
    target.editOverrideOtherPayAmount = null;
    target.btnOverrideOtherPayAmtThumb = null;
    target.editOverrideTotalPayAmount = null;
    target.btnOverrideTotalPayAmtThumb = null;
    target.editOverrideMaxPay = null;
    target.btnOverrideMaxPayThumb = null;
    target.editTargetPay = null;
    target.btnTargetPayThumb = null;
    target.editOverrideTargetPay = null;
    target.btnOverrideTargetPayThumb = null;
    target.editMaxPay = null;
    target.btnMaxPayThumb = null;
    target.editXfer2SettleDate = null;
    target.editFreightCharges = null;
    target.btnFreightChargesThumb = null;
    target.editOtherCharges = null;
    target.btnOtherChargesThumb = null;
    target.editTotalCharges = null;
    target.btnTotalChargesThumb = null;
    target.editProfit = null;
    target.btnProfitThumb = null;
    target.editProfitPercentage = null;
    target.editCarrierTractor = null;
    target.editCarrierDriver = null;
    target.editCarrierTrailer = null;
    target.editCarrierDriverCellNumber = null;
    target.tvOverridePayeeIdLabel = null;
    target.tvPayAmountLabel = null;
    target.editLockedUserId = null;
    target.editUnlockTime = null;
    target.tvRevenue = null;
    target.tvCarrierDetails = null;
  }
}
