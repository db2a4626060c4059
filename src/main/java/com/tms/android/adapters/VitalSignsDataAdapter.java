/*
 * Shows a map of vital signs as label and value rows, where each key is a string resource ID for
 * the label and each value is the text shown. The constructor splits the map into two parallel
 * lists, so position n in both belongs to the same entry; onBindViewHolder resolves the label
 * through the context, blanks missing values and colours negative ones red.
 */
package com.tms.android.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VitalSignsDataAdapter extends RecyclerView.Adapter<VitalSignsDataAdapter.ViewHolder>{
	
	 private LinkedHashMap<Integer, String> mVitalSigns;
	 private Context mContext;
	 private List mKeys;
	 private List mValues;
	    
	public VitalSignsDataAdapter(Context ctx, LinkedHashMap<Integer, String> vitalSigns ){
		mContext = ctx;
		mVitalSigns = vitalSigns;
		// Both lists are copies taken once here; a LinkedHashMap iterates in insertion order, so
		// rows appear in the order the entries were put.
		mKeys = new ArrayList<Integer>(vitalSigns.keySet());
        mValues = new ArrayList<String>(vitalSigns.values());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflate the custom layout
		int layoutId = R.layout.label_field_listrow;
		View rowView = inflater.inflate(layoutId, parent, false);

		// Return a new holder instance
		ViewHolder viewHolder = new ViewHolder(rowView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int pos) {
		int labelResourceId = (Integer)mKeys.get(pos);
        String label = mContext.getString(labelResourceId);
        String value = (String) mValues.get(pos);
        
		// Null, empty and "-1" all become a single space, so "-1" shows blank and is not coloured
		// red below, while "-3.5" stays and shows red.
		if( (value != null && value.equals("-1") ) || value == null || value.equalsIgnoreCase("") ){
			value = " ";
		}
        TextView tvLabel = viewHolder.mTvLabel;
        tvLabel.setText(label);
        
        TextView tvData = viewHolder.mTvData;
        tvData.setText(value);
        
        if( value.startsWith("-")  ){
            tvData.setTextColor(Color.RED);        	
        } else {
            // Holders are recycled, so a row that was red must be reset to the colours captured
            // when the holder was made.
            tvData.setTextColor(viewHolder.mDefaultDataColors);
        }
	}

    @Override
    public int getItemCount() {
        return mVitalSigns.size();
    }
    
	public static class ViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.label)
		TextView mTvLabel;

        @Bind(R.id.data)
		TextView mTvData;

		ColorStateList mDefaultDataColors;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			// Read right after binding, before any red is set, so it holds the layout's own
			// colours.
			mDefaultDataColors = mTvData.getTextColors();
		}
	}

}
