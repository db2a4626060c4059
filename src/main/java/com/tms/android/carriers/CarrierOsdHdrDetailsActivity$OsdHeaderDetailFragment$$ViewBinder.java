/*
 * Binds the six form widgets of the OS&D header fragment to their layout ids and releases them
 * again. bind receives the fragment and its inflated root view, finds each view as required and
 * casts it to the field's type, quoting the field name in any lookup or cast error. unbind sets
 * all six fields back to null, so the fragment no longer holds the views after its view is
 * destroyed.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class CarrierOsdHdrDetailsActivity$OsdHeaderDetailFragment$$ViewBinder<T extends com.tms.android.carriers.CarrierOsdHdrDetailsActivity.OsdHeaderDetailFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The order of lookups only decides which missing id is reported first; every lookup has to
     * succeed.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.orderId, "field 'spinOrderId'");
        target.spinOrderId = (Spinner) finder.castView(view, R.id.orderId, "field 'spinOrderId'");
        view = (View) finder.findRequiredView(source, R.id.sealNumber, "field 'editSealNumber'");
        target.editSealNumber = (CustomEdit) finder.castView(view, R.id.sealNumber, "field 'editSealNumber'");
        view = (View) finder.findRequiredView(source, R.id.casesShipped, "field 'editCasesShipped'");
        target.editCasesShipped = (CustomEdit) finder.castView(view, R.id.casesShipped, "field 'editCasesShipped'");
        view = (View) finder.findRequiredView(source, R.id.casesReceived, "field 'editCasesReceived'");
        target.editCasesReceived = (CustomEdit) finder.castView(view, R.id.casesReceived, "field 'editCasesReceived'");
        view = (View) finder.findRequiredView(source, R.id.bol, "field 'editBOL'");
        target.editBOL = (CustomEdit) finder.castView(view, R.id.bol, "field 'editBOL'");
        view = (View) finder.findRequiredView(source, R.id.problem, "field 'editProblem'");
        target.editProblem = (CustomEdit) finder.castView(view, R.id.problem, "field 'editProblem'");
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
