package com.tms.android.lib.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tms.android.lib.R;

import java.util.List;

/**
 * Shows each string as one line of a generic_listrow row, for example stop notes and reference
 * numbers.
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ViewHolder> {

	/**
	 * Held by reference as given; null shows an empty list.
	 */
	private final List<String> mStrings;

	public StringListAdapter(List<String> strings) {
		mStrings = strings;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final TextView tvText;

		public ViewHolder(View view) {
			super(view);
			tvText = (TextView) view.findViewById(R.id.listText);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View convertView = LayoutInflater.from(context).inflate(R.layout.generic_listrow, parent, false);
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		viewHolder.tvText.setText(mStrings.get(position));
	}

	@Override
	public int getItemCount() {
		return mStrings != null ? mStrings.size() : 0;
	}
}
