/*
 * Copies four TextView references from a list-row view into a ViewHolder and clears them again.
 * bind looks up each required view by id in the source and casts it into the matching field.
 * unbind sets the same four fields to null, so the fields hold views only between a bind call and
 * the next unbind.
 */
package com.tms.android.safety;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class MotorAccidentsListActivity$AccidentAdapter$ViewHolder$$ViewBinder<T extends MotorAccidentsListActivity.AccidentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is passed so that a failed lookup or cast can name the field it was
    // meant for.
    view = finder.findRequiredView(source, R.id.reportNumber, "field 'reportNumber'");
    target.reportNumber = finder.castView(view, R.id.reportNumber, "field 'reportNumber'");
    view = finder.findRequiredView(source, R.id.reportDate, "field 'reportDate'");
    target.reportDate = finder.castView(view, R.id.reportDate, "field 'reportDate'");
    view = finder.findRequiredView(source, R.id.cityState, "field 'cityState'");
    target.cityState = finder.castView(view, R.id.cityState, "field 'cityState'");
    view = finder.findRequiredView(source, R.id.accidentType, "field 'accidentType'");
    target.accidentType = finder.castView(view, R.id.accidentType, "field 'accidentType'");
  }

  @Override public void unbind(T target) {
    target.reportNumber = null;
    target.reportDate = null;
    target.cityState = null;
    target.accidentType = null;
  }
}
