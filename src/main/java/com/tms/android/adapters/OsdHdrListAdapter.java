/*
 * Lists RowOsdHdr records in a RecyclerView, one osd_hdr_listrow row each. onCreateViewHolder
 * inflates the row and lets ButterKnife fill the holder's five TextViews; onBindViewHolder copies
 * five string columns of the record at the given position into them.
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
import com.tms.android.lib.models.RowOsdHdr;

import java.util.List;

public class OsdHdrListAdapter extends RecyclerView.Adapter<OsdHdrListAdapter.ViewHolder>{

	/**
	 * Kept by reference, so the row count follows the caller's list.
	 */
	private final List<RowOsdHdr> mRowOsdHdrs;

	public OsdHdrListAdapter(List<RowOsdHdr> osdHdrRows){
		mRowOsdHdrs = osdHdrRows;
	}
	
	@Override
	public int getItemCount() {
		return mRowOsdHdrs.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflate the custom layout
		int layoutId = R.layout.osd_hdr_listrow;
		// Not attached to the parent here; the RecyclerView attaches rows itself.
		View rowView = inflater.inflate(layoutId, parent, false);

		// Return a new holder instance
		ViewHolder viewHolder = new ViewHolder(rowView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int pos) {
		RowOsdHdr osdHdrRow = mRowOsdHdrs.get(pos);
		// Column names differ from the view names: "id" fills the ID number, "blnum" the BOL and
		// "cases_received" the cases signed for.
		viewHolder.osdHdrIDNumber.setText(osdHdrRow.getString("id"));
		viewHolder.sealNumber.setText(osdHdrRow.getString("seal_number"));
		viewHolder.bol.setText(osdHdrRow.getString("blnum"));
		viewHolder.casesShipped.setText(osdHdrRow.getString("cases_shipped"));
		viewHolder.casesSignedFor.setText(osdHdrRow.getString("cases_received"));
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.osdHdrIDNumber)
		TextView osdHdrIDNumber;

		@Bind(R.id.sealNumber)
		TextView sealNumber;

		@Bind(R.id.bol)
		TextView bol;

		@Bind(R.id.casesShipped)
		TextView casesShipped;

		@Bind(R.id.casesSignedFor)
		TextView casesSignedFor;

		public ViewHolder(View itemView) {
			super(itemView);
			// Fills the @Bind fields from itemView; this must happen before onBindViewHolder sets
			// any text.
			ButterKnife.bind(this, itemView);
		}
	}
}
