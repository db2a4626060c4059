/*
 * Binds each text field of a call-list row holder to its view in the row layout, and clears them
 * again. bind resolves each id with findRequiredView, which fails if the view is absent, and casts
 * the view into the field. The field named for the prospect id gets the view whose id is
 * contactName. unbind sets all five fields to null, so the holder stops holding its views.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * A Butter Knife view binder for ViewHolder
 */
public class CallListAdapter$ViewHolder$$ViewBinder<T extends CallListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.dueDate, "field 'mDueDate'");
        target.mDueDate = finder.castView(view, R.id.dueDate, "field 'mDueDate'");
        view = finder.findRequiredView(source, R.id.priority, "field 'mPriority'");
        target.mPriority = finder.castView(view, R.id.priority, "field 'mPriority'");
        view = finder.findRequiredView(source, R.id.contactName, "field 'mProspectId'");
        target.mProspectId = finder.castView(view, R.id.contactName, "field 'mProspectId'");
        view = finder.findRequiredView(source, R.id.activityId, "field 'mActivityId'");
        target.mActivityId = finder.castView(view, R.id.activityId, "field 'mActivityId'");
        view = finder.findRequiredView(source, R.id.activityDescription, "field 'mDescription'");
        target.mDescription = finder.castView(view, R.id.activityDescription, "field 'mDescription'");
    }

    @Override
    public void unbind(T target) {
        target.mDueDate = null;
        target.mPriority = null;
        target.mProspectId = null;
        target.mActivityId = null;
        target.mDescription = null;
    }
}
