/*
 * Connects LockManagerActivity's toolbar, progress bar and lock RecyclerView fields to views found
 * by id in the given source. The activity binds right after setContentView, so the generic_list
 * layout must supply all three ids. unbind clears the same fields.
 */
package com.tms.android.sysadmin;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tms.android.R;

public class LockManagerActivity$$ViewBinder<T extends com.tms.android.sysadmin.LockManagerActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required; the quoted string names the field in the error raised when the id
    // is absent.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewLocks'");
    target.mRecyclerViewLocks = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewLocks'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references lets the views be released once the activity's views are gone.
    target.mToolbar = null;
    target.mProgressBar = null;
    target.mRecyclerViewLocks = null;
  }
}
