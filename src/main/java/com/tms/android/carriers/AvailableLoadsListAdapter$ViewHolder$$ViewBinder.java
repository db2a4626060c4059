package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * @generated
 **/
public class AvailableLoadsListAdapter$ViewHolder$$ViewBinder<T extends com.tms.android.carriers.AvailableLoadsListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loadId, "field 'tvLoadId'");
    target.tvLoadId = (TextView) finder.castView(view, R.id.loadId, "field 'tvLoadId'");
    view = finder.findRequiredView(source, R.id.payment, "field 'tvPayment'");
    target.tvPayment = (TextView) finder.castView(view, R.id.payment, "field 'tvPayment'");
    view = finder.findRequiredView(source, R.id.shipper, "field 'tvShipper'");
    target.tvShipper = (TextView) finder.castView(view, R.id.shipper, "field 'tvShipper'");
    view = finder.findRequiredView(source, R.id.shipperSchedule, "field 'tvShipperSched'");
    target.tvShipperSched = (TextView) finder.castView(view, R.id.shipperSchedule, "field 'tvShipperSched'");
    view = finder.findRequiredView(source, R.id.consignee, "field 'tvConsignee'");
    target.tvConsignee = (TextView) finder.castView(view, R.id.consignee, "field 'tvConsignee'");
    view = finder.findRequiredView(source, R.id.consigneeSchedule, "field 'tvConsigneeSchedule'");
    target.tvConsigneeSchedule = (TextView) finder.castView(view, R.id.consigneeSchedule, "field 'tvConsigneeSchedule'");
  }

  @Override public void unbind(T target) {
    target.tvLoadId = null;
    target.tvPayment = null;
    target.tvShipper = null;
    target.tvShipperSched = null;
    target.tvConsignee = null;
    target.tvConsigneeSchedule = null;
  }
}
