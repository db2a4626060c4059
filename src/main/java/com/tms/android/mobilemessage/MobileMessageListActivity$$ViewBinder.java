/*
 * Binds MobileMessageListActivity's RecyclerView (id recyclerView) and its floating action button
 * (id fab), and sets both fields to null on unbind. The activity calls ButterKnife.bind after
 * setContentView, so both views must already be in its content view. If either is missing, binding
 * stops with an error naming the field.
 */
package com.tms.android.mobilemessage;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class MobileMessageListActivity$$ViewBinder<T extends com.tms.android.mobilemessage.MobileMessageListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewAlerts'");
    target.mRecyclerViewAlerts = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewAlerts'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton'");
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewAlerts = null;
    target.mFloatingActionButton = null;
  }
}
