/*
 * Connects GroupedStopsDetailFragment's view fields to its inflated layout and later releases
 * them. bind looks up each widget by resource ID in the source view, casts it to the declared
 * field type and assigns it to the target fragment. unbind sets the same fields back to null. bind
 * must run before the fragment touches any of these fields, and after unbind they stay null until
 * bind runs again.
 */
package com.tms.android.ltldrivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class GroupedStopsDetailFragment$$ViewBinder<T extends com.tms.android.ltldrivers.GroupedStopsDetailFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The finder decides how source is searched. Each required lookup throws if the ID is absent,
     * and the quoted field description appears in that error so the message names the field the ID
     * was meant for. castView takes its target type from the assignment, for example
     * CoordinatorLayout for mLayout, and fails with the same description when the found view has
     * another type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mLayout'");
        target.mLayout = finder.castView(view, R.id.coordinatorLayout, "field 'mLayout'");
        view = finder.findRequiredView(source, R.id.cardBack, "field 'mBackground'");
        target.mBackground = finder.castView(view, R.id.cardBack, "field 'mBackground'");
        view = finder.findRequiredView(source, R.id.tvLocationName, "field 'mTvLocationName'");
        target.mTvLocationName = finder.castView(view, R.id.tvLocationName, "field 'mTvLocationName'");
        view = finder.findRequiredView(source, R.id.tvStopType, "field 'mTvStopType'");
        target.mTvStopType = finder.castView(view, R.id.tvStopType, "field 'mTvStopType'");
        view = finder.findRequiredView(source, R.id.tvLocationAddress, "field 'mTvLocationAddress'");
        target.mTvLocationAddress = finder.castView(view, R.id.tvLocationAddress, "field 'mTvLocationAddress'");
        view = finder.findRequiredView(source, R.id.tvDates, "field 'mTvDates'");
        target.mTvDates = finder.castView(view, R.id.tvDates, "field 'mTvDates'");
        view = finder.findRequiredView(source, R.id.tvAppt, "field 'mTvAppt'");
        target.mTvAppt = finder.castView(view, R.id.tvAppt, "field 'mTvAppt'");
        view = finder.findRequiredView(source, R.id.tvContactName, "field 'mTvContactName'");
        target.mTvContactName = finder.castView(view, R.id.tvContactName, "field 'mTvContactName'");
        view = finder.findRequiredView(source, R.id.tvContactPhone, "field 'mTvContactPhone'");
        target.mTvContactPhone = finder.castView(view, R.id.tvContactPhone, "field 'mTvContactPhone'");
        view = finder.findRequiredView(source, R.id.tvPieces, "field 'mTvPieces'");
        target.mTvPieces = finder.castView(view, R.id.tvPieces, "field 'mTvPieces'");
        view = finder.findRequiredView(source, R.id.tvWeight, "field 'mTvWeight'");
        target.mTvWeight = finder.castView(view, R.id.tvWeight, "field 'mTvWeight'");
        view = finder.findRequiredView(source, R.id.tvSpots, "field 'mTvSpots'");
        target.mTvSpots = finder.castView(view, R.id.tvSpots, "field 'mTvSpots'");
        view = finder.findRequiredView(source, R.id.tvBolHeader, "field 'mTvBOLHeader'");
        target.mTvBOLHeader = finder.castView(view, R.id.tvBolHeader, "field 'mTvBOLHeader'");
        // The RecyclerView is bound like the text views. The fragment sets its layout manager,
        // divider and adapter only after this binding has run.
        view = finder.findRequiredView(source, R.id.stopList, "field 'mRecyclerViewStops'");
        target.mRecyclerViewStops = finder.castView(view, R.id.stopList, "field 'mRecyclerViewStops'");
        view = finder.findRequiredView(source, R.id.btnAddBOLAction, "field 'mAddBOLButton'");
        target.mAddBOLButton = finder.castView(view, R.id.btnAddBOLAction, "field 'mAddBOLButton'");
    }

    /**
     * Clears exactly the fifteen fields bind assigned, in the same order. Any later use of them in
     * the fragment dereferences null until bind runs again.
     */
    @Override public void unbind(T target) {
        target.mLayout = null;
        target.mBackground = null;
        target.mTvLocationName = null;
        target.mTvStopType = null;
        target.mTvLocationAddress = null;
        target.mTvDates = null;
        target.mTvAppt = null;
        target.mTvContactName = null;
        target.mTvContactPhone = null;
        target.mTvPieces = null;
        target.mTvWeight = null;
        target.mTvSpots = null;
        target.mTvBOLHeader = null;
        target.mRecyclerViewStops = null;
        target.mAddBOLButton = null;
    }
}
