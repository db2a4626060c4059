/*
 * Shows the current user's preassignments in a list and opens move details for a tapped row. On
 * create, GetPreassignmentsTask fetches and parses the list off the UI thread. On success it
 * installs a PreassignmentAdapter whose row clicks start GetMoveDetailsTask, which fetches one
 * movement and either starts MoveDetailsActivity with it or shows a toast. Both tasks share the
 * progress bar and mUIHandler, and the list field is written in the first task's background step
 * and read in its completion step. A bus event for in-vehicle activity replaces this screen with
 * the warning screen.
 */
package com.tms.android.drivers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.google.android.gms.location.DetectedActivity;

import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Preassignment;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.PreassignmentParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DriverPreassignmentListActivity extends LmeDriverActivity
{
	private final String functionalArea = "D";

	@Bind(R.id.recyclerView)
	RecyclerView mRecyclerViewPreassignments;

	/**
	 * Starts empty and is replaced, not appended to, by the parsed result in
	 * GetPreassignmentsTask; the adapter then holds that same list object.
	 */
	private List<Preassignment>  mPreassignments;
	/**
	 * Receives message 0 when loading fails or yields no rows.
	 */
	private EmptyListHandler mEmptyListHandler;
	/**
	 * Made on the UI thread in onCreate before any task runs, and passed to every request.
	 */
	private Handler          mUIHandler;

	public DriverPreassignmentListActivity()
	{
		mPreassignments   = new ArrayList<>();
		mEmptyListHandler = new EmptyListHandler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list, Boolean.FALSE, "D");
		ButterKnife.bind(this);
		mUIHandler = new Handler();

		mRecyclerViewPreassignments.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewPreassignments.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this,
		                                                                       LinearLayoutManager.VERTICAL);
		mRecyclerViewPreassignments.addItemDecoration(itemDecoration);
		// Runs last, so the RecyclerView is configured before onPostExecute can set its adapter.
		new GetPreassignmentsTask().execute();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the default back handling, reopens DriverMenuActivity with CLEAR_TOP and NEW_TASK
		// and finishes this screen, so back leads to the driver menu.
		Intent parentIntent = new Intent(this, DriverMenuActivity.class);
		parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(parentIntent);
		finish();
	}

	private class GetPreassignmentsTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// For a type master code of 42 the path is /drivers/42/preassignments.
			String    url          = "/drivers/" + RowUsers.getCurrentUser()
			                                                   .getTypeMasterCode() + "/preassignments";
			String    responseData = TmsHttpRequest.getWithCaching(DriverPreassignmentListActivity.this
					                                                       .getApplicationContext(),
			                                                       mUIHandler, url, null);
			Boolean returnVal;
			// Only a non-empty body starting with the XML declaration is parsed; any other body is
			// reported as failure.
			if(!Util.isEmptyString(responseData) && responseData.startsWith("<?xml")){
				PreassignmentParser parser = new PreassignmentParser();
				mPreassignments   = parser.parseDataSet(responseData);
				returnVal = Boolean.TRUE;
			} else {
				returnVal = Boolean.FALSE;
			}
			return returnVal;
		}

		@Override
		protected void onPostExecute(final Boolean isSuccess)
		{
			mProgressBar.setVisibility(View.GONE);
			if(isSuccess && mPreassignments.size() > 0)
			{
				// Subclasses the adapter to attach a click listener to each bound row;
				// setOnClickListener replaces the listener on every rebind of a recycled holder.
				PreassignmentAdapter mPreassignmentAdapter = new PreassignmentAdapter(DriverPreassignmentListActivity.this, mPreassignments)
				{
					@Override
					public void onBindViewHolder(final ViewHolder viewHolder, int position)
					{
						super.onBindViewHolder(viewHolder, position);
						viewHolder.itemView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// Skips taps on a holder that no longer maps to an adapter
								// position, which RecyclerView reports as NO_POSITION while rows
								// change.
								if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
								new GetMoveDetailsTask().execute(mPreassignmentList.get(viewHolder.getAdapterPosition()).getMoveId());
							}
						});
					}
				};
				mRecyclerViewPreassignments.setAdapter(mPreassignmentAdapter);
			} else {
				// An empty list is handled the same way as a failed fetch.
				mEmptyListHandler.sendEmptyMessage(0);
			}
		}
	}

	private class GetMoveDetailsTask extends AsyncTask<String, Void, RowMovement>
	{
		/**
		 * Holds the raw response of a failed lookup for the toast; it stays null after a
		 * successful one.
		 */
		private String mResponse;

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected RowMovement doInBackground(String... params) {
			RowMovement movement = null;
			String url = "/movements/" + params[0];
			String responseData = TmsHttpRequest.getWithCaching(DriverPreassignmentListActivity.this.getApplicationContext(), mUIHandler, url, null);
			// The first parsed movement is returned; a non-XML body or an empty parse falls
			// through and returns null.
			if(!Util.isEmptyString(responseData) && responseData.startsWith("<?xml")){
				MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
				List<RowMovement> moves = mParser.parseDataSet(responseData);
				if(!moves.isEmpty()){
					return moves.get(0);
				}
			}
			// Set only on the failure path so the toast can show what was received; a null
			// response prints as null in the message.
			mResponse = responseData;
			return movement;
		}

		@Override
		protected void onPostExecute(RowMovement rowMovement)
		{
			mProgressBar.setVisibility(View.GONE);
			if(rowMovement != null){
				Intent i = new Intent(getApplicationContext(), MoveDetailsActivity.class);
				i.putExtra("movement", rowMovement);
				startActivity(i);
			}else {
				Toast.makeText(DriverPreassignmentListActivity.this, "Unable to get move details. " + mResponse, Toast.LENGTH_LONG).show();
			}
		}
	}

	static class PreassignmentAdapter extends RecyclerView.Adapter<PreassignmentAdapter.ViewHolder>{

		/**
		 * Used only for the log tag in setDecimalData.
		 */
		private Context                  mContext;
		/**
		 * Holds the caller's list object itself, not a copy, and is protected so the anonymous
		 * subclass in GetPreassignmentsTask can read the tapped row.
		 */
		protected List<Preassignment> mPreassignmentList;

		public PreassignmentAdapter(Context context, List<Preassignment> preassignments){
			mContext = context;
			mPreassignmentList = preassignments;
		}

		@Override
		public int getItemCount() {
			return mPreassignmentList.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			// attachToRoot is false because RecyclerView adds the row view itself.
			View    convertView = LayoutInflater.from(context).inflate(R.layout.driver_preas_listrow, parent, false);
			return new ViewHolder(convertView);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			final Preassignment pre = mPreassignmentList.get(position);
			viewHolder.mTvMoveId.setText(pre.getMoveId());
			viewHolder.mTvSchedArrival.setText(pre.getScheduledArrival());
			viewHolder.mTvSchedDelivery.setText(pre.getScheduledDelivery());
			viewHolder.mTvTractorId.setText(pre.getTractorId());
			viewHolder.mTvTrailerId.setText(pre.getTrailerId());
			// Distances go through setDecimalData because they are BigDecimal values that may be
			// null or -1.
			setDecimalData(viewHolder.mTvLoadedDistance, pre.getLoadedDistance());
			setDecimalData(viewHolder.mTvEmptyDistance, pre.getEmptyDistance());
			viewHolder.mTvOrigin.setText(pre.getOriginCityStateZip());
			viewHolder.mTvDestination.setText(pre.getDestCityStateZip());
		}

		/**
		 * A null v leaves t as it is, a value equal to -1 shows the error string, and anything
		 * else is formatted with six decimals. compareTo ignores scale, so -1.00 also counts as
		 * -1. For example, 12.5 shows as 12.500000 in a locale that uses a period and as 12,500000
		 * in one that uses a comma.
		 */
		private void setDecimalData(TextView t, BigDecimal v){
			if(v != null){
				try
				{
					if(v.compareTo(new BigDecimal(-1)) == 0){
						t.setText(R.string.error);
					}else {
						String value = String.format(Locale.getDefault(), "%f", v);
						t.setText(value);
					}
				}
				catch (Exception ex){
					// Formatting errors are only logged at info level, and the view keeps its
					// previous text.
					Log.i(Util.getTag(mContext), ex.getMessage());
				}
			}
		}

		public static class ViewHolder extends RecyclerView.ViewHolder
		{
			@Bind(R.id.moveId)
			TextView mTvMoveId;
			@Bind(R.id.scheduledArrival)
			TextView mTvSchedArrival;
			@Bind(R.id.scheduledDelivery)
			TextView mTvSchedDelivery;
			@Bind(R.id.tractorId)
			TextView mTvTractorId;
			@Bind(R.id.trailerId)
			TextView mTvTrailerId;
			@Bind(R.id.loadedDistance)
			TextView mTvLoadedDistance;
			@Bind(R.id.emptyDistance)
			TextView mTvEmptyDistance;
			@Bind(R.id.origin)
			TextView mTvOrigin;
			@Bind(R.id.destination)
			TextView mTvDestination;

			public ViewHolder(View convertView)
			{
				super(convertView);
				// Fills the nine @Bind fields from the row view, so the holder is ready for
				// onBindViewHolder.
				ButterKnife.bind(this, convertView);
			}
		}

	}

	@Subscribe
	public void busEvent(Integer activityType) {
		// Only activity type IN_VEHICLE leaves for the warning screen, and only when shouldCheckActivty()
		// allows it.
		if(activityType == DetectedActivity.IN_VEHICLE && shouldCheckActivty()){
			// Finishing afterwards removes this list from the back stack.
			startActivity(new Intent(this.getApplicationContext(), DriverWarningActivity.class));
			finish();
		}
	}
}
