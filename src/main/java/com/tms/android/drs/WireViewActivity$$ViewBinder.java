/*
 * Connects each annotated view field of the wire detail screen to its widget in the inflated
 * layout, and clears those fields again. bind looks up every widget by resource id from source
 * through the finder and casts it to the field's declared type. unbind sets the same fourteen
 * fields back to null. So bind must run before any field is used, and unbind releases those view
 * references afterward.
 */
package com.tms.android.drs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

public class WireViewActivity$$ViewBinder<T extends com.tms.android.drs.WireViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each widget is looked up with findRequiredView, so a layout lacking any of these ids fails the
   * bind instead of leaving a null field. The quoted field name is the text that identifies the
   * failing field in that error. castView then narrows the View to the field's declared type, for
   * example CustomDateEdit for editDate and Button for btnAmountThumb.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it only carries one widget from its find to the cast that follows.
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'editDriver'");
    target.editDriver = finder.castView(view, R.id.driverId, "field 'editDriver'");
    view = finder.findRequiredView(source, R.id.payeeId, "field 'editPayee'");
    target.editPayee = finder.castView(view, R.id.payeeId, "field 'editPayee'");
    view = finder.findRequiredView(source, R.id.wireCode, "field 'editWireCode'");
    target.editWireCode = finder.castView(view, R.id.wireCode, "field 'editWireCode'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.checkCode, "field 'editCheckCode'");
    target.editCheckCode = finder.castView(view, R.id.checkCode, "field 'editCheckCode'");
    view = finder.findRequiredView(source, R.id.checkNumber, "field 'editCheckNumber'");
    target.editCheckNumber = finder.castView(view, R.id.checkNumber, "field 'editCheckNumber'");
    view = finder.findRequiredView(source, R.id.date, "field 'editDate'");
    target.editDate = finder.castView(view, R.id.date, "field 'editDate'");
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'editEnteredBy'");
    target.editEnteredBy = finder.castView(view, R.id.enteredBy, "field 'editEnteredBy'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'editOrder'");
    target.editOrder = finder.castView(view, R.id.orderId, "field 'editOrder'");
    view = finder.findRequiredView(source, R.id.movementId, "field 'editMovement'");
    target.editMovement = finder.castView(view, R.id.movementId, "field 'editMovement'");
    view = finder.findRequiredView(source, R.id.manifestId, "field 'editManifest'");
    target.editManifest = finder.castView(view, R.id.manifestId, "field 'editManifest'");
    view = finder.findRequiredView(source, R.id.amount, "field 'editAmount'");
    target.editAmount = finder.castView(view, R.id.amount, "field 'editAmount'");
    // The thumb button is bound alongside the amount field; the activity hands it to editAmount
    // once binding is done.
    view = finder.findRequiredView(source, R.id.amountThumb, "field 'btnAmountThumb'");
    target.btnAmountThumb = finder.castView(view, R.id.amountThumb, "field 'btnAmountThumb'");
  }

  /**
   * Clears exactly the fields set in bind, so the target holds no views from the layout once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editDriver = null;
    target.editPayee = null;
    target.editWireCode = null;
    target.editDescription = null;
    target.editCheckCode = null;
    target.editCheckNumber = null;
    target.editDate = null;
    target.editEnteredBy = null;
    target.editOrder = null;
    target.editMovement = null;
    target.editManifest = null;
    target.editAmount = null;
    target.btnAmountThumb = null;
  }
}
