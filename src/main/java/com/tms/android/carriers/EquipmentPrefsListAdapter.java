/*
 * Adapts a list of equipment preference rows for a RecyclerView: each row inflates a layout, binds
 * four text views through ViewHolder, and fills them from named TableRow columns.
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

public class EquipmentPrefsListAdapter extends RecyclerView.Adapter<EquipmentPrefsListAdapter.ViewHolder> {
	/**
	 * Kept as the passed reference, so the item count and binding read the caller's list directly.
	 */
	private final List<TableRow> mEquipPrefs;

	public EquipmentPrefsListAdapter(List<TableRow> equipPrefs) {
		mEquipPrefs = equipPrefs;
	}

	@Override
	public int getItemCount() {
		return mEquipPrefs.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.equipment_pref_listrow, parent, false);
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		TableRow equipPref = mEquipPrefs.get(position);
		viewHolder.equipmentDescription.setText(equipPref.getString("__equipment_type_desc"));
		// A true default_trailer flag shows 'Primary'; otherwise the text is cleared so a recycled
		// view does not keep an old label.
		viewHolder.isPrimary.setText((equipPref.getBoolean("default_trailer") ? "Primary" : ""));
		viewHolder.numTrailers.setText(equipPref.getString("equipment_count"));
		// The count and its label are shown only when equipment_count is above zero. For example,
		// 2 shows '2' with the label, while 0 hides both.
		viewHolder.numTrailers.setVisibility((equipPref.getInt("equipment_count") > 0 ? View.VISIBLE : View.GONE));
		viewHolder.numTrailersLabel.setVisibility((equipPref.getInt("equipment_count") > 0 ? View.VISIBLE : View.GONE));
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.equipmentDescription) TextView equipmentDescription;
		@Bind(R.id.isPrimary) TextView isPrimary;
		@Bind(R.id.numTrailers) TextView numTrailers;
		@Bind(R.id.numTrailersLabel) TextView numTrailersLabel;

		public ViewHolder(View convertView) {
			super(convertView);
			ButterKnife.bind(this, convertView);
		}
	}
}
