/*
 * Binds the views of McPositionViewActivity to its fields by resource ID, and clears those fields
 * again on unbind. For each field, bind looks up the required view in the source and casts it to
 * the field's declared type. The quoted field description is what the ButterKnife finder reports
 * when a view is missing or has the wrong type. bind can only succeed after a layout that contains
 * every one of these IDs has been set on the source.
 */
package com.tms.android.mc;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.YesNoToggle;

/**
 * T is bounded by McPositionViewActivity so the binder can write the activity's fields directly,
 * which requires those fields to be visible from this package.
 */
public class McPositionViewActivity$$ViewBinder<T extends McPositionViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast pair reuses the local view. If any required ID is missing, binding stops
   * there, and fields later in the sequence stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mViewGroup'");
    target.mViewGroup = (ViewGroup) finder.castView(view, R.id.mainLayout, "field 'mViewGroup'");
    view = finder.findRequiredView(source, R.id.positionDate, "field 'editPositionDate'");
    target.editPositionDate = (CustomDateEdit) finder.castView(view, R.id.positionDate, "field 'editPositionDate'");
    view = finder.findRequiredView(source, R.id.unitNumber, "field 'editUnitNumber'");
    target.editUnitNumber = (CustomEdit) finder.castView(view, R.id.unitNumber, "field 'editUnitNumber'");
    view = finder.findRequiredView(source, R.id.driver, "field 'editDriver'");
    target.editDriver = (CustomEdit) finder.castView(view, R.id.driver, "field 'editDriver'");
    // The two ignition toggles are bound as separate views. The activity links them to each other
    // after binding.
    view = finder.findRequiredView(source, R.id.isIgnition, "field 'isIgnition'");
    target.isIgnition = (YesNoToggle) finder.castView(view, R.id.isIgnition, "field 'isIgnition'");
    view = finder.findRequiredView(source, R.id.isNotIgnition, "field 'isNotIgnition'");
    target.isNotIgnition = (YesNoToggle) finder.castView(view, R.id.isNotIgnition, "field 'isNotIgnition'");
    view = finder.findRequiredView(source, R.id.positionType, "field 'editType'");
    target.editType = (CustomEdit) finder.castView(view, R.id.positionType, "field 'editType'");
    view = finder.findRequiredView(source, R.id.largeCity, "field 'editLargeCity'");
    target.editLargeCity = (CustomEdit) finder.castView(view, R.id.largeCity, "field 'editLargeCity'");
    view = finder.findRequiredView(source, R.id.landmark, "field 'editLandmark'");
    target.editLandmark = (CustomEdit) finder.castView(view, R.id.landmark, "field 'editLandmark'");
    // The city field is a GeocodedEdit rather than a CustomEdit, so the view in the layout under
    // this ID must be of that type for the cast to succeed.
    view = finder.findRequiredView(source, R.id.city, "field 'editCity'");
    target.editCity = (GeocodedEdit) finder.castView(view, R.id.city, "field 'editCity'");
    view = finder.findRequiredView(source, R.id.outboundZone, "field 'editOutboundZone'");
    target.editOutboundZone = (CustomEdit) finder.castView(view, R.id.outboundZone, "field 'editOutboundZone'");
    view = finder.findRequiredView(source, R.id.inboundZone, "field 'editInboundZone'");
    target.editInboundZone = (CustomEdit) finder.castView(view, R.id.inboundZone, "field 'editInboundZone'");
    view = finder.findRequiredView(source, R.id.speed, "field 'editSpeed'");
    target.editSpeed = (CustomEdit) finder.castView(view, R.id.speed, "field 'editSpeed'");
    view = finder.findRequiredView(source, R.id.direction, "field 'editDirection'");
    target.editDirection = (CustomEdit) finder.castView(view, R.id.direction, "field 'editDirection'");
  }

  /**
   * Nulls the same fourteen fields that bind sets, so the activity no longer holds references to
   * its views. A field added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.mViewGroup = null;
    target.editPositionDate = null;
    target.editUnitNumber = null;
    target.editDriver = null;
    target.isIgnition = null;
    target.isNotIgnition = null;
    target.editType = null;
    target.editLargeCity = null;
    target.editLandmark = null;
    target.editCity = null;
    target.editOutboundZone = null;
    target.editInboundZone = null;
    target.editSpeed = null;
    target.editDirection = null;
  }
}
