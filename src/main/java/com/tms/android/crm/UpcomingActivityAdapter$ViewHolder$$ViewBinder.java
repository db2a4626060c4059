/*
 * Binds the five text views of one action row. For each field it finds the view by layout id in
 * the given source and casts it to TextView; findRequiredView and castView report the quoted field
 * name if a view is missing or of another type. unbind sets all five fields back to null, so the
 * holder no longer refers to the row's views.
 */
package com.tms.android.crm;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class UpcomingActivityAdapter$ViewHolder$$ViewBinder<T extends com.tms.android.crm.UpcomingActivityAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dueDate, "field 'mDueDate'");
    target.mDueDate = (TextView) finder.castView(view, R.id.dueDate, "field 'mDueDate'");
    view = finder.findRequiredView(source, R.id.priority, "field 'mPriority'");
    target.mPriority = (TextView) finder.castView(view, R.id.priority, "field 'mPriority'");
    view = finder.findRequiredView(source, R.id.contactName, "field 'mContactName'");
    target.mContactName = (TextView) finder.castView(view, R.id.contactName, "field 'mContactName'");
    view = finder.findRequiredView(source, R.id.activityId, "field 'mActivityId'");
    target.mActivityId = (TextView) finder.castView(view, R.id.activityId, "field 'mActivityId'");
    view = finder.findRequiredView(source, R.id.activityDescription, "field 'mDescription'");
    target.mDescription = (TextView) finder.castView(view, R.id.activityDescription, "field 'mDescription'");
  }

  @Override public void unbind(T target) {
    target.mDueDate = null;
    target.mPriority = null;
    target.mContactName = null;
    target.mActivityId = null;
    target.mDescription = null;
  }
}
