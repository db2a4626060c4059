/*
 * Copies the three views of a DailyBrokProfileActivity layout into its fields and clears them
 * again. bind finds each view by id with findRequiredView, which fails with the quoted field name
 * if the id is absent. castView then converts each view to its field's type, and unbind nulls all
 * three fields.
 */
package com.tms.android.dsp.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DailyBrokProfileActivity$$ViewBinder<T extends com.tms.android.dsp.report.DailyBrokProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Writes straight into the target's fields, so those fields need at least package access.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
    target.mRecyclerViewVitalSigns = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'");
    view = finder.findRequiredView(source, R.id.profile, "field 'profileSpinner'");
    target.profileSpinner = finder.castView(view, R.id.profile, "field 'profileSpinner'");
    view = finder.findRequiredView(source, R.id.btnProfile, "field 'btnProfile'");
    target.btnProfile = finder.castView(view, R.id.btnProfile, "field 'btnProfile'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewVitalSigns = null;
    target.profileSpinner = null;
    target.btnProfile = null;
  }
}
