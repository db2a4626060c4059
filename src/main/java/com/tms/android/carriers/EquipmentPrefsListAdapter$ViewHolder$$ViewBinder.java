/*
 * Attaches each equipment preference row's four text fields to views found by id in the inflated
 * row, and nulls them on unbind; the ViewHolder constructor triggers this through
 * ButterKnife.bind.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class EquipmentPrefsListAdapter$ViewHolder$$ViewBinder<T extends EquipmentPrefsListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted name appears only in the error thrown if a required view is missing or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.equipmentDescription, "field 'equipmentDescription'");
    target.equipmentDescription = finder.castView(view, R.id.equipmentDescription, "field 'equipmentDescription'");
    view = finder.findRequiredView(source, R.id.isPrimary, "field 'isPrimary'");
    target.isPrimary = finder.castView(view, R.id.isPrimary, "field 'isPrimary'");
    view = finder.findRequiredView(source, R.id.numTrailers, "field 'numTrailers'");
    target.numTrailers = finder.castView(view, R.id.numTrailers, "field 'numTrailers'");
    view = finder.findRequiredView(source, R.id.numTrailersLabel, "field 'numTrailersLabel'");
    target.numTrailersLabel = finder.castView(view, R.id.numTrailersLabel, "field 'numTrailersLabel'");
  }

  @Override 
  public void unbind(T target) {
    // Unbind clears every bound field so the holder drops its view references.
    target.equipmentDescription = null;
    target.isPrimary = null;
    target.numTrailers = null;
    target.numTrailersLabel = null;
  }
}
