/*
 * Connects the view fields of an ExtraPayActivity to the views in its layout, and later releases
 * them. bind looks up each view by resource id in source through the Finder, casts it to the
 * field's declared type and assigns it to the target. unbind sets the same sixteen fields back to
 * null. ExtraPayActivity calls bind right after setting its content view, so every id below must
 * exist in that layout.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

public class ExtraPayActivity$$ViewBinder<T extends ExtraPayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found with findRequiredView, so a layout that lacks one of these ids makes
   * binding fail instead of leaving the field null. The quoted field name describes the field in
   * that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One local variable is reused for every lookup. Each pair of calls first finds the view, then
    // casts it to the type of the field that receives it.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.orderManifestIdLabel, "field 'tvOrderManifestId'");
    target.tvOrderManifestId = (TextView) finder.castView(view, R.id.orderManifestIdLabel, "field 'tvOrderManifestId'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'editOrderId'");
    target.editOrderId = (CustomEdit) finder.castView(view, R.id.orderId, "field 'editOrderId'");
    view = finder.findRequiredView(source, R.id.moveId, "field 'editMoveId'");
    target.editMoveId = (CustomEdit) finder.castView(view, R.id.moveId, "field 'editMoveId'");
    view = finder.findRequiredView(source, R.id.driverCarrierLabel, "field 'tvDriverCarrierId'");
    target.tvDriverCarrierId = (TextView) finder.castView(view, R.id.driverCarrierLabel, "field 'tvDriverCarrierId'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'spinDriverId'");
    target.spinDriverId = (Spinner) finder.castView(view, R.id.driverId, "field 'spinDriverId'");
    view = finder.findRequiredView(source, R.id.issuedBy, "field 'editIssuedBy'");
    target.editIssuedBy = (CustomEdit) finder.castView(view, R.id.issuedBy, "field 'editIssuedBy'");
    view = finder.findRequiredView(source, R.id.date, "field 'editDate'");
    target.editDate = (CustomDateEdit) finder.castView(view, R.id.date, "field 'editDate'");
    view = finder.findRequiredView(source, R.id.memoNumber, "field 'editMemoNumber'");
    target.editMemoNumber = (CustomEdit) finder.castView(view, R.id.memoNumber, "field 'editMemoNumber'");
    view = finder.findRequiredView(source, R.id.deductCode, "field 'editDeductCode'");
    // The deduct-code edit and its thumb button are bound as separate fields. In create mode the
    // activity pairs them with setThumbBox.
    target.editDeductCode = (CustomThumbEdit) finder.castView(view, R.id.deductCode, "field 'editDeductCode'");
    view = finder.findRequiredView(source, R.id.deductCodeThumb, "field 'deductCodeThumb'");
    target.deductCodeThumb = (ImageButton) finder.castView(view, R.id.deductCodeThumb, "field 'deductCodeThumb'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = (CustomEdit) finder.castView(view, R.id.description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.units, "field 'editUnits'");
    target.editUnits = (CustomEdit) finder.castView(view, R.id.units, "field 'editUnits'");
    view = finder.findRequiredView(source, R.id.rate, "field 'editRate'");
    target.editRate = (CustomEdit) finder.castView(view, R.id.rate, "field 'editRate'");
    view = finder.findRequiredView(source, R.id.amount, "field 'editAmount'");
    // The amount edit is likewise bound apart from amountThumb, and onCreate links the two.
    target.editAmount = (CustomCurrencyEdit) finder.castView(view, R.id.amount, "field 'editAmount'");
    view = finder.findRequiredView(source, R.id.amountThumb, "field 'amountThumb'");
    target.amountThumb = (Button) finder.castView(view, R.id.amountThumb, "field 'amountThumb'");
  }

  /**
   * Clears every field that bind assigned, in the same order, so the activity keeps no view
   * references after unbinding. The views themselves are not changed.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.tvOrderManifestId = null;
    target.editOrderId = null;
    target.editMoveId = null;
    target.tvDriverCarrierId = null;
    target.spinDriverId = null;
    target.editIssuedBy = null;
    target.editDate = null;
    target.editMemoNumber = null;
    target.editDeductCode = null;
    target.deductCodeThumb = null;
    target.editDescription = null;
    target.editUnits = null;
    target.editRate = null;
    target.editAmount = null;
    target.amountThumb = null;
  }
}
