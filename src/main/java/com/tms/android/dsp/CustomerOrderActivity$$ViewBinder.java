/*
 * Connects the order activity's floating action button and view pager from its layout to the
 * activity's fields when bound, and sets those fields to null again when unbound.
 */
package com.tms.android.dsp;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class CustomerOrderActivity$$ViewBinder<T extends CustomerOrderActivity> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // Each view is found first and then cast to the field's type; the quoted text names the
        // field in any error ButterKnife raises.
        view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton'");
        target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    }

    @Override
    public void unbind(T target)
    {
        // Setting both fields to null lets the activity drop its view references after unbinding.
        target.mFloatingActionButton = null;
        target.mViewPager = null;
    }
}
