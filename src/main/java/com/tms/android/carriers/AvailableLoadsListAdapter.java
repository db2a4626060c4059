/*
 * Turns each TableRow of the available-loads list into a list row and opens a detail screen for
 * the row that is tapped. onCreateViewHolder inflates available_loads_listrow, and ViewHolder
 * binds its six TextViews through ButterKnife. onBindViewHolder fills those views from named
 * fields of the row and sets a click listener that passes the row itself as the intent extra.
 * Because the adapter keeps the list reference it was given, getItemCount follows that list's
 * current size.
 */
package com.tms.android.carriers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.TableRow;

import java.util.List;

public class AvailableLoadsListAdapter extends RecyclerView.Adapter<AvailableLoadsListAdapter.ViewHolder>
{
	/**
	 * Not copied; it is the same list that the caller holds.
	 */
	private final List<TableRow> mListAvailableLoads;
	private final Context mContext;

	public AvailableLoadsListAdapter(Context context, List<TableRow> availableLoads)
	{
		mContext = context;
		mListAvailableLoads = availableLoads;
	}

	@Override
	public int getItemCount()
	{
		return mListAvailableLoads.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// With attachToRoot false, RecyclerView attaches the row itself, while the parent still
		// supplies the layout params.
		View convertView = inflater.inflate(R.layout.available_loads_listrow, parent, false);

		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position)
	{
		final TableRow load = mListAvailableLoads.get(position);

		viewHolder.tvLoadId.setText(load.getString("orders_id"));
		// A null override pay shows the display amount of a default Currency instead of leaving
		// the view blank.
		viewHolder.tvPayment.setText(load.getCurrency("override_pay_amt") != null ? load.getCurrency("override_pay_amt").getDisplayAmount() : new Currency().getDisplayAmount());
		// City and state are joined by the comma_separator string resource.
		viewHolder.tvShipper.setText(mContext.getString(R.string.comma_separator, load.getString("origin_city_name"), load.getString("origin_state")));
		viewHolder.tvShipperSched.setText(load.getDateTimeAsString("origin_date"));
		viewHolder.tvConsignee.setText(mContext.getString(R.string.comma_separator, load.getString("dest_city_name"), load.getString("dest_state")));
		viewHolder.tvConsigneeSchedule.setText(load.getDateTimeAsString("dest_date"));

		// A new listener is set on each bind and captures this position's row, so a recycled view
		// opens the load it is currently showing.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// start the activity to show the detail page for the load selected
				Intent i = new Intent(mContext, AvailableLoadsDetailActivity.class);
				// This call compiles only if TableRow is Serializable or Parcelable, because those
				// are the object overloads that putExtra offers.
				i.putExtra(Intent.EXTRA_TEXT, load);
				// NEW_TASK is needed because mContext may be a non-activity context (the list
				// activity passes getApplicationContext()), and starting an activity from such a
				// context requires the flag.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		});
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		@Bind(R.id.loadId) TextView tvLoadId;
		@Bind(R.id.payment) TextView tvPayment;
		@Bind(R.id.shipper) TextView tvShipper;
		@Bind(R.id.shipperSchedule) TextView tvShipperSched;
		@Bind(R.id.consignee) TextView tvConsignee;
		@Bind(R.id.consigneeSchedule) TextView tvConsigneeSchedule;

		public ViewHolder(View convertView) {
			super(convertView);
			// Fills the @Bind fields through the generated ViewBinder; findRequiredView throws if
			// the row layout lacks any of the six ids.
			ButterKnife.bind(this, convertView);
		}
	}
}
