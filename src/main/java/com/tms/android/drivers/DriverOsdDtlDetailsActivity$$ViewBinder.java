/*
 * Connects the detail screen's six view fields to their layout views and clears them again. bind
 * looks up each id with findRequiredView, which fails with the quoted field description if the
 * view is missing, and then casts the view to the field's declared type. unbind sets the same six
 * fields to null so the target no longer holds those views.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

public class DriverOsdDtlDetailsActivity$$ViewBinder<T extends DriverOsdDtlDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upc, "field 'editUpc'");
    target.editUpc = finder.castView(view, R.id.upc, "field 'editUpc'");
    view = finder.findRequiredView(source, R.id.description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.cases, "field 'editCases'");
    target.editCases = finder.castView(view, R.id.cases, "field 'editCases'");
    view = finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = finder.castView(view, R.id.weight, "field 'editWeight'");
    view = finder.findRequiredView(source, R.id.osdReasonCode, "field 'editOsdReasonCode'");
    target.editOsdReasonCode = finder.castView(view, R.id.osdReasonCode, "field 'editOsdReasonCode'");
    view = finder.findRequiredView(source, R.id.osdReasonCodeThumb, "field 'osdReasonCodeThumb'");
    target.osdReasonCodeThumb = finder.castView(view, R.id.osdReasonCodeThumb, "field 'osdReasonCodeThumb'");
  }

  /**
   * Sets back to null every field that bind fills; a field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.editUpc = null;
    target.editDescription = null;
    target.editCases = null;
    target.editWeight = null;
    target.editOsdReasonCode = null;
    target.osdReasonCodeThumb = null;
  }
}
