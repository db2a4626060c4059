/*
 * Copies the three filter widgets from the inflated layout into the activity's fields on bind, and
 * clears those fields on unbind.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;

public class DriverMyLoadsListFilterActivity$$ViewBinder<T extends DriverMyLoadsListFilterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup is followed by a cast to the field's type. The quoted field name only
   * labels the lookup in ButterKnife's error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.startDate, "field 'editStartDate'");
    target.editStartDate = finder.castView(view, R.id.startDate, "field 'editStartDate'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'editEndDate'");
    target.editEndDate = finder.castView(view, R.id.endDate, "field 'editEndDate'");
    view = finder.findRequiredView(source, R.id.isLoadedOnly, "field 'isLoadedOnly'");
    target.isLoadedOnly = finder.castView(view, R.id.isLoadedOnly, "field 'isLoadedOnly'");
  }

  /**
   * After these fields are nulled, bind must run again before the activity touches the widgets.
   */
  @Override public void unbind(T target) {
    target.editStartDate = null;
    target.editEndDate = null;
    target.isLoadedOnly = null;
  }
}
