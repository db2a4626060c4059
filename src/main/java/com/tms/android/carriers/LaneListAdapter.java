/*
 * Adapts lane preference rows for a RecyclerView: each row inflates a lane layout, and ViewHolder
 * exposes six text views that onBindViewHolder fills from named TableRow columns. The stored
 * Context supplies formatted string resources for the lane number and for the origin and
 * destination labels.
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

public class LaneListAdapter extends RecyclerView.Adapter<LaneListAdapter.ViewHolder> {
	/**
	 * Used only to resolve string resources while binding.
	 */
	private Context mContext;
	private List<TableRow> mLanes;

	public LaneListAdapter(Context context, List<TableRow> lanes) {
		mContext = context;
		mLanes = lanes;
	}

	@Override
	public int getItemCount() {
		// The conditional returns the same value as size() for any list, so an empty list gives 0.
		return (mLanes.size() > 0 ? mLanes.size() : 0);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.lane_pref_listrow, parent, false);
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		TableRow lane = mLanes.get(position);
		// lane_number is formatted through a string resource, with the column text as its
		// argument.
		viewHolder.laneNumber.setText(mContext.getString(R.string.lane_number, lane.getString("lane_number")));
		viewHolder.equipmentType.setText(lane.getString("__equipment_type_desc"));
		viewHolder.originTypeLabel.setText(mContext.getString(R.string.label_prefix, lane.getString("__origin_type_desc")));
		// The excluded suffix is appended when the flag is true. For example, origin text X with
		// origin_exclude true shows 'X (excluded)'.
		viewHolder.originList.setText(new StringBuilder().append(lane.getString("origin"))
				.append((lane.getBoolean("origin_exclude") ? " (excluded)" : "")).toString());
		viewHolder.destinationTypeLabel.setText(mContext.getString(R.string.label_prefix, lane.getString("__destination_type_desc")));
		// Destination follows the same rule, using destination_exclude.
		viewHolder.destinationList.setText(new StringBuilder().append(lane.getString("destination"))
				.append((lane.getBoolean("destination_exclude") ? " (excluded)" : "")).toString());
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.laneNumber) TextView laneNumber;
		@Bind(R.id.equipmentType) TextView equipmentType;
		@Bind(R.id.originTypeLabel) TextView originTypeLabel;
		@Bind(R.id.originList) TextView originList;
		@Bind(R.id.destinationTypeLabel) TextView destinationTypeLabel;
		@Bind(R.id.destinationList) TextView destinationList;

		public ViewHolder(View convertView) {
			super(convertView);
			ButterKnife.bind(this, convertView);
		}
	}
}
