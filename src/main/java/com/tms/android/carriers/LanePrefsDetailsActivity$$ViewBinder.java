/*
 * Connects the twelve view fields of LanePrefsDetailsActivity to the views of an inflated layout,
 * and detaches them again. bind looks up each view by its resource id, requiring it to be present,
 * casts it to the field's declared type and assigns it. unbind sets the same fields back to null
 * so the target no longer holds the views. bind must run before any of these fields is read.
 */
package com.tms.android.carriers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class LanePrefsDetailsActivity$$ViewBinder<T extends LanePrefsDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds one view by id and casts it to the field's type. The quoted field
   * name only appears in the exception ButterKnife throws when the view is missing or has the
   * wrong type. Each assignment stands alone, so the order of the pairs does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.originType, "field 'spinOriginType'");
    target.spinOriginType = finder.castView(view, R.id.originType, "field 'spinOriginType'");
    view = finder.findRequiredView(source, R.id.origin, "field 'editOrigin'");
    target.editOrigin = finder.castView(view, R.id.origin, "field 'editOrigin'");
    view = finder.findRequiredView(source, R.id.originThumb, "field 'originThumb'");
    target.originThumb = finder.castView(view, R.id.originThumb, "field 'originThumb'");
    view = finder.findRequiredView(source, R.id.isOriginExclude, "field 'isOriginExclude'");
    target.isOriginExclude = finder.castView(view, R.id.isOriginExclude, "field 'isOriginExclude'");
    view = finder.findRequiredView(source, R.id.isNotOriginExclude, "field 'isNotOriginExclude'");
    target.isNotOriginExclude = finder.castView(view, R.id.isNotOriginExclude, "field 'isNotOriginExclude'");
    view = finder.findRequiredView(source, R.id.destinationType, "field 'spinDestinationType'");
    target.spinDestinationType = finder.castView(view, R.id.destinationType, "field 'spinDestinationType'");
    view = finder.findRequiredView(source, R.id.destination, "field 'editDestination'");
    target.editDestination = finder.castView(view, R.id.destination, "field 'editDestination'");
    view = finder.findRequiredView(source, R.id.destinationThumb, "field 'destinationThumb'");
    target.destinationThumb = finder.castView(view, R.id.destinationThumb, "field 'destinationThumb'");
    view = finder.findRequiredView(source, R.id.isDestinationExclude, "field 'isDestinationExclude'");
    target.isDestinationExclude = finder.castView(view, R.id.isDestinationExclude, "field 'isDestinationExclude'");
    view = finder.findRequiredView(source, R.id.isNotDestinationExclude, "field 'isNotDestinationExclude'");
    target.isNotDestinationExclude = finder.castView(view, R.id.isNotDestinationExclude, "field 'isNotDestinationExclude'");
    view = finder.findRequiredView(source, R.id.equipmentType, "field 'editEquipmentType'");
    target.editEquipmentType = finder.castView(view, R.id.equipmentType, "field 'editEquipmentType'");
    view = finder.findRequiredView(source, R.id.equipmentTypeThumb, "field 'equipmentTypeThumb'");
    target.equipmentTypeThumb = finder.castView(view, R.id.equipmentTypeThumb, "field 'equipmentTypeThumb'");
  }

  /**
   * Clears exactly the fields that bind set, so the activity stops referring to the views once
   * unbound; reading any of them afterwards gives null.
   */
  @Override public void unbind(T target) {
    target.spinOriginType = null;
    target.editOrigin = null;
    target.originThumb = null;
    target.isOriginExclude = null;
    target.isNotOriginExclude = null;
    target.spinDestinationType = null;
    target.editDestination = null;
    target.destinationThumb = null;
    target.isDestinationExclude = null;
    target.isNotDestinationExclude = null;
    target.editEquipmentType = null;
    target.equipmentTypeThumb = null;
  }
}
