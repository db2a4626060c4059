/*
 * Connects the six detail-screen views to the activity's fields and clears them again. bind looks
 * up each view by its resource id in source, casts it to the field's widget type and stores it on
 * the target. unbind sets the same six fields back to null, so it mirrors bind's field list and
 * belongs after it.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

public class CarrierOsdDtlDetailsActivity$$ViewBinder<T extends com.tms.android.carriers.CarrierOsdDtlDetailsActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView fails when the id is absent from source, and castView fails when the view is
   * not the expected widget type; the quoted field name is what ButterKnife puts in that error
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.upc, "field 'editUpc'");
    target.editUpc = (CustomEdit) finder.castView(view, R.id.upc, "field 'editUpc'");
    view = (View) finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = (CustomEdit) finder.castView(view, R.id.description, "field 'editDescription'");
    view = (View) finder.findRequiredView(source, R.id.cases, "field 'editCases'");
    target.editCases = (CustomEdit) finder.castView(view, R.id.cases, "field 'editCases'");
    view = (View) finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = (CustomEdit) finder.castView(view, R.id.weight, "field 'editWeight'");
    view = (View) finder.findRequiredView(source, R.id.osdReasonCode, "field 'editOsdReasonCode'");
    target.editOsdReasonCode = (CustomThumbEdit) finder.castView(view, R.id.osdReasonCode, "field 'editOsdReasonCode'");
    view = (View) finder.findRequiredView(source, R.id.osdReasonCodeThumb, "field 'osdReasonCodeThumb'");
    target.osdReasonCodeThumb = (ImageButton) finder.castView(view, R.id.osdReasonCodeThumb, "field 'osdReasonCodeThumb'");
  }

  @Override public void unbind(T target) {
    target.editUpc = null;
    target.editDescription = null;
    target.editCases = null;
    target.editWeight = null;
    target.editOsdReasonCode = null;
    target.osdReasonCodeThumb = null;
  }
}
