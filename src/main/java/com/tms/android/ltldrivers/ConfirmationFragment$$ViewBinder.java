/*
 * Connects ConfirmationFragment's view fields to the views of its inflated layout for ButterKnife.
 * bind looks up each view by resource id in the given source, casts it to the field's declared
 * type and assigns it to the target fragment. unbind sets the same fields back to null.
 * ConfirmationFragment.onCreateView calls ButterKnife.bind after inflating fragment_confirmation,
 * which leads to this class. Every id listed here must therefore exist in that layout, or binding
 * throws before any of the fragment's setup code runs.
 */
package com.tms.android.ltldrivers;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class ConfirmationFragment$$ViewBinder<T extends ConfirmationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view passed to ButterKnife.bind(this, mRootView), and finder knows
   * how to search it. The steps follow the fragment's field declaration order, and the first
   * missing id aborts binding, leaving later fields unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair first finds the view with the given id, failing when it is absent, then casts it
    // to the field's type; the quoted text names the field, so a failure message points at the
    // field whose id or type does not match the layout.
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.coordinatorLayout, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.bolLayout, "field 'bolLayout'");
    target.bolLayout = finder.castView(view, R.id.bolLayout, "field 'bolLayout'");
    // mProNumber and the four CustomEdit fields after the scan button hold the bill-of-lading
    // entries that ConfirmationFragment reads back into the stop report when a pickup is
    // completed.
    view = finder.findRequiredView(source, R.id.editProNumber, "field 'mProNumber'");
    target.mProNumber = finder.castView(view, R.id.editProNumber, "field 'mProNumber'");
    view = finder.findRequiredView(source, R.id.btnScanBarcode, "field 'mScanBarcode'");
    target.mScanBarcode = finder.castView(view, R.id.btnScanBarcode, "field 'mScanBarcode'");
    view = finder.findRequiredView(source, R.id.editPieces, "field 'mPieces'");
    target.mPieces = finder.castView(view, R.id.editPieces, "field 'mPieces'");
    view = finder.findRequiredView(source, R.id.editWeight, "field 'mWeight'");
    target.mWeight = finder.castView(view, R.id.editWeight, "field 'mWeight'");
    view = finder.findRequiredView(source, R.id.editSpots, "field 'mSpots'");
    target.mSpots = finder.castView(view, R.id.editSpots, "field 'mSpots'");
    view = finder.findRequiredView(source, R.id.editZIP, "field 'mZIP'");
    target.mZIP = finder.castView(view, R.id.editZIP, "field 'mZIP'");
    view = finder.findRequiredView(source, R.id.tvScannedPages, "field 'mScannedPagesHeader'");
    target.mScannedPagesHeader = finder.castView(view, R.id.tvScannedPages, "field 'mScannedPagesHeader'");
    // mScannedPagesList is cast to RecyclerView; after binding, the fragment gives it a
    // three-column grid and the thumbnail adapter.
    view = finder.findRequiredView(source, R.id.scannedPagesList, "field 'mScannedPagesList'");
    target.mScannedPagesList = finder.castView(view, R.id.scannedPagesList, "field 'mScannedPagesList'");
    view = finder.findRequiredView(source, R.id.btnScannedPagesAction, "field 'btnAddScannedPage'");
    target.btnAddScannedPage = finder.castView(view, R.id.btnScannedPagesAction, "field 'btnAddScannedPage'");
    view = finder.findRequiredView(source, R.id.tvProNumberLabel, "field 'mProNumberLabel'");
    target.mProNumberLabel = finder.castView(view, R.id.tvProNumberLabel, "field 'mProNumberLabel'");
    view = finder.findRequiredView(source, R.id.tvProNumber, "field 'mBOLProNumber'");
    target.mBOLProNumber = finder.castView(view, R.id.tvProNumber, "field 'mBOLProNumber'");
    view = finder.findRequiredView(source, R.id.tvPayablesHeader, "field 'mPayablesHeader'");
    target.mPayablesHeader = finder.castView(view, R.id.tvPayablesHeader, "field 'mPayablesHeader'");
    // Payables rows: a label, a value text and a thumb button for COD and for collect freight,
    // shown only when the order carries the matching handling requirement.
    view = finder.findRequiredView(source, R.id.tvCODLabel, "field 'mCODLabel'");
    target.mCODLabel = finder.castView(view, R.id.tvCODLabel, "field 'mCODLabel'");
    view = finder.findRequiredView(source, R.id.tvCOD, "field 'mCOD'");
    target.mCOD = finder.castView(view, R.id.tvCOD, "field 'mCOD'");
    view = finder.findRequiredView(source, R.id.btnCODThumb, "field 'mCODThumb'");
    target.mCODThumb = finder.castView(view, R.id.btnCODThumb, "field 'mCODThumb'");
    view = finder.findRequiredView(source, R.id.tvCollectFreightLabel, "field 'mCollectFreightLabel'");
    target.mCollectFreightLabel = finder.castView(view, R.id.tvCollectFreightLabel, "field 'mCollectFreightLabel'");
    view = finder.findRequiredView(source, R.id.tvCollectFreight, "field 'mCollectFreight'");
    target.mCollectFreight = finder.castView(view, R.id.tvCollectFreight, "field 'mCollectFreight'");
    view = finder.findRequiredView(source, R.id.btnCollectFreightThumb, "field 'mCollectFreightThumb'");
    target.mCollectFreightThumb = finder.castView(view, R.id.btnCollectFreightThumb, "field 'mCollectFreightThumb'");
    view = finder.findRequiredView(source, R.id.tvOSDHeader, "field 'mOSDHeader'");
    target.mOSDHeader = finder.castView(view, R.id.tvOSDHeader, "field 'mOSDHeader'");
    view = finder.findRequiredView(source, R.id.tvOSDLabel, "field 'mOSDLabel'");
    target.mOSDLabel = finder.castView(view, R.id.tvOSDLabel, "field 'mOSDLabel'");
    view = finder.findRequiredView(source, R.id.tvOSD, "field 'mOSD'");
    target.mOSD = finder.castView(view, R.id.tvOSD, "field 'mOSD'");
    view = finder.findRequiredView(source, R.id.btnOSDThumb, "field 'mOSDThumb'");
    target.mOSDThumb = finder.castView(view, R.id.btnOSDThumb, "field 'mOSDThumb'");
    view = finder.findRequiredView(source, R.id.tvDelayCodeLabel, "field 'mDelayCodeLabel'");
    target.mDelayCodeLabel = finder.castView(view, R.id.tvDelayCodeLabel, "field 'mDelayCodeLabel'");
    view = finder.findRequiredView(source, R.id.tvDelayCode, "field 'mDelayCode'");
    target.mDelayCode = finder.castView(view, R.id.tvDelayCode, "field 'mDelayCode'");
    view = finder.findRequiredView(source, R.id.btnDelayCodeThumb, "field 'mDelayCodeThumb'");
    target.mDelayCodeThumb = finder.castView(view, R.id.btnDelayCodeThumb, "field 'mDelayCodeThumb'");
    view = finder.findRequiredView(source, R.id.tvCommentsLabel, "field 'mCommentsLabel'");
    target.mCommentsLabel = finder.castView(view, R.id.tvCommentsLabel, "field 'mCommentsLabel'");
    view = finder.findRequiredView(source, R.id.tvComments, "field 'mComments'");
    target.mComments = finder.castView(view, R.id.tvComments, "field 'mComments'");
    view = finder.findRequiredView(source, R.id.tvAccessorialHeader, "field 'mAccessorialHeader'");
    target.mAccessorialHeader = finder.castView(view, R.id.tvAccessorialHeader, "field 'mAccessorialHeader'");
    // The accessorials list is a RecyclerView whose rows the fragment's validation reads back
    // through their view holders.
    view = finder.findRequiredView(source, R.id.accessorialList, "field 'mRecyclerViewAccessoricals'");
    target.mRecyclerViewAccessoricals = finder.castView(view, R.id.accessorialList, "field 'mRecyclerViewAccessoricals'");
    view = finder.findRequiredView(source, R.id.tvSignatureHeader, "field 'mSignatureHeader'");
    target.mSignatureHeader = finder.castView(view, R.id.tvSignatureHeader, "field 'mSignatureHeader'");
    view = finder.findRequiredView(source, R.id.btnSignatureAction, "field 'mSignatureAction'");
    target.mSignatureAction = finder.castView(view, R.id.btnSignatureAction, "field 'mSignatureAction'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'mName'");
    target.mName = finder.castView(view, R.id.tvName, "field 'mName'");
    // signView is an ImageView that receives the captured signature bitmap.
    view = finder.findRequiredView(source, R.id.signView, "field 'mSignLayout'");
    target.mSignLayout = finder.castView(view, R.id.signView, "field 'mSignLayout'");
  }

  /**
   * Clears exactly the fields that bind assigned, so after unbinding the fragment holds no
   * references to views of the destroyed layout, and any later access to them sees null.
   */
  @Override public void unbind(T target) {
    target.mLayout = null;
    target.bolLayout = null;
    target.mProNumber = null;
    target.mScanBarcode = null;
    target.mPieces = null;
    target.mWeight = null;
    target.mSpots = null;
    target.mZIP = null;
    target.mScannedPagesHeader = null;
    target.mScannedPagesList = null;
    target.btnAddScannedPage = null;
    target.mProNumberLabel = null;
    target.mBOLProNumber = null;
    target.mPayablesHeader = null;
    target.mCODLabel = null;
    target.mCOD = null;
    target.mCODThumb = null;
    target.mCollectFreightLabel = null;
    target.mCollectFreight = null;
    target.mCollectFreightThumb = null;
    target.mOSDHeader = null;
    target.mOSDLabel = null;
    target.mOSD = null;
    target.mOSDThumb = null;
    target.mDelayCodeLabel = null;
    target.mDelayCode = null;
    target.mDelayCodeThumb = null;
    target.mCommentsLabel = null;
    target.mComments = null;
    target.mAccessorialHeader = null;
    target.mRecyclerViewAccessoricals = null;
    target.mSignatureHeader = null;
    target.mSignatureAction = null;
    target.mName = null;
    target.mSignLayout = null;
  }
}
