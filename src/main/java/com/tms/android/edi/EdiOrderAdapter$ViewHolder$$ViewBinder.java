/*
 * Supplies the ButterKnife binding for one EDI order list row: bind looks up each of the seven
 * TextView ids in the source row view, requires it to be present, casts it and stores it in the
 * matching EdiOrderAdapter.ViewHolder field. unbind sets all seven fields back to null.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class EdiOrderAdapter$ViewHolder$$ViewBinder<T extends EdiOrderAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.orderId, "field 'tvOrderId'");
        target.tvOrderId = finder.castView(view, R.id.orderId, "field 'tvOrderId'");

        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.shipperName, "field 'tvShipperName'");
        target.tvShipperName = finder.castView(view, R.id.shipperName, "field 'tvShipperName'");

        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.shipperAddress, "field 'tvShipperAddress'");
        target.tvShipperAddress = finder.castView(view, R.id.shipperAddress, "field 'tvShipperAddress'");

        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.orderStatus, "field 'tvOrderStatus'");
        target.tvOrderStatus = finder.castView(view, R.id.orderStatus, "field 'tvOrderStatus'");

        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.orderCustomerCode, "field 'tvOrderCustomerCode'");
        target.tvOrderCustomerCode = finder.castView(view, R.id.orderCustomerCode, "field 'tvOrderCustomerCode'");

        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.consigneeName, "field 'tvConsigneeName'");
        target.tvConsigneeName = finder.castView(view, R.id.consigneeName, "field 'tvConsigneeName'");

        //noinspection ResourceType
        view = finder.findRequiredView(source, R.id.consigneeAddress, "field 'tvConsigneeAddress'");
        target.tvConsigneeAddress = finder.castView(view, R.id.consigneeAddress, "field 'tvConsigneeAddress'");
    }

    @Override
    public void unbind(T target) {
        // Clears every reference that bind set, so the holder no longer points at the row's views.
        target.tvOrderId = null;
        target.tvShipperName = null;
        target.tvShipperAddress = null;
        target.tvOrderStatus = null;
        target.tvOrderCustomerCode = null;
        target.tvConsigneeName = null;
        target.tvConsigneeAddress = null;
    }
}
