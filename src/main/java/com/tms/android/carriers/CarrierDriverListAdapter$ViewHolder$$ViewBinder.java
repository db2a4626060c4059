/*
 * Fills the four TextView fields of a carrier driver row holder from its row view, looking up and
 * casting each required id in turn. unbind sets all four fields to null.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierDriverListAdapter$ViewHolder$$ViewBinder<T extends CarrierDriverListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.driverName, "field 'driverName'");
    target.driverName = finder.castView(view, R.id.driverName, "field 'driverName'");
    view = finder.findRequiredView(source, R.id.cellPhoneNumber, "field 'cellPhoneNumber'");
    target.cellPhoneNumber = finder.castView(view, R.id.cellPhoneNumber, "field 'cellPhoneNumber'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'emailAddress'");
    target.emailAddress = finder.castView(view, R.id.emailAddress, "field 'emailAddress'");
    // The status field is bound to the isActive id; the adapter writes Active or Inactive into it.
    view = finder.findRequiredView(source, R.id.isActive, "field 'isActive'");
    target.isActive = finder.castView(view, R.id.isActive, "field 'isActive'");
  }

  /**
   * Clearing the fields releases the row's views from the holder.
   */
  @Override public void unbind(T target) {
    target.driverName = null;
    target.cellPhoneNumber = null;
    target.emailAddress = null;
    target.isActive = null;
  }
}
