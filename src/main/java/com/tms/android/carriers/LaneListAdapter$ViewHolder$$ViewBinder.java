/*
 * Attaches the lane row's six text fields to views found by id in the inflated row, and clears
 * them on unbind; the LaneListAdapter.ViewHolder constructor runs this through ButterKnife.bind.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class LaneListAdapter$ViewHolder$$ViewBinder<T extends LaneListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids fails at bind time; the quoted
    // field name only labels that error.
    view = finder.findRequiredView(source, R.id.laneNumber, "field 'laneNumber'");
    target.laneNumber = finder.castView(view, R.id.laneNumber, "field 'laneNumber'");
    view = finder.findRequiredView(source, R.id.equipmentType, "field 'equipmentType'");
    target.equipmentType = finder.castView(view, R.id.equipmentType, "field 'equipmentType'");
    view = finder.findRequiredView(source, R.id.originTypeLabel, "field 'originTypeLabel'");
    target.originTypeLabel = finder.castView(view, R.id.originTypeLabel, "field 'originTypeLabel'");
    view = finder.findRequiredView(source, R.id.originList, "field 'originList'");
    // castView converts the view to the field's TextView type and reports a mismatch under the
    // quoted field name.
    target.originList = finder.castView(view, R.id.originList, "field 'originList'");
    view = finder.findRequiredView(source, R.id.destinationTypeLabel, "field 'destinationTypeLabel'");
    target.destinationTypeLabel = finder.castView(view, R.id.destinationTypeLabel, "field 'destinationTypeLabel'");
    view = finder.findRequiredView(source, R.id.destinationList, "field 'destinationList'");
    target.destinationList = finder.castView(view, R.id.destinationList, "field 'destinationList'");
  }

  @Override 
  public void unbind(T target) {
    // Nulling every field lets the holder release its views once unbinding happens.
    target.laneNumber = null;
    target.equipmentType = null;
    target.originTypeLabel = null;
    target.originList = null;
    target.destinationTypeLabel = null;
    target.destinationList = null;
  }
}
