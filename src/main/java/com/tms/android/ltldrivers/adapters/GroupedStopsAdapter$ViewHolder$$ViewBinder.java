/*
 * Looks up each view of a grouped-stop row in the given source and stores it in the matching field
 * of a GroupedStopsAdapter.ViewHolder, then clears those fields again on unbind. bind resolves
 * each id through the Finder, which requires the view to exist, and then casts it to the field's
 * declared type. The quoted field name passed along with each id labels the Finder's error if that
 * lookup or cast fails. unbind mirrors bind field for field, so after unbinding the holder keeps
 * no reference to any row view.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.tms.android.R;

public class GroupedStopsAdapter$ViewHolder$$ViewBinder<T extends GroupedStopsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mBackground = (ViewGroup) finder.castView(view, R.id.background, "field 'mBackground'");
    // R.id.proNumber goes into a ViewSwitcher rather than a TextView; the adapter flips its
    // displayed child between the pro number and the carrier code.
    view = finder.findRequiredView(source, R.id.proNumber, "field 'viewSwitcher'");
    target.viewSwitcher = (ViewSwitcher) finder.castView(view, R.id.proNumber, "field 'viewSwitcher'");
    view = finder.findRequiredView(source, R.id.tvProNumber1, "field 'mTvProNumber1'");
    target.mTvProNumber1 = (TextView) finder.castView(view, R.id.tvProNumber1, "field 'mTvProNumber1'");
    view = finder.findRequiredView(source, R.id.tvProNumber2, "field 'mTvProNumber2'");
    target.mTvProNumber2 = (TextView) finder.castView(view, R.id.tvProNumber2, "field 'mTvProNumber2'");
    view = finder.findRequiredView(source, R.id.tvPieces, "field 'mTvPieces'");
    target.mTvPieces = (TextView) finder.castView(view, R.id.tvPieces, "field 'mTvPieces'");
    view = finder.findRequiredView(source, R.id.tvWeight, "field 'mTvWeight'");
    target.mTvWeight = (TextView) finder.castView(view, R.id.tvWeight, "field 'mTvWeight'");
    view = finder.findRequiredView(source, R.id.tvSpots, "field 'mTvSpots'");
    target.mTvSpots = (TextView) finder.castView(view, R.id.tvSpots, "field 'mTvSpots'");
    view = finder.findRequiredView(source, R.id.tvCarrierCode, "field 'mCarrierCode'");
    target.mCarrierCode = (TextView) finder.castView(view, R.id.tvCarrierCode, "field 'mCarrierCode'");
    view = finder.findRequiredView(source, R.id.tvOperationalStatus, "field 'mOperationalStatus'");
    target.mOperationalStatus = (TextView) finder.castView(view, R.id.tvOperationalStatus, "field 'mOperationalStatus'");
  }

  /**
   * Nulls exactly the nine fields that bind sets, so any field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.mBackground = null;
    target.viewSwitcher = null;
    target.mTvProNumber1 = null;
    target.mTvProNumber2 = null;
    target.mTvPieces = null;
    target.mTvWeight = null;
    target.mTvSpots = null;
    target.mCarrierCode = null;
    target.mOperationalStatus = null;
  }
}
