/*
 * Copies the views of an inflated service-failure report form into the matching package-visible
 * fields of a ParamServiceFailures target, and later clears those fields again. bind looks up each
 * view by resource id in the given source through the ButterKnife finder and casts it to the
 * field's declared type. unbind sets the same eighteen fields back to null. The two methods must
 * cover the same field list, or a field bound here but not cleared in unbind would keep its view
 * referenced after unbinding.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.YesNoToggle;

/**
 * The binder is typed on T, so a subclass of ParamServiceFailures is bound through the same fields
 * without a separate binder.
 */
public class ParamServiceFailures$$ViewBinder<T extends ParamServiceFailures> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup throws if the id is missing from source, and castView throws if the view
   * has a different type. The quoted field text is used only in those error messages. The single
   * view local is reused for every lookup, and each lookup-and-cast pair stands alone, so their
   * order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'btnStartDate'");
    target.btnStartDate = finder.castView(view, R.id.startDate, "field 'btnStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'btnEndDate'");
    target.btnEndDate = finder.castView(view, R.id.endDate, "field 'btnEndDate'");
    view = finder.findRequiredView(source, R.id.secondarySort, "field 'spinSecondarySort'");
    target.spinSecondarySort = finder.castView(view, R.id.secondarySort, "field 'spinSecondarySort'");
    // The yes/no toggles come in pairs, one id for the positive choice and one for its negative.
    // Both halves of every pair are bound because the activity links each half to the other as
    // companions.
    view = finder.findRequiredView(source, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    target.isSummaryOnly = finder.castView(view, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    target.isNotSummaryOnly = finder.castView(view, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isIncludeShippers, "field 'isIncludeShippers'");
    target.isIncludeShippers = finder.castView(view, R.id.isIncludeShippers, "field 'isIncludeShippers'");
    view = finder.findRequiredView(source, R.id.isNotIncludeShippers, "field 'isNotIncludeShippers'");
    target.isNotIncludeShippers = finder.castView(view, R.id.isNotIncludeShippers, "field 'isNotIncludeShippers'");
    view = finder.findRequiredView(source, R.id.isIncludePickups, "field 'isIncludePickups'");
    target.isIncludePickups = finder.castView(view, R.id.isIncludePickups, "field 'isIncludePickups'");
    view = finder.findRequiredView(source, R.id.isNotIncludePickups, "field 'isNotIncludePickups'");
    target.isNotIncludePickups = finder.castView(view, R.id.isNotIncludePickups, "field 'isNotIncludePickups'");
    view = finder.findRequiredView(source, R.id.isIncludeDeliveries, "field 'isIncludeDeliveries'");
    target.isIncludeDeliveries = finder.castView(view, R.id.isIncludeDeliveries, "field 'isIncludeDeliveries'");
    view = finder.findRequiredView(source, R.id.isNotIncludeDeliveries, "field 'isNotIncludeDeliveries'");
    target.isNotIncludeDeliveries = finder.castView(view, R.id.isNotIncludeDeliveries, "field 'isNotIncludeDeliveries'");
    view = finder.findRequiredView(source, R.id.isIncludeConsignees, "field 'isIncludeConsignees'");
    target.isIncludeConsignees = finder.castView(view, R.id.isIncludeConsignees, "field 'isIncludeConsignees'");
    view = finder.findRequiredView(source, R.id.isNotIncludeConsignees, "field 'isNotIncludeConsignees'");
    target.isNotIncludeConsignees = finder.castView(view, R.id.isNotIncludeConsignees, "field 'isNotIncludeConsignees'");
    view = finder.findRequiredView(source, R.id.isIncludeComments, "field 'isIncludeComments'");
    target.isIncludeComments = finder.castView(view, R.id.isIncludeComments, "field 'isIncludeComments'");
    view = finder.findRequiredView(source, R.id.isNotIncludeComments, "field 'isNotIncludeComments'");
    target.isNotIncludeComments = finder.castView(view, R.id.isNotIncludeComments, "field 'isNotIncludeComments'");
    view = finder.findRequiredView(source, R.id.isShowTrends, "field 'isShowTrends'");
    target.isShowTrends = finder.castView(view, R.id.isShowTrends, "field 'isShowTrends'");
    view = finder.findRequiredView(source, R.id.isNotShowTrends, "field 'isNotShowTrends'");
    target.isNotShowTrends = finder.castView(view, R.id.isNotShowTrends, "field 'isNotShowTrends'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds references to the views. Any
   * code that touches these fields after unbinding will find them null.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.spinSecondarySort = null;
    target.isSummaryOnly = null;
    target.isNotSummaryOnly = null;
    target.isIncludeShippers = null;
    target.isNotIncludeShippers = null;
    target.isIncludePickups = null;
    target.isNotIncludePickups = null;
    target.isIncludeDeliveries = null;
    target.isNotIncludeDeliveries = null;
    target.isIncludeConsignees = null;
    target.isNotIncludeConsignees = null;
    target.isIncludeComments = null;
    target.isNotIncludeComments = null;
    target.isShowTrends = null;
    target.isNotShowTrends = null;
  }
}
