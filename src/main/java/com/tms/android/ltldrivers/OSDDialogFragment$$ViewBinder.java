/*
 * Fills the nine OSD dialog fields of OSDDialogFragment from a view tree and clears them again.
 * ButterKnife.bind(target, view) reaches bind, which looks up each view by its id in source and
 * casts it to the type of the matching field. unbind sets the same nine fields back to null.
 */
package com.tms.android.ltldrivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class OSDDialogFragment$$ViewBinder<T extends OSDDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: if a layout has no view with the id, findRequiredView throws, and if
   * the view has the wrong class, castView throws. The quoted field text is used in those error
   * messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editDamagedUnits, "field 'mDamagedUnits'");
    target.mDamagedUnits = finder.castView(view, R.id.editDamagedUnits, "field 'mDamagedUnits'");
    view = finder.findRequiredView(source, R.id.editDamagedDescr, "field 'mDamagedDescr'");
    target.mDamagedDescr = finder.castView(view, R.id.editDamagedDescr, "field 'mDamagedDescr'");
    view = finder.findRequiredView(source, R.id.btnAddDamagedImages, "field 'mAddDamagedImages'");
    target.mAddDamagedImages = finder.castView(view, R.id.btnAddDamagedImages, "field 'mAddDamagedImages'");
    view = finder.findRequiredView(source, R.id.damagedImagesList, "field 'mDamagedImages'");
    target.mDamagedImages = finder.castView(view, R.id.damagedImagesList, "field 'mDamagedImages'");
    view = finder.findRequiredView(source, R.id.shortAndOver, "field 'mShortOver'");
    target.mShortOver = finder.castView(view, R.id.shortAndOver, "field 'mShortOver'");
    view = finder.findRequiredView(source, R.id.editShortUnits, "field 'mShortUnits'");
    target.mShortUnits = finder.castView(view, R.id.editShortUnits, "field 'mShortUnits'");
    view = finder.findRequiredView(source, R.id.editShortDescr, "field 'mShortDescr'");
    target.mShortDescr = finder.castView(view, R.id.editShortDescr, "field 'mShortDescr'");
    view = finder.findRequiredView(source, R.id.editOverUnits, "field 'mOverUnits'");
    target.mOverUnits = finder.castView(view, R.id.editOverUnits, "field 'mOverUnits'");
    view = finder.findRequiredView(source, R.id.editOverDescr, "field 'mOverDescr'");
    target.mOverDescr = finder.castView(view, R.id.editOverDescr, "field 'mOverDescr'");
  }

  /**
   * Called on unbind, it drops every reference set in bind so the fragment no longer holds the
   * dialog's views.
   */
  @Override public void unbind(T target) {
    target.mDamagedUnits = null;
    target.mDamagedDescr = null;
    target.mAddDamagedImages = null;
    target.mDamagedImages = null;
    target.mShortOver = null;
    target.mShortUnits = null;
    target.mShortDescr = null;
    target.mOverUnits = null;
    target.mOverDescr = null;
  }
}
