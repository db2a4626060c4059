/*
 * Binds the four TextViews of a route leg row, for distance, direction, highway and destination,
 * to ItemViewHolder, and sets all four to null on unbind. Each view is looked up by id in the row
 * view and cast to the field's type. ItemViewHolder's constructor reaches this code through
 * ButterKnife.bind.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class RouteListActivity$RouteListAdapter$ItemViewHolder$$ViewBinder<T extends com.tms.android.mc.RouteListActivity.RouteListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must exist in the inflated row; if one is missing, binding stops with an error that
    // names the field.
    view = finder.findRequiredView(source, R.id.legDistance, "field 'legDistance'");
    target.legDistance = finder.castView(view, R.id.legDistance, "field 'legDistance'");
    view = finder.findRequiredView(source, R.id.direction, "field 'direction'");
    target.direction = finder.castView(view, R.id.direction, "field 'direction'");
    view = finder.findRequiredView(source, R.id.highway, "field 'highway'");
    target.highway = finder.castView(view, R.id.highway, "field 'highway'");
    view = finder.findRequiredView(source, R.id.destination, "field 'destination'");
    target.destination = finder.castView(view, R.id.destination, "field 'destination'");
  }

  @Override public void unbind(T target) {
    target.legDistance = null;
    target.direction = null;
    target.highway = null;
    target.destination = null;
  }
}
