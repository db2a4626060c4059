/*
 * Binds the single header text view of a SubHeaderViewHolder and clears it on unbind. Both header
 * layouts the adapter inflates need the subhead_text id, because this lookup is required.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class PayrollAdapter$SubHeaderViewHolder$$ViewBinder<T extends PayrollAdapter.SubHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subhead_text, "field 'mTvSubHeadText'");
    target.mTvSubHeadText = finder.castView(view, R.id.subhead_text, "field 'mTvSubHeadText'");
  }

  @Override public void unbind(T target) {
    target.mTvSubHeadText = null;
  }
}
