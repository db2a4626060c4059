/*
 * Connects the view fields of ParamAgedARActivity to the widgets in its layout, and releases them
 * again. bind looks up each required view by resource id in source and casts it into the matching
 * field of target. unbind sets the same eleven fields back to null. The activity must therefore
 * call bind before it uses any of those fields.
 */
package com.tms.android.ar.report;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ParamAgedARActivity$$ViewBinder<T extends ParamAgedARActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder decides where views are searched within source. The quoted text passed with each id
   * names the field in any lookup or cast error message.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view local is reused for every lookup. Each field is found first and then cast,
    // so a layout widget of the wrong type fails at that field's cast.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.dateType, "field 'spinReportBy'");
    target.spinReportBy = finder.castView(view, R.id.dateType, "field 'spinReportBy'");
    view = finder.findRequiredView(source, R.id.reportType, "field 'spinReportType'");
    target.spinReportType = finder.castView(view, R.id.reportType, "field 'spinReportType'");
    view = finder.findRequiredView(source, R.id.invoiceCutoffDate, "field 'btnInvoiceCutoffDate'");
    target.btnInvoiceCutoffDate = finder.castView(view, R.id.invoiceCutoffDate, "field 'btnInvoiceCutoffDate'");
    view = finder.findRequiredView(source, R.id.paymentCutoffDate, "field 'btnPaymentCutoffDate'");
    target.btnPaymentCutoffDate = finder.castView(view, R.id.paymentCutoffDate, "field 'btnPaymentCutoffDate'");
    view = finder.findRequiredView(source, R.id.ageDate, "field 'btnAgeDate'");
    target.btnAgeDate = finder.castView(view, R.id.ageDate, "field 'btnAgeDate'");
    // The yes and no toggles of each pair are bound as separate fields, and the activity links
    // them to each other only after binding.
    view = finder.findRequiredView(source, R.id.isPastDueOnly, "field 'isPastDueOnly'");
    target.isPastDueOnly = finder.castView(view, R.id.isPastDueOnly, "field 'isPastDueOnly'");
    view = finder.findRequiredView(source, R.id.isNotPastDueOnly, "field 'isNotPastDueOnly'");
    target.isNotPastDueOnly = finder.castView(view, R.id.isNotPastDueOnly, "field 'isNotPastDueOnly'");
    view = finder.findRequiredView(source, R.id.isIncludeOpenCredits, "field 'isIncludeOpenCredits'");
    target.isIncludeOpenCredits = finder.castView(view, R.id.isIncludeOpenCredits, "field 'isIncludeOpenCredits'");
    view = finder.findRequiredView(source, R.id.isNotIncludeOpenCredits, "field 'isNotIncludeOpenCredits'");
    target.isNotIncludeOpenCredits = finder.castView(view, R.id.isNotIncludeOpenCredits, "field 'isNotIncludeOpenCredits'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
  }

  /**
   * Clearing every field drops the references to the views. From here until bind runs again, all
   * eleven fields read as null.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.spinReportBy = null;
    target.spinReportType = null;
    target.btnInvoiceCutoffDate = null;
    target.btnPaymentCutoffDate = null;
    target.btnAgeDate = null;
    target.isPastDueOnly = null;
    target.isNotPastDueOnly = null;
    target.isIncludeOpenCredits = null;
    target.isNotIncludeOpenCredits = null;
    target.mProgressBar = null;
  }
}
