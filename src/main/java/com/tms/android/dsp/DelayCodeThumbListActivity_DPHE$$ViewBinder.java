/*
 * Connects the recycler view and the search field of DelayCodeThumbListActivity_DPHE to the views
 * with matching ids, and clears them again on unbind. findRequiredView fails when an id is absent
 * from source, and the quoted field name identifies it in the error; castView checks the view's
 * type.
 */
package com.tms.android.dsp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

public class DelayCodeThumbListActivity_DPHE$$ViewBinder<T extends DelayCodeThumbListActivity_DPHE> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    target.mRecyclerViewThumbRows = finder.<RecyclerView>castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.<CustomEdit>castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  /**
   * Drops the view references so that the target no longer holds them.
   */
  @Override public void unbind(T target) {
    target.mRecyclerViewThumbRows = null;
    target.mTxtSearch = null;
  }
}
