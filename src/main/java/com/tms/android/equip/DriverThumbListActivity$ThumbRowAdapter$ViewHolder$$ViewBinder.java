/*
 * Looks up the required listText view in an inflated list row and stores it in the holder's tvText
 * field, then sets that field back to null on unbind.
 */
package com.tms.android.equip;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverThumbListActivity$ThumbRowAdapter$ViewHolder$$ViewBinder<T extends DriverThumbListActivity.ThumbRowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listText, "field 'tvText'");
    target.tvText = finder.castView(view, R.id.listText, "field 'tvText'");
  }

  @Override public void unbind(T target) {
    target.tvText = null;
  }
}
