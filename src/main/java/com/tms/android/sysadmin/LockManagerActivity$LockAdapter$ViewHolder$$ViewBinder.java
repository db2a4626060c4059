/*
 * Attaches one lock row's user id, date and details TextViews to the views in an inflated
 * application_lock_listrow layout. The ViewHolder constructor runs this once per created row, so
 * recycled rows keep their binding. onBindViewHolder then only rewrites the texts.
 */
package com.tms.android.sysadmin;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class LockManagerActivity$LockAdapter$ViewHolder$$ViewBinder<T extends com.tms.android.sysadmin.LockManagerActivity.LockAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lockUserId, "field 'userId'");
    target.userId = finder.castView(view, R.id.lockUserId, "field 'userId'");
    view = finder.findRequiredView(source, R.id.lockDate, "field 'lockDate'");
    target.lockDate = finder.castView(view, R.id.lockDate, "field 'lockDate'");
    view = finder.findRequiredView(source, R.id.lockDetails, "field 'lockDetails'");
    target.lockDetails = finder.castView(view, R.id.lockDetails, "field 'lockDetails'");
  }

  @Override
  public void unbind(T target) {
    target.userId = null;
    target.lockDate = null;
    target.lockDetails = null;
  }
}
