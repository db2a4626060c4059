/*
 * Binds the activity's view pager field to the R.id.view_pager view and clears it on unbind; the
 * lookup is required, and the quoted string names the field in error messages.
 */
package com.tms.android.carriers;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CarrierOsdHdrDetailsActivity$$ViewBinder<T extends com.tms.android.carriers.CarrierOsdHdrDetailsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    }

    @Override public void unbind(T target) {
        target.mViewPager = null;
    }
}
