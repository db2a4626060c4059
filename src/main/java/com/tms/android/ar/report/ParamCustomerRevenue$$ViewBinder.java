/*
 * Copies views from the layout into the annotated fields of ParamCustomerRevenue, and clears them
 * again. bind looks up each id in the source, casts the view to the field's type and assigns it.
 * unbind sets the same fields back to null. ButterKnife.bind(this) in the activity's onCreate
 * reaches this class by its name, so it must run after setContentView.
 */
package com.tms.android.ar.report;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.YesNoToggle;

/**
 * The type parameter lets the binder fill any subclass of the activity, because it only touches
 * fields declared there.
 */
public class ParamCustomerRevenue$$ViewBinder<T extends com.tms.android.ar.report.ParamCustomerRevenue> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds one required view in source and then casts it to the field's declared
   * type. The quoted field name appears in the error that ButterKnife raises when the id is
   * missing or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each view is stored in its target field before the
    // next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.dateType, "field 'spinDateType'");
    target.spinDateType = finder.castView(view, R.id.dateType, "field 'spinDateType'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'btnStartDate'");
    target.btnStartDate = finder.castView(view, R.id.startDate, "field 'btnStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'btnEndDate'");
    target.btnEndDate = finder.castView(view, R.id.endDate, "field 'btnEndDate'");
    // The yes/no toggles are bound as separate views, one for each side of a choice. The activity
    // links each pair as companions after binding.
    view = finder.findRequiredView(source, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    target.isSummaryOnly = finder.castView(view, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    target.isNotSummaryOnly = finder.castView(view, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isRollUp, "field 'isRollUp'");
    target.isRollUp = finder.castView(view, R.id.isRollUp, "field 'isRollUp'");
    view = finder.findRequiredView(source, R.id.isNotRollUp, "field 'isNotRollUp'");
    target.isNotRollUp = finder.castView(view, R.id.isNotRollUp, "field 'isNotRollUp'");
    view = finder.findRequiredView(source, R.id.isIncludeFuel, "field 'isIncludeFuel'");
    target.isIncludeFuel = finder.castView(view, R.id.isIncludeFuel, "field 'isIncludeFuel'");
    view = finder.findRequiredView(source, R.id.isNotIncludeFuel, "field 'isNotIncludeFuel'");
    target.isNotIncludeFuel = finder.castView(view, R.id.isNotIncludeFuel, "field 'isNotIncludeFuel'");
    view = finder.findRequiredView(source, R.id.isIncludeOther, "field 'isIncludeOther'");
    target.isIncludeOther = finder.castView(view, R.id.isIncludeOther, "field 'isIncludeOther'");
    view = finder.findRequiredView(source, R.id.isNotIncludeOther, "field 'isNotIncludeOther'");
    target.isNotIncludeOther = finder.castView(view, R.id.isNotIncludeOther, "field 'isNotIncludeOther'");
    view = finder.findRequiredView(source, R.id.isGroupByCode, "field 'isGroupByCode'");
    target.isGroupByCode = finder.castView(view, R.id.isGroupByCode, "field 'isGroupByCode'");
    view = finder.findRequiredView(source, R.id.isNotGroupByCode, "field 'isNotGroupByCode'");
    target.isNotGroupByCode = finder.castView(view, R.id.isNotGroupByCode, "field 'isNotGroupByCode'");
  }

  /**
   * Nulls all fifteen fields that bind assigned, so the target no longer holds references to views
   * from the released layout.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mProgressBar = null;
    target.spinDateType = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.isSummaryOnly = null;
    target.isNotSummaryOnly = null;
    target.isRollUp = null;
    target.isNotRollUp = null;
    target.isIncludeFuel = null;
    target.isNotIncludeFuel = null;
    target.isIncludeOther = null;
    target.isNotIncludeOther = null;
    target.isGroupByCode = null;
    target.isNotGroupByCode = null;
  }
}
