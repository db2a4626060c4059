/*
 * Shows a list of TableRow records in a RecyclerView, one row per record with available and expiry
 * dates, current city and state, and destination city and state. onCreateViewHolder inflates the
 * row layout and wraps it in a ViewHolder, whose constructor fills its TextView fields through
 * ButterKnife. onBindViewHolder then reads the record at that position and writes its text into
 * those fields.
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

public class AvailableTractorsListAdapter extends RecyclerView.Adapter<AvailableTractorsListAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Kept by reference, not copied, so the caller's later changes to this list are what the
     * adapter counts and binds.
     */
    private final List<TableRow> mTractors;

    public AvailableTractorsListAdapter(Context context, List<TableRow> tractors) {
        mContext = context;
        mTractors = tractors;
    }

    @Override
    public int getItemCount() {
        return mTractors.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // The parent is passed so its layout params apply, but attachToRoot is false because
        // RecyclerView adds the view itself.
        View convertView = LayoutInflater.from(context).inflate(R.layout.available_tractor_listrow, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        TableRow row = mTractors.get(position);

        viewHolder.availableDate.setText(row.getDateAsString("available_date"));
        viewHolder.expiresDate.setText(row.getDateAsString("expires_date"));
        // City and state go to the comma_separator string resource as format arguments, with no
        // null check, unlike the destination below.
        viewHolder.locationCityState.setText(mContext.getString(R.string.comma_separator, row.get("location_city"), row.get("location_state")));
        // The destination is joined by hand: a missing city becomes empty and ", state" is added
        // only when a state exists, so city "Dallas" with no state shows "Dallas", and no city
        // with state "TX" shows ", TX".
        StringBuilder loadToCity = new StringBuilder();
        loadToCity.append(row.get("load_to_city") == null ? "" : row.get("load_to_city"));
        if (row.get("load_to_state") != null) loadToCity.append(", ").append(row.get("load_to_state"));
        viewHolder.loadToCityState.setText(loadToCity.toString());
    }


    /**
     * Holds the four TextViews of one row; they are non-null once the constructor's
     * ButterKnife.bind has run, before onBindViewHolder uses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.availableDate)
        TextView availableDate;
        @Bind(R.id.expiresDate)
        TextView expiresDate;
        @Bind(R.id.locationCityState)
        TextView locationCityState;
        @Bind(R.id.loadToCityState)
        TextView loadToCityState;

        public ViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }
}
