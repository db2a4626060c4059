/*
 * Shows one stop, passed as the intent extra "stop", as a read-only screen of text fields and two
 * lists, and lets the driver open the stop's coordinates in a map app or its contact number in the
 * dialer. onCreate inflates the layout, binds the views, prepares both RecyclerViews, and then
 * fills everything through setupDisplay when a stop was passed. launchAddress and launchPhone are
 * click handlers on the bound views, and they rely on setupDisplay having run to have real data.
 */
package com.tms.android.drivers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tms.android.R;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.ItemListAdapter;
import com.tms.android.lib.adapters.StringListAdapter;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StopDetailsActivity extends LmeDriverActivity {

	@Bind(R.id.tvStopName) TextView tvName;
	@Bind(R.id.tvStopAddress1) TextView tvAddress1;
	@Bind(R.id.tvStopAddress2) TextView tvAddress2;
	@Bind(R.id.tvStopCSZ) TextView tvCSZ;
	@Bind(R.id.tvStopContact) TextView tvContact;
	@Bind(R.id.tvContactPhone) TextView tvContactPhone;
	@Bind(R.id.tvStopStatus) TextView tvStatus;
	@Bind(R.id.tvStopType) TextView tvType;
	@Bind(R.id.tvStopSchedArrivalEarly) TextView tvSchedArriveEarly;
	@Bind(R.id.tvStopSchedArrivalLate) TextView tvSchedArriveLate;
	@Bind(R.id.tvStopActArrival) TextView tvActArrival;
	@Bind(R.id.tvStopActDepart) TextView tvActDeparture;
	@Bind(R.id.tvCasesPieces) TextView tvCasesPieces;
	@Bind(R.id.tvWeight) TextView tvWeight;
	@Bind(R.id.tvVolume) TextView tvVolume;
	@Bind(R.id.tvHub) TextView tvHub;
	@Bind(R.id.tvDirections) TextView tvDirections;
	@Bind(R.id.tvLoadingInstructions) TextView tvLoadingInstructions;
	@Bind(R.id.tvUnloadingInstructions) TextView tvUnloadingInstructions;
	@Bind(R.id.tvPalletsIn) TextView tvPalletsIn;
	@Bind(R.id.tvPalletsOut) TextView tvPalletsOut;
	@Bind(R.id.stopNotesList) RecyclerView mStopNotesList;
	@Bind(R.id.referenceNumbersList) RecyclerView mReferenceNumbersList;
	private static final int REQUEST_PHONE_PERMS = 0;
	private final String functionalArea = "D";
	
	/**
	 * Set once in onCreate from the intent extra. If the extra holds null, it stays null and
	 * setupDisplay never runs.
	 */
	private RowStop mRowStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before ButterKnife.bind below, which fails on any missing id, so
		// this order is required.
		setContentView(R.layout.activity_driver_stop_details, Boolean.FALSE, functionalArea);
		ButterKnife.bind(this);
		// The navigation drawer is turned off when any PIN is stored or the current user's web
		// user type is "R".
		if (PINUtil.hasAnyPINs() || RowUsers.getCurrentUser().getWebUserType().equals("R")) showNavigationDrawer(false);
		mRowStop = (RowStop)getIntent().getExtras().getSerializable("stop");
		
		//Setup Stop Notes RecyclerView
		mStopNotesList.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView.ItemDecoration stopNotesDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mStopNotesList.addItemDecoration(stopNotesDecoration);
		
		//Setup Reference Numbers RecyclerView
		mReferenceNumbersList.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView.ItemDecoration referenceNumbersDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mReferenceNumbersList.addItemDecoration(referenceNumbersDecoration);
		
		// Without a stop, the views keep their layout text and the lists get no adapter, so they
		// show no rows.
		if (mRowStop != null) setupDisplay();
	}
	
	/**
	 * Copies each stop value straight into its view as text. Dates go through getDateTimeAsString,
	 * while city/state/zip and status use RowStop's own helpers.
	 */
	private void setupDisplay() {
		tvName.setText(mRowStop.getString("location_name"));
		tvAddress1.setText(mRowStop.getString("address"));
		tvAddress2.setText(mRowStop.getString("address2"));
		tvCSZ.setText(mRowStop.getCityStateZip());
		tvContact.setText(mRowStop.getString("contact_name"));
		tvContactPhone.setText(mRowStop.getString("phone"));
		tvStatus.setText(mRowStop.getStatusDescription());
		tvType.setText(mRowStop.getString("__typeDescr"));
		tvSchedArriveEarly.setText(mRowStop.getDateTimeAsString("sched_arrive_early"));
		tvSchedArriveLate.setText(mRowStop.getDateTimeAsString("sched_arrive_late"));
		tvActArrival.setText(mRowStop.getDateTimeAsString("actual_arrival"));
		tvActDeparture.setText(mRowStop.getDateTimeAsString("actual_departure"));
		tvWeight.setText(mRowStop.getString("weight"));
		tvCasesPieces.setText(mRowStop.getString("cases"));
		tvPalletsIn.setText(mRowStop.getString("pallets_picked_up"));
		tvPalletsOut.setText(mRowStop.getString("pallets_dropped"));
		tvVolume.setText(mRowStop.getString("volume"));
		tvHub.setText(mRowStop.getString("hub"));
		tvDirections.setText(mRowStop.getString("__directions"));
		tvLoadingInstructions.setText(mRowStop.getString("__loadingInstructions"));
		tvUnloadingInstructions.setText(mRowStop.getString("__unloadingInstructions"));
		
		//Gather Dispatch Comments for Driver
		List<String> stopNotes = mRowStop.getDriverStopNoteComments();
		// A null or empty list is replaced with a single placeholder line so the notes list never
		// renders blank. For example, zero notes gives one row reading "No Dispatch Comments".
		if (stopNotes == null || stopNotes.size() == 0) {
			stopNotes = new ArrayList<>();
			stopNotes.add("No Dispatch Comments");
		}
		mStopNotesList.setAdapter(new StringListAdapter(stopNotes));
		
		List<ItemListAdapter.Item> refNumbers = mRowStop.getReferenceNumbers();
		// Same placeholder rule for reference numbers, with an empty second value for the one
		// item.
		if (refNumbers == null || refNumbers.size() == 0) {
			refNumbers = new ArrayList<>();
			refNumbers.add(new ItemListAdapter.Item("No reference numbers sent to driver", ""));
		}
		mReferenceNumbersList.setAdapter(new ItemListAdapter(refNumbers));
	}

	
	@OnClick ({R.id.tvStopAddress1, R.id.tvStopAddress2, R.id.tvStopCSZ})
	public void launchAddress() {
		try {
			// Builds a geo URI that queries the stop's coordinates. For example, latitude 41.5 and
			// longitude -81.7 give "geo:0,0?q=41.5,-81.7".
			Intent intent=new Intent(android.content.Intent.ACTION_VIEW, 
					   Uri.parse("geo:0,0?q="+mRowStop.getString("latitude")+","+mRowStop.getString("longitude")));
			startActivity(intent);
		}catch (Exception ex){		
			Log.d(Util.getTag(getApplicationContext()), ex.getMessage());
			Toast.makeText(this, "Unable to show map position.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick (R.id.tvContactPhone)
	public void launchPhone() {
		// The number comes from the view rather than the stop, so it is whatever setupDisplay
		// wrote there. An empty view makes the click do nothing.
		if (!Util.isEmptyString(tvContactPhone.getText().toString())) {
			try {
				// ACTION_DIAL only opens the dialer with the number filled in; the driver still
				// has to place the call.
				startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+tvContactPhone.getText().toString())));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "No phone application found", Toast.LENGTH_SHORT).show();
			}
		}
	}
	

}
