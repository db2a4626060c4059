/*
 * Binds the unbilled-orders screen's seven views to fields of the activity, including the toolbar,
 * both yes/no toggles and the progress bar, and clears them in unbind. Each lookup goes through
 * findRequiredView and castView. A missing id, or a view of another type, stops binding with an
 * error that names the quoted field.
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

public class ParamUnbilledOrders$$ViewBinder<T extends ParamUnbilledOrders> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.reportBy, "field 'spinReportBy'");
    target.spinReportBy = (Spinner) finder.castView(view, R.id.reportBy, "field 'spinReportBy'");
    view = finder.findRequiredView(source, R.id.cutoffDate, "field 'btnCutOffDate'");
    target.btnCutOffDate = (Button) finder.castView(view, R.id.cutoffDate, "field 'btnCutOffDate'");
    view = finder.findRequiredView(source, R.id.transferStatus, "field 'spinTransferStatus'");
    target.spinTransferStatus = (Spinner) finder.castView(view, R.id.transferStatus, "field 'spinTransferStatus'");
    view = finder.findRequiredView(source, R.id.isIncludeVoidedOrders, "field 'isIncludeVoidedOrders'");
    target.isIncludeVoidedOrders = (YesNoToggle) finder.castView(view, R.id.isIncludeVoidedOrders, "field 'isIncludeVoidedOrders'");
    view = finder.findRequiredView(source, R.id.isNotIncludeVoidedOrders, "field 'isNotIncludeVoidedOrders'");
    target.isNotIncludeVoidedOrders = (YesNoToggle) finder.castView(view, R.id.isNotIncludeVoidedOrders, "field 'isNotIncludeVoidedOrders'");
    // The progress bar is bound here because the activity declares its own field for it and shows
    // and hides it around the report fetch.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
  }

  /**
   * Each field set in bind is nulled here, so adding a view means editing both methods.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.spinReportBy = null;
    target.btnCutOffDate = null;
    target.spinTransferStatus = null;
    target.isIncludeVoidedOrders = null;
    target.isNotIncludeVoidedOrders = null;
    target.mProgressBar = null;
  }
}
