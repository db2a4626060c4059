/*
 * Feeds a list of RowOrders to a RecyclerView, one inflated order_listrow per entry.
 * onCreateViewHolder inflates a row and lets ViewHolder bind its seven text views through
 * ButterKnife. onBindViewHolder then fills those views from the order at that position, writing a
 * single space wherever a shipper, consignee or customer code is missing. The list given to the
 * constructor is the only data source and also sets getItemCount.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.models.RowOrders;

import java.util.List;

class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    /**
     * The constructor fills these text views, so they are ready before onBindViewHolder touches
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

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

            ButterKnife.bind(this, convertView);
        }

    }
    /**
     * Stored as given, not copied; getItemCount and onBindViewHolder read the caller's list
     * directly.
     */
    private List<RowOrders> mRowOrdersList;

    public OrderAdapter(List<RowOrders> orders) {
        mRowOrdersList = orders;
    }
    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View convertView = inflater.inflate(R.layout.order_listrow, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        RowOrders order = mRowOrdersList.get(position);
        viewHolder.tvOrderId.setText(order.getString("id"));
        if (order.getShipper() != null) {
            viewHolder.tvShipperName.setText(order.getShipper().getCodeAndName());
            viewHolder.tvShipperAddress.setText(order.getShipper().getCityStateZip());
        } else {
            // Every branch writes every field, so a recycled row never keeps text left over from
            // the previous order.
            viewHolder.tvShipperName.setText(" ");
            viewHolder.tvShipperAddress.setText(" ");
        }
        // getStatusIndex is used directly as an array index, so it must lie within order_status;
        // for example, index 2 shows the third entry.
        String[] statusArray = viewHolder.itemView.getResources().getStringArray(R.array.order_status);
        viewHolder.tvOrderStatus.setText(statusArray[order.getStatusIndex()]);
        // Any exception from the customer_id lookup leaves a blank instead of failing the whole
        // bind.
        try {
            viewHolder.tvOrderCustomerCode.setText(order.getString("customer_id"));
        } catch (Exception e) {
            viewHolder.tvOrderCustomerCode.setText(" ");
        }
        if (order.getConsignee() != null) {
            viewHolder.tvConsigneeName.setText(order.getConsignee().getCodeAndName());
            viewHolder.tvConsigneeAddress.setText(order.getConsignee().getCityStateZip());
        } else {
            viewHolder.tvConsigneeName.setText(" ");
            viewHolder.tvConsigneeAddress.setText(" ");
        }
    }

    @Override
    public int getItemCount() {
        return mRowOrdersList.size();
    }

}
