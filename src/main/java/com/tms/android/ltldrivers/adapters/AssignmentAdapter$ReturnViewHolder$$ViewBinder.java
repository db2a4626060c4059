/*
 * Binds the return footer and gate text views on top of the base card-background binding, and
 * nulls both fields on unbind after the base binder clears the background.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AssignmentAdapter$ReturnViewHolder$$ViewBinder<T extends AssignmentAdapter.ReturnViewHolder> extends AssignmentAdapter$ViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Both ids must exist in the inflated return layout, because a missing required view raises an
    // exception.
    view = finder.findRequiredView(source, R.id.returnFooter, "field 'mTvReturnFooter'");
    target.mTvReturnFooter = finder.castView(view, R.id.returnFooter, "field 'mTvReturnFooter'");
    view = finder.findRequiredView(source, R.id.returnGate, "field 'mTvReturnGate'");
    target.mTvReturnGate = finder.castView(view, R.id.returnGate, "field 'mTvReturnGate'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTvReturnFooter = null;
    target.mTvReturnGate = null;
  }
}
