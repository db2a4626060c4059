package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter over the batch rows from a search. Each list row shows the TableRow's "id",
 * "record_count" and "customer_id".
 */
public class EdiTransmitDataAdapter extends BaseAdapter{

	List<TableRow> batches=new ArrayList<TableRow>();
	// The positions of the checked batches; a row view's CheckBox only shows its batch's state.
	final Set<Integer> checked=new HashSet<Integer>();
	Context context;

	/**
	 * Every element must be a TableRow or the cast throws; a null array leaves the adapter empty.
	 */
	public EdiTransmitDataAdapter(Context ctx,Object[] rowArray){

		if(rowArray!=null){

			for(int i=0;i<rowArray.length;i++){

				batches.add((TableRow)rowArray[i]);
			}
		}
		context=ctx;
	}

	@Override
	public int getCount() {

		return batches.size();
	}

	@Override
	public Object getItem(int position) {

		return batches.get(position);
	}

	public boolean isChecked(int position) {

		return checked.contains(position);
	}

	@Override
	public long getItemId(int position) {

		// The item id is the position, not the batch id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls

		ViewHolder holder;

		TableRow row = batches.get(position);

		// Row views are recycled, so every text is set again below on each call.
		if (convertView == null) {

			//The layout inflater is initiated
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.edi_transmitdata_listrow, parent, false);

			//now use holder to hold all the views for each list row
			holder=new ViewHolder(convertView);
			holder.checkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton box, boolean isChecked) {
					if (isChecked) checked.add((Integer) box.getTag()); else checked.remove(box.getTag());
				}
			});

			// Optimization: Tag the row with it's child views, so we don't have to
			// call findViewById() later when we reuse the row.
			convertView.setTag(holder);
		} else {
			// Get holder back...much faster than inflate
			holder=(ViewHolder)convertView.getTag();
		}

		holder.batch.setText(row.getString("id"));
		holder.recordCount.setText(row.getString("record_count"));
		holder.txtCustomer.setText(row.getString("customer_id"));
		holder.checkSelected.setTag(position);
		holder.checkSelected.setChecked(checked.contains(position));

		return convertView;
	}

	//This class holds the widgets of the view
	static class ViewHolder{

		final TextView batchLabel;
		final CheckedTextView batch;
		final TextView recordCountLabel;
		final TextView recordCount;
		final CheckBox checkSelected;
		final TextView txtCustomer;

		public ViewHolder(View convertView) {

			//This method will do the findviewbyId calls and holds the row view objects.
			batchLabel = (TextView) convertView.findViewById(R.id.txtTransmitBatchLabel);
			batch = (CheckedTextView) convertView.findViewById(R.id.txtEdiTransmitBatch);
			recordCountLabel = (TextView) convertView.findViewById(R.id.txtEdiTransmitRecCountLabel);
			recordCount = (TextView) convertView.findViewById(R.id.txtEdiTransmitRecordCount);
			checkSelected = (CheckBox) convertView.findViewById(R.id.checkTransmitEdiBatches);
			txtCustomer = (TextView)convertView.findViewById(R.id.txtEdiTransmitCustomer);
		}
	}

}
