/*
 * Binds the eleven text views of a stop card to the holder's fields, after the base binder has
 * bound the card background, and releases them on unbind. Every lookup is required, so the stop
 * layout must define all eleven ids. The field name in each description string is what appears in
 * the exception when an id is missing. The adapter fills these fields from a stop group's first
 * stop and from the group's summed freight.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AssignmentAdapter$StopViewHolder$$ViewBinder<T extends AssignmentAdapter.StopViewHolder> extends AssignmentAdapter$ViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Calling the base bind first sets mBackground, which the adapter's background colouring needs
    // for every holder type.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.stopType, "field 'mTvStopType'");
    target.mTvStopType = finder.castView(view, R.id.stopType, "field 'mTvStopType'");
    view = finder.findRequiredView(source, R.id.locationId, "field 'mTvLocationId'");
    target.mTvLocationId = finder.castView(view, R.id.locationId, "field 'mTvLocationId'");
    view = finder.findRequiredView(source, R.id.groupNumber, "field 'mTvGroupNumber'");
    target.mTvGroupNumber = finder.castView(view, R.id.groupNumber, "field 'mTvGroupNumber'");
    view = finder.findRequiredView(source, R.id.locationAddress1, "field 'mTvLocationAddress1'");
    target.mTvLocationAddress1 = finder.castView(view, R.id.locationAddress1, "field 'mTvLocationAddress1'");
    view = finder.findRequiredView(source, R.id.locationAddress2, "field 'mTvLocationAddress2'");
    target.mTvLocationAddress2 = finder.castView(view, R.id.locationAddress2, "field 'mTvLocationAddress2'");
    view = finder.findRequiredView(source, R.id.dates, "field 'mTvDates'");
    target.mTvDates = finder.castView(view, R.id.dates, "field 'mTvDates'");
    view = finder.findRequiredView(source, R.id.appointment, "field 'mTvAppointment'");
    target.mTvAppointment = finder.castView(view, R.id.appointment, "field 'mTvAppointment'");
    view = finder.findRequiredView(source, R.id.operationalStatus, "field 'mTvOperationalStatus'");
    target.mTvOperationalStatus = finder.castView(view, R.id.operationalStatus, "field 'mTvOperationalStatus'");
    view = finder.findRequiredView(source, R.id.pieces, "field 'mTvPieces'");
    target.mTvPieces = finder.castView(view, R.id.pieces, "field 'mTvPieces'");
    view = finder.findRequiredView(source, R.id.weight, "field 'mTvWeight'");
    target.mTvWeight = finder.castView(view, R.id.weight, "field 'mTvWeight'");
    view = finder.findRequiredView(source, R.id.spots, "field 'mTvSpots'");
    target.mTvSpots = finder.castView(view, R.id.spots, "field 'mTvSpots'");
  }

  @Override public void unbind(T target) {
    // Nulling these fields drops the holder's references to the card's views, and the base unbind
    // clears mBackground.
    super.unbind(target);

    target.mTvStopType = null;
    target.mTvLocationId = null;
    target.mTvGroupNumber = null;
    target.mTvLocationAddress1 = null;
    target.mTvLocationAddress2 = null;
    target.mTvDates = null;
    target.mTvAppointment = null;
    target.mTvOperationalStatus = null;
    target.mTvPieces = null;
    target.mTvWeight = null;
    target.mTvSpots = null;
  }
}
