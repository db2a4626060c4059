/*
 * Copies the views of an inflated BillOfLadingFragment layout into its thirteen bound fields, and
 * clears them again. bind looks up each id with findRequiredView and casts it to the field's type
 * with castView, in the same order the fields are declared. unbind sets every one of those fields
 * back to null. The quoted field text passed with each call is what the finder puts in its error
 * when an id is missing or a view has the wrong type. So bind must run after the layout is
 * inflated and before the fragment reads any field.
 */
package com.tms.android.ltldrivers;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * ButterKnife view binder class for {@link BillOfLadingFragment}
 */
public class BillOfLadingFragment$$ViewBinder<T extends BillOfLadingFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One local view is reused for every lookup. Each pair of lines finds a required view by
        // id and then casts it to the exact type of the target field, e.g. R.id.stopNotesList
        // becomes a RecyclerView.
        View view;
        view = (View) finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mLayout'");
        target.mLayout = (CoordinatorLayout) finder.castView(view, R.id.coordinatorLayout, "field 'mLayout'");
        view = (View) finder.findRequiredView(source, R.id.pro_number, "field 'mProNumber'");
        target.mProNumber = (TextView) finder.castView(view, R.id.pro_number, "field 'mProNumber'");
        view = (View) finder.findRequiredView(source, R.id.pieces, "field 'mPieces'");
        target.mPieces = (TextView) finder.castView(view, R.id.pieces, "field 'mPieces'");
        view = (View) finder.findRequiredView(source, R.id.weight, "field 'mWeight'");
        target.mWeight = (TextView) finder.castView(view, R.id.weight, "field 'mWeight'");
        view = (View) finder.findRequiredView(source, R.id.spots, "field 'mSpots'");
        target.mSpots = (TextView) finder.castView(view, R.id.spots, "field 'mSpots'");
        view = (View) finder.findRequiredView(source, R.id.zip, "field 'mZIP'");
        target.mZIP = (TextView) finder.castView(view, R.id.zip, "field 'mZIP'");
        view = (View) finder.findRequiredView(source, R.id.stopNotesList, "field 'mStopNotesList'");
        target.mStopNotesList = (RecyclerView) finder.castView(view, R.id.stopNotesList, "field 'mStopNotesList'");
        view = (View) finder.findRequiredView(source, R.id.referenceNumbersList, "field 'mReferenceNumbersList'");
        target.mReferenceNumbersList = (RecyclerView) finder.castView(view, R.id.referenceNumbersList, "field 'mReferenceNumbersList'");
        // The grid and the four date text views inside it are separate fields, each looked up by
        // its own id, so the fragment can set each date's text directly.
        view = (View) finder.findRequiredView(source, R.id.completeDatesLayout, "field 'mCompleteDatesLayout'");
        target.mCompleteDatesLayout = (GridLayout) finder.castView(view, R.id.completeDatesLayout, "field 'mCompleteDatesLayout'");
        view = (View) finder.findRequiredView(source, R.id.tvArriveDate, "field 'mArriveDate'");
        target.mArriveDate = (TextView) finder.castView(view, R.id.tvArriveDate, "field 'mArriveDate'");
        view = (View) finder.findRequiredView(source, R.id.tvStartDate, "field 'mStartDate'");
        target.mStartDate = (TextView) finder.castView(view, R.id.tvStartDate, "field 'mStartDate'");
        view = (View) finder.findRequiredView(source, R.id.tvCompleteDate, "field 'mCompleteDate'");
        target.mCompleteDate = (TextView) finder.castView(view, R.id.tvCompleteDate, "field 'mCompleteDate'");
        view = (View) finder.findRequiredView(source, R.id.tvDepartDate, "field 'mDepartDate'");
        target.mDepartDate = (TextView) finder.castView(view, R.id.tvDepartDate, "field 'mDepartDate'");
    }

    @Override
    public void unbind(T target) {
        // unbind nulls the same thirteen fields that bind set, so the target keeps no view
        // references afterwards; reading a field after this gives null.
        target.mLayout = null;
        target.mProNumber = null;
        target.mPieces = null;
        target.mWeight = null;
        target.mSpots = null;
        target.mZIP = null;
        target.mStopNotesList = null;
        target.mReferenceNumbersList = null;
        target.mCompleteDatesLayout = null;
        target.mArriveDate = null;
        target.mStartDate = null;
        target.mCompleteDate = null;
        target.mDepartDate = null;
    }
}
