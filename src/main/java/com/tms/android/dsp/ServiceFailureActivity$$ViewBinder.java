/*
 * Binds the service failure screen's four views by ID: the toolbar, the delay code field, the
 * thumb button that opens the delay code picker, and the comments field. Each is looked up as a
 * required view and cast to its field type, so a layout lacking one of these IDs fails at bind
 * time. unbind nulls all four fields so the activity no longer holds the views.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ServiceFailureActivity$$ViewBinder<T extends ServiceFailureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.delayCodeId, "field 'editDelayCode'");
    target.editDelayCode = finder.castView(view, R.id.delayCodeId, "field 'editDelayCode'");
    view = finder.findRequiredView(source, R.id.delayCodeThumb, "field 'delayCodeThumb'");
    target.delayCodeThumb = finder.castView(view, R.id.delayCodeThumb, "field 'delayCodeThumb'");
    view = finder.findRequiredView(source, R.id.delayComments, "field 'editDelayComments'");
    target.editDelayComments = finder.castView(view, R.id.delayComments, "field 'editDelayComments'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.editDelayCode = null;
    target.delayCodeThumb = null;
    target.editDelayComments = null;
  }
}
