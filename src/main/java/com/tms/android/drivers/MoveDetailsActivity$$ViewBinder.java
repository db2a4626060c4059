/*
 * Binds MoveDetailsActivity's ViewPager for ButterKnife. bind looks up R.id.view_pager as a
 * required view and casts it into mViewPager, and unbind sets the field back to null.
 */
package com.tms.android.drivers;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class MoveDetailsActivity$$ViewBinder<T extends MoveDetailsActivity> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
		target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
	}

	@Override
	public void unbind(T target)
	{
		target.mViewPager = null;
	}
}
