/*
 * Connects each widget of the trailer general layout to its field on TrailerGeneralFragment, and
 * clears those fields again. bind looks up each view by id under source, fails with the quoted
 * field name if the view is missing, then casts it to the field's type and stores it. unbind sets
 * every field assigned in bind back to null. The fragment calls ButterKnife.bind(this, root) in
 * onCreateView and ButterKnife.unbind(this) in onDestroy, so these fields are non-null only
 * between those two calls.
 */
package com.tms.android.equip;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class TrailerActivity$TrailerGeneralFragment$$ViewBinder<T extends com.tms.android.equip.TrailerActivity.TrailerGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the fragment's inflated root view, and view is reused as a scratch variable for each
   * lookup. Lookups run in order, so a missing id stops binding at that point: fields assigned
   * earlier stay set and later ones stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id, "field 'editId'");
    // castView returns the view typed as the receiving field, here CustomEdit. If the layout puts
    // a different widget type under this id, binding fails here and the error names the field.
    target.editId = finder.castView(view, R.id.id, "field 'editId'");
    view = finder.findRequiredView(source, R.id.type, "field 'editType'");
    target.editType = finder.castView(view, R.id.type, "field 'editType'");
    view = finder.findRequiredView(source, R.id.typeThumb, "field 'btnTypeThumb'");
    target.btnTypeThumb = finder.castView(view, R.id.typeThumb, "field 'btnTypeThumb'");
    view = finder.findRequiredView(source, R.id.year, "field 'editYear'");
    target.editYear = finder.castView(view, R.id.year, "field 'editYear'");
    view = finder.findRequiredView(source, R.id.make, "field 'editMake'");
    target.editMake = finder.castView(view, R.id.make, "field 'editMake'");
    view = finder.findRequiredView(source, R.id.height, "field 'editHeight'");
    target.editHeight = finder.castView(view, R.id.height, "field 'editHeight'");
    view = finder.findRequiredView(source, R.id.length, "field 'editLength'");
    target.editLength = finder.castView(view, R.id.length, "field 'editLength'");
    view = finder.findRequiredView(source, R.id.width, "field 'editWidth'");
    target.editWidth = finder.castView(view, R.id.width, "field 'editWidth'");
    view = finder.findRequiredView(source, R.id.volume, "field 'editVolume'");
    target.editVolume = finder.castView(view, R.id.volume, "field 'editVolume'");
    view = finder.findRequiredView(source, R.id.minTemp, "field 'editMinTemp'");
    target.editMinTemp = finder.castView(view, R.id.minTemp, "field 'editMinTemp'");
    view = finder.findRequiredView(source, R.id.maxTemp, "field 'editMaxTemp'");
    target.editMaxTemp = finder.castView(view, R.id.maxTemp, "field 'editMaxTemp'");
    view = finder.findRequiredView(source, R.id.serialNumber, "field 'editSerialNumber'");
    target.editSerialNumber = finder.castView(view, R.id.serialNumber, "field 'editSerialNumber'");
    view = finder.findRequiredView(source, R.id.licenseNo, "field 'editLicenseNumber'");
    target.editLicenseNumber = finder.castView(view, R.id.licenseNo, "field 'editLicenseNumber'");
    view = finder.findRequiredView(source, R.id.licenseState, "field 'editLicenseState'");
    target.editLicenseState = finder.castView(view, R.id.licenseState, "field 'editLicenseState'");
    view = finder.findRequiredView(source, R.id.licenseExpiration, "field 'editLicenseExpiration'");
    target.editLicenseExpiration = finder.castView(view, R.id.licenseExpiration, "field 'editLicenseExpiration'");
    view = finder.findRequiredView(source, R.id.owner, "field 'editOwner'");
    target.editOwner = finder.castView(view, R.id.owner, "field 'editOwner'");
    view = finder.findRequiredView(source, R.id.fleet, "field 'editFleet'");
    target.editFleet = finder.castView(view, R.id.fleet, "field 'editFleet'");
    view = finder.findRequiredView(source, R.id.serviceStatus, "field 'spinServiceStatus'");
    target.spinServiceStatus = finder.castView(view, R.id.serviceStatus, "field 'spinServiceStatus'");
    view = finder.findRequiredView(source, R.id.fleetThumb, "field 'btnFleetThumb'");
    target.btnFleetThumb = finder.castView(view, R.id.fleetThumb, "field 'btnFleetThumb'");
    view = finder.findRequiredView(source, R.id.inServiceDate, "field 'editInServiceDate'");
    target.editInServiceDate = finder.castView(view, R.id.inServiceDate, "field 'editInServiceDate'");
    view = finder.findRequiredView(source, R.id.outOfServiceDate, "field 'editOutServiceDate'");
    target.editOutServiceDate = finder.castView(view, R.id.outOfServiceDate, "field 'editOutServiceDate'");
    view = finder.findRequiredView(source, R.id.inspectionDate, "field 'editLastInspection'");
    target.editLastInspection = finder.castView(view, R.id.inspectionDate, "field 'editLastInspection'");
    // Both empty toggles must be present, because onCreateView registers each one as the other's
    // companion right after binding.
    view = finder.findRequiredView(source, R.id.isEmpty, "field 'isEmpty'");
    target.isEmpty = finder.castView(view, R.id.isEmpty, "field 'isEmpty'");
    view = finder.findRequiredView(source, R.id.isNotEmpty, "field 'isNotEmpty'");
    target.isNotEmpty = finder.castView(view, R.id.isNotEmpty, "field 'isNotEmpty'");
    // The main layout is bound last. The fragment passes it to LmeUtil to hide fields by table and
    // to collect search values, so it must enclose those fields.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
  }

  /**
   * Every field is nulled so the fragment no longer holds the destroyed view hierarchy. Any
   * fragment code that touches these fields after onDestroy therefore sees null.
   */
  @Override public void unbind(final T target) {
    target.editId = null;
    target.editType = null;
    target.btnTypeThumb = null;
    target.editYear = null;
    target.editMake = null;
    target.editHeight = null;
    target.editLength = null;
    target.editWidth = null;
    target.editVolume = null;
    target.editMinTemp = null;
    target.editMaxTemp = null;
    target.editSerialNumber = null;
    target.editLicenseNumber = null;
    target.editLicenseState = null;
    target.editLicenseExpiration = null;
    target.editOwner = null;
    target.editFleet = null;
    target.spinServiceStatus = null;
    target.btnFleetThumb = null;
    target.editInServiceDate = null;
    target.editOutServiceDate = null;
    target.editLastInspection = null;
    target.isEmpty = null;
    target.isNotEmpty = null;
    target.mViewGroup = null;
  }
}
