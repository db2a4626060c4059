/*
 * Binds the departure card's five text views to the holder's fields by view id, after the base
 * binder has bound the shared card background. Unbind clears the same fields, again after the base
 * class runs, so the holder stops referencing the view tree.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AssignmentAdapter$DepartureViewHolder$$ViewBinder<T extends AssignmentAdapter.DepartureViewHolder> extends AssignmentAdapter$ViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView raises an exception naming the field when the inflated layout lacks the id,
    // so the departure layout must contain every one of these ids.
    view = finder.findRequiredView(source, R.id.departHeader, "field 'mTvDepartHeader'");
    target.mTvDepartHeader = finder.castView(view, R.id.departHeader, "field 'mTvDepartHeader'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'mTvTractorId'");
    target.mTvTractorId = finder.castView(view, R.id.tractorId, "field 'mTvTractorId'");
    view = finder.findRequiredView(source, R.id.trailerId, "field 'mTvTrailerId'");
    target.mTvTrailerId = finder.castView(view, R.id.trailerId, "field 'mTvTrailerId'");
    view = finder.findRequiredView(source, R.id.hubNumber, "field 'mTvHubNumber'");
    target.mTvHubNumber = finder.castView(view, R.id.hubNumber, "field 'mTvHubNumber'");
    view = finder.findRequiredView(source, R.id.stopNumber, "field 'mTvStopNumber'");
    target.mTvStopNumber = finder.castView(view, R.id.stopNumber, "field 'mTvStopNumber'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTvDepartHeader = null;
    target.mTvTractorId = null;
    target.mTvTrailerId = null;
    target.mTvHubNumber = null;
    target.mTvStopNumber = null;
  }
}
