/*
 * Connects the view fields of a RapidAlertActivity to the views in its layout, and clears them
 * again when unbinding. bind looks up each view by resource id with findRequiredView and then
 * casts it to the field's type with castView. The quoted field name is passed to both calls so
 * that a missing or mistyped view can be reported by field. unbind sets the same eight fields back
 * to null.
 */
package com.tms.android.rapidalert;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

public class RapidAlertActivity$$ViewBinder<T extends RapidAlertActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looking up and casting each view separately lets the two steps report a missing view and a
   * wrong view type as different problems. The target fields are assigned directly, so they must
   * not be private in the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alertDescription, "field 'editAlertDescription'");
    target.editAlertDescription = (CustomEdit) finder.castView(view, R.id.alertDescription, "field 'editAlertDescription'");
    view = finder.findRequiredView(source, R.id.enteredBy, "field 'editEnteredBy'");
    target.editEnteredBy = (CustomEdit) finder.castView(view, R.id.enteredBy, "field 'editEnteredBy'");
    view = finder.findRequiredView(source, R.id.createdDate, "field 'editCreatedDate'");
    target.editCreatedDate = (CustomDateEdit) finder.castView(view, R.id.createdDate, "field 'editCreatedDate'");
    view = finder.findRequiredView(source, R.id.isRead, "field 'isRead'");
    target.isRead = (YesNoToggle) finder.castView(view, R.id.isRead, "field 'isRead'");
    view = finder.findRequiredView(source, R.id.isNotRead, "field 'isNotRead'");
    target.isNotRead = (YesNoToggle) finder.castView(view, R.id.isNotRead, "field 'isNotRead'");
    view = finder.findRequiredView(source, R.id.isConfirmed, "field 'isConfirmed'");
    target.isConfirmed = (YesNoToggle) finder.castView(view, R.id.isConfirmed, "field 'isConfirmed'");
    view = finder.findRequiredView(source, R.id.isNotConfirmed, "field 'isNotConfirmed'");
    target.isNotConfirmed = (YesNoToggle) finder.castView(view, R.id.isNotConfirmed, "field 'isNotConfirmed'");
    // The field really is spelled editMesssage in the activity, and the error text uses that same
    // spelling.
    view = finder.findRequiredView(source, R.id.alertText, "field 'editMesssage'");
    target.editMesssage = (CustomEdit) finder.castView(view, R.id.alertText, "field 'editMesssage'");
  }

  /**
   * Nulls every field that bind set, so the activity does not keep references to the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.editAlertDescription = null;
    target.editEnteredBy = null;
    target.editCreatedDate = null;
    target.isRead = null;
    target.isNotRead = null;
    target.isConfirmed = null;
    target.isNotConfirmed = null;
    target.editMesssage = null;
  }
}
