/*
 * Connects CarrierPayActivity's view fields to the views in its layout. bind looks up each id in
 * the source through the Finder, casts the view to the field's declared type and stores it on the
 * target. unbind sets the same eighteen fields back to null. The activity must not touch any of
 * these fields before bind has run, which is why onCreate calls ButterKnife.bind(this) right after
 * setting its layout.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomEdit;

/**
 * Fields are assigned directly on the target, so they must stay non-private in CarrierPayActivity.
 * The type bound lets the binder work for subclasses too.
 */
public class CarrierPayActivity$$ViewBinder<T extends CarrierPayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from the source, so every id below must exist in
   * the inflated layout. castView converts to the field's declared type, so a field's type and the
   * view class in the layout have to change together.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string only names the field in failure messages. It does not choose which field
    // is assigned.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.targetPay, "field 'editTargetPay'");
    target.editTargetPay = finder.castView(view, R.id.targetPay, "field 'editTargetPay'");
    view = finder.findRequiredView(source, R.id.targetPayThumb, "field 'targetPayThumb'");
    target.targetPayThumb = finder.castView(view, R.id.targetPayThumb, "field 'targetPayThumb'");
    view = finder.findRequiredView(source, R.id.overrideTargetPay, "field 'editOverrideTargetPay'");
    target.editOverrideTargetPay = finder.castView(view, R.id.overrideTargetPay, "field 'editOverrideTargetPay'");
    view = finder.findRequiredView(source, R.id.overrideTargetPayThumb, "field 'overrideTargetPayThumb'");
    target.overrideTargetPayThumb = finder.castView(view, R.id.overrideTargetPayThumb, "field 'overrideTargetPayThumb'");
    view = finder.findRequiredView(source, R.id.maxPay, "field 'editMaxPay'");
    target.editMaxPay = finder.castView(view, R.id.maxPay, "field 'editMaxPay'");
    view = finder.findRequiredView(source, R.id.maxPayThumb, "field 'maxPayThumb'");
    target.maxPayThumb = finder.castView(view, R.id.maxPayThumb, "field 'maxPayThumb'");
    view = finder.findRequiredView(source, R.id.overrideMaxPay, "field 'editOverrideMaxPay'");
    target.editOverrideMaxPay = finder.castView(view, R.id.overrideMaxPay, "field 'editOverrideMaxPay'");
    view = finder.findRequiredView(source, R.id.overrideMaxPayThumb, "field 'overrideMaxPayThumb'");
    target.overrideMaxPayThumb = finder.castView(view, R.id.overrideMaxPayThumb, "field 'overrideMaxPayThumb'");
    // This id, overrideType, does not match the field name spinPayMethod. Renaming either one
    // means checking this pair by hand.
    view = finder.findRequiredView(source, R.id.overrideType, "field 'spinPayMethod'");
    target.spinPayMethod = finder.castView(view, R.id.overrideType, "field 'spinPayMethod'");
    view = finder.findRequiredView(source, R.id.overrideUnits, "field 'editPayUnits'");
    target.editPayUnits = finder.castView(view, R.id.overrideUnits, "field 'editPayUnits'");
    view = finder.findRequiredView(source, R.id.overridePayRate, "field 'editPayRate'");
    target.editPayRate = finder.castView(view, R.id.overridePayRate, "field 'editPayRate'");
    view = finder.findRequiredView(source, R.id.overridePayAmt, "field 'editCarrierPay'");
    target.editCarrierPay = finder.castView(view, R.id.overridePayAmt, "field 'editCarrierPay'");
    view = finder.findRequiredView(source, R.id.overridePayAmtThumb, "field 'overridePayAmtThumb'");
    target.overridePayAmtThumb = finder.castView(view, R.id.overridePayAmtThumb, "field 'overridePayAmtThumb'");
    view = finder.findRequiredView(source, R.id.overrideOtherPayAmt, "field 'editOtherPay'");
    target.editOtherPay = finder.castView(view, R.id.overrideOtherPayAmt, "field 'editOtherPay'");
    view = finder.findRequiredView(source, R.id.overrideOtherPayAmtThumb, "field 'overrideOtherPayAmtThumb'");
    target.overrideOtherPayAmtThumb = finder.castView(view, R.id.overrideOtherPayAmtThumb, "field 'overrideOtherPayAmtThumb'");
    view = finder.findRequiredView(source, R.id.overrideTotalPayAmt, "field 'editTotalPay'");
    target.editTotalPay = finder.castView(view, R.id.overrideTotalPayAmt, "field 'editTotalPay'");
    view = finder.findRequiredView(source, R.id.overrideTotalPayAmtThumb, "field 'overrideTotalPayAmtThumb'");
    target.overrideTotalPayAmtThumb = finder.castView(view, R.id.overrideTotalPayAmtThumb, "field 'overrideTotalPayAmtThumb'");
  }

  /**
   * A field added to bind should also be nulled here, so the activity keeps no view references
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editTargetPay = null;
    target.targetPayThumb = null;
    target.editOverrideTargetPay = null;
    target.overrideTargetPayThumb = null;
    target.editMaxPay = null;
    target.maxPayThumb = null;
    target.editOverrideMaxPay = null;
    target.overrideMaxPayThumb = null;
    target.spinPayMethod = null;
    target.editPayUnits = null;
    target.editPayRate = null;
    target.editCarrierPay = null;
    target.overridePayAmtThumb = null;
    target.editOtherPay = null;
    target.overrideOtherPayAmtThumb = null;
    target.editTotalPay = null;
    target.overrideTotalPayAmtThumb = null;
  }
}
