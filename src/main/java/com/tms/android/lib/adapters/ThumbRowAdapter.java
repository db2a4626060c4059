package com.tms.android.lib.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.Thumb;

import java.util.List;

/**
 * Use the {@link ThumbRowAdapter} to display a list of rows in the LME thumb return
 * format.
 */
public class ThumbRowAdapter extends RecyclerView.Adapter<ThumbRowAdapter.ViewHolder> {

	private List<Thumb.Row> mRowList;
	private Activity mActivity;
	/**
	 * Stays false unless the three-argument constructor sets it; it picks the row layout and
	 * whether rows are checkable or clickable.
	 */
	private boolean mIsMultiSelect;

	public ThumbRowAdapter(Activity context, Thumb thumb, boolean isMultiSelect) {
		this(context, thumb);
		mIsMultiSelect = isMultiSelect;
	}

	public ThumbRowAdapter(Activity context, Thumb thumb) {
		mActivity = context;
		// Keeps the Thumb's row list itself, so checks made through the checkboxes land on these
		// rows.
		mRowList = thumb.getRows();
	}

	/** Returns the rows shown by this adapter */
	public List<Thumb.Row> getRows(){
		return mRowList;
	}

	/** Used by RecyclerView to create new views (invoked by the layout manager) */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
    	Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;
        if(mIsMultiSelect){
        	itemView = inflater.inflate(R.layout.generic_multiselect_listrow, parent, false);
        }
        else {
        	itemView = inflater.inflate(R.layout.generic_listrow, parent, false);
        }

        // Return a new Holder instance
        ViewHolder viewHolder = new ViewHolder(itemView, mIsMultiSelect);
        return viewHolder;
    }

	/** Used by RecyclerView to display data at a specified position (invoked by the layout manager) */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Thumb.Row row = mRowList.get(position);
        // TODO: Account for other kinds of rows.
        if(row.getRowData().containsKey("descr") && !Util.isEmptyString(row.getRowData().get("descr"))) {
			viewHolder.mTextView.setText(mActivity.getString(R.string.colon_seperator, row.toString(), row.getRowData().get("descr")));
        }
		else if(row.getRowData().containsKey("description") && !Util.isEmptyString(row.getRowData().get("description"))) {
			viewHolder.mTextView.setText(mActivity.getString(R.string.colon_seperator, row.toString(), row.getRowData().get("description")));
		}
		else if(row.getRowData().containsKey("name") && !Util.isEmptyString(row.getRowData().get("name"))) {
			viewHolder.mTextView.setText(mActivity.getString(R.string.colon_seperator, row.toString(), row.getRowData().get("name")));
		}
		else if (row.getRowData().containsKey("opportunity_name") && !Util.isEmptyString(row.getRowData().get("opportunity_name"))) {
			// Example: with customer_id C1 and opportunity_name Big the label is "ROW : C1 : Big";
			// without customer_id it is "ROW : Big".
			StringBuilder oppNameBuilder = new StringBuilder(row.toString()).append(" : ");
			if(row.getRowData().containsKey("customer_id") && !Util.isEmptyString(row.getRowData().get("customer_id"))) {
				oppNameBuilder.append(row.getRowData().get("customer_id")).append(" : ");
			}
			oppNameBuilder.append(row.getRowData().get("opportunity_name"));
			viewHolder.mTextView.setText(oppNameBuilder.toString());
		}
		else {
			viewHolder.mTextView.setText(row.toString());
		}
        if(mIsMultiSelect && viewHolder.mCheckBox != null){
        	// The listener is replaced before setChecked so a recycled checkbox never writes this
        	// row's state into the row it showed before.
        	viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						row.setChecked(true);
					}
					else {
						row.setChecked(false);
					}
				}
			});
        	viewHolder.mCheckBox.setChecked(mRowList.get(position).isChecked()); // restore the row's checked state on recycled views
        }
        if(!mIsMultiSelect) {
			// In single-select mode a click returns the row to the calling activity.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent returnIntent = new Intent();
                    // The caller reads the selection from the "result" extra; finishing right away
                    // hands it back.
                    returnIntent.putExtra("result", row.getResultField());
                    mActivity.setResult(Activity.RESULT_OK, returnIntent);
                    mActivity.finish();
                }
            });
		}
    }

	/** Used by RecyclerView to determine for how many items to create views */
    @Override
    public int getItemCount() {
        return mRowList.size();
    }


	/**
	 * Provide a reference to the views for each data item
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView mTextView;
		CheckBox mCheckBox;

		public ViewHolder(View itemView, boolean isMultiSelect) {
			super(itemView);
			mTextView = (TextView) itemView.findViewById(R.id.listText);
			if(isMultiSelect) {
				// Left null outside multi-select, hence the null check when binding.
				mCheckBox = (CheckBox) itemView.findViewById(R.id.listCheck);
			}
		}

	}
}
