/*
 * Wires the thirteen TextView fields of AvailableLoadsDetailActivity to the views with matching
 * resource ids in the given source, and clears them again. bind looks up each view with
 * findRequiredView, which fails when the id cannot be found, then casts it to the field's type and
 * assigns it straight to the target's field. unbind nulls the same fields so the activity stops
 * holding those views.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * The generic bound lets one binder serve AvailableLoadsDetailActivity or any subclass of it,
 * since every field it writes is declared there.
 */
public class AvailableLoadsDetailActivity$$ViewBinder<T extends AvailableLoadsDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string names the field, so a missing view or a wrong view type is reported
    // against that field; each pair of calls passes the same id and text.
    view = (View) finder.findRequiredView(source, R.id.shipLocation, "field 'mTVShipLoc'");
    // castView returns the view as the type of the field it is assigned to, which is TextView for
    // every field here.
    target.mTVShipLoc = finder.castView(view, R.id.shipLocation, "field 'mTVShipLoc'");
    view = (View) finder.findRequiredView(source, R.id.shipDate, "field 'mTVShipDate'");
    target.mTVShipDate = finder.castView(view, R.id.shipDate, "field 'mTVShipDate'");
    view = (View) finder.findRequiredView(source, R.id.destLocation, "field 'mTVDestLoc'");
    target.mTVDestLoc = finder.castView(view, R.id.destLocation, "field 'mTVDestLoc'");
    view = (View) finder.findRequiredView(source, R.id.destDate, "field 'mTVDestDate'");
    target.mTVDestDate = finder.castView(view, R.id.destDate, "field 'mTVDestDate'");
    view = (View) finder.findRequiredView(source, R.id.addlPickups, "field 'mTVAddlPickups'");
    target.mTVAddlPickups = finder.castView(view, R.id.addlPickups, "field 'mTVAddlPickups'");
    view = (View) finder.findRequiredView(source, R.id.addlDel, "field 'mTVAddlDeliveries'");
    target.mTVAddlDeliveries = finder.castView(view, R.id.addlDel, "field 'mTVAddlDeliveries'");
    view = (View) finder.findRequiredView(source, R.id.trailerType, "field 'mTVTrailerType'");
    target.mTVTrailerType = finder.castView(view, R.id.trailerType, "field 'mTVTrailerType'");
    view = (View) finder.findRequiredView(source, R.id.trailerLength, "field 'mTVTrailerLength'");
    target.mTVTrailerLength = finder.castView(view, R.id.trailerLength, "field 'mTVTrailerLength'");
    view = (View) finder.findRequiredView(source, R.id.rate, "field 'mTVRate'");
    target.mTVRate = finder.castView(view, R.id.rate, "field 'mTVRate'");
    view = (View) finder.findRequiredView(source, R.id.contactName, "field 'mTVContactName'");
    target.mTVContactName = finder.castView(view, R.id.contactName, "field 'mTVContactName'");
    view = (View) finder.findRequiredView(source, R.id.contactPhone, "field 'mTVContactPhone'");
    target.mTVContactPhone = finder.castView(view, R.id.contactPhone, "field 'mTVContactPhone'");
    view = (View) finder.findRequiredView(source, R.id.contactEmail, "field 'mTVContactEmail'");
    target.mTVContactEmail = finder.castView(view, R.id.contactEmail, "field 'mTVContactEmail'");
    view = (View) finder.findRequiredView(source, R.id.comments, "field 'mTVComments'");
    target.mTVComments = finder.castView(view, R.id.comments, "field 'mTVComments'");
  }

  @Override
  public void unbind(T target) {
    // Each field set in bind is cleared here, so after unbinding any of these fields reads as null
    // until bind runs again.
    target.mTVShipLoc = null;
    target.mTVShipDate = null;
    target.mTVDestLoc = null;
    target.mTVDestDate = null;
    target.mTVAddlPickups = null;
    target.mTVAddlDeliveries = null;
    target.mTVTrailerType = null;
    target.mTVTrailerLength = null;
    target.mTVRate = null;
    target.mTVContactName = null;
    target.mTVContactPhone = null;
    target.mTVContactEmail = null;
    target.mTVComments = null;
  }
}
