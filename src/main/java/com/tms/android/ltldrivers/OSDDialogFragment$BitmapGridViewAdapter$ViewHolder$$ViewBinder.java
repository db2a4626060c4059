/*
 * Sets the grid cell's ivIcon field from the R.id.ivIcon view when a ViewHolder is bound, and sets
 * it back to null on unbind.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OSDDialogFragment$BitmapGridViewAdapter$ViewHolder$$ViewBinder<T extends OSDDialogFragment.BitmapGridViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ivIcon, "field 'ivIcon'");
  }

  @Override public void unbind(T target) {
    target.ivIcon = null;
  }
}
