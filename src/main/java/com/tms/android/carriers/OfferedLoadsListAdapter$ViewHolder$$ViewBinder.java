/*
 * Binds the seven TextViews of an OfferedLoadsListAdapter.ViewHolder through ButterKnife. bind
 * looks up each id in the row view passed as source, casts the view to the field's type and stores
 * it; findRequiredView fails with an error naming the field when an id is absent. unbind nulls the
 * same seven fields.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OfferedLoadsListAdapter$ViewHolder$$ViewBinder<T extends OfferedLoadsListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is paired with exactly one ViewHolder field, so the inflated row layout must contain
   * all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.companyName, "field 'tvCompanyName'");
    target.tvCompanyName = finder.castView(view, R.id.companyName, "field 'tvCompanyName'");
    view = finder.findRequiredView(source, R.id.loadId, "field 'tvLoadId'");
    target.tvLoadId = finder.castView(view, R.id.loadId, "field 'tvLoadId'");
    view = finder.findRequiredView(source, R.id.offerRate, "field 'tvOfferRate'");
    target.tvOfferRate = finder.castView(view, R.id.offerRate, "field 'tvOfferRate'");
    view = finder.findRequiredView(source, R.id.shipper, "field 'tvShipper'");
    target.tvShipper = finder.castView(view, R.id.shipper, "field 'tvShipper'");
    view = finder.findRequiredView(source, R.id.shipperSchedule, "field 'tvShipperSched'");
    target.tvShipperSched = finder.castView(view, R.id.shipperSchedule, "field 'tvShipperSched'");
    view = finder.findRequiredView(source, R.id.consignee, "field 'tvConsignee'");
    target.tvConsignee = finder.castView(view, R.id.consignee, "field 'tvConsignee'");
    view = finder.findRequiredView(source, R.id.consigneeSchedule, "field 'tvConsigneeSchedule'");
    target.tvConsigneeSchedule = finder.castView(view, R.id.consigneeSchedule, "field 'tvConsigneeSchedule'");
  }

  /**
   * Clears every bound view so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.tvCompanyName = null;
    target.tvLoadId = null;
    target.tvOfferRate = null;
    target.tvShipper = null;
    target.tvShipperSched = null;
    target.tvConsignee = null;
    target.tvConsigneeSchedule = null;
  }
}
