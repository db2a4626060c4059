/*
 * Shows carrier driver rows in a RecyclerView. onCreateViewHolder inflates one row layout per
 * holder, and the holder binds its four text views when constructed. onBindViewHolder copies the
 * driver's name, cell phone, email and active flag from the TableRow at that position. The list is
 * kept by reference, so the caller's list is what gets displayed.
 */
package com.tms.android.carriers;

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

public class CarrierDriverListAdapter extends RecyclerView.Adapter<CarrierDriverListAdapter.ViewHolder> {

    private List<TableRow> mCarrierDrivers;
    private Context mContext;

    public CarrierDriverListAdapter(Context context, List<TableRow> carrierDrivers) {
        this.mContext = context;
        this.mCarrierDrivers = carrierDrivers;
    }

    @Override
    public int getItemCount() {
        // Equal to the list size, since a size is never negative; an empty list gives zero rows.
        return mCarrierDrivers.size() > 0 ? mCarrierDrivers.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // attachToRoot is false because the RecyclerView adds the row view itself.
        View convertView = LayoutInflater.from(context).inflate(R.layout.carrier_driver_listrow, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        TableRow carrierDriver = mCarrierDrivers.get(position);

        viewHolder.driverName.setText(carrierDriver.getString("driver_name"));
        viewHolder.cellPhoneNumber.setText(carrierDriver.getString("cell_phone_number"));
        viewHolder.emailAddress.setText(carrierDriver.getString("email_address"));
        // A true is_active shows Active; anything else shows Inactive.
        viewHolder.isActive.setText(carrierDriver.getBoolean("is_active") ? "Active" : "Inactive");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.driverName) TextView driverName;
        @Bind(R.id.cellPhoneNumber) TextView cellPhoneNumber;
        @Bind(R.id.emailAddress) TextView emailAddress;
        @Bind(R.id.isActive) TextView isActive;

        public ViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }
}
