/*
 * Shows a list of orders in a RecyclerView, one movement_order_listrow per entry. Binding writes
 * the id and customer id directly. It maps the status and rate method from index values into the
 * order_status and rate_method string arrays. It clears the revenue code and total charge when
 * they are missing.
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
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowOrders;

import java.util.List;

public class MovementOrderAdapter extends RecyclerView.Adapter<MovementOrderAdapter.ViewHolder> {

    /**
     * Holds the caller's list reference and reads it on every count and bind.
     */
    protected List<RowOrders> mOrdersList;

    public MovementOrderAdapter(List<RowOrders> orders) {
        mOrdersList = orders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View currentOrderView = inflater.inflate(R.layout.movement_order_listrow, parent, false);

        ViewHolder viewHolder = new ViewHolder(currentOrderView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        RowOrders rowOrder = mOrdersList.get(position);

        viewHolder.tvOrderId.setText(rowOrder.getString("id"));
        String[] orderStatusArray = viewHolder.itemView.getResources().getStringArray(R.array.order_status);
        // getStatusIndex must fall inside the order_status array, or the lookup throws. An index
        // of 2 shows the third entry.
        viewHolder.tvOrderStatus.setText(orderStatusArray[rowOrder.getStatusIndex()]);
        viewHolder.tvCustomerId.setText(rowOrder.getString("customer_id"));

        // The revenue code is set only when the value is non-empty; otherwise the field is cleared.
        if(!Util.isEmptyString(rowOrder.getString("revenue_code_id"))) {
            viewHolder.tvRevenueCode.setText(rowOrder.getString("revenue_code_id"));
        } else {
            viewHolder.tvRevenueCode.setText("");
        }

        String[] rateMethodArray = viewHolder.itemView.getResources().getStringArray(R.array.rate_method);
        // getRateTypeIndex is used the same way against rate_method and must also stay within that
        // array's bounds.
        viewHolder.tvRateMethod.setText(rateMethodArray[rowOrder.getRateTypeIndex()]);

        // If total_charge is missing or cannot be read, the charge text is cleared.
        try {
            viewHolder.tvTotalCharges.setText(rowOrder.getCurrency("total_charge").getDisplayAmount());
        } catch (Exception ignored) {
            viewHolder.tvTotalCharges.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mOrdersList.size();
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter instance. Its constructor
     * fills the bound fields from the row view through the generated binder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.orderId)
        TextView tvOrderId;

        @Bind(R.id.orderStatus)
        TextView tvOrderStatus;

        @Bind(R.id.customerId)
        TextView tvCustomerId;

        @Bind(R.id.revenueCode)
        TextView tvRevenueCode;

        @Bind(R.id.rateMethod)
        TextView tvRateMethod;

        @Bind(R.id.totalCharges)
        TextView tvTotalCharges;

        public ViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this,convertView);
        }
    }
}
