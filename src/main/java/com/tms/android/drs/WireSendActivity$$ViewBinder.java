/*
 * Connects WireSendActivity's annotated view fields to the views in its inflated layout, and
 * releases them again. bind finds each view by resource id, requires it to be present, casts it to
 * the field's declared type and stores it on the target. unbind sets every one of those fields
 * back to null. The activity calls ButterKnife.bind right after setContentView, so bind needs the
 * layout to hold all of these ids by then.
 */
package com.tms.android.drs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

/**
 * The type parameter lets this binder fill a subclass of the activity too, since every field it
 * writes is declared on WireSendActivity.
 */
public class WireSendActivity$$ViewBinder<T extends WireSendActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The view local is reused for each lookup. Each quoted field name only labels the error raised
   * when a required view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'spinDriver'");
    target.spinDriver = finder.castView(view, R.id.driverId, "field 'spinDriver'");
    view = finder.findRequiredView(source, R.id.wireCode, "field 'spinWireCode'");
    target.spinWireCode = finder.castView(view, R.id.wireCode, "field 'spinWireCode'");
    view = finder.findRequiredView(source, R.id.fuelCardId, "field 'spinFuelCard'");
    target.spinFuelCard = finder.castView(view, R.id.fuelCardId, "field 'spinFuelCard'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'spinOrderId'");
    target.spinOrderId = finder.castView(view, R.id.orderId, "field 'spinOrderId'");
    view = finder.findRequiredView(source, R.id.payeeId, "field 'editPayee'");
    target.editPayee = finder.castView(view, R.id.payeeId, "field 'editPayee'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.checkCode, "field 'editCheckCode'");
    target.editCheckCode = finder.castView(view, R.id.checkCode, "field 'editCheckCode'");
    view = finder.findRequiredView(source, R.id.checkNumber, "field 'editCheckNumber'");
    target.editCheckNumber = finder.castView(view, R.id.checkNumber, "field 'editCheckNumber'");
    view = finder.findRequiredView(source, R.id.amount, "field 'editAmount'");
    target.editAmount = finder.castView(view, R.id.amount, "field 'editAmount'");
    // The yes/no fields come in pairs, one toggle for each answer, and both toggles of a pair must
    // be in the layout or binding fails.
    view = finder.findRequiredView(source, R.id.isGenerateCode, "field 'isGenerateCode'");
    target.isGenerateCode = finder.castView(view, R.id.isGenerateCode, "field 'isGenerateCode'");
    view = finder.findRequiredView(source, R.id.isNotGenerateCode, "field 'isNotGenerateCode'");
    target.isNotGenerateCode = finder.castView(view, R.id.isNotGenerateCode, "field 'isNotGenerateCode'");
    view = finder.findRequiredView(source, R.id.isCreateDeduct, "field 'isCreateDeduct'");
    target.isCreateDeduct = finder.castView(view, R.id.isCreateDeduct, "field 'isCreateDeduct'");
    view = finder.findRequiredView(source, R.id.isNotCreateDeduct, "field 'isNotCreateDeduct'");
    target.isNotCreateDeduct = finder.castView(view, R.id.isNotCreateDeduct, "field 'isNotCreateDeduct'");
    view = finder.findRequiredView(source, R.id.isZmitWire, "field 'isZmitWire'");
    target.isZmitWire = finder.castView(view, R.id.isZmitWire, "field 'isZmitWire'");
    view = finder.findRequiredView(source, R.id.isNotZmitWire, "field 'isNotZmitWire'");
    target.isNotZmitWire = finder.castView(view, R.id.isNotZmitWire, "field 'isNotZmitWire'");
  }

  /**
   * Clearing the references stops the activity from holding on to views. Any use of these fields
   * after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.spinDriver = null;
    target.spinWireCode = null;
    target.spinFuelCard = null;
    target.spinOrderId = null;
    target.editPayee = null;
    target.editDescription = null;
    target.editCheckCode = null;
    target.editCheckNumber = null;
    target.editAmount = null;
    target.isGenerateCode = null;
    target.isNotGenerateCode = null;
    target.isCreateDeduct = null;
    target.isNotCreateDeduct = null;
    target.isZmitWire = null;
    target.isNotZmitWire = null;
  }
}
