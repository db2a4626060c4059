/*
 * Implements ButterKnife's ViewBinder for ContactThumbActivity. bind finds the required
 * R.id.recyclerView view in the given source and casts it into mRecyclerViewContacts, and unbind
 * sets that field back to null.
 */
package com.tms.android.general;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

public class ContactThumbActivity$$ViewBinder<T extends ContactThumbActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerViewContacts'");
    target.mRecyclerViewContacts = finder.castView(view, R.id.recyclerView, "field 'mRecyclerViewContacts'");
  }

  @Override public void unbind(final T target) {
    target.mRecyclerViewContacts = null;
  }
}
