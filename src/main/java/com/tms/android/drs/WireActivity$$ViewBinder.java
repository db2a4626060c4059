/*
 * Connects each view field of WireActivity to its view in the layout, and clears those fields
 * again on unbind. bind looks up every resource id in the source through the finder, casts the
 * view to the field's declared type and stores it on the target. unbind sets the same fields back
 * to null. bind must run after the activity's layout is set, because every lookup is required.
 */
package com.tms.android.drs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

/**
 * Generic over T so subclasses of WireActivity reuse the same assignments. The fields are written
 * directly, so on WireActivity they must stay package-visible in this package.
 */
public class WireActivity$$ViewBinder<T extends WireActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup stands alone, so the order of the pairs does not matter. A missing id or a view of
   * the wrong class stops binding at that field with an error that quotes the description string.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description is used only in the error text, so it should name the field that
    // receives the view.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    // castView returns the view typed as the field, so mainLayout becomes the ViewGroup that
    // WireActivity passes to LmeUtil when hiding rows.
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'editDriver'");
    target.editDriver = finder.castView(view, R.id.driverId, "field 'editDriver'");
    view = finder.findRequiredView(source, R.id.driverThumb, "field 'btnDriverThumb'");
    target.btnDriverThumb = finder.castView(view, R.id.driverThumb, "field 'btnDriverThumb'");
    view = finder.findRequiredView(source, R.id.payeeId, "field 'editPayee'");
    target.editPayee = finder.castView(view, R.id.payeeId, "field 'editPayee'");
    view = finder.findRequiredView(source, R.id.payeeThumb, "field 'btnPayeeThumb'");
    target.btnPayeeThumb = finder.castView(view, R.id.payeeThumb, "field 'btnPayeeThumb'");
    view = finder.findRequiredView(source, R.id.orderIdSpinnerLabel, "field 'spinOrderIdLabel'");
    target.spinOrderIdLabel = finder.castView(view, R.id.orderIdSpinnerLabel, "field 'spinOrderIdLabel'");
    view = finder.findRequiredView(source, R.id.orderIdSpinner, "field 'spinOrderId'");
    target.spinOrderId = finder.castView(view, R.id.orderIdSpinner, "field 'spinOrderId'");
    view = finder.findRequiredView(source, R.id.moveIdSpinnerLabel, "field 'spinMoveIdLabel'");
    target.spinMoveIdLabel = finder.castView(view, R.id.moveIdSpinnerLabel, "field 'spinMoveIdLabel'");
    view = finder.findRequiredView(source, R.id.moveIdSpinner, "field 'spinMoveId'");
    target.spinMoveId = finder.castView(view, R.id.moveIdSpinner, "field 'spinMoveId'");
    view = finder.findRequiredView(source, R.id.orderIdEditLabel, "field 'editOrderIdLabel'");
    target.editOrderIdLabel = finder.castView(view, R.id.orderIdEditLabel, "field 'editOrderIdLabel'");
    view = finder.findRequiredView(source, R.id.orderIdEdit, "field 'editOrderId'");
    target.editOrderId = finder.castView(view, R.id.orderIdEdit, "field 'editOrderId'");
    view = finder.findRequiredView(source, R.id.orderIdThumb, "field 'btnOrderThumb'");
    target.btnOrderThumb = finder.castView(view, R.id.orderIdThumb, "field 'btnOrderThumb'");
    view = finder.findRequiredView(source, R.id.moveIdEditLabel, "field 'editMoveIdLabel'");
    target.editMoveIdLabel = finder.castView(view, R.id.moveIdEditLabel, "field 'editMoveIdLabel'");
    view = finder.findRequiredView(source, R.id.moveIdEdit, "field 'editMoveId'");
    target.editMoveId = finder.castView(view, R.id.moveIdEdit, "field 'editMoveId'");
    view = finder.findRequiredView(source, R.id.wireCode, "field 'spinWireCode'");
    target.spinWireCode = finder.castView(view, R.id.wireCode, "field 'spinWireCode'");
    view = finder.findRequiredView(source, R.id.fuelCardId, "field 'spinFuelCard'");
    target.spinFuelCard = finder.castView(view, R.id.fuelCardId, "field 'spinFuelCard'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.checkCode, "field 'editCheckCode'");
    target.editCheckCode = finder.castView(view, R.id.checkCode, "field 'editCheckCode'");
    view = finder.findRequiredView(source, R.id.controlNumber, "field 'editControlNumber'");
    target.editControlNumber = finder.castView(view, R.id.controlNumber, "field 'editControlNumber'");
    view = finder.findRequiredView(source, R.id.amount, "field 'editAmount'");
    target.editAmount = finder.castView(view, R.id.amount, "field 'editAmount'");
    // Each yes/no pair is bound as two separate YesNoToggle views. WireActivity links them as
    // companions afterwards, so both ids of a pair must exist in the layout.
    view = finder.findRequiredView(source, R.id.isGenerateCheckCode, "field 'isGenerateCheckCode'");
    target.isGenerateCheckCode = finder.castView(view, R.id.isGenerateCheckCode, "field 'isGenerateCheckCode'");
    view = finder.findRequiredView(source, R.id.isNotGenerateCheckCode, "field 'isNotGenerateCheckCode'");
    target.isNotGenerateCheckCode = finder.castView(view, R.id.isNotGenerateCheckCode, "field 'isNotGenerateCheckCode'");
    view = finder.findRequiredView(source, R.id.isCreateDeduction, "field 'isCreateDeduction'");
    target.isCreateDeduction = finder.castView(view, R.id.isCreateDeduction, "field 'isCreateDeduction'");
    view = finder.findRequiredView(source, R.id.isNotCreateDeduction, "field 'isNotCreateDeduction'");
    target.isNotCreateDeduction = finder.castView(view, R.id.isNotCreateDeduction, "field 'isNotCreateDeduction'");
    view = finder.findRequiredView(source, R.id.isZmitWire, "field 'isZmitWire'");
    target.isZmitWire = finder.castView(view, R.id.isZmitWire, "field 'isZmitWire'");
    view = finder.findRequiredView(source, R.id.isNotZmitWire, "field 'isNotZmitWire'");
    target.isNotZmitWire = finder.castView(view, R.id.isNotZmitWire, "field 'isNotZmitWire'");
    // Here the field names differ from the ids (enteredBy to editUserId, manifest_id to
    // editManifestId), so renaming either side means changing this pair.
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'editUserId'");
    target.editUserId = finder.castView(view, R.id.enteredBy, "field 'editUserId'");
    view = finder.findRequiredView(source, R.id.manifest_id, "field 'editManifestId'");
    target.editManifestId = finder.castView(view, R.id.manifest_id, "field 'editManifestId'");
    view = finder.findRequiredView(source, R.id.transDateTime, "field 'editTransDateTime'");
    target.editTransDateTime = finder.castView(view, R.id.transDateTime, "field 'editTransDateTime'");
  }

  /**
   * Clears every field that bind set, so the target holds no view references after unbinding. Any
   * later read of these fields in WireActivity sees null.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editDriver = null;
    target.btnDriverThumb = null;
    target.editPayee = null;
    target.btnPayeeThumb = null;
    target.spinOrderIdLabel = null;
    target.spinOrderId = null;
    target.spinMoveIdLabel = null;
    target.spinMoveId = null;
    target.editOrderIdLabel = null;
    target.editOrderId = null;
    target.btnOrderThumb = null;
    target.editMoveIdLabel = null;
    target.editMoveId = null;
    target.spinWireCode = null;
    target.spinFuelCard = null;
    target.editDescription = null;
    target.editCheckCode = null;
    target.editControlNumber = null;
    target.editAmount = null;
    target.isGenerateCheckCode = null;
    target.isNotGenerateCheckCode = null;
    target.isCreateDeduction = null;
    target.isNotCreateDeduction = null;
    target.isZmitWire = null;
    target.isNotZmitWire = null;
    target.editUserId = null;
    target.editManifestId = null;
    target.editTransDateTime = null;
  }
}
