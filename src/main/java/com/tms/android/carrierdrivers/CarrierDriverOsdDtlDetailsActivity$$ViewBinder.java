/*
 * Connects the activity's six widget fields to its inflated layout for ButterKnife. bind looks up
 * each view by resource id and casts it to the field's type. unbind clears the same fields, and
 * bind must run after the layout is set, since every lookup is required.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

public class CarrierDriverOsdDtlDetailsActivity$$ViewBinder<T extends CarrierDriverOsdDtlDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // A missing id fails with the quoted field text, and so does a view of the wrong type; one
    // view variable is reused for every lookup.
    view = finder.findRequiredView(source, R.id.upc, "field 'editUpc'");
    target.editUpc = (CustomEdit) finder.castView(view, R.id.upc, "field 'editUpc'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = (CustomEdit) finder.castView(view, R.id.description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.cases, "field 'editCases'");
    target.editCases = (CustomEdit) finder.castView(view, R.id.cases, "field 'editCases'");
    view = finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = (CustomEdit) finder.castView(view, R.id.weight, "field 'editWeight'");
    view = finder.findRequiredView(source, R.id.osdReasonCode, "field 'editOsdReasonCode'");
    target.editOsdReasonCode = (CustomThumbEdit) finder.castView(view, R.id.osdReasonCode, "field 'editOsdReasonCode'");
    view = finder.findRequiredView(source, R.id.osdReasonCodeThumb, "field 'osdReasonCodeThumb'");
    target.osdReasonCodeThumb = (ImageButton) finder.castView(view, R.id.osdReasonCodeThumb, "field 'osdReasonCodeThumb'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops this binder's references to the views.
    target.editUpc = null;
    target.editDescription = null;
    target.editCases = null;
    target.editWeight = null;
    target.editOsdReasonCode = null;
    target.osdReasonCodeThumb = null;
  }
}
