/*
 * Binds the views of a ParamEquipmentRevenue screen to its fields and clears them again. bind
 * looks up each of eleven ids in the source through the Finder, casts the found view to the
 * field's declared type and assigns it. unbind nulls the same eleven fields. Binding has to run
 * after a layout containing these ids is in place. The description strings name the target field,
 * so a lookup or cast failure reports which field it was.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.YesNoToggle;

public class ParamEquipmentRevenue$$ViewBinder<T extends ParamEquipmentRevenue> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView treats every id as mandatory, so a layout missing one of them makes binding
   * fail at that field instead of leaving it null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.<ViewGroup>castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.dateType, "field 'spinReportBy'");
    target.spinReportBy = finder.<Spinner>castView(view, R.id.dateType, "field 'spinReportBy'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'btnStartDate'");
    target.btnStartDate = finder.<Button>castView(view, R.id.startDate, "field 'btnStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'btnEndDate'");
    target.btnEndDate = finder.<Button>castView(view, R.id.endDate, "field 'btnEndDate'");
    view = finder.findRequiredView(source, R.id.payeeOption, "field 'spinPayeeOption'");
    target.spinPayeeOption = finder.<Spinner>castView(view, R.id.payeeOption, "field 'spinPayeeOption'");
    // Each yes/no option is two separate toggles, a positive and a negative one, and both are
    // bound here. The activity links each pair as companions only after binding.
    view = finder.findRequiredView(source, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    target.isSummaryOnly = finder.<YesNoToggle>castView(view, R.id.isSummaryOnly, "field 'isSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    target.isNotSummaryOnly = finder.<YesNoToggle>castView(view, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'");
    view = finder.findRequiredView(source, R.id.isIncludeFuel, "field 'isIncludeFuel'");
    target.isIncludeFuel = finder.<YesNoToggle>castView(view, R.id.isIncludeFuel, "field 'isIncludeFuel'");
    view = finder.findRequiredView(source, R.id.isNotIncludeFuel, "field 'isNotIncludeFuel'");
    target.isNotIncludeFuel = finder.<YesNoToggle>castView(view, R.id.isNotIncludeFuel, "field 'isNotIncludeFuel'");
    view = finder.findRequiredView(source, R.id.isIncludeOther, "field 'isIncludeOther'");
    target.isIncludeOther = finder.<YesNoToggle>castView(view, R.id.isIncludeOther, "field 'isIncludeOther'");
    view = finder.findRequiredView(source, R.id.isNotIncludeOther, "field 'isNotIncludeOther'");
    target.isNotIncludeOther = finder.<YesNoToggle>castView(view, R.id.isNotIncludeOther, "field 'isNotIncludeOther'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so the target no longer holds references to the
   * views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.spinReportBy = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.spinPayeeOption = null;
    target.isSummaryOnly = null;
    target.isNotSummaryOnly = null;
    target.isIncludeFuel = null;
    target.isNotIncludeFuel = null;
    target.isIncludeOther = null;
    target.isNotIncludeOther = null;
  }
}
