/*
 * Connects the activity's annotated view fields to the views in its inflated layout, and clears
 * them again. bind looks up each id in source through the Finder and casts the view to the field's
 * declared type. unbind sets the same fields back to null so the activity stops holding the views.
 * bind has to run after the layout is set, because every lookup is required.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OrderOtherChargeActivity$$ViewBinder<T extends OrderOtherChargeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair finds the view by id and then casts it. The quoted string names the field in the
   * error ButterKnife raises when a required view is missing or has the wrong type, so one absent
   * id stops binding at that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
            target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.chargeId, "field 'editChargeId'");
            target.editChargeId = finder.castView(view, R.id.chargeId, "field 'editChargeId'");
    view = finder.findRequiredView(source, R.id.chargeIdThumb, "field 'chargeIdThumb'");
            target.chargeIdThumb = finder.castView(view, R.id.chargeIdThumb, "field 'chargeIdThumb'");
    view = finder.findRequiredView(source, R.id.units, "field 'editUnits'");
            target.editUnits = finder.castView(view, R.id.units, "field 'editUnits'");
    view = finder.findRequiredView(source, R.id.calcMethod, "field 'editCalcMethod'");
            target.editCalcMethod = finder.castView(view, R.id.calcMethod, "field 'editCalcMethod'");
    view = finder.findRequiredView(source, R.id.rate, "field 'editRate'");
            target.editRate = finder.castView(view, R.id.rate, "field 'editRate'");
    view = finder.findRequiredView(source, R.id.amount, "field 'editAmount'");
            target.editAmount = finder.castView(view, R.id.amount, "field 'editAmount'");
    view = finder.findRequiredView(source, R.id.amountThumb, "field 'amountThumb'");
            target.amountThumb = finder.castView(view, R.id.amountThumb, "field 'amountThumb'");
    view = finder.findRequiredView(source, R.id.customerId, "field 'editCustomerId'");
            target.editCustomerId = finder.castView(view, R.id.customerId, "field 'editCustomerId'");
    view = finder.findRequiredView(source, R.id.customerIdThumb, "field 'customerIdThumb'");
            target.customerIdThumb = finder.castView(view, R.id.customerIdThumb, "field 'customerIdThumb'");
    view = finder.findRequiredView(source, R.id.isEstFuelSurcharge, "field 'isEstFuelSurcharge'");
            target.isEstFuelSurcharge = finder.castView(view, R.id.isEstFuelSurcharge, "field 'isEstFuelSurcharge'");
    view = finder.findRequiredView(source, R.id.isNotEstFuelSurcharge, "field 'isNotEstFuelSurcharge'");
            target.isNotEstFuelSurcharge = finder.castView(view, R.id.isNotEstFuelSurcharge, "field 'isNotEstFuelSurcharge'");
  }

  /**
   * Nulls exactly the twelve fields that bind set, in the same order. After this the target's view
   * fields must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
            target.mViewGroup = null;
            target.editChargeId = null;
            target.chargeIdThumb = null;
            target.editUnits = null;
            target.editCalcMethod = null;
            target.editRate = null;
            target.editAmount = null;
            target.amountThumb = null;
            target.editCustomerId = null;
            target.customerIdThumb = null;
            target.isEstFuelSurcharge = null;
            target.isNotEstFuelSurcharge = null;
  }
}
