/*
 * Binds the commission-report screen's eight views to the activity's fields, and unbind clears
 * them again. bind looks up each id through the finder, casts the view to the field's declared
 * type and stores it; unbind sets every one of those fields back to null.
 */
package com.tms.android.ar.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ParamSalespersonCommission$$ViewBinder<T extends ParamSalespersonCommission> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and castView fails on a type
    // mismatch. The quoted field name is the text those failures report, so it must stay in step
    // with the field it describes.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.dateType, "field 'spinDateType'");
    target.spinDateType = (Spinner) finder.castView(view, R.id.dateType, "field 'spinDateType'");
    view = finder.findRequiredView(source, R.id.filterType, "field 'spinFilterType'");
    target.spinFilterType = (Spinner) finder.castView(view, R.id.filterType, "field 'spinFilterType'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'btnStartDate'");
    target.btnStartDate = (Button) finder.castView(view, R.id.startDate, "field 'btnStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'btnEndDate'");
    target.btnEndDate = (Button) finder.castView(view, R.id.endDate, "field 'btnEndDate'");
    view = finder.findRequiredView(source, R.id.reportType, "field 'spinReportType'");
    target.spinReportType = (Spinner) finder.castView(view, R.id.reportType, "field 'spinReportType'");
    view = finder.findRequiredView(source, R.id.startDateLabel, "field 'tvStartDate'");
    target.tvStartDate = (TextView) finder.castView(view, R.id.startDateLabel, "field 'tvStartDate'");
    view = finder.findRequiredView(source, R.id.endDateLabel, "field 'tvEndDate'");
    target.tvEndDate = (TextView) finder.castView(view, R.id.endDateLabel, "field 'tvEndDate'");
  }

  @Override public void unbind(T target) {
    // Each field set in bind is nulled here, so a view added to bind needs a matching line in this
    // method.
    target.mViewGroup = null;
    target.spinDateType = null;
    target.spinFilterType = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.spinReportType = null;
    target.tvStartDate = null;
    target.tvEndDate = null;
  }
}
