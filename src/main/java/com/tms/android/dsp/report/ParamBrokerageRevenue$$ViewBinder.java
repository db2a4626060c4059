/*
 * Wires the report parameter screen's views into its fields and clears them again. bind looks up
 * each view by its resource id in the given source, casts it to the field's declared type and
 * assigns it to the matching field on the target; unbind sets the same fields to null. bind must
 * run after the layout is in place, because every lookup is required, and unbind is meant for when
 * the views are no longer used. Each field bound in bind is nulled in unbind, so adding a bound
 * field means adding it to both methods.
 */
package com.tms.android.dsp.report;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The type bound T accepts the activity or any subclass, so the fields it writes must stay visible
 * to this package-level class, not private.
 */
public class ParamBrokerageRevenue$$ViewBinder<T extends ParamBrokerageRevenue> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an exception naming the field, for example "field 'spinReportBy'",
   * when the id is missing from the source, and castView fails the same way when the view is not
   * of the field's type; a missing row in the layout therefore fails here rather than later in
   * runReport.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view variable is reused: each pair of lines finds one view and immediately
    // assigns it, so the order of pairs carries no meaning.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.dateType, "field 'spinReportBy'");
    target.spinReportBy = finder.castView(view, R.id.dateType, "field 'spinReportBy'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'btnStartDate'");
    target.btnStartDate = finder.castView(view, R.id.startDate, "field 'btnStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'btnEndDate'");
    target.btnEndDate = finder.castView(view, R.id.endDate, "field 'btnEndDate'");
    view = finder.findRequiredView(source, R.id.groupBy, "field 'spinGroupBy'");
    target.spinGroupBy = finder.castView(view, R.id.groupBy, "field 'spinGroupBy'");
    view = finder.findRequiredView(source, R.id.secondarySort, "field 'spinSecondarySort'");
    target.spinSecondarySort = finder.castView(view, R.id.secondarySort, "field 'spinSecondarySort'");
    view = finder.findRequiredView(source, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    target.isSummaryOnly = finder.castView(view, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    target.isNotSummaryOnly = finder.castView(view, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isIncludeDelivered, "field 'isIncludeDelivered'");
    target.isIncludeDelivered = finder.castView(view, R.id.isIncludeDelivered, "field 'isIncludeDelivered'");
    view = finder.findRequiredView(source, R.id.isNotIncludeDelivered, "field 'isNotIncludeDelivered'");
    target.isNotIncludeDelivered = finder.castView(view, R.id.isNotIncludeDelivered, "field 'isNotIncludeDelivered'");
    view = finder.findRequiredView(source, R.id.isIncludeAvailable, "field 'isIncludeAvailable'");
    target.isIncludeAvailable = finder.castView(view, R.id.isIncludeAvailable, "field 'isIncludeAvailable'");
    view = finder.findRequiredView(source, R.id.isNotIncludeAvailable, "field 'isNotIncludeAvailable'");
    target.isNotIncludeAvailable = finder.castView(view, R.id.isNotIncludeAvailable, "field 'isNotIncludeAvailable'");
    view = finder.findRequiredView(source, R.id.isIncludeProgress, "field 'isIncludeProgress'");
    target.isIncludeProgress = finder.castView(view, R.id.isIncludeProgress, "field 'isIncludeProgress'");
    view = finder.findRequiredView(source, R.id.isNotIncludeProgress, "field 'isNotIncludeProgress'");
    target.isNotIncludeProgress = finder.castView(view, R.id.isNotIncludeProgress, "field 'isNotIncludeProgress'");
  }

  /**
   * Releasing the references lets the views be collected while the target lives on; any field read
   * after this returns null.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.spinReportBy = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.spinGroupBy = null;
    target.spinSecondarySort = null;
    target.isSummaryOnly = null;
    target.isNotSummaryOnly = null;
    target.isIncludeDelivered = null;
    target.isNotIncludeDelivered = null;
    target.isIncludeAvailable = null;
    target.isNotIncludeAvailable = null;
    target.isIncludeProgress = null;
    target.isNotIncludeProgress = null;
  }
}
