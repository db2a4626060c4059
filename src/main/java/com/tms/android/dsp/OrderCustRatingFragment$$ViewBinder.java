/*
 * Binds the rating fragment's root RelativeLayout and its three CustomEdit fields (pieces, weight
 * and minimum weight) by resource id, and nulls the same four fields on unbind. bind must run
 * before the fragment uses these fields, because it is the only code here that sets them.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class OrderCustRatingFragment$$ViewBinder<T extends OrderCustRatingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.mainLayout, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, R.id.pieces, "field 'editPieces'");
    target.editPieces = finder.castView(view, R.id.pieces, "field 'editPieces'");
    view = finder.findRequiredView(source, R.id.weight, "field 'editWeight'");
    target.editWeight = finder.castView(view, R.id.weight, "field 'editWeight'");
    view = finder.findRequiredView(source, R.id.minWeight, "field 'editMinWeight'");
    target.editMinWeight = finder.castView(view, R.id.minWeight, "field 'editMinWeight'");
  }

  /**
   * Leaves all four fields null, so any later use of them in the fragment fails.
   */
  @Override public void unbind(T target) {
    target.mRelativeLayout = null;
    target.editPieces = null;
    target.editWeight = null;
    target.editMinWeight = null;
  }
}
