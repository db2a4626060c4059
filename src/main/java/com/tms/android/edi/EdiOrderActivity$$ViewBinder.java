/*
 * Supplies the ButterKnife binding for EdiOrderActivity: bind finds the required view_pager view
 * in the source, casts it and stores it in mViewPager, and unbind sets that field back to null.
 */
package com.tms.android.edi;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class EdiOrderActivity$$ViewBinder<T extends EdiOrderActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    }

    @Override
    public void unbind(T target) {
        target.mViewPager = null;
    }
}
