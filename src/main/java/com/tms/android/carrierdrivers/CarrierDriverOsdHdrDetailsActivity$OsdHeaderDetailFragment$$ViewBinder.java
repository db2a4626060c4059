/*
 * Connects the six form widgets of the OS&D header fragment to their fields through ButterKnife.
 * bind looks up each view by id as a required view, so a layout missing any of the six ids fails
 * during binding. It then casts each view to the field's declared type, and unbind clears all six
 * back to null.
 */
package com.tms.android.carrierdrivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierDriverOsdHdrDetailsActivity$OsdHeaderDetailFragment$$ViewBinder<T extends CarrierDriverOsdHdrDetailsActivity.OsdHeaderDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orderId, "field 'spinOrderId'");
    target.spinOrderId = finder.castView(view, R.id.orderId, "field 'spinOrderId'");
    view = finder.findRequiredView(source, R.id.sealNumber, "field 'editSealNumber'");
    target.editSealNumber = finder.castView(view, R.id.sealNumber, "field 'editSealNumber'");
    view = finder.findRequiredView(source, R.id.casesShipped, "field 'editCasesShipped'");
    target.editCasesShipped = finder.castView(view, R.id.casesShipped, "field 'editCasesShipped'");
    view = finder.findRequiredView(source, R.id.casesReceived, "field 'editCasesReceived'");
    target.editCasesReceived = finder.castView(view, R.id.casesReceived, "field 'editCasesReceived'");
    view = finder.findRequiredView(source, R.id.bol, "field 'editBOL'");
    target.editBOL = finder.castView(view, R.id.bol, "field 'editBOL'");
    view = finder.findRequiredView(source, R.id.problem, "field 'editProblem'");
    target.editProblem = finder.castView(view, R.id.problem, "field 'editProblem'");
  }

  /**
   * The fragment's spinner-filling task tests spinOrderId for null when it finishes, so this
   * method must keep clearing that field.
   */
  @Override public void unbind(T target) {
    target.spinOrderId = null;
    target.editSealNumber = null;
    target.editCasesShipped = null;
    target.editCasesReceived = null;
    target.editBOL = null;
    target.editProblem = null;
  }
}
