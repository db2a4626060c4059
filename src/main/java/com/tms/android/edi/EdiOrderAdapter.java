/*
 * Supplies a list of EDI orders to a RecyclerView, one order_listrow row per order.
 * onCreateViewHolder inflates a row, and ViewHolder binds its TextViews through ButterKnife.
 * onBindViewHolder fills them from the order at that position: id, purpose description, customer
 * id, and the shipper and consignee name and city/state/zip.
 */
package com.tms.android.edi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowEdiOrder;

import java.util.List;

class EdiOrderAdapter extends RecyclerView.Adapter<EdiOrderAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's later changes to the list show here once the
     * adapter is notified.
     */
    protected List<RowEdiOrder> mEdiOrderList;

    public EdiOrderAdapter(List<RowEdiOrder> ediOrderList) {
        mEdiOrderList = ediOrderList;
    }

    @Override
    public int getItemCount() {
        return mEdiOrderList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View convertView = inflater.inflate(R.layout.order_listrow, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(EdiOrderAdapter.ViewHolder viewHolder, int position) {
        RowEdiOrder order = mEdiOrderList.get(position);
        viewHolder.tvOrderId.setText(order.getString("id"));
        viewHolder.tvOrderStatus.setText(order.getString("__purposeDescr"));
        viewHolder.tvOrderCustomerCode.setText(order.getString("customer_id"));
        // Shipper and consignee text is set only when present. A recycled holder bound to an order
        // without them has that text cleared.
        if (order.getShipper() != null) {
            viewHolder.tvShipperName.setText(order.getShipper().getCodeAndName());
            viewHolder.tvShipperAddress.setText(order.getShipper().getCityStateZip());
        } else {
            viewHolder.tvShipperName.setText("");
            viewHolder.tvShipperAddress.setText("");
        }
        if (order.getConsignee() != null) {
            viewHolder.tvConsigneeName.setText(order.getConsignee().getCodeAndName());
            viewHolder.tvConsigneeAddress.setText(order.getConsignee().getCityStateZip());
        } else {
            viewHolder.tvConsigneeName.setText("");
            viewHolder.tvConsigneeAddress.setText("");
        }
    }

    /**
     * Holds the row's TextViews so each bind reuses them instead of searching the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.orderId)
        TextView tvOrderId;
        @Bind(R.id.shipperName)
        TextView tvShipperName;
        @Bind(R.id.shipperAddress)
        TextView tvShipperAddress;
        @Bind(R.id.orderStatus)
        TextView tvOrderStatus;
        @Bind(R.id.orderCustomerCode)
        TextView tvOrderCustomerCode;
        @Bind(R.id.consigneeName)
        TextView tvConsigneeName;
        @Bind(R.id.consigneeAddress)
        TextView tvConsigneeAddress;

        public ViewHolder(View convertView) {
            super(convertView);
            // Fills the @Bind fields from this row view; it must run before onBindViewHolder uses
            // them.
            ButterKnife.bind(this, convertView);
        }
    }
}
