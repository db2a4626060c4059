/*
 * Looks up each view that NextStopFragment displays inside an inflated view hierarchy and stores
 * it in the matching fragment field, then clears those fields again. bind runs through
 * ButterKnife.bind when the fragment creates its view. unbind runs through ButterKnife.unbind when
 * that view is destroyed, so the fields hold views only between those two calls. Each lookup pairs
 * findRequiredView, which finds the view by resource id, with castView, which narrows it to
 * TextView, RecyclerView or Button. The quoted field name is passed along so an error message can
 * name the field being filled.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The type parameter T extends NextStopFragment, so one binder also serves subclasses of the
 * fragment. The fields it writes have no access modifier, which is why this class sits in the
 * fragment's package.
 */
public class NextStopFragment$$ViewBinder<T extends NextStopFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills thirty view fields in the layout's order. source is the root view handed to
   * ButterKnife.bind, and finder resolves each id against it. Every lookup is required, so a
   * layout missing one of these ids, or holding a view of another type there, makes bind throw.
   * Fields that come after that point are then left unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup; each found view is held here only until
    // castView assigns it to its field.
    View view;
    view = (View) finder.findRequiredView(source, R.id.tvOrderId, "field 'mOrderId'");
    target.mOrderId = (TextView) finder.castView(view, R.id.tvOrderId, "field 'mOrderId'");
    view = (View) finder.findRequiredView(source, R.id.tvLocationName, "field 'mLocationName'");
    target.mLocationName = (TextView) finder.castView(view, R.id.tvLocationName, "field 'mLocationName'");
    view = (View) finder.findRequiredView(source, R.id.tvStopStatus, "field 'mStopStatus'");
    target.mStopStatus = (TextView) finder.castView(view, R.id.tvStopStatus, "field 'mStopStatus'");
    view = (View) finder.findRequiredView(source, R.id.tvLocationAddress, "field 'mLocationAddress'");
    target.mLocationAddress = (TextView) finder.castView(view, R.id.tvLocationAddress, "field 'mLocationAddress'");
    view = (View) finder.findRequiredView(source, R.id.tvLocationAddress2, "field 'mLocationAddress2'");
    target.mLocationAddress2 = (TextView) finder.castView(view, R.id.tvLocationAddress2, "field 'mLocationAddress2'");
    view = (View) finder.findRequiredView(source, R.id.tvLocationCSZ, "field 'mLocationCSZ'");
    target.mLocationCSZ = (TextView) finder.castView(view, R.id.tvLocationCSZ, "field 'mLocationCSZ'");
    view = (View) finder.findRequiredView(source, R.id.tvContactName, "field 'mContactName'");
    target.mContactName = (TextView) finder.castView(view, R.id.tvContactName, "field 'mContactName'");
    view = (View) finder.findRequiredView(source, R.id.tvContactPhone, "field 'mContactPhone'");
    target.mContactPhone = (TextView) finder.castView(view, R.id.tvContactPhone, "field 'mContactPhone'");
    view = (View) finder.findRequiredView(source, R.id.tvScheduled, "field 'mScheduled'");
    target.mScheduled = (TextView) finder.castView(view, R.id.tvScheduled, "field 'mScheduled'");
    view = (View) finder.findRequiredView(source, R.id.tvArrival, "field 'mArrival'");
    target.mArrival = (TextView) finder.castView(view, R.id.tvArrival, "field 'mArrival'");
    view = (View) finder.findRequiredView(source, R.id.tvDeparture, "field 'mDeparture'");
    target.mDeparture = (TextView) finder.castView(view, R.id.tvDeparture, "field 'mDeparture'");
    view = (View) finder.findRequiredView(source, R.id.tvStopDriverLoad, "field 'mStopDriverLoad'");
    target.mStopDriverLoad = (TextView) finder.castView(view, R.id.tvStopDriverLoad, "field 'mStopDriverLoad'");
    view = (View) finder.findRequiredView(source, R.id.tvWeight, "field 'mWeight'");
    target.mWeight = (TextView) finder.castView(view, R.id.tvWeight, "field 'mWeight'");
    view = (View) finder.findRequiredView(source, R.id.tvCasesPieces, "field 'mCasesPieces'");
    target.mCasesPieces = (TextView) finder.castView(view, R.id.tvCasesPieces, "field 'mCasesPieces'");
    view = (View) finder.findRequiredView(source, R.id.tvPallets, "field 'mPallets'");
    target.mPallets = (TextView) finder.castView(view, R.id.tvPallets, "field 'mPallets'");
    view = (View) finder.findRequiredView(source, R.id.tvCommodity, "field 'mCommodity'");
    target.mCommodity = (TextView) finder.castView(view, R.id.tvCommodity, "field 'mCommodity'");
    view = (View) finder.findRequiredView(source, R.id.tvBOL, "field 'mBOL'");
    target.mBOL = (TextView) finder.castView(view, R.id.tvBOL, "field 'mBOL'");
    view = (View) finder.findRequiredView(source, R.id.tvConsigneeRef, "field 'mConsigneeRef'");
    target.mConsigneeRef = (TextView) finder.castView(view, R.id.tvConsigneeRef, "field 'mConsigneeRef'");
    view = (View) finder.findRequiredView(source, R.id.tvTempRange, "field 'mTempRange'");
    target.mTempRange = (TextView) finder.castView(view, R.id.tvTempRange, "field 'mTempRange'");
    view = (View) finder.findRequiredView(source, R.id.tvDistanceToStop, "field 'mDistanceToStop'");
    target.mDistanceToStop = (TextView) finder.castView(view, R.id.tvDistanceToStop, "field 'mDistanceToStop'");
    view = (View) finder.findRequiredView(source, R.id.tvMoveDistance, "field 'mMoveDistance'");
    target.mMoveDistance = (TextView) finder.castView(view, R.id.tvMoveDistance, "field 'mMoveDistance'");
    // The two list fields are RecyclerViews. onCreateView relies on them being set here before it
    // gives them layout managers and dividers.
    view = (View) finder.findRequiredView(source, R.id.stopNotesList, "field 'mStopNotesList'");
    target.mStopNotesList = (RecyclerView) finder.castView(view, R.id.stopNotesList, "field 'mStopNotesList'");
    view = (View) finder.findRequiredView(source, R.id.referenceNumbersList, "field 'mReferenceNumbersList'");
    target.mReferenceNumbersList = (RecyclerView) finder.castView(view, R.id.referenceNumbersList, "field 'mReferenceNumbersList'");
    view = (View) finder.findRequiredView(source, R.id.tvDirections, "field 'mDirections'");
    target.mDirections = (TextView) finder.castView(view, R.id.tvDirections, "field 'mDirections'");
    view = (View) finder.findRequiredView(source, R.id.tvLoadingInstructions, "field 'mLoadingInstructions'");
    target.mLoadingInstructions = (TextView) finder.castView(view, R.id.tvLoadingInstructions, "field 'mLoadingInstructions'");
    view = (View) finder.findRequiredView(source, R.id.tvUnloadingInstructions, "field 'mUnloadingInstructions'");
    target.mUnloadingInstructions = (TextView) finder.castView(view, R.id.tvUnloadingInstructions, "field 'mUnloadingInstructions'");
    // The four buttons come last. setupDisplay later either attaches click listeners to them or
    // hides them.
    view = (View) finder.findRequiredView(source, R.id.btnPositionUpdate, "field 'mPositionUpdate'");
    target.mPositionUpdate = (Button) finder.castView(view, R.id.btnPositionUpdate, "field 'mPositionUpdate'");
    view = (View) finder.findRequiredView(source, R.id.btnRequestRoute, "field 'mRequestRoute'");
    target.mRequestRoute = (Button) finder.castView(view, R.id.btnRequestRoute, "field 'mRequestRoute'");
    view = (View) finder.findRequiredView(source, R.id.btnCaptureImage, "field 'mCaptureImage'");
    target.mCaptureImage = (Button) finder.castView(view, R.id.btnCaptureImage, "field 'mCaptureImage'");
    view = (View) finder.findRequiredView(source, R.id.btnCaptureSignature, "field 'mCaptureSignature'");
    target.mCaptureSignature = (Button) finder.castView(view, R.id.btnCaptureSignature, "field 'mCaptureSignature'");
  }

  /**
   * Sets back to null every field that bind filled, thirty in all, so the fragment drops its
   * references to the destroyed views. Code that runs after this must check a field for null
   * before using it; GetDistanceToStopTask.onPostExecute does so.
   */
  @Override
  public void unbind(T target) {
    target.mOrderId = null;
    target.mLocationName = null;
    target.mStopStatus = null;
    target.mLocationAddress = null;
    target.mLocationAddress2 = null;
    target.mLocationCSZ = null;
    target.mContactName = null;
    target.mContactPhone = null;
    target.mScheduled = null;
    target.mArrival = null;
    target.mDeparture = null;
    target.mStopDriverLoad = null;
    target.mWeight = null;
    target.mCasesPieces = null;
    target.mPallets = null;
    target.mCommodity = null;
    target.mBOL = null;
    target.mConsigneeRef = null;
    target.mTempRange = null;
    target.mDistanceToStop = null;
    target.mMoveDistance = null;
    target.mStopNotesList = null;
    target.mReferenceNumbersList = null;
    target.mDirections = null;
    target.mLoadingInstructions = null;
    target.mUnloadingInstructions = null;
    target.mPositionUpdate = null;
    target.mRequestRoute = null;
    target.mCaptureImage = null;
    target.mCaptureSignature = null;
  }
}
