/*
 * Wires the tractor page's views into the page's fields and releases them again. bind looks up
 * each view by its layout id in source, casts it to the field's type and stores it on target.
 * unbind clears the same twelve fields to null, so the page keeps no views once its layout is
 * gone. bind must run before any page code reads these fields.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverApplicationStep5$$ViewBinder<T extends DriverApplicationStep5> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails on a missing id instead of returning null, and the quoted text names
    // the field in that failure. A layout lacking any of these ids therefore stops binding at that
    // view.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.isOwnerOperator, "field 'isOwnerOperator'");
    target.isOwnerOperator = finder.castView(view, R.id.isOwnerOperator, "field 'isOwnerOperator'");
    view = finder.findRequiredView(source, R.id.isNotOwnerOperator, "field 'isNotOwnerOperator'");
    target.isNotOwnerOperator = finder.castView(view, R.id.isNotOwnerOperator, "field 'isNotOwnerOperator'");
    view = finder.findRequiredView(source, R.id.lblYourTractor, "field 'tvYourTractor'");
    target.tvYourTractor = finder.castView(view, R.id.lblYourTractor, "field 'tvYourTractor'");
    view = finder.findRequiredView(source, R.id.manufacturer, "field 'editManufacturer'");
    target.editManufacturer = finder.castView(view, R.id.manufacturer, "field 'editManufacturer'");
    view = finder.findRequiredView(source, R.id.manufacturerType, "field 'editType'");
    target.editType = finder.castView(view, R.id.manufacturerType, "field 'editType'");
    view = finder.findRequiredView(source, R.id.modelYear, "field 'editModelYear'");
    target.editModelYear = finder.castView(view, R.id.modelYear, "field 'editModelYear'");
    view = finder.findRequiredView(source, R.id.wheelBase, "field 'editWheelBase'");
    target.editWheelBase = finder.castView(view, R.id.wheelBase, "field 'editWheelBase'");
    view = finder.findRequiredView(source, R.id.fifthWheel, "field 'editFifthWheel'");
    target.editFifthWheel = finder.castView(view, R.id.fifthWheel, "field 'editFifthWheel'");
    view = finder.findRequiredView(source, R.id.rearEndRatio, "field 'editRearEndRatio'");
    target.editRearEndRatio = finder.castView(view, R.id.rearEndRatio, "field 'editRearEndRatio'");
    view = finder.findRequiredView(source, R.id.maxRPM, "field 'editMaxRPM'");
    target.editMaxRPM = finder.castView(view, R.id.maxRPM, "field 'editMaxRPM'");
    view = finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = finder.castView(view, R.id.weight, "field 'editWeight'");
  }

  /**
   * Clears exactly the set of fields that bind fills, so a field added to bind needs a matching
   * line here.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.isOwnerOperator = null;
    target.isNotOwnerOperator = null;
    target.tvYourTractor = null;
    target.editManufacturer = null;
    target.editType = null;
    target.editModelYear = null;
    target.editWheelBase = null;
    target.editFifthWheel = null;
    target.editRearEndRatio = null;
    target.editMaxRPM = null;
    target.editWeight = null;
  }
}
