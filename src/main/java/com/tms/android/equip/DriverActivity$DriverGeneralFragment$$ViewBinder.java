/*
 * Generated ButterKnife binder that connects DriverGeneralFragment's view fields to the views of
 * its inflated layout. bind does the same two steps for each field in turn: it finds the required
 * view by resource id in source, then casts it to the field's declared type. A missing id or a
 * view of the wrong class raises an error naming the field from the description string, and
 * binding stops at that field. unbind nulls the same fields, and the fragment reaches it through
 * ButterKnife.unbind in onDestroy.
 */
package com.tms.android.equip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.YesNoToggle;

public class DriverActivity$DriverGeneralFragment$$ViewBinder<T extends DriverActivity.DriverGeneralFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. castView's generic return type is inferred from the
    // field it is assigned to, so the same call yields a ViewGroup here and a CustomEdit, Spinner
    // or YesNoToggle further down.
    View view;
    // mainLayout is bound as a plain ViewGroup. The fragment passes it to the LmeUtil helpers that
    // hide fields for the driver table and collect search values.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.driverCode, "field 'editDriverCode'");
    target.editDriverCode = finder.castView(view, R.id.driverCode, "field 'editDriverCode'");
    view = finder.findRequiredView(source, R.id.firstName, "field 'editFirstName'");
    target.editFirstName = finder.castView(view, R.id.firstName, "field 'editFirstName'");
    view = finder.findRequiredView(source, R.id.middleInitial, "field 'editMiddleInit'");
    target.editMiddleInit = finder.castView(view, R.id.middleInitial, "field 'editMiddleInit'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'editLastName'");
    target.editLastName = finder.castView(view, R.id.lastName, "field 'editLastName'");
    view = finder.findRequiredView(source, R.id.address, "field 'editAddress'");
    target.editAddress = finder.castView(view, R.id.address, "field 'editAddress'");
    // The city/state/zip edit and its thumb button are bound as separate fields. The fragment
    // links them afterwards with setThumbBox, so both ids have to exist in the layout.
    view = finder.findRequiredView(source, R.id.csz, "field 'editCsz'");
    target.editCsz = finder.castView(view, R.id.csz, "field 'editCsz'");
    view = finder.findRequiredView(source, R.id.cszThumb, "field 'btnCszThumb'");
    target.btnCszThumb = finder.castView(view, R.id.cszThumb, "field 'btnCszThumb'");
    view = finder.findRequiredView(source, R.id.spouse, "field 'editSpouse'");
    target.editSpouse = finder.castView(view, R.id.spouse, "field 'editSpouse'");
    view = finder.findRequiredView(source, R.id.cbHandle, "field 'editCbHandle'");
    target.editCbHandle = finder.castView(view, R.id.cbHandle, "field 'editCbHandle'");
    // spinType and spinSex are plain Spinners. When the fragment builds updates, it treats
    // position 0 as no selection.
    view = finder.findRequiredView(source, R.id.type, "field 'spinType'");
    target.spinType = finder.castView(view, R.id.type, "field 'spinType'");
    view = finder.findRequiredView(source, R.id.birthDate, "field 'editBirthDate'");
    target.editBirthDate = finder.castView(view, R.id.birthDate, "field 'editBirthDate'");
    view = finder.findRequiredView(source, R.id.hireDate, "field 'editHireDate'");
    target.editHireDate = finder.castView(view, R.id.hireDate, "field 'editHireDate'");
    view = finder.findRequiredView(source, R.id.terminationDate, "field 'editTerminationDate'");
    target.editTerminationDate = finder.castView(view, R.id.terminationDate, "field 'editTerminationDate'");
    view = finder.findRequiredView(source, R.id.sex, "field 'spinSex'");
    target.spinSex = finder.castView(view, R.id.sex, "field 'spinSex'");
    view = finder.findRequiredView(source, R.id.licenseNumber, "field 'editLicenseNumber'");
    target.editLicenseNumber = finder.castView(view, R.id.licenseNumber, "field 'editLicenseNumber'");
    view = finder.findRequiredView(source, R.id.licenseState, "field 'editLicenseState'");
    target.editLicenseState = finder.castView(view, R.id.licenseState, "field 'editLicenseState'");
    view = finder.findRequiredView(source, R.id.licenseDate, "field 'editLicenseDate'");
    target.editLicenseDate = finder.castView(view, R.id.licenseDate, "field 'editLicenseDate'");
    // Each yes/no pair binds both toggles. The fragment joins every pair as companions, and when
    // diffing it compares and writes only the positive member of the pair.
    view = finder.findRequiredView(source, R.id.isDoublesCert, "field 'isDoublesCert'");
    target.isDoublesCert = finder.castView(view, R.id.isDoublesCert, "field 'isDoublesCert'");
    view = finder.findRequiredView(source, R.id.isNotDoublesCert, "field 'isNotDoublesCert'");
    target.isNotDoublesCert = finder.castView(view, R.id.isNotDoublesCert, "field 'isNotDoublesCert'");
    view = finder.findRequiredView(source, R.id.isHazmatCert, "field 'isHazmatCert'");
    target.isHazmatCert = finder.castView(view, R.id.isHazmatCert, "field 'isHazmatCert'");
    view = finder.findRequiredView(source, R.id.isNotHazmatCert, "field 'isNotHazmatCert'");
    target.isNotHazmatCert = finder.castView(view, R.id.isNotHazmatCert, "field 'isNotHazmatCert'");
    // hazmatDate and hm126Date are CustomDateEdits. setupDisplay fills them with setDate, and
    // getChanges compares them through getDate.
    view = finder.findRequiredView(source, R.id.hazmatDate, "field 'editHazmatDate'");
    target.editHazmatDate = finder.castView(view, R.id.hazmatDate, "field 'editHazmatDate'");
    view = finder.findRequiredView(source, R.id.hm126Date, "field 'editHm126Date'");
    target.editHm126Date = finder.castView(view, R.id.hm126Date, "field 'editHm126Date'");
    // The fleet manager edit is a CustomThumbEdit and is paired with its thumb button in the same
    // way as the city field above.
    view = finder.findRequiredView(source, R.id.fleetManager, "field 'editFleetManagerId'");
    target.editFleetManagerId = finder.castView(view, R.id.fleetManager, "field 'editFleetManagerId'");
    view = finder.findRequiredView(source, R.id.fleetManagerThumb, "field 'btnFleetManagerThumb'");
    target.btnFleetManagerThumb = finder.castView(view, R.id.fleetManagerThumb, "field 'btnFleetManagerThumb'");
    view = finder.findRequiredView(source, R.id.isActive, "field 'isActive'");
    target.isActive = finder.castView(view, R.id.isActive, "field 'isActive'");
    view = finder.findRequiredView(source, R.id.isNotActive, "field 'isNotActive'");
    target.isNotActive = finder.castView(view, R.id.isNotActive, "field 'isNotActive'");
    view = finder.findRequiredView(source, R.id.pta, "field 'editPta'");
    target.editPta = finder.castView(view, R.id.pta, "field 'editPta'");
    view = finder.findRequiredView(source, R.id.lastHomeDate, "field 'editLastHomeDate'");
    target.editLastHomeDate = finder.castView(view, R.id.lastHomeDate, "field 'editLastHomeDate'");
    view = finder.findRequiredView(source, R.id.nextHomeDate, "field 'editNextHomeDate'");
    target.editNextHomeDate = finder.castView(view, R.id.nextHomeDate, "field 'editNextHomeDate'");
    // The three hours fields are plain CustomEdits. The fragment passes two of them through
    // RowDriver.convertToHours both when it shows values and when it compares them.
    view = finder.findRequiredView(source, R.id.availableHours, "field 'editAvailableHours'");
    target.editAvailableHours = finder.castView(view, R.id.availableHours, "field 'editAvailableHours'");
    view = finder.findRequiredView(source, R.id.availableDrivingHours, "field 'editAvailableDrivingHours'");
    target.editAvailableDrivingHours = finder.castView(view, R.id.availableDrivingHours, "field 'editAvailableDrivingHours'");
    view = finder.findRequiredView(source, R.id.availableOnDutyHours, "field 'editAvailableOnDutyHours'");
    target.editAvailableOnDutyHours = finder.castView(view, R.id.availableOnDutyHours, "field 'editAvailableOnDutyHours'");
    // This is the last lookup. If an earlier required view was missing, the error was already
    // thrown before this line runs.
    view = finder.findRequiredView(source, R.id.homeLocationId, "field 'editHomeLocationId'");
    target.editHomeLocationId = finder.castView(view, R.id.homeLocationId, "field 'editHomeLocationId'");
  }

  /**
   * Clears exactly the fields that bind set, so the fragment stops holding its views after
   * onDestroy. Any fragment code that reads these fields after that point gets null.
   */
  @Override public void unbind(final T target) {
    target.mViewGroup = null;
    target.editDriverCode = null;
    target.editFirstName = null;
    target.editMiddleInit = null;
    target.editLastName = null;
    target.editAddress = null;
    target.editCsz = null;
    target.btnCszThumb = null;
    target.editSpouse = null;
    target.editCbHandle = null;
    target.spinType = null;
    target.editBirthDate = null;
    target.editHireDate = null;
    target.editTerminationDate = null;
    target.spinSex = null;
    target.editLicenseNumber = null;
    target.editLicenseState = null;
    target.editLicenseDate = null;
    target.isDoublesCert = null;
    target.isNotDoublesCert = null;
    target.isHazmatCert = null;
    target.isNotHazmatCert = null;
    target.editHazmatDate = null;
    target.editHm126Date = null;
    target.editFleetManagerId = null;
    target.btnFleetManagerThumb = null;
    target.isActive = null;
    target.isNotActive = null;
    target.editPta = null;
    target.editLastHomeDate = null;
    target.editNextHomeDate = null;
    target.editAvailableHours = null;
    target.editAvailableDrivingHours = null;
    target.editAvailableOnDutyHours = null;
    target.editHomeLocationId = null;
  }
}
