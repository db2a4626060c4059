/*
 * Puts the activity's recyclerView layout view into its mRecyclerViewAlerts field, and clears that
 * field again on unbind.
 */
package com.tms.android.rapidalert;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class RapidAlertListActivity$$ViewBinder<T extends RapidAlertListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If no view with this id exists, findRequiredView throws rather than returning null. The
        // quoted text only names the field in that error.
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewAlerts'");
        target.mRecyclerViewAlerts = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewAlerts'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerViewAlerts = null;
    }
}
