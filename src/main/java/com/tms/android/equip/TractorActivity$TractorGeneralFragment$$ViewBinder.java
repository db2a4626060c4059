/*
 * Connects the general tractor form fragment's fields to the views in its inflated layout, then
 * clears them again. bind looks up each view by resource id in the given source and casts it to
 * the field's type, one field after another. unbind sets the same fields to null. Each field
 * appears in both methods, so a field added to the form belongs in both, and its id must exist in
 * the layout.
 */
package com.tms.android.equip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

/**
 * Typed to TractorGeneralFragment, so every field it assigns must be declared there with a
 * matching view type and be reachable from this package.
 */
public class TractorActivity$TractorGeneralFragment$$ViewBinder<T extends com.tms.android.equip.TractorActivity.TractorGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, which fails with an exception quoting the field
   * description when the id is not under source. castView likewise reports that field when the
   * view's class does not fit. A layout that lacks any one of these ids therefore fails the whole
   * bind, not just that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // source is the fragment's root view, passed as ButterKnife.bind(this, mRootView) in
    // onCreateView, so ids are searched only within the fragment's layout.
    view = finder.findRequiredView(source, R.id.id, "field 'editId'");
    target.editId = (CustomEdit) finder.castView(view, R.id.id, "field 'editId'");
    view = finder.findRequiredView(source, R.id.type, "field 'editType'");
    target.editType = (CustomThumbEdit) finder.castView(view, R.id.type, "field 'editType'");
    // Thumb buttons are bound apart from their edit fields; the fragment later links each pair
    // with setThumbBox.
    view = finder.findRequiredView(source, R.id.typeThumb, "field 'btnTypeThumb'");
    target.btnTypeThumb = (ImageButton) finder.castView(view, R.id.typeThumb, "field 'btnTypeThumb'");
    view = finder.findRequiredView(source, R.id.year, "field 'editYear'");
    target.editYear = (CustomEdit) finder.castView(view, R.id.year, "field 'editYear'");
    view = finder.findRequiredView(source, R.id.make, "field 'editMake'");
    target.editMake = (CustomEdit) finder.castView(view, R.id.make, "field 'editMake'");
    view = finder.findRequiredView(source, R.id.model, "field 'editModel'");
    target.editModel = (CustomEdit) finder.castView(view, R.id.model, "field 'editModel'");
    view = finder.findRequiredView(source, R.id.owner, "field 'editOwner'");
    target.editOwner = (CustomThumbEdit) finder.castView(view, R.id.owner, "field 'editOwner'");
    view = finder.findRequiredView(source, R.id.ownerThumb, "field 'btnOwnerThumb'");
    target.btnOwnerThumb = (ImageButton) finder.castView(view, R.id.ownerThumb, "field 'btnOwnerThumb'");
    // Spinners bound here are read by position in the fragment, and position 0 counts as no
    // selection there.
    view = finder.findRequiredView(source, R.id.payeeOption, "field 'spinPayeeOption'");
    target.spinPayeeOption = (Spinner) finder.castView(view, R.id.payeeOption, "field 'spinPayeeOption'");
    view = finder.findRequiredView(source, R.id.tare, "field 'editTare'");
    target.editTare = (CustomEdit) finder.castView(view, R.id.tare, "field 'editTare'");
    view = finder.findRequiredView(source, R.id.serialNumber, "field 'editSerialNumber'");
    target.editSerialNumber = (CustomEdit) finder.castView(view, R.id.serialNumber, "field 'editSerialNumber'");
    view = finder.findRequiredView(source, R.id.tag, "field 'editTag'");
    target.editTag = (CustomEdit) finder.castView(view, R.id.tag, "field 'editTag'");
    // The field name and the resource id differ here (tagState to editState), as they also do for
    // tagExpiration and mainLayout. The quoted description follows the field name.
    view = finder.findRequiredView(source, R.id.tagState, "field 'editState'");
    target.editState = (CustomEdit) finder.castView(view, R.id.tagState, "field 'editState'");
    view = finder.findRequiredView(source, R.id.tagExpiration, "field 'editExpiration'");
    target.editExpiration = (CustomDateEdit) finder.castView(view, R.id.tagExpiration, "field 'editExpiration'");
    // Both liability toggles are bound separately; the fragment then registers each as the other's
    // companion.
    view = finder.findRequiredView(source, R.id.isLiabilityInsurance, "field 'isLiabilityInsurance'");
    target.isLiabilityInsurance = (YesNoToggle) finder.castView(view, R.id.isLiabilityInsurance, "field 'isLiabilityInsurance'");
    view = finder.findRequiredView(source, R.id.isNotLiabilityInsurance, "field 'isNotLiabilityInsurance'");
    target.isNotLiabilityInsurance = (YesNoToggle) finder.castView(view, R.id.isNotLiabilityInsurance, "field 'isNotLiabilityInsurance'");
    view = finder.findRequiredView(source, R.id.physicalAmount, "field 'editPhysicalAmount'");
    target.editPhysicalAmount = (CustomCurrencyEdit) finder.castView(view, R.id.physicalAmount, "field 'editPhysicalAmount'");
    // The physical amount thumb is a plain Button, unlike the ImageButton thumbs, so its cast
    // differs.
    view = finder.findRequiredView(source, R.id.physicalAmountThumb, "field 'btnPhysicalAmountThumb'");
    target.btnPhysicalAmountThumb = (Button) finder.castView(view, R.id.physicalAmountThumb, "field 'btnPhysicalAmountThumb'");
    view = finder.findRequiredView(source, R.id.liabilityOnDate, "field 'editLiabilityOnDate'");
    target.editLiabilityOnDate = (CustomDateEdit) finder.castView(view, R.id.liabilityOnDate, "field 'editLiabilityOnDate'");
    view = finder.findRequiredView(source, R.id.liabilityOffDate, "field 'editLiabilityOffDate'");
    target.editLiabilityOffDate = (CustomDateEdit) finder.castView(view, R.id.liabilityOffDate, "field 'editLiabilityOffDate'");
    view = finder.findRequiredView(source, R.id.lastInspection, "field 'editLastInspection'");
    target.editLastInspection = (CustomDateEdit) finder.castView(view, R.id.lastInspection, "field 'editLastInspection'");
    view = finder.findRequiredView(source, R.id.serviceStatus, "field 'spinServiceStatus'");
    target.spinServiceStatus = (Spinner) finder.castView(view, R.id.serviceStatus, "field 'spinServiceStatus'");
    view = finder.findRequiredView(source, R.id.inServiceDate, "field 'editInServiceDate'");
    target.editInServiceDate = (CustomDateEdit) finder.castView(view, R.id.inServiceDate, "field 'editInServiceDate'");
    view = finder.findRequiredView(source, R.id.outOfServiceDate, "field 'editOutOfServiceDate'");
    target.editOutOfServiceDate = (CustomDateEdit) finder.castView(view, R.id.outOfServiceDate, "field 'editOutOfServiceDate'");
    view = finder.findRequiredView(source, R.id.assignedDriver, "field 'editAssignedDriver'");
    target.editAssignedDriver = (CustomThumbEdit) finder.castView(view, R.id.assignedDriver, "field 'editAssignedDriver'");
    view = finder.findRequiredView(source, R.id.assignedDriverThumb, "field 'btnAssignedDriverThumb'");
    target.btnAssignedDriverThumb = (ImageButton) finder.castView(view, R.id.assignedDriverThumb, "field 'btnAssignedDriverThumb'");
    view = finder.findRequiredView(source, R.id.teamDriver, "field 'editTeamDriver'");
    target.editTeamDriver = (CustomThumbEdit) finder.castView(view, R.id.teamDriver, "field 'editTeamDriver'");
    view = finder.findRequiredView(source, R.id.teamDriverThumb, "field 'btnTeamDriverThumb'");
    target.btnTeamDriverThumb = (ImageButton) finder.castView(view, R.id.teamDriverThumb, "field 'btnTeamDriverThumb'");
    view = finder.findRequiredView(source, R.id.dispatcher, "field 'editDispatcher'");
    target.editDispatcher = (CustomThumbEdit) finder.castView(view, R.id.dispatcher, "field 'editDispatcher'");
    view = finder.findRequiredView(source, R.id.dispatcherThumb, "field 'btnDispatcherThumb'");
    target.btnDispatcherThumb = (ImageButton) finder.castView(view, R.id.dispatcherThumb, "field 'btnDispatcherThumb'");
    view = finder.findRequiredView(source, R.id.fleet, "field 'editFleet'");
    target.editFleet = (CustomThumbEdit) finder.castView(view, R.id.fleet, "field 'editFleet'");
    view = finder.findRequiredView(source, R.id.fleetThumb, "field 'btnFleetThumb'");
    target.btnFleetThumb = (ImageButton) finder.castView(view, R.id.fleetThumb, "field 'btnFleetThumb'");
    view = finder.findRequiredView(source, R.id.lastPosition, "field 'editLastPosition'");
    target.editLastPosition = (CustomEdit) finder.castView(view, R.id.lastPosition, "field 'editLastPosition'");
    // The main layout container is what the fragment walks to hide rows by table setting and to
    // collect search values, so it must enclose the fields above.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the views can be released. The
   * fragment calls this through ButterKnife.unbind in onDestroy. Any fragment code that touches
   * these fields afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.editId = null;
    target.editType = null;
    target.btnTypeThumb = null;
    target.editYear = null;
    target.editMake = null;
    target.editModel = null;
    target.editOwner = null;
    target.btnOwnerThumb = null;
    target.spinPayeeOption = null;
    target.editTare = null;
    target.editSerialNumber = null;
    target.editTag = null;
    target.editState = null;
    target.editExpiration = null;
    target.isLiabilityInsurance = null;
    target.isNotLiabilityInsurance = null;
    target.editPhysicalAmount = null;
    target.btnPhysicalAmountThumb = null;
    target.editLiabilityOnDate = null;
    target.editLiabilityOffDate = null;
    target.editLastInspection = null;
    target.spinServiceStatus = null;
    target.editInServiceDate = null;
    target.editOutOfServiceDate = null;
    target.editAssignedDriver = null;
    target.btnAssignedDriverThumb = null;
    target.editTeamDriver = null;
    target.btnTeamDriverThumb = null;
    target.editDispatcher = null;
    target.btnDispatcherThumb = null;
    target.editFleet = null;
    target.btnFleetThumb = null;
    target.editLastPosition = null;
    target.mViewGroup = null;
  }
}
