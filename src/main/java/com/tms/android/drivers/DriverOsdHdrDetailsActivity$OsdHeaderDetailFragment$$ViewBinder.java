/*
 * Connects the header fragment's order spinner and five edit fields to the views with matching ids
 * in its layout, casting each to the field's type, and sets all six back to null on unbind. Every
 * lookup is required, so bind must run on a view that holds all six ids.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

// Generated code from Butter Knife. Do not modify!
public class DriverOsdHdrDetailsActivity$OsdHeaderDetailFragment$$ViewBinder<T extends com.tms.android.drivers.DriverOsdHdrDetailsActivity.OsdHeaderDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is passed so a failed lookup or cast can report which field it was
    // binding.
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

  @Override public void unbind(T target) {
    target.spinOrderId = null;
    target.editSealNumber = null;
    target.editCasesShipped = null;
    target.editCasesReceived = null;
    target.editBOL = null;
    target.editProblem = null;
  }
}
