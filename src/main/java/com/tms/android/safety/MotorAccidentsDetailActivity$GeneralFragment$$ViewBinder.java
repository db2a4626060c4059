/*
 * Connects the general tab's twenty-two fields to its layout. bind finds each required id in
 * source, casts the view to the field's declared type and stores it on the target, and unbind
 * nulls the same fields. Each CustomThumbEdit is paired with an ImageButton whose id carries the
 * Thumb suffix, and the city field is paired with its own button the same way.
 */
package com.tms.android.safety;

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

public class MotorAccidentsDetailActivity$GeneralFragment$$ViewBinder<T extends com.tms.android.safety.MotorAccidentsDetailActivity.GeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing and castView throws when the view is not of the
   * target type, so changing any of these ids or widget classes in the layout breaks binding for
   * the whole tab.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mainLayout is the root group the fragment hands to setFieldsHiddenByTable.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    // The date field is a CustomDateEdit, whose getDate value the activity both diffs and checks
    // as a required field.
    view = finder.findRequiredView(source, R.id.accidentDate, "field 'editAccidentDate'");
    target.editAccidentDate = (CustomDateEdit) finder.castView(view, R.id.accidentDate, "field 'editAccidentDate'");
    view = finder.findRequiredView(source, R.id.accidentType, "field 'editAccidentType'");
    target.editAccidentType = (CustomThumbEdit) finder.castView(view, R.id.accidentType, "field 'editAccidentType'");
    // The fragment hands this ImageButton to editAccidentType as its thumb box; the other Thumb
    // buttons below follow the same pattern with their own edits.
    view = finder.findRequiredView(source, R.id.accidentTypeThumb, "field 'btnAccidentTypeThumb'");
    target.btnAccidentTypeThumb = (ImageButton) finder.castView(view, R.id.accidentTypeThumb, "field 'btnAccidentTypeThumb'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'editTractorId'");
    target.editTractorId = (CustomEdit) finder.castView(view, R.id.tractorId, "field 'editTractorId'");
    view = finder.findRequiredView(source, R.id.trailerId, "field 'editTrailerId'");
    target.editTrailerId = (CustomEdit) finder.castView(view, R.id.trailerId, "field 'editTrailerId'");
    view = finder.findRequiredView(source, R.id.driverId, "field 'editDriverId'");
    target.editDriverId = (CustomEdit) finder.castView(view, R.id.driverId, "field 'editDriverId'");
    // The spinner's id is accidentDay while the field is spinDayOfWeek; the field name is what the
    // activity code uses.
    view = finder.findRequiredView(source, R.id.accidentDay, "field 'spinDayOfWeek'");
    target.spinDayOfWeek = (Spinner) finder.castView(view, R.id.accidentDay, "field 'spinDayOfWeek'");
    view = finder.findRequiredView(source, R.id.timeOfDay, "field 'editTimeOfDay'");
    target.editTimeOfDay = (CustomThumbEdit) finder.castView(view, R.id.timeOfDay, "field 'editTimeOfDay'");
    view = finder.findRequiredView(source, R.id.timeOfDayThumb, "field 'btnTimeOfDayThumb'");
    target.btnTimeOfDayThumb = (ImageButton) finder.castView(view, R.id.timeOfDayThumb, "field 'btnTimeOfDayThumb'");
    // The address field is a GeocodedEdit and the city a CustomCityEdit rather than plain
    // CustomEdit, so the casts must match those classes.
    view = finder.findRequiredView(source, R.id.address, "field 'editAddress'");
    target.editAddress = (GeocodedEdit) finder.castView(view, R.id.address, "field 'editAddress'");
    view = finder.findRequiredView(source, R.id.cityState, "field 'editCityState'");
    target.editCityState = (CustomCityEdit) finder.castView(view, R.id.cityState, "field 'editCityState'");
    view = finder.findRequiredView(source, R.id.cityStateThumb, "field 'btnCityStateThumb'");
    target.btnCityStateThumb = (ImageButton) finder.castView(view, R.id.cityStateThumb, "field 'btnCityStateThumb'");
    // The activity fills this field from the record's number_towed value.
    view = finder.findRequiredView(source, R.id.vehiclesTowed, "field 'editVehiclesTowed'");
    target.editVehiclesTowed = (CustomEdit) finder.castView(view, R.id.vehiclesTowed, "field 'editVehiclesTowed'");
    view = finder.findRequiredView(source, R.id.roadCondition, "field 'editRoadCond'");
    target.editRoadCond = (CustomThumbEdit) finder.castView(view, R.id.roadCondition, "field 'editRoadCond'");
    view = finder.findRequiredView(source, R.id.roadConditionThumb, "field 'btnRoadCondThumb'");
    target.btnRoadCondThumb = (ImageButton) finder.castView(view, R.id.roadConditionThumb, "field 'btnRoadCondThumb'");
    view = finder.findRequiredView(source, R.id.roadType, "field 'editRoadType'");
    target.editRoadType = (CustomThumbEdit) finder.castView(view, R.id.roadType, "field 'editRoadType'");
    view = finder.findRequiredView(source, R.id.roadTypeThumb, "field 'btnRoadTypeThumb'");
    target.btnRoadTypeThumb = (ImageButton) finder.castView(view, R.id.roadTypeThumb, "field 'btnRoadTypeThumb'");
    view = finder.findRequiredView(source, R.id.weatherCondition, "field 'editWeatherCond'");
    target.editWeatherCond = (CustomThumbEdit) finder.castView(view, R.id.weatherCondition, "field 'editWeatherCond'");
    view = finder.findRequiredView(source, R.id.weatherConditionThumb, "field 'btnWeatherCondThumb'");
    target.btnWeatherCondThumb = (ImageButton) finder.castView(view, R.id.weatherConditionThumb, "field 'btnWeatherCondThumb'");
    view = finder.findRequiredView(source, R.id.contributingFactors, "field 'editContribFactors'");
    target.editContribFactors = (CustomThumbEdit) finder.castView(view, R.id.contributingFactors, "field 'editContribFactors'");
    view = finder.findRequiredView(source, R.id.contributingFactorsThumb, "field 'btnContribFactorsThumb'");
    target.btnContribFactorsThumb = (ImageButton) finder.castView(view, R.id.contributingFactorsThumb, "field 'btnContribFactorsThumb'");
  }

  /**
   * Nulls every field that bind assigned, so the fragment keeps no views after its view is
   * destroyed; a field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editAccidentDate = null;
    target.editAccidentType = null;
    target.btnAccidentTypeThumb = null;
    target.editTractorId = null;
    target.editTrailerId = null;
    target.editDriverId = null;
    target.spinDayOfWeek = null;
    target.editTimeOfDay = null;
    target.btnTimeOfDayThumb = null;
    target.editAddress = null;
    target.editCityState = null;
    target.btnCityStateThumb = null;
    target.editVehiclesTowed = null;
    target.editRoadCond = null;
    target.btnRoadCondThumb = null;
    target.editRoadType = null;
    target.btnRoadTypeThumb = null;
    target.editWeatherCond = null;
    target.btnWeatherCondThumb = null;
    target.editContribFactors = null;
    target.btnContribFactorsThumb = null;
  }
}
