/*
 * Looks up the search list and the search text field by resource id in the given source, casts
 * them and stores them in the activity's two fields; unbind sets both fields back to null.
 */
package com.tms.android.general;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

// Generated code from Butter Knife. Do not modify!
public class UserSearchActivity$$ViewBinder<T extends com.tms.android.general.UserSearchActivity> implements ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name labels each lookup, so a failed lookup reports which field it was for.
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewUsers'");
    target.mRecyclerViewUsers = finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewUsers'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  public void unbind(T target) {
    target.mRecyclerViewUsers = null;
    target.mTxtSearch = null;
  }
}
