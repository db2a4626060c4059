/*
 * Fills the next-stop fragment's view fields from its inflated layout and clears them again. bind
 * is reached through ButterKnife.bind(this, rootView) in onCreateView, before setupDisplay reads
 * any field. unbind is reached through ButterKnife.unbind in onDestroyView. Between the two calls
 * each field holds a view from the layout; after unbind each is null, and the fragment's
 * background tasks test for that before writing results to the screen.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class CarrierDriverMoveDetailsActivity$NextStopFragment$$ViewBinder<T extends com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity.NextStopFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by resource id under source, then casts it to the field's type, one field
   * at a time in declaration order. findRequiredView fails when the id is not in the layout, and
   * castView fails when the view has another type. The quoted field text is what those errors
   * report, so a renamed field or a changed layout id surfaces here rather than later as a null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries each found view into the cast that
    // follows.
    View view;
    // The outer layout comes first; the fragment hides it until a stop is found and shows it
    // afterwards.
    view = (View) finder.findRequiredView(source, R.id.mainLayout, "field 'mLinearLayout'");
    target.mLinearLayout = (LinearLayout) finder.castView(view, R.id.mainLayout, "field 'mLinearLayout'");
    // The three carrier driver views are bound unconditionally, even though the fragment makes
    // them visible only when the one-man-band flag is set.
    view = (View) finder.findRequiredView(source, R.id.lblCarrierDriver, "field 'mlblCarrierDriver'");
    target.mlblCarrierDriver = (TextView) finder.castView(view, R.id.lblCarrierDriver, "field 'mlblCarrierDriver'");
    view = (View) finder.findRequiredView(source, R.id.tvCarrierDriverName, "field 'mtvCarrierDriverName'");
    target.mtvCarrierDriverName = (TextView) finder.castView(view, R.id.tvCarrierDriverName, "field 'mtvCarrierDriverName'");
    view = (View) finder.findRequiredView(source, R.id.tvCarrierDriverPhone, "field 'mtvCarrierDriverPhone'");
    target.mtvCarrierDriverPhone = (TextView) finder.castView(view, R.id.tvCarrierDriverPhone, "field 'mtvCarrierDriverPhone'");
    // Stop detail text views are all required, so the layout must contain each id even if
    // setupDisplay leaves the view empty.
    view = (View) finder.findRequiredView(source, R.id.tvStopName, "field 'tvStopName'");
    target.tvStopName = (TextView) finder.castView(view, R.id.tvStopName, "field 'tvStopName'");
    view = (View) finder.findRequiredView(source, R.id.tvStopAddress, "field 'tvStopAddress'");
    target.tvStopAddress = (TextView) finder.castView(view, R.id.tvStopAddress, "field 'tvStopAddress'");
    view = (View) finder.findRequiredView(source, R.id.tvStopCSZ, "field 'tvStopCSZ'");
    target.tvStopCSZ = (TextView) finder.castView(view, R.id.tvStopCSZ, "field 'tvStopCSZ'");
    view = (View) finder.findRequiredView(source, R.id.tvStopStatus, "field 'tvStopStatus'");
    target.tvStopStatus = (TextView) finder.castView(view, R.id.tvStopStatus, "field 'tvStopStatus'");
    view = (View) finder.findRequiredView(source, R.id.tvStopContact, "field 'tvStopContact'");
    target.tvStopContact = (TextView) finder.castView(view, R.id.tvStopContact, "field 'tvStopContact'");
    view = (View) finder.findRequiredView(source, R.id.tvStopPhone, "field 'tvStopPhone'");
    target.tvStopPhone = (TextView) finder.castView(view, R.id.tvStopPhone, "field 'tvStopPhone'");
    // Scheduled early and late arrival come first, then actual arrival and departure; each is
    // later filled with a formatted date-time string.
    view = (View) finder.findRequiredView(source, R.id.tvStopSchedArrivalEarly, "field 'tvStopSchedArrivalEarly'");
    target.tvStopSchedArrivalEarly = (TextView) finder.castView(view, R.id.tvStopSchedArrivalEarly, "field 'tvStopSchedArrivalEarly'");
    view = (View) finder.findRequiredView(source, R.id.tvStopSchedArrivalLate, "field 'tvStopSchedArrivalLate'");
    target.tvStopSchedArrivalLate = (TextView) finder.castView(view, R.id.tvStopSchedArrivalLate, "field 'tvStopSchedArrivalLate'");
    view = (View) finder.findRequiredView(source, R.id.tvStopActArrival, "field 'tvStopActArrival'");
    target.tvStopActArrival = (TextView) finder.castView(view, R.id.tvStopActArrival, "field 'tvStopActArrival'");
    view = (View) finder.findRequiredView(source, R.id.tvStopActDepart, "field 'tvStopActDepart'");
    target.tvStopActDepart = (TextView) finder.castView(view, R.id.tvStopActDepart, "field 'tvStopActDepart'");
    view = (View) finder.findRequiredView(source, R.id.tvStopDriverLoad, "field 'tvStopDriverLoad'");
    target.tvStopDriverLoad = (TextView) finder.castView(view, R.id.tvStopDriverLoad, "field 'tvStopDriverLoad'");
    // Freight fields: weight, cases and pallets come from the stop, while commodity, BOL and
    // consignee ref come from the matching order.
    view = (View) finder.findRequiredView(source, R.id.tvWeight, "field 'tvWeight'");
    target.tvWeight = (TextView) finder.castView(view, R.id.tvWeight, "field 'tvWeight'");
    view = (View) finder.findRequiredView(source, R.id.tvCasesPieces, "field 'tvCasesPieces'");
    target.tvCasesPieces = (TextView) finder.castView(view, R.id.tvCasesPieces, "field 'tvCasesPieces'");
    view = (View) finder.findRequiredView(source, R.id.tvPallets, "field 'tvPallets'");
    target.tvPallets = (TextView) finder.castView(view, R.id.tvPallets, "field 'tvPallets'");
    view = (View) finder.findRequiredView(source, R.id.tvCommodity, "field 'tvCommodity'");
    target.tvCommodity = (TextView) finder.castView(view, R.id.tvCommodity, "field 'tvCommodity'");
    view = (View) finder.findRequiredView(source, R.id.tvBOL, "field 'tvBOL'");
    target.tvBOL = (TextView) finder.castView(view, R.id.tvBOL, "field 'tvBOL'");
    view = (View) finder.findRequiredView(source, R.id.tvConsigneeRef, "field 'tvConsigneeRef'");
    target.tvConsigneeRef = (TextView) finder.castView(view, R.id.tvConsigneeRef, "field 'tvConsigneeRef'");
    view = (View) finder.findRequiredView(source, R.id.tvTempRange, "field 'tvTempRange'");
    target.tvTempRange = (TextView) finder.castView(view, R.id.tvTempRange, "field 'tvTempRange'");
    // Filled asynchronously by the distance task, which checks this field for null before writing.
    view = (View) finder.findRequiredView(source, R.id.tvDistanceToStop, "field 'tvDistanceToStop'");
    target.tvDistanceToStop = (TextView) finder.castView(view, R.id.tvDistanceToStop, "field 'tvDistanceToStop'");
    view = (View) finder.findRequiredView(source, R.id.tvMoveDistance, "field 'tvMoveDistance'");
    target.tvMoveDistance = (TextView) finder.castView(view, R.id.tvMoveDistance, "field 'tvMoveDistance'");
    // The notes and reference number views are written by background tasks after this binding, so
    // they must stay bound until unbind.
    view = (View) finder.findRequiredView(source, R.id.tvStopNotes, "field 'tvStopNotes'");
    target.tvStopNotes = (TextView) finder.castView(view, R.id.tvStopNotes, "field 'tvStopNotes'");
    view = (View) finder.findRequiredView(source, R.id.tvRefNumbers, "field 'tvRefNumbers'");
    target.tvRefNumbers = (TextView) finder.castView(view, R.id.tvRefNumbers, "field 'tvRefNumbers'");
    view = (View) finder.findRequiredView(source, R.id.tvDirections, "field 'tvDirections'");
    target.tvDirections = (TextView) finder.castView(view, R.id.tvDirections, "field 'tvDirections'");
    // The loading and unloading instruction views are filled directly from stop fields, not from
    // the network.
    view = (View) finder.findRequiredView(source, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    target.tvLoadingInstructions = (TextView) finder.castView(view, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    view = (View) finder.findRequiredView(source, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    target.tvUnloadingInstructions = (TextView) finder.castView(view, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    // Action buttons are bound as plain Buttons; setupDisplay sets their click handlers and
    // visibility afterwards, not this binding.
    view = (View) finder.findRequiredView(source, R.id.btnAddCallin, "field 'btnAddCallin'");
    target.btnAddCallin = (Button) finder.castView(view, R.id.btnAddCallin, "field 'btnAddCallin'");
    view = (View) finder.findRequiredView(source, R.id.btnMessages, "field 'btnMessages'");
    target.btnMessages = (Button) finder.castView(view, R.id.btnMessages, "field 'btnMessages'");
    view = (View) finder.findRequiredView(source, R.id.btnOSnD, "field 'btnOSnD'");
    target.btnOSnD = (Button) finder.castView(view, R.id.btnOSnD, "field 'btnOSnD'");
    // The image and signature buttons may be hidden by setupDisplay, but they must still exist in
    // the layout to bind.
    view = (View) finder.findRequiredView(source, R.id.btnCaptureImage, "field 'btnCaptureImage'");
    target.btnCaptureImage = (Button) finder.castView(view, R.id.btnCaptureImage, "field 'btnCaptureImage'");
    view = (View) finder.findRequiredView(source, R.id.btnCaptureSignature, "field 'btnCaptureSignature'");
    target.btnCaptureSignature = (Button) finder.castView(view, R.id.btnCaptureSignature, "field 'btnCaptureSignature'");
  }

  /**
   * Nulls every field bound above, in the same order, so the fragment stops holding views of a
   * destroyed layout. Any field added to bind needs a matching line here, or it keeps referencing
   * the old view after onDestroyView.
   */
  @Override public void unbind(T target) {
    target.mLinearLayout = null;
    // The carrier driver views are cleared like the rest, even when they were never shown.
    target.mlblCarrierDriver = null;
    target.mtvCarrierDriverName = null;
    target.mtvCarrierDriverPhone = null;
    target.tvStopName = null;
    target.tvStopAddress = null;
    target.tvStopCSZ = null;
    target.tvStopStatus = null;
    target.tvStopContact = null;
    target.tvStopPhone = null;
    target.tvStopSchedArrivalEarly = null;
    target.tvStopSchedArrivalLate = null;
    target.tvStopActArrival = null;
    target.tvStopActDepart = null;
    target.tvStopDriverLoad = null;
    target.tvWeight = null;
    target.tvCasesPieces = null;
    target.tvPallets = null;
    target.tvCommodity = null;
    target.tvBOL = null;
    target.tvConsigneeRef = null;
    target.tvTempRange = null;
    target.tvDistanceToStop = null;
    target.tvMoveDistance = null;
    target.tvStopNotes = null;
    target.tvRefNumbers = null;
    target.tvDirections = null;
    target.tvLoadingInstructions = null;
    target.tvUnloadingInstructions = null;
    target.btnAddCallin = null;
    target.btnMessages = null;
    target.btnOSnD = null;
    target.btnCaptureImage = null;
    target.btnCaptureSignature = null;
  }
}
