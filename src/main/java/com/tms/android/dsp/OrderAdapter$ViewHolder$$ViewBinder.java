/*
 * Copies seven text views out of an order row's view hierarchy into the matching fields of an
 * OrderAdapter.ViewHolder, and clears those fields again on unbind. Each lookup asks the finder to
 * search the given source for an id and then casts the result to the field's type. The quoted
 * field name labels the error ButterKnife raises when a required view is absent.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class OrderAdapter$ViewHolder$$ViewBinder<T extends OrderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs each find-then-cast pair in turn, so a missing id stops binding at that field and leaves
   * the later fields unset.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orderId, "field 'tvOrderId'");
    target.tvOrderId = finder.castView(view, R.id.orderId, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.shipperName, "field 'tvShipperName'");
    target.tvShipperName = finder.castView(view, R.id.shipperName, "field 'tvShipperName'");
    view = finder.findRequiredView(source, R.id.shipperAddress, "field 'tvShipperAddress'");
    target.tvShipperAddress = finder.castView(view, R.id.shipperAddress, "field 'tvShipperAddress'");
    view = finder.findRequiredView(source, R.id.orderStatus, "field 'tvOrderStatus'");
    target.tvOrderStatus = finder.castView(view, R.id.orderStatus, "field 'tvOrderStatus'");
    view = finder.findRequiredView(source, R.id.orderCustomerCode, "field 'tvOrderCustomerCode'");
    target.tvOrderCustomerCode = finder.castView(view, R.id.orderCustomerCode, "field 'tvOrderCustomerCode'");
    view = finder.findRequiredView(source, R.id.consigneeName, "field 'tvConsigneeName'");
    target.tvConsigneeName = finder.castView(view, R.id.consigneeName, "field 'tvConsigneeName'");
    view = finder.findRequiredView(source, R.id.consigneeAddress, "field 'tvConsigneeAddress'");
    target.tvConsigneeAddress = finder.castView(view, R.id.consigneeAddress, "field 'tvConsigneeAddress'");
  }

  /**
   * Nulls exactly the seven fields that bind sets, so the holder no longer references the row's
   * views.
   */
  @Override public void unbind(T target) {
    target.tvOrderId = null;
    target.tvShipperName = null;
    target.tvShipperAddress = null;
    target.tvOrderStatus = null;
    target.tvOrderCustomerCode = null;
    target.tvConsigneeName = null;
    target.tvConsigneeAddress = null;
  }
}
