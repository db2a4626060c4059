/*
 * Binds the five TextViews of an OSD detail row holder and releases them again. bind looks each id
 * up in the source view, casts it to the field's type and stores it in the holder; unbind nulls
 * the same five fields so the holder no longer keeps the row views.
 */
package com.tms.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OsdDtlListAdapter$ViewHolder$$ViewBinder<T extends OsdDtlListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, and the quoted field name goes into
    // that error message.
    view = finder.findRequiredView(source, R.id.upc, "field 'upc'");
    target.upc = finder.castView(view, R.id.upc, "field 'upc'");
    view = finder.findRequiredView(source, R.id.reason, "field 'reason'");
    target.reason = finder.castView(view, R.id.reason, "field 'reason'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.cases, "field 'cases'");
    target.cases = finder.castView(view, R.id.cases, "field 'cases'");
    view = finder.findRequiredView(source, R.id.weight, "field 'weight'");
    target.weight = finder.castView(view, R.id.weight, "field 'weight'");
  }

  @Override public void unbind(T target) {
    target.upc = null;
    target.reason = null;
    target.description = null;
    target.cases = null;
    target.weight = null;
  }
}
