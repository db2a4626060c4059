/*
 * Fills each TextView field of an EdiStatusAdapter row holder from a row view, and clears those
 * fields again. The holder's constructor calls ButterKnife.bind(this, rowView), which finds this
 * binder by its class name. It then calls bind with the holder as target and the row view as
 * source, so every lookup searches that row. unbind nulls the same eleven fields that bind sets.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class EdiStatusAdapter$ViewHolder$$ViewBinder<T extends EdiStatusAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView fails with the quoted field description if the id
   * is absent from the row. castView then converts the found view to the field's TextView type,
   * failing with the same description on a mismatch.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orderId, "field 'orderId'");
    target.orderId = finder.castView(view, R.id.orderId, "field 'orderId'");
    view = finder.findRequiredView(source, R.id.statusCode, "field 'statusCode'");
    target.statusCode = finder.castView(view, R.id.statusCode, "field 'statusCode'");
    view = finder.findRequiredView(source, R.id.statusCodeDesc, "field 'statusCodeDesc'");
    target.statusCodeDesc = finder.castView(view, R.id.statusCodeDesc, "field 'statusCodeDesc'");
    view = finder.findRequiredView(source, R.id.statusDate, "field 'statusDate'");
    target.statusDate = finder.castView(view, R.id.statusDate, "field 'statusDate'");
    view = finder.findRequiredView(source, R.id.statusLocId, "field 'statusLocId'");
    target.statusLocId = finder.castView(view, R.id.statusLocId, "field 'statusLocId'");
    view = finder.findRequiredView(source, R.id.statusLocName, "field 'statusLocName'");
    target.statusLocName = finder.castView(view, R.id.statusLocName, "field 'statusLocName'");
    view = finder.findRequiredView(source, R.id.statusCity, "field 'statusCity'");
    target.statusCity = finder.castView(view, R.id.statusCity, "field 'statusCity'");
    view = finder.findRequiredView(source, R.id.statusState, "field 'statusState'");
    target.statusState = finder.castView(view, R.id.statusState, "field 'statusState'");
    view = finder.findRequiredView(source, R.id.statusZip, "field 'statusZip'");
    target.statusZip = finder.castView(view, R.id.statusZip, "field 'statusZip'");
    view = finder.findRequiredView(source, R.id.statusDirection, "field 'statusDirection'");
    target.statusDirection = finder.castView(view, R.id.statusDirection, "field 'statusDirection'");
    view = finder.findRequiredView(source, R.id.statusCustomer, "field 'statusCustomer'");
    target.statusCustomer = finder.castView(view, R.id.statusCustomer, "field 'statusCustomer'");
  }

  /**
   * Only drops the holder's references to the views and leaves the views themselves untouched.
   * bind must run again before any field is used, or the adapter's setText calls would hit null.
   */
  @Override public void unbind(T target) {
    target.orderId = null;
    target.statusCode = null;
    target.statusCodeDesc = null;
    target.statusDate = null;
    target.statusLocId = null;
    target.statusLocName = null;
    target.statusCity = null;
    target.statusState = null;
    target.statusZip = null;
    target.statusDirection = null;
    target.statusCustomer = null;
  }
}
