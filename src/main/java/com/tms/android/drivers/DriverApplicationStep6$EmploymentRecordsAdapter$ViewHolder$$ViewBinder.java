/*
 * Binds one employment row's four text views into its view holder. bind finds each view by id in
 * the row view and stores it in the matching field, failing on a missing id, and unbind clears all
 * four. The ViewHolder constructor runs bind, so the fields are set before onBindViewHolder writes
 * to them.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverApplicationStep6$EmploymentRecordsAdapter$ViewHolder$$ViewBinder<T extends DriverApplicationStep6.EmploymentRecordsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.endDate, "field 'mTvEndDate'");
    target.mTvEndDate = finder.castView(view, R.id.endDate, "field 'mTvEndDate'");
    view = finder.findRequiredView(source, R.id.startDate, "field 'mTvStartDate'");
    target.mTvStartDate = finder.castView(view, R.id.startDate, "field 'mTvStartDate'");
    view = finder.findRequiredView(source, R.id.titleCompany, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.titleCompany, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.csz, "field 'mTvCSZ'");
    target.mTvCSZ = finder.castView(view, R.id.csz, "field 'mTvCSZ'");
  }

  @Override public void unbind(T target) {
    target.mTvEndDate = null;
    target.mTvStartDate = null;
    target.mTvTitle = null;
    target.mTvCSZ = null;
  }
}
