/*
 * Fills a preassignment row holder's nine TextView fields from the inflated row view, one lookup
 * per id, and sets all nine back to null on unbind. The holder's constructor runs bind, so every
 * field is set before the adapter writes row data into it.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverPreassignmentListActivity$PreassignmentAdapter$ViewHolder$$ViewBinder<T extends DriverPreassignmentListActivity.PreassignmentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails if the row layout lacks the id and names the quoted field, so all nine ids
    // must exist in the row layout.
    view = finder.findRequiredView(source, R.id.moveId, "field 'mTvMoveId'");
    // castView returns the found view typed as the target field's type, here TextView.
    target.mTvMoveId = finder.castView(view, R.id.moveId, "field 'mTvMoveId'");
    view = finder.findRequiredView(source, R.id.scheduledArrival, "field 'mTvSchedArrival'");
    target.mTvSchedArrival = finder.castView(view, R.id.scheduledArrival, "field 'mTvSchedArrival'");
    view = finder.findRequiredView(source, R.id.scheduledDelivery, "field 'mTvSchedDelivery'");
    target.mTvSchedDelivery = finder.castView(view, R.id.scheduledDelivery, "field 'mTvSchedDelivery'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'mTvTractorId'");
    target.mTvTractorId = finder.castView(view, R.id.tractorId, "field 'mTvTractorId'");
    view = finder.findRequiredView(source, R.id.trailerId, "field 'mTvTrailerId'");
    target.mTvTrailerId = finder.castView(view, R.id.trailerId, "field 'mTvTrailerId'");
    view = finder.findRequiredView(source, R.id.loadedDistance, "field 'mTvLoadedDistance'");
    target.mTvLoadedDistance = finder.castView(view, R.id.loadedDistance, "field 'mTvLoadedDistance'");
    view = finder.findRequiredView(source, R.id.emptyDistance, "field 'mTvEmptyDistance'");
    target.mTvEmptyDistance = finder.castView(view, R.id.emptyDistance, "field 'mTvEmptyDistance'");
    view = finder.findRequiredView(source, R.id.origin, "field 'mTvOrigin'");
    target.mTvOrigin = finder.castView(view, R.id.origin, "field 'mTvOrigin'");
    view = finder.findRequiredView(source, R.id.destination, "field 'mTvDestination'");
    target.mTvDestination = finder.castView(view, R.id.destination, "field 'mTvDestination'");
  }

  /**
   * A holder used after unbind would throw on any setText, since each of these fields is now null.
   */
  @Override public void unbind(T target) {
    target.mTvMoveId = null;
    target.mTvSchedArrival = null;
    target.mTvSchedDelivery = null;
    target.mTvTractorId = null;
    target.mTvTrailerId = null;
    target.mTvLoadedDistance = null;
    target.mTvEmptyDistance = null;
    target.mTvOrigin = null;
    target.mTvDestination = null;
  }
}
