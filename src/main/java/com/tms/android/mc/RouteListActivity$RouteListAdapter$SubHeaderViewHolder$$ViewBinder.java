/*
 * Looks up the subhead_text view in a section header row and stores it in SubHeaderViewHolder's
 * tvSubHeadText, then clears that field on unbind; SubHeaderViewHolder's constructor starts this
 * binding through ButterKnife.bind.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class RouteListActivity$RouteListAdapter$SubHeaderViewHolder$$ViewBinder<T extends com.tms.android.mc.RouteListActivity.RouteListAdapter.SubHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subhead_text, "field 'tvSubHeadText'");
    target.tvSubHeadText = finder.castView(view, R.id.subhead_text, "field 'tvSubHeadText'");
  }

  @Override public void unbind(T target) {
    target.tvSubHeadText = null;
  }
}
