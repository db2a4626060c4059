/*
 * Binds the seven views of the ParamTrailerPool layout to its fields by resource id, and clears
 * them again. bind looks up each view in source through the Finder, which requires the view to
 * exist, then casts it to the field's type. unbind sets the same seven fields back to null, so the
 * two methods must list the same fields.
 */
package com.tms.android.dsp.report;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

public class ParamTrailerPool$$ViewBinder<T extends ParamTrailerPool> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the description the Finder uses in its error when the view is
    // absent or cannot be cast.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'btnStartDate'");
    target.btnStartDate = finder.castView(view, R.id.startDate, "field 'btnStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'btnEndDate'");
    target.btnEndDate = finder.castView(view, R.id.endDate, "field 'btnEndDate'");
    view = finder.findRequiredView(source, R.id.isIncludeInProgress, "field 'isIncludeInProgress'");
    target.isIncludeInProgress = finder.castView(view, R.id.isIncludeInProgress, "field 'isIncludeInProgress'");
    view = finder.findRequiredView(source, R.id.isNotIncludeInProgress, "field 'isNotIncludeInProgress'");
    target.isNotIncludeInProgress = finder.castView(view, R.id.isNotIncludeInProgress, "field 'isNotIncludeInProgress'");
    view = finder.findRequiredView(source, R.id.daysDropped, "field 'editDaysDropped'");
    target.editDaysDropped = finder.castView(view, R.id.daysDropped, "field 'editDaysDropped'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
  }

  /**
   * Any field added to bind needs a matching line here, or the target keeps a reference to that
   * view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.isIncludeInProgress = null;
    target.isNotIncludeInProgress = null;
    target.editDaysDropped = null;
    target.mProgressBar = null;
  }
}
