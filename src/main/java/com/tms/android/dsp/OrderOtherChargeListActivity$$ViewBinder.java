/*
 * Lets ButterKnife.bind fill mRecyclerViewCharges from the view R.id.recyclerView, failing when
 * that view is absent, and lets unbind set the field back to null so the activity drops its view
 * reference.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OrderOtherChargeListActivity$$ViewBinder<T extends com.tms.android.dsp.OrderOtherChargeListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewCharges'");
        target.mRecyclerViewCharges = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewCharges'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerViewCharges = null;
    }
}
