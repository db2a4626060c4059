/*
 * Looks up each annotated view of the loads search screen by id and stores it in the matching
 * field of the given activity, then clears those fields again on unbind. Each lookup calls
 * findRequiredView and then castView, so a view missing from the layout, or of another widget
 * type, stops binding with an error that names the field in quotes. bind must run after the layout
 * is set, because the views are found in the supplied source.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomEdit;

public class AvailableLoadsSearch$$ViewBinder<T extends AvailableLoadsSearch> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for all eleven lookups. No assignment depends on another,
   * since each field is set from its own id.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.equipment, "field 'spinEquipmentType'");
    target.spinEquipmentType = (Spinner) finder.castView(view, R.id.equipment, "field 'spinEquipmentType'");
    view = (View) finder.findRequiredView(source, R.id.shipStateLabel, "field 'tvShipState'");
    target.tvShipState = (TextView) finder.castView(view, R.id.shipStateLabel, "field 'tvShipState'");
    view = (View) finder.findRequiredView(source, R.id.shipState, "field 'spinShipState'");
    target.spinShipState = (Spinner) finder.castView(view, R.id.shipState, "field 'spinShipState'");
    view = (View) finder.findRequiredView(source, R.id.shipCityStateZipLabel, "field 'tvShipCityState'");
    target.tvShipCityState = (TextView) finder.castView(view, R.id.shipCityStateZipLabel, "field 'tvShipCityState'");
    view = (View) finder.findRequiredView(source, R.id.shipCityStateZip, "field 'editShipCityState'");
    // The city field is cast to the custom city editor, so the layout must declare a widget of
    // that type under this id.
    target.editShipCityState = (CustomCityEdit) finder.castView(view, R.id.shipCityStateZip, "field 'editShipCityState'");
    view = (View) finder.findRequiredView(source, R.id.shipCityStateZipThumb, "field 'btnShipCityThumb'");
    target.btnShipCityThumb = (ImageButton) finder.castView(view, R.id.shipCityStateZipThumb, "field 'btnShipCityThumb'");
    view = (View) finder.findRequiredView(source, R.id.destStateLabel, "field 'tvDestState'");
    target.tvDestState = (TextView) finder.castView(view, R.id.destStateLabel, "field 'tvDestState'");
    view = (View) finder.findRequiredView(source, R.id.destState, "field 'spinDestState'");
    target.spinDestState = (Spinner) finder.castView(view, R.id.destState, "field 'spinDestState'");
    view = (View) finder.findRequiredView(source, R.id.radiusLabel, "field 'tvRadius'");
    target.tvRadius = (TextView) finder.castView(view, R.id.radiusLabel, "field 'tvRadius'");
    view = (View) finder.findRequiredView(source, R.id.radius, "field 'editRadius'");
    target.editRadius = (CustomEdit) finder.castView(view, R.id.radius, "field 'editRadius'");
    view = (View) finder.findRequiredView(source, R.id.daysFromToday, "field 'spinDaysFromToday'");
    target.spinDaysFromToday = (Spinner) finder.castView(view, R.id.daysFromToday, "field 'spinDaysFromToday'");
  }

  /**
   * Nulls every field that bind assigned, so the activity no longer holds its views after
   * unbinding. Any use of these fields before the next bind meets null.
   */
  @Override public void unbind(T target) {
    target.spinEquipmentType = null;
    target.tvShipState = null;
    target.spinShipState = null;
    target.tvShipCityState = null;
    target.editShipCityState = null;
    target.btnShipCityThumb = null;
    target.tvDestState = null;
    target.spinDestState = null;
    target.tvRadius = null;
    target.editRadius = null;
    target.spinDaysFromToday = null;
  }
}
