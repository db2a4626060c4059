/*
 * Binds the activity's chart image field to the chart_view layout id, failing with the field name
 * if that view is missing, and nulls the field on unbind.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class VitalSignsChartsActivity$$ViewBinder<T extends VitalSignsChartsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chart_view, "field 'mCharts'");
    target.mCharts = finder.castView(view, R.id.chart_view, "field 'mCharts'");
  }

  @Override public void unbind(T target) {
    target.mCharts = null;
  }
}
