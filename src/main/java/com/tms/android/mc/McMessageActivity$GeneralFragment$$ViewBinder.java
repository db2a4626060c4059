/*
 * Fills the twelve display fields of GeneralFragment from its inflated layout. bind resolves each
 * required view id through the finder, casts the view to the field's declared type and assigns it.
 * unbind nulls the same twelve fields. The fragment must call bind before it writes text into any
 * of these fields, because each field is null until then.
 */
package com.tms.android.mc;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

public class McMessageActivity$GeneralFragment$$ViewBinder<T extends com.tms.android.mc.McMessageActivity.GeneralFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field name as text, so that when an id is missing from the layout,
    // the resulting error names the field that could not be bound.
    view = finder.findRequiredView(source, R.id.unitNumber, "field 'editUnitNumber'");
    target.editUnitNumber = finder.castView(view, R.id.unitNumber, "field 'editUnitNumber'");
    view = finder.findRequiredView(source, R.id.userId, "field 'editUserId'");
    target.editUserId = finder.castView(view, R.id.userId, "field 'editUserId'");
    view = finder.findRequiredView(source, R.id.messageNumber, "field 'editMessageNumber'");
    target.editMessageNumber = finder.castView(view, R.id.messageNumber, "field 'editMessageNumber'");
    view = finder.findRequiredView(source, R.id.type, "field 'editType'");
    target.editType = finder.castView(view, R.id.type, "field 'editType'");
    view = finder.findRequiredView(source, R.id.formNumber, "field 'editFormNumber'");
    target.editFormNumber = finder.castView(view, R.id.formNumber, "field 'editFormNumber'");
    view = finder.findRequiredView(source, R.id.sendingStatus, "field 'editSendingStatus'");
    target.editSendingStatus = finder.castView(view, R.id.sendingStatus, "field 'editSendingStatus'");
    view = finder.findRequiredView(source, R.id.deliveryPriority, "field 'editDeliveryPriority'");
    target.editDeliveryPriority = finder.castView(view, R.id.deliveryPriority, "field 'editDeliveryPriority'");
    view = finder.findRequiredView(source, R.id.requestReply, "field 'editRequestReply'");
    target.editRequestReply = finder.castView(view, R.id.requestReply, "field 'editRequestReply'");
    view = finder.findRequiredView(source, R.id.receiptConfirmation, "field 'editReceiptConfirm'");
    target.editReceiptConfirm = finder.castView(view, R.id.receiptConfirmation, "field 'editReceiptConfirm'");
    // sendDate and receiveDate are cast to CustomDateEdit, while the other ten ids are cast to
    // CustomEdit, matching the field types that GeneralFragment declares.
    view = finder.findRequiredView(source, R.id.sendDate, "field 'editSendDate'");
    target.editSendDate = finder.castView(view, R.id.sendDate, "field 'editSendDate'");
    view = finder.findRequiredView(source, R.id.receiveDate, "field 'editReceiveDate'");
    target.editReceiveDate = finder.castView(view, R.id.receiveDate, "field 'editReceiveDate'");
    view = finder.findRequiredView(source, R.id.movementId, "field 'editMovement'");
    target.editMovement = finder.castView(view, R.id.movementId, "field 'editMovement'");
  }

  /**
   * After this runs, every field is null again, so the fragment no longer references its views,
   * and any later access to a field finds null until bind is called again.
   */
  @Override public void unbind(final T target) {
    target.editUnitNumber = null;
    target.editUserId = null;
    target.editMessageNumber = null;
    target.editType = null;
    target.editFormNumber = null;
    target.editSendingStatus = null;
    target.editDeliveryPriority = null;
    target.editRequestReply = null;
    target.editReceiptConfirm = null;
    target.editSendDate = null;
    target.editReceiveDate = null;
    target.editMovement = null;
  }
}
