package com.tms.android.lib.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tms.android.lib.R;
import com.tms.android.lib.models.TableRow;

import java.util.List;

/**
 * Use the {@link SearchListAdapter} to display a simple list of text fields.
 */
public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

	Context mContext;
	/**
	 * Held by reference as given; null is allowed and shows an empty list.
	 */
	List<? extends TableRow> mTableRows;


	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final TextView tvText;
		
		public ViewHolder(View view){
            super(view);
			tvText = (TextView) view.findViewById(R.id.listText);
		}
	}
	
	public SearchListAdapter(Context context, List<? extends TableRow> tableRows) {
		mContext = context;
		mTableRows = tableRows;
	}

	/** Returns the rows shown by this adapter */
	public List<? extends TableRow> getList(){
		// Returns the same list the adapter shows, so changes to it change the display.
		return mTableRows;
	}
	
	/** Used by RecyclerView to create new views (invoked by the layout manager) */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.generic_listrow, parent, false);

		// Return a new Holder instance
		ViewHolder viewHolder = new ViewHolder(convertView);
		return viewHolder;
	}

	/** Used by RecyclerView to display data at a specified position (invoked by the layout manager) */
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		final TableRow tableRow = mTableRows.get(position);
		// Each row shows only its toString(), so that method decides the label.
		viewHolder.tvText.setText(tableRow.toString());
	}

	/** Used by RecyclerView to determine for how many items to create views */
	@Override
	public int getItemCount() {
		// A null list counts as zero rows instead of throwing.
		return mTableRows != null ? mTableRows.size() : 0;
	}

}
