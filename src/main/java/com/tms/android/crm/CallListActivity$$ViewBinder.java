/*
 * Binds CallListActivity's recycler view, profile spinner and profile button to the layout by id,
 * and clears them again. Each findRequiredView call fails when its id is not in the layout, and
 * castView converts the found view to the field's type. unbind sets all three fields to null.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * A Butter Knife view binder for CallListActivity
 */
public class CallListActivity$$ViewBinder<T extends com.tms.android.crm.CallListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewCalls'");
        target.mRecyclerViewCalls = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewCalls'");
        view = finder.findRequiredView(source, R.id.profile, "field 'spinProfile'");
        target.spinProfile = finder.castView(view, R.id.profile, "field 'spinProfile'");
        view = finder.findRequiredView(source, R.id.btnProfile, "field 'btnProfile'");
        target.btnProfile = finder.castView(view, R.id.btnProfile, "field 'btnProfile'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerViewCalls = null;
        target.spinProfile = null;
        target.btnProfile = null;
    }
}
