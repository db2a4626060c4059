/*
 * Binds the two view fields of a TrailerSearchActivity to views looked up in the given source by
 * resource id, and casts each view to its field's type. unbind sets both fields back to null.
 */
package com.tms.android.equip;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

// Generated code from Butter Knife. Do not modify!
public class TrailerSearchActivity$$ViewBinder<T extends TrailerSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // this id, so a missing view surfaces at bind time.
    view = finder.findRequiredView(source, R.id.searchRecyclerView, "field 'mRecyclerViewTrailers'");
    target.mRecyclerViewTrailers = (RecyclerView) finder.castView(view, R.id.searchRecyclerView, "field 'mRecyclerViewTrailers'");
    view = finder.findRequiredView(source, R.id.txtSearch, "field 'mTxtSearch'");
    target.mTxtSearch = (CustomEdit) finder.castView(view, R.id.txtSearch, "field 'mTxtSearch'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerViewTrailers = null;
    target.mTxtSearch = null;
  }
}
