/*
 * Binds the card background view that every assignment holder type shares and clears it on unbind.
 * The departure, return and stop binders all extend this one and call it first.
 */
package com.tms.android.ltldrivers.adapters;

import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AssignmentAdapter$ViewHolder$$ViewBinder<T extends AssignmentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardBack, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.cardBack, "field 'mBackground'");
  }

  @Override public void unbind(T target) {
    target.mBackground = null;
  }
}
