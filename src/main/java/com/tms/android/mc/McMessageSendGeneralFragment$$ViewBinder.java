/*
 * Looks up each of the five views the fragment declares by resource id, casts it to the field's
 * type and stores it on the target fragment; unbind clears the same five fields so the fragment
 * holds no views once its layout is gone.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class McMessageSendGeneralFragment$$ViewBinder<T extends McMessageSendGeneralFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup searches source, the root view the fragment binds with; the quoted string names
   * the field in the error ButterKnife raises when a required view is absent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unitNumber, "field 'spinUnitNumber'");
    target.spinUnitNumber = finder.castView(view, R.id.unitNumber, "field 'spinUnitNumber'");
    view = finder.findRequiredView(source, R.id.userId, "field 'editUserId'");
    target.editUserId = finder.castView(view, R.id.userId, "field 'editUserId'");
    view = finder.findRequiredView(source, R.id.formNumber, "field 'spinFormNumber'");
    target.spinFormNumber = finder.castView(view, R.id.formNumber, "field 'spinFormNumber'");
    view = finder.findRequiredView(source, R.id.sendingStatus, "field 'editSendingStatus'");
    target.editSendingStatus = finder.castView(view, R.id.sendingStatus, "field 'editSendingStatus'");
    view = finder.findRequiredView(source, R.id.deliveryPriority, "field 'editDeliveryPriority'");
    target.editDeliveryPriority = finder.castView(view, R.id.deliveryPriority, "field 'editDeliveryPriority'");
  }

  /**
   * The fields cleared here must match bind one for one, so a field added to bind also needs
   * nulling here.
   */
  @Override public void unbind(T target) {
    target.spinUnitNumber = null;
    target.editUserId = null;
    target.spinFormNumber = null;
    target.editSendingStatus = null;
    target.editDeliveryPriority = null;
  }
}
