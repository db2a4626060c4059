/*
 * Shows a list of TableRow records in a RecyclerView, one osd_dtl_listrow row each.
 * onCreateViewHolder inflates a row and wraps it in a ViewHolder whose TextViews ButterKnife
 * fills; onBindViewHolder then copies five named string columns of the record at that position
 * into them.
 */
package com.tms.android.adapters;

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

public class OsdDtlListAdapter extends RecyclerView.Adapter<OsdDtlListAdapter.ViewHolder>{

	/**
	 * Held by reference, so its size and contents are read again at each count and bind call.
	 */
	private final List<TableRow> mOsdDtlRows;

	public OsdDtlListAdapter(List<TableRow> osdDtlRows){
		mOsdDtlRows = osdDtlRows;
	}
	
	@Override
	public int getItemCount() {
		return mOsdDtlRows.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflate the custom layout
		int layoutId = R.layout.osd_dtl_listrow;
		// attachToRoot is false because the RecyclerView adds the row itself; the parent is still
		// passed so the row's layout params are resolved.
		View rowView = inflater.inflate(layoutId, parent, false);

		// Return a new holder instance
		ViewHolder viewHolder = new ViewHolder(rowView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int pos) {
		TableRow osdDtlRow = mOsdDtlRows.get(pos);
		// Each column is read by name and its text set as is; the reason view is filled from the
		// "__reason_desc" column.
		viewHolder.upc.setText(osdDtlRow.getString("upc"));
		viewHolder.reason.setText(osdDtlRow.getString("__reason_desc"));
		viewHolder.description.setText(osdDtlRow.getString("descr"));
		viewHolder.cases.setText(osdDtlRow.getString("cases"));
		viewHolder.weight.setText(osdDtlRow.getString("weight"));
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.upc)
		TextView upc;

        @Bind(R.id.reason)
		TextView reason;

        @Bind(R.id.description)
		TextView description;

        @Bind(R.id.cases)
		TextView cases;

        @Bind(R.id.weight)
		TextView weight;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
