/*
 * Wires each view field of a StopDetailFragment to the widget with the matching id inside an
 * inflated layout, and later clears those fields again. ButterKnife calls bind with a Finder and a
 * source view when the fragment binds its root view, and calls unbind to drop the references. bind
 * must therefore run before the fragment reads any of these fields, and unbind leaves them null
 * again. Every lookup uses findRequiredView, so a layout that lacks any of the twenty-eight ids
 * makes binding throw instead of leaving a field null.
 */
package com.tms.android.ltldrivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Generic over T so the same binder serves StopDetailFragment and any subclass of it; it writes
 * the target's fields directly from another class, which only works because those fields are not
 * private in the fragment.
 */
public class StopDetailFragment$$ViewBinder<T extends StopDetailFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of lines looks up one id under source, then castView converts the view to the
     * field's declared type, inferred from the assignment, either TextView or RecyclerView. The
     * quoted string names the field so that a failed lookup or cast can say which field was
     * involved. The order follows the fragment's field declarations, and no step depends on an
     * earlier one.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The local view is reused for every lookup; only the cast result is kept, on the target.
        view = finder.findRequiredView(source, R.id.tvLocationName, "field 'mLocationName'");
        target.mLocationName = finder.castView(view, R.id.tvLocationName, "field 'mLocationName'");
        view = finder.findRequiredView(source, R.id.tvStopStatus, "field 'mStopStatus'");
        target.mStopStatus = finder.castView(view, R.id.tvStopStatus, "field 'mStopStatus'");
        view = finder.findRequiredView(source, R.id.tvLocationAddress, "field 'mLocationAddress'");
        target.mLocationAddress = finder.castView(view, R.id.tvLocationAddress, "field 'mLocationAddress'");
        view = finder.findRequiredView(source, R.id.tvLocationAddress2, "field 'mLocationAddress2'");
        target.mLocationAddress2 = finder.castView(view, R.id.tvLocationAddress2, "field 'mLocationAddress2'");
        view = finder.findRequiredView(source, R.id.tvLocationCSZ, "field 'mLocationCSZ'");
        target.mLocationCSZ = finder.castView(view, R.id.tvLocationCSZ, "field 'mLocationCSZ'");
        view = finder.findRequiredView(source, R.id.tvContactName, "field 'mContactName'");
        target.mContactName = finder.castView(view, R.id.tvContactName, "field 'mContactName'");
        view = finder.findRequiredView(source, R.id.tvContactPhone, "field 'mContactPhone'");
        target.mContactPhone = finder.castView(view, R.id.tvContactPhone, "field 'mContactPhone'");
        view = finder.findRequiredView(source, R.id.tvScheduled, "field 'mScheduled'");
        target.mScheduled = finder.castView(view, R.id.tvScheduled, "field 'mScheduled'");
        view = finder.findRequiredView(source, R.id.tvArrival, "field 'mArrival'");
        target.mArrival = finder.castView(view, R.id.tvArrival, "field 'mArrival'");
        view = finder.findRequiredView(source, R.id.tvDeparture, "field 'mDeparture'");
        target.mDeparture = finder.castView(view, R.id.tvDeparture, "field 'mDeparture'");
        view = finder.findRequiredView(source, R.id.tvProNumber, "field 'mProNumber'");
        target.mProNumber = finder.castView(view, R.id.tvProNumber, "field 'mProNumber'");
        view = finder.findRequiredView(source, R.id.tvPieces, "field 'mPieces'");
        target.mPieces = finder.castView(view, R.id.tvPieces, "field 'mPieces'");
        view = finder.findRequiredView(source, R.id.tvWeight, "field 'mWeight'");
        target.mWeight = finder.castView(view, R.id.tvWeight, "field 'mWeight'");
        view = finder.findRequiredView(source, R.id.tvSpots, "field 'mSpots'");
        target.mSpots = finder.castView(view, R.id.tvSpots, "field 'mSpots'");
        // The unload label and value are bound as separate fields because the fragment hides both
        // of them together for LTL movements; the same holds for the move distance label below.
        view = finder.findRequiredView(source, R.id.tvUnloadLabel, "field 'mDriverUnloadLabel'");
        target.mDriverUnloadLabel = finder.castView(view, R.id.tvUnloadLabel, "field 'mDriverUnloadLabel'");
        view = finder.findRequiredView(source, R.id.tvUnload, "field 'mDriverUnload'");
        target.mDriverUnload = finder.castView(view, R.id.tvUnload, "field 'mDriverUnload'");
        view = finder.findRequiredView(source, R.id.tvCommodity, "field 'mCommodity'");
        target.mCommodity = finder.castView(view, R.id.tvCommodity, "field 'mCommodity'");
        view = finder.findRequiredView(source, R.id.tvBOL, "field 'mBOL'");
        target.mBOL = finder.castView(view, R.id.tvBOL, "field 'mBOL'");
        view = finder.findRequiredView(source, R.id.tvConsigneeRef, "field 'mConsigneeRef'");
        target.mConsigneeRef = finder.castView(view, R.id.tvConsigneeRef, "field 'mConsigneeRef'");
        view = finder.findRequiredView(source, R.id.tvTrailerTemp, "field 'mTrailerTemp'");
        target.mTrailerTemp = finder.castView(view, R.id.tvTrailerTemp, "field 'mTrailerTemp'");
        view = finder.findRequiredView(source, R.id.tvStopDistance, "field 'mStopDistance'");
        target.mStopDistance = finder.castView(view, R.id.tvStopDistance, "field 'mStopDistance'");
        view = finder.findRequiredView(source, R.id.tvMoveDistance, "field 'mMoveDistance'");
        target.mMoveDistance = finder.castView(view, R.id.tvMoveDistance, "field 'mMoveDistance'");
        view = finder.findRequiredView(source, R.id.tvMoveDistanceLabel, "field 'mMoveDistanceLabel'");
        target.mMoveDistanceLabel = finder.castView(view, R.id.tvMoveDistanceLabel, "field 'mMoveDistanceLabel'");
        view = finder.findRequiredView(source, R.id.tvDirections, "field 'mDirections'");
        target.mDirections = finder.castView(view, R.id.tvDirections, "field 'mDirections'");
        view = finder.findRequiredView(source, R.id.tvUnloadingInstructionsLabel, "field 'mUnloadingInstructionsLabel'");
        target.mUnloadingInstructionsLabel = finder.castView(view, R.id.tvUnloadingInstructionsLabel, "field 'mUnloadingInstructionsLabel'");
        view = finder.findRequiredView(source, R.id.tvUnloadingInstructions, "field 'mUnloadingInstructions'");
        target.mUnloadingInstructions = finder.castView(view, R.id.tvUnloadingInstructions, "field 'mUnloadingInstructions'");
        // The last two fields are RecyclerViews, not TextViews. If a widget type changes in the
        // layout but the field type does not, binding fails at this cast.
        view = finder.findRequiredView(source, R.id.stopNotesList, "field 'mStopNotesList'");
        target.mStopNotesList = finder.castView(view, R.id.stopNotesList, "field 'mStopNotesList'");
        view = finder.findRequiredView(source, R.id.referenceNumberList, "field 'mReferenceNumberList'");
        target.mReferenceNumberList = finder.castView(view, R.id.referenceNumberList, "field 'mReferenceNumberList'");
    }

    /**
     * Sets every field bound above back to null so the fragment no longer holds the views once its
     * layout is gone. This method must list the same twenty-eight fields as bind, so a field added
     * there needs a matching line here.
     */
    @Override public void unbind(T target) {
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
        target.mProNumber = null;
        target.mPieces = null;
        target.mWeight = null;
        target.mSpots = null;
        target.mDriverUnloadLabel = null;
        target.mDriverUnload = null;
        target.mCommodity = null;
        target.mBOL = null;
        target.mConsigneeRef = null;
        target.mTrailerTemp = null;
        target.mStopDistance = null;
        target.mMoveDistance = null;
        target.mMoveDistanceLabel = null;
        target.mDirections = null;
        target.mUnloadingInstructionsLabel = null;
        target.mUnloadingInstructions = null;
        target.mStopNotesList = null;
        target.mReferenceNumberList = null;
    }
}
