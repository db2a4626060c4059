/*
 * Binds the seven views of the split equipment screen onto a SplitEquipmentSelectionActivity's
 * fields, and clears them again. bind looks up each view by its resource id in the source, casts
 * it to the field's type and stores it on the target. unbind sets the same seven fields back to
 * null. ButterKnife.bind(this) in the activity reaches this binder, so bind must run before any of
 * those fields is read.
 */
package com.tms.android.dsp;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomThumbEdit;

public class SplitEquipmentSelectionActivity$$ViewBinder<T extends SplitEquipmentSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, so a missing view stops binding at once instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tractorId, "field 'editTractorId'");
    target.editTractorId = (CustomThumbEdit) finder.castView(view, R.id.tractorId, "field 'editTractorId'");
    view = finder.findRequiredView(source, R.id.tractorThumb, "field 'tractorThumb'");
    target.tractorThumb = (ImageButton) finder.castView(view, R.id.tractorThumb, "field 'tractorThumb'");
    view = finder.findRequiredView(source, R.id.driver1Id, "field 'editDriver1Id'");
    target.editDriver1Id = (CustomThumbEdit) finder.castView(view, R.id.driver1Id, "field 'editDriver1Id'");
    view = finder.findRequiredView(source, R.id.driver1Thumb, "field 'driver1Thumb'");
    target.driver1Thumb = (ImageButton) finder.castView(view, R.id.driver1Thumb, "field 'driver1Thumb'");
    view = finder.findRequiredView(source, R.id.driver2Id, "field 'editDriver2Id'");
    target.editDriver2Id = (CustomThumbEdit) finder.castView(view, R.id.driver2Id, "field 'editDriver2Id'");
    view = finder.findRequiredView(source, R.id.driver2Thumb, "field 'driver2Thumb'");
    target.driver2Thumb = (ImageButton) finder.castView(view, R.id.driver2Thumb, "field 'driver2Thumb'");
  }

  /**
   * The fields must not be read after this call, since every one of them is null again.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.editTractorId = null;
    target.tractorThumb = null;
    target.editDriver1Id = null;
    target.driver1Thumb = null;
    target.editDriver2Id = null;
    target.driver2Thumb = null;
  }
}
