/*
 * Looks up the date and day-of-week TextViews inside a row view and stores them in the view
 * holder's fields, nulling both on unbind.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class BrokerageVitalSignsDataListActivity$BrokerageVitalSignsAdapter$ViewHolder$$ViewBinder<T extends BrokerageVitalSignsDataListActivity.BrokerageVitalSignsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a row layout lacking either id fails at bind time instead of
    // leaving a null field.
    view = (View) finder.findRequiredView(source, R.id.date, "field 'tvDate'");
    target.tvDate = (TextView) finder.castView(view, R.id.date, "field 'tvDate'");
    view = (View) finder.findRequiredView(source, R.id.day_of_week, "field 'tvDayofWeek'");
    target.tvDayofWeek = (TextView) finder.castView(view, R.id.day_of_week, "field 'tvDayofWeek'");
  }

  @Override public void unbind(T target) {
    target.tvDate = null;
    target.tvDayofWeek = null;
  }
}
