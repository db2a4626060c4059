/*
 * Fills the four text fields of a CheckViewHolder from the check row layout and clears them again.
 * bind finds each view by id in source and casts it to the field's type; unbind nulls the same
 * four fields.
 */
package com.tms.android.drs;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class PayrollAdapter$CheckViewHolder$$ViewBinder<T extends PayrollAdapter.CheckViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field name labels the error raised when this id is missing from the layout.
    view = finder.findRequiredView(source, R.id.tvCheckInfo, "field 'mTvCheckInfo'");
    target.mTvCheckInfo = finder.castView(view, R.id.tvCheckInfo, "field 'mTvCheckInfo'");
    view = finder.findRequiredView(source, R.id.tvCheckDate, "field 'mTvCheckDate'");
    target.mTvCheckDate = finder.castView(view, R.id.tvCheckDate, "field 'mTvCheckDate'");
    view = finder.findRequiredView(source, R.id.tvGrossAmount, "field 'mTvGrossAmount'");
    target.mTvGrossAmount = finder.castView(view, R.id.tvGrossAmount, "field 'mTvGrossAmount'");
    view = finder.findRequiredView(source, R.id.tvNetAmount, "field 'mTvNetAmount'");
    target.mTvNetAmount = finder.castView(view, R.id.tvNetAmount, "field 'mTvNetAmount'");
  }

  @Override public void unbind(T target) {
    target.mTvCheckInfo = null;
    target.mTvCheckDate = null;
    target.mTvGrossAmount = null;
    target.mTvNetAmount = null;
  }
}
