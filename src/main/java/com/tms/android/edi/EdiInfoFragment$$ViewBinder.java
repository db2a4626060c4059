/*
 * Binds each view of an inflated EDI info layout to the matching field of an EdiInfoFragment, and
 * clears those fields again. bind looks up every required id in source through the Finder, casts
 * the view to the field's declared type and stores it on the target. unbind sets the same 32
 * fields back to null. bind has to run after the layout is inflated and before the fragment reads
 * any of these fields. Both methods must name the same fields, so nothing stays set after
 * unbinding.
 */
package com.tms.android.edi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

/**
 * The type parameter is bounded by EdiInfoFragment, so a subclass of the fragment can be bound by
 * the same code. The fields it writes have no access modifier in EdiInfoFragment, which is why
 * this class must sit in the same package.
 */
public class EdiInfoFragment$$ViewBinder<T extends EdiInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view handed over by the fragment. Every lookup is a required one, so a
   * layout that lacks any of these ids makes ButterKnife throw, citing the quoted field
   * description, instead of leaving the field null. Because the assignments run in order, a
   * failure part way through leaves the earlier fields already set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup. Each found view is cast and stored before
    // the next lookup overwrites it.
    View view;
    // The third argument only labels the error message. Renaming a field without updating this
    // text gives a misleading message, not a failure.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    // castView turns the plain View into the field's type, here a ViewGroup. If the layout's
    // widget does not match the field type, binding fails at this step and names the field.
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.partnerId, "field 'editPartnerId'");
    target.editPartnerId = finder.castView(view, R.id.partnerId, "field 'editPartnerId'");
    view = finder.findRequiredView(source, R.id.alternatePartnerId, "field 'editAltPartnerId'");
    target.editAltPartnerId = finder.castView(view, R.id.alternatePartnerId, "field 'editAltPartnerId'");
    view = finder.findRequiredView(source, R.id.version, "field 'editVersion'");
    target.editVersion = finder.castView(view, R.id.version, "field 'editVersion'");
    view = finder.findRequiredView(source, R.id.direction, "field 'spinDirection'");
    target.spinDirection = finder.castView(view, R.id.direction, "field 'spinDirection'");
    view = finder.findRequiredView(source, R.id.shipmentId, "field 'editShipmentId'");
    target.editShipmentId = finder.castView(view, R.id.shipmentId, "field 'editShipmentId'");
    view = finder.findRequiredView(source, R.id.orderId, "field 'editOrderId'");
    target.editOrderId = finder.castView(view, R.id.orderId, "field 'editOrderId'");
    view = finder.findRequiredView(source, R.id.purpose, "field 'spinPurpose'");
    target.spinPurpose = finder.castView(view, R.id.purpose, "field 'spinPurpose'");
    view = finder.findRequiredView(source, R.id.appType, "field 'spinAppType'");
    target.spinAppType = finder.castView(view, R.id.appType, "field 'spinAppType'");
    view = finder.findRequiredView(source, R.id.id, "field 'editId'");
    target.editId = finder.castView(view, R.id.id, "field 'editId'");
    view = finder.findRequiredView(source, R.id.respondByDate, "field 'editRespondBy'");
    target.editRespondBy = finder.castView(view, R.id.respondByDate, "field 'editRespondBy'");
    view = finder.findRequiredView(source, R.id.createDate, "field 'editCreateDate'");
    target.editCreateDate = finder.castView(view, R.id.createDate, "field 'editCreateDate'");
    view = finder.findRequiredView(source, R.id.gsDate, "field 'editGSDate'");
    target.editGSDate = finder.castView(view, R.id.gsDate, "field 'editGSDate'");
    view = finder.findRequiredView(source, R.id.isaControlNo, "field 'editISAControl'");
    target.editISAControl = finder.castView(view, R.id.isaControlNo, "field 'editISAControl'");
    view = finder.findRequiredView(source, R.id.gsControlNo, "field 'editGSControl'");
    target.editGSControl = finder.castView(view, R.id.gsControlNo, "field 'editGSControl'");
    view = finder.findRequiredView(source, R.id.stControlNo, "field 'editSTControl'");
    target.editSTControl = finder.castView(view, R.id.stControlNo, "field 'editSTControl'");
    view = finder.findRequiredView(source, R.id.mapErrors, "field 'editMapErrors'");
    target.editMapErrors = finder.castView(view, R.id.mapErrors, "field 'editMapErrors'");
    // The field name must match the fragment's declaration exactly, including its spelling,
    // because the binder assigns it directly.
    view = finder.findRequiredView(source, R.id.lblLogistics, "field 'tvLogisitics'");
    target.tvLogisitics = finder.castView(view, R.id.lblLogistics, "field 'tvLogisitics'");
    view = finder.findRequiredView(source, R.id.carrierId, "field 'editCarrierId'");
    target.editCarrierId = finder.castView(view, R.id.carrierId, "field 'editCarrierId'");
    view = finder.findRequiredView(source, R.id.manifestId, "field 'editManifestId'");
    target.editManifestId = finder.castView(view, R.id.manifestId, "field 'editManifestId'");
    view = finder.findRequiredView(source, R.id.tenderStatus, "field 'spinTenderStatus'");
    target.spinTenderStatus = finder.castView(view, R.id.tenderStatus, "field 'spinTenderStatus'");
    // The two YesNoToggle fields are bound from separate ids. The fragment later links them to
    // each other as companions, so both ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.isReadyToSend, "field 'isReadyToSend'");
    target.isReadyToSend = finder.castView(view, R.id.isReadyToSend, "field 'isReadyToSend'");
    view = finder.findRequiredView(source, R.id.isNotReadyToSend, "field 'isNotReadyToSend'");
    target.isNotReadyToSend = finder.castView(view, R.id.isNotReadyToSend, "field 'isNotReadyToSend'");
    view = finder.findRequiredView(source, R.id.logisticsError, "field 'editLogisticsErrors'");
    target.editLogisticsErrors = finder.castView(view, R.id.logisticsError, "field 'editLogisticsErrors'");
    view = finder.findRequiredView(source, R.id.errorDescription, "field 'editErrorDescription'");
    target.editErrorDescription = finder.castView(view, R.id.errorDescription, "field 'editErrorDescription'");
    view = finder.findRequiredView(source, R.id.action, "field 'spinAction'");
    target.spinAction = finder.castView(view, R.id.action, "field 'spinAction'");
    view = finder.findRequiredView(source, R.id.replyCreateDate, "field 'editReplyCreateDate'");
    target.editReplyCreateDate = finder.castView(view, R.id.replyCreateDate, "field 'editReplyCreateDate'");
    view = finder.findRequiredView(source, R.id.replyBatchId, "field 'editReplyBatchId'");
    target.editReplyBatchId = finder.castView(view, R.id.replyBatchId, "field 'editReplyBatchId'");
    view = finder.findRequiredView(source, R.id.reason, "field 'editReason'");
    target.editReason = finder.castView(view, R.id.reason, "field 'editReason'");
    view = finder.findRequiredView(source, R.id.remarks, "field 'editRemarks'");
    target.editRemarks = finder.castView(view, R.id.remarks, "field 'editRemarks'");
    view = finder.findRequiredView(source, R.id.replyError, "field 'editReplyErrors'");
    target.editReplyErrors = finder.castView(view, R.id.replyError, "field 'editReplyErrors'");
    // This is the last binding. The order of the lookups changes nothing in the result, except
    // which missing id gets reported first.
    view = finder.findRequiredView(source, R.id.reply_label, "field 'tvReply'");
    target.tvReply = finder.castView(view, R.id.reply_label, "field 'tvReply'");
  }

  /**
   * Nulls every field that bind set, in the same order, so the fragment holds no views afterwards.
   * It only assigns null, so calling it more than once does no harm.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editPartnerId = null;
    target.editAltPartnerId = null;
    target.editVersion = null;
    target.spinDirection = null;
    target.editShipmentId = null;
    target.editOrderId = null;
    target.spinPurpose = null;
    target.spinAppType = null;
    target.editId = null;
    target.editRespondBy = null;
    target.editCreateDate = null;
    target.editGSDate = null;
    target.editISAControl = null;
    target.editGSControl = null;
    target.editSTControl = null;
    target.editMapErrors = null;
    target.tvLogisitics = null;
    target.editCarrierId = null;
    target.editManifestId = null;
    target.spinTenderStatus = null;
    target.isReadyToSend = null;
    target.isNotReadyToSend = null;
    target.editLogisticsErrors = null;
    target.editErrorDescription = null;
    target.spinAction = null;
    target.editReplyCreateDate = null;
    target.editReplyBatchId = null;
    target.editReason = null;
    target.editRemarks = null;
    target.editReplyErrors = null;
    // From here on, any use of a view field in the fragment throws a NullPointerException until
    // bind runs again.
    target.tvReply = null;
  }
}
