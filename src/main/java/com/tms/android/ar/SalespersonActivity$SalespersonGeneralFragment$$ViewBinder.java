/*
 * Binds the general fragment's four edit fields from its inflated layout: bind finds each required
 * id in the source and casts it to the field's declared type, CustomEdit or GeocodedEdit, using
 * the quoted field name in any failure message.
 */
package com.tms.android.ar;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.GeocodedEdit;

public class SalespersonActivity$SalespersonGeneralFragment$$ViewBinder<T extends SalespersonActivity.SalespersonGeneralFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'editName'");
    target.editName = finder.castView(view, R.id.name, "field 'editName'");
    view = finder.findRequiredView(source, R.id.commission, "field 'editCommission'");
    target.editCommission = finder.castView(view, R.id.commission, "field 'editCommission'");
    view = finder.findRequiredView(source, R.id.address, "field 'editAddress'");
    target.editAddress = finder.castView(view, R.id.address, "field 'editAddress'");
    view = finder.findRequiredView(source, R.id.csz, "field 'editCsz'");
    target.editCsz = finder.castView(view, R.id.csz, "field 'editCsz'");
  }

  /**
   * Reached through ButterKnife.unbind in the fragment's onDestroyView; nulling the fields drops
   * the destroyed view hierarchy, so using them before the next bind throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.editName = null;
    target.editCommission = null;
    target.editAddress = null;
    target.editCsz = null;
  }
}
