/*
 * Binds the outbound load tender screen's views to the activity's fields. bind looks up each
 * required view by resource id and casts it to the type of the field it fills. The quoted field
 * name passed with each lookup is used in the error raised when a view is missing or has the wrong
 * type. unbind nulls the same five fields.
 */
package com.tms.android.edi;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

public class OutboundLoadTenderActivity$$ViewBinder<T extends com.tms.android.edi.OutboundLoadTenderActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.carrierId, "field 'editCarrier'");
    target.editCarrier = finder.castView(view, R.id.carrierId, "field 'editCarrier'");
    view = finder.findRequiredView(source, R.id.purpose, "field 'editPurpose'");
    target.editPurpose = finder.castView(view, R.id.purpose, "field 'editPurpose'");
    // The must-respond-by target is a CustomDateEdit, so this cast yields that type rather than
    // CustomEdit.
    view = finder.findRequiredView(source, R.id.mustRespondByDate, "field 'editMustRespondBy'");
    target.editMustRespondBy = finder.castView(view, R.id.mustRespondByDate, "field 'editMustRespondBy'");
    view = finder.findRequiredView(source, R.id.additionalContacts, "field 'editAdditionalContacts'");
    target.editAdditionalContacts = finder.castView(view, R.id.additionalContacts, "field 'editAdditionalContacts'");
  }

  /**
   * Clearing the fields leaves the activity holding no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.editCarrier = null;
    target.editPurpose = null;
    target.editMustRespondBy = null;
    target.editAdditionalContacts = null;
  }
}
