/*
 * Looks up the seven views of CarrierDriverDetailsActivity's layout by resource id and stores them
 * in the activity's fields, then nulls them all in unbind. The activity reaches bind by calling
 * ButterKnife.bind(this) right after setContentView, with itself as both target and source.
 * castView casts each view to the declared field type, YesNoToggle for the two toggles and
 * CustomEdit for the five text fields.
 */
package com.tms.android.carriers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierDriverDetailsActivity$$ViewBinder<T extends com.tms.android.carriers.CarrierDriverDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if an id is missing from the layout, naming the field from the
    // description string, so every one of these ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.isActive, "field 'isActive'");
    // The two toggles are bound as separate views; the activity links them as companions
    // afterwards.
    target.isActive = finder.castView(view, R.id.isActive, "field 'isActive'");
    view = finder.findRequiredView(source, R.id.isNotActive, "field 'isNotActive'");
    target.isNotActive = finder.castView(view, R.id.isNotActive, "field 'isNotActive'");
    view = finder.findRequiredView(source, R.id.driverName, "field 'driverName'");
    target.driverName = finder.castView(view, R.id.driverName, "field 'driverName'");
    view = finder.findRequiredView(source, R.id.cellPhoneNumber, "field 'cellPhoneNumber'");
    target.cellPhoneNumber = finder.castView(view, R.id.cellPhoneNumber, "field 'cellPhoneNumber'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'emailAddress'");
    target.emailAddress = finder.castView(view, R.id.emailAddress, "field 'emailAddress'");
    view = finder.findRequiredView(source, R.id.tractorNumber, "field 'tractorNumber'");
    target.tractorNumber = finder.castView(view, R.id.tractorNumber, "field 'tractorNumber'");
    view = finder.findRequiredView(source, R.id.notes, "field 'notes'");
    target.notes = finder.castView(view, R.id.notes, "field 'notes'");
  }

  /**
   * After unbind the fields are null, so the activity must not touch them until bind runs again.
   */
  @Override public void unbind(T target) {
    target.isActive = null;
    target.isNotActive = null;
    target.driverName = null;
    target.cellPhoneNumber = null;
    target.emailAddress = null;
    target.tractorNumber = null;
    target.notes = null;
  }
}
