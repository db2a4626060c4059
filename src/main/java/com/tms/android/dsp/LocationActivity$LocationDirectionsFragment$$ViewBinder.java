/*
 * Binds the directions fragment's main layout and its three instruction text views by id from the
 * given source, and clears those four fields on unbind; bind must run before any of these fields
 * is used.
 */
package com.tms.android.dsp;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class LocationActivity$LocationDirectionsFragment$$ViewBinder<T extends LocationActivity.LocationDirectionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each required lookup throws if its id is absent, so a layout missing any of these four ids
    // fails at bind time instead of leaving a null field for later code to trip on.
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.mainLayout, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, R.id.directions, "field 'editDirections'");
    target.editDirections = finder.castView(view, R.id.directions, "field 'editDirections'");
    view = finder.findRequiredView(source, R.id.loadingInstructions, "field 'editLoadingInstructions'");
    target.editLoadingInstructions = finder.castView(view, R.id.loadingInstructions, "field 'editLoadingInstructions'");
    view = finder.findRequiredView(source, R.id.unloadingInstructions, "field 'editUnloadingInstructions'");
    target.editUnloadingInstructions = finder.castView(view, R.id.unloadingInstructions, "field 'editUnloadingInstructions'");
  }

  /**
   * Nulling the fields drops the fragment's references to the views; the views themselves are left
   * as they are.
   */
  @Override public void unbind(T target) {
    target.mRelativeLayout = null;
    target.editDirections = null;
    target.editLoadingInstructions = null;
    target.editUnloadingInstructions = null;
  }
}
