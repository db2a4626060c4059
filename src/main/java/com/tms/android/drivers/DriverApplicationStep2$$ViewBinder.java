/*
 * Connects DriverApplicationStep2's widget fields to the views of an inflated layout, and later
 * lets them go. bind looks up each view by its resource id, requires it to be present, and casts
 * it to the field's declared widget type. The quoted field text only describes the field when a
 * lookup or cast fails. unbind clears the same seven fields that bind sets.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

public class DriverApplicationStep2$$ViewBinder<T extends com.tms.android.drivers.DriverApplicationStep2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls fills one field: find the required view, then cast it. A missing id, or a
    // view of the wrong class, therefore fails here rather than later inside the fragment.
    view = (View) finder.findRequiredView(source, R.id.license, "field 'editLicense'");
    target.editLicense = (CustomEdit) finder.castView(view, R.id.license, "field 'editLicense'");
    view = (View) finder.findRequiredView(source, R.id.stateIssued, "field 'editStateIssued'");
    target.editStateIssued = (CustomEdit) finder.castView(view, R.id.stateIssued, "field 'editStateIssued'");
    view = (View) finder.findRequiredView(source, R.id.issueDate, "field 'editIssuedDate'");
    target.editIssuedDate = (CustomDateEdit) finder.castView(view, R.id.issueDate, "field 'editIssuedDate'");
    view = (View) finder.findRequiredView(source, R.id.expirationDate, "field 'editExpirationDate'");
    target.editExpirationDate = (CustomDateEdit) finder.castView(view, R.id.expirationDate, "field 'editExpirationDate'");
    view = (View) finder.findRequiredView(source, R.id.isRevoked, "field 'isRevoked'");
    target.isRevoked = (YesNoToggle) finder.castView(view, R.id.isRevoked, "field 'isRevoked'");
    view = (View) finder.findRequiredView(source, R.id.isNotRevoked, "field 'isNotRevoked'");
    target.isNotRevoked = (YesNoToggle) finder.castView(view, R.id.isNotRevoked, "field 'isNotRevoked'");
    view = (View) finder.findRequiredView(source, R.id.explain, "field 'editExplainRevoked'");
    target.editExplainRevoked = (CustomEdit) finder.castView(view, R.id.explain, "field 'editExplainRevoked'");
  }

  @Override public void unbind(T target) {
    // Nulling every field lets the fragment stop holding its views; any field read after this is
    // null.
    target.editLicense = null;
    target.editStateIssued = null;
    target.editIssuedDate = null;
    target.editExpirationDate = null;
    target.isRevoked = null;
    target.isNotRevoked = null;
    target.editExplainRevoked = null;
  }
}
