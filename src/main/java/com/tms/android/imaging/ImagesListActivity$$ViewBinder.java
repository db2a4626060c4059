/*
 * Finds the image list view by resource id in the given source and stores it in mListView; unbind
 * clears that field again.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class ImagesListActivity$$ViewBinder<T extends com.tms.android.imaging.ImagesListActivity> implements ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name identifies mListView in any lookup failure.
    view = finder.findRequiredView(source, R.id.imagesList, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.imagesList, "field 'mListView'");
  }

  public void unbind(T target) {
    target.mListView = null;
  }
}
