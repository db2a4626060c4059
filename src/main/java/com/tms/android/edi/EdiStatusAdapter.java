/*
 * Shows a list of status rows in a RecyclerView, one inflated edi_status_listrow per TableRow.
 * onCreateViewHolder inflates a row and wraps it in a ViewHolder whose constructor binds the
 * eleven TextViews. onBindViewHolder then copies named columns of the TableRow at the given
 * position into those views. The adapter keeps the list it is given rather than a copy, so it
 * shows whatever that list contains when each row is bound.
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
import com.tms.android.lib.models.TableRow;

import java.util.List;

public class EdiStatusAdapter extends RecyclerView.Adapter<EdiStatusAdapter.ViewHolder> {
    Context context;
    /**
     * Rows to display; an adapter position is an index into this list, and getItemCount reads its
     * size, so it must not be null.
     */
    List<TableRow> statuses;

    public EdiStatusAdapter(Context ctx, List<TableRow> statuses) {
        context = ctx;
        this.statuses = statuses;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TableRow status = statuses.get(position);
        holder.orderId.setText(status.getString("order_id"));
        holder.statusCode.setText(status.getString("status_code"));
        // The date is read twice: a missing date yields an empty string rather than the text
        // "null", otherwise its toString form is shown.
        holder.statusDate.setText(status.getDate("status_date") != null ? status.getDate("status_date").toString() : "");
        holder.statusCodeDesc.setText(status.getString("__statusCodeDescr"));
        holder.statusDirection.setText(status.getString("__directionDescr"));
        holder.statusLocName.setText(status.getString("curr_loc_name"));
        holder.statusLocId.setText(status.getString("curr_loc_id"));
        holder.statusCity.setText(status.getString("curr_city_name"));
        holder.statusZip.setText(status.getString("curr_zip_code"));
        holder.statusState.setText(status.getString("curr_state"));
        holder.statusCustomer.setText(status.getString("customer_id"));
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays tied to a row only while the list is not
        // reordered; a row moved from index 2 to index 5 changes its id from 2 to 5.
        return position;
    }

    //общее количество элементов в списке
    @Override
    public int getItemCount() {
        return statuses.size();
    }

    //элемент списка
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's parameters are resolved against it.
        View convertView = LayoutInflater.from(context).inflate(R.layout.edi_status_listrow, parent, false);
        ViewHolder ViewHolder = new ViewHolder(convertView);
        return ViewHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.orderId) TextView orderId;
        @Bind(R.id.statusCode) TextView statusCode;
        @Bind(R.id.statusCodeDesc) TextView statusCodeDesc;
        @Bind(R.id.statusDate) TextView statusDate;
        @Bind(R.id.statusLocId) TextView statusLocId;
        @Bind(R.id.statusLocName) TextView statusLocName;
        @Bind(R.id.statusCity) TextView statusCity;
        @Bind(R.id.statusState) TextView statusState;
        @Bind(R.id.statusZip) TextView statusZip;
        @Bind(R.id.statusDirection) TextView statusDirection;
        @Bind(R.id.statusCustomer) TextView statusCustomer;

        public ViewHolder(View rowView) {
            super(rowView);
            ButterKnife.bind(this, rowView);
        }
    }
}
