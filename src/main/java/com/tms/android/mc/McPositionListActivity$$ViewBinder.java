/*
 * Connects the activity's mListViewPositions field to the layout view with id listView when
 * ButterKnife binds the activity, and sets the field back to null on unbind; binding fails if the
 * layout lacks that view.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class McPositionListActivity$$ViewBinder<T extends McPositionListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListViewPositions'");
    target.mListViewPositions = finder.castView(view, R.id.listView, "field 'mListViewPositions'");
  }

  @Override public void unbind(final T target) {
    target.mListViewPositions = null;
  }
}
