/*
 * Finds a list row's text view by resource id in the given row view and stores it in the holder's
 * tvText field; unbind sets that field back to null.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class ImagesListActivity$ImageAdapter$ViewHolder$$ViewBinder<T extends ImagesListActivity.ImageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The source is the row view that the ViewHolder constructor passes to ButterKnife.bind.
    view = finder.findRequiredView(source, R.id.listText, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.listText, "field 'tvText'");
  }

  public void unbind(T target) {
    target.tvText = null;
  }
}
