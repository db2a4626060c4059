/*
 * Binds the five TextViews of an OSD header row holder and releases them. bind finds each id in
 * the source view, failing if it is absent, casts it and stores it in the holder field of the same
 * name; unbind sets all five fields back to null.
 */
package com.tms.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OsdHdrListAdapter$ViewHolder$$ViewBinder<T extends OsdHdrListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.osdHdrIDNumber, "field 'osdHdrIDNumber'");
    target.osdHdrIDNumber = finder.castView(view, R.id.osdHdrIDNumber, "field 'osdHdrIDNumber'");
    view = finder.findRequiredView(source, R.id.sealNumber, "field 'sealNumber'");
    target.sealNumber = finder.castView(view, R.id.sealNumber, "field 'sealNumber'");
    view = finder.findRequiredView(source, R.id.bol, "field 'bol'");
    target.bol = finder.castView(view, R.id.bol, "field 'bol'");
    view = finder.findRequiredView(source, R.id.casesShipped, "field 'casesShipped'");
    target.casesShipped = finder.castView(view, R.id.casesShipped, "field 'casesShipped'");
    // The casesSignedFor view is bound here; the adapter fills it from the "cases_received"
    // column.
    view = finder.findRequiredView(source, R.id.casesSignedFor, "field 'casesSignedFor'");
    target.casesSignedFor = finder.castView(view, R.id.casesSignedFor, "field 'casesSignedFor'");
  }

  @Override public void unbind(T target) {
    target.osdHdrIDNumber = null;
    target.sealNumber = null;
    target.bol = null;
    target.casesShipped = null;
    target.casesSignedFor = null;
  }
}
