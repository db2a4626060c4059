/*
 * Connects the four TextView fields of AvailableTractorsListAdapter.ViewHolder to the views of one
 * inflated row and clears them again in unbind; ButterKnife.bind in the holder's constructor runs
 * bind with the row view as source.
 */
package com.tms.android.carriers;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class AvailableTractorsListAdapter$ViewHolder$$ViewBinder<T extends AvailableTractorsListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, naming the field from the
    // description string; castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.availableDate, "field 'availableDate'");
    target.availableDate = finder.castView(view, R.id.availableDate, "field 'availableDate'");
    view = finder.findRequiredView(source, R.id.expiresDate, "field 'expiresDate'");
    target.expiresDate = finder.castView(view, R.id.expiresDate, "field 'expiresDate'");
    view = finder.findRequiredView(source, R.id.locationCityState, "field 'locationCityState'");
    target.locationCityState = finder.castView(view, R.id.locationCityState, "field 'locationCityState'");
    view = finder.findRequiredView(source, R.id.loadToCityState, "field 'loadToCityState'");
    target.loadToCityState = finder.castView(view, R.id.loadToCityState, "field 'loadToCityState'");
  }

  @Override public void unbind(T target) {
    target.availableDate = null;
    target.expiresDate = null;
    target.locationCityState = null;
    target.loadToCityState = null;
  }
}
