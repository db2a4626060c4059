/*
 * Shows one movement in a two-tab pager. onCreate takes the movement from a serialized extra,
 * fetches it by id through GetMovementTask, or falls back to the current movement. Once a movement
 * exists, finishLoadingMoveInfo builds the tabs and title; on the fetch path this waits for
 * onPostExecute. While resumed, the screen listens on the bus for detected activity types and may
 * hand over to DriverWarningActivity. Flags set in onCreate decide whether Back also opens
 * DriverMenuActivity.
 */
package com.tms.android.drivers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;

import java.util.List;

public class MoveDetailsActivity extends LmeDriverActivity
{
	public static final String ARG_SELECTED_MOVEMENT = "movement";
	public static final String ARG_SELECTED_MOVE_ID = "moveId";
	public static final String ARG_SELECTED_MOVEMENT_DATA = "data";
	private final String functionalArea = "D";

	@Bind(R.id.view_pager) ViewPager mViewPager;

	/**
	 * Stays null when the movement is not known yet; setupViewPager then takes the value from the
	 * movement itself.
	 */
	private Boolean mIsCurrent;
	private RowMovement mRowMovement;
	private Boolean mIsCalledFromMyLoads = false;
	private Boolean mIsCalledFromCarrierApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before ButterKnife.bind, which needs the inflated views to fill mViewPager.
		setContentView(R.layout.activity_view_pager, true, functionalArea);

		ButterKnife.bind(this);

		// If this value is passed, then we're running in the Carrier experience.  In that case, the driver navigation drawer indicator is hidden
		mIsCalledFromCarrierApp = getIntent().getBooleanExtra("calledFromCarrier", false);
		if (mIsCalledFromCarrierApp)
			showNavigationDrawer(false);

		// Sources are checked in order: movement extra, then move id, then the current movement.
		// The carrier flag is kept on the first two paths and cleared on the last.
		if (getIntent().hasExtra(ARG_SELECTED_MOVEMENT))
		{
			if (!mIsCalledFromCarrierApp)
				mIsCalledFromMyLoads = true;

			mRowMovement = (RowMovement)getIntent().getSerializableExtra(ARG_SELECTED_MOVEMENT);
			if (mRowMovement != null)
			{
				mIsCurrent = mRowMovement.isCurrent();
				setActivityTitleFromMove();
			}
		}
		else if (getIntent().hasExtra(ARG_SELECTED_MOVE_ID))
		{
			mIsCalledFromMyLoads = false;

			// The fetch finishes later; until then mRowMovement stays null.
			new GetMovementTask().execute(getIntent().getStringExtra(ARG_SELECTED_MOVE_ID));
		}
		else
		{
			mIsCalledFromMyLoads = false;
			mIsCalledFromCarrierApp = false;

			mRowMovement = Utility.getCurrentMovement(this);
			mIsCurrent = true;
		}

		// The move-id path skips the toast because its result is still pending.
		// finishLoadingMoveInfo does nothing then, and onPostExecute calls it again.
		if ((mRowMovement == null) && (!getIntent().hasExtra(ARG_SELECTED_MOVE_ID)))
			Toast.makeText(this, "No movement information is available.", Toast.LENGTH_LONG).show();
		else
			finishLoadingMoveInfo();
	}

// Finishes initializing the display of travel info; needed because getting travel details from the server is asynchronous and screen components are needed in the transaction
	private void finishLoadingMoveInfo()
	{
		if (mRowMovement != null)
		{
			setupViewPager(mViewPager);
			mTabLayout.setupWithViewPager(mViewPager);
			setActivityTitleFromMove();
		}
	}


	private void setActivityTitleFromMove()
	{
		// For example, id 1234 with manifest M9 gives "Move 1234 / M9", and an empty manifest
		// gives "Move 1234".
		String title = "Move " + mRowMovement.getString("id");
		if (!Util.isEmptyString(mRowMovement.getString("manifest_id", "")))
			title += " / " + mRowMovement.getString("manifest_id", "");
		setTitle(title);
	}

	private void setupViewPager(ViewPager viewPager)
	{
		ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		if (mIsCurrent == null)
		{
			mIsCurrent = mRowMovement.isCurrent();
		}

		// The first tab is labelled next_stop for the current movement, last_stop otherwise.
		mViewPagerAdapter.addFragment(NextStopFragment.newInstance(mRowMovement, mIsCurrent),
			mIsCurrent ? getString(R.string.next_stop) : getString(R.string.last_stop));

		StopsListFragment mStopsListFragment = new StopsListFragment();
		String option = getString(R.string.all_stops);
		// When the new fragment already has an adapter, the label becomes all_stops plus the item
		// count minus one; for example, 5 items give " (4)".
		if (mStopsListFragment.getStopAdapter() != null)
			option += " (" + (mStopsListFragment.getStopAdapter().getItemCount() - 1) + ")";
		mViewPagerAdapter.addFragment(mStopsListFragment,option);
		viewPager.setAdapter(mViewPagerAdapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered in onResume and unregistered in onPause, so busEvent fires only while this
		// screen is in the foreground; unregister errors are logged rather than thrown.
		getBusInstance().register(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			getBusInstance().unregister(this);
		}
		catch (Exception ex)
		{
			Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
		}
	}

	@Subscribe
	public void busEvent(Integer activityType)
	{
		// Only activity type IN_VEHICLE is handled. Even then, the warning screen replaces this one only
		// when shouldCheckActivty allows it.
		if (activityType == DetectedActivity.IN_VEHICLE)
		{
			if (shouldCheckActivty())
			{

				Intent warningIntent = new Intent(getApplicationContext(), DriverWarningActivity.class);
				startActivity(warningIntent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only on the current-movement path: DriverMenuActivity is opened with CLEAR_TOP, which
		// removes activities above an existing instance.
		if (!mIsCalledFromMyLoads && !mIsCalledFromCarrierApp)
		{
			// Handle Back button press to go back to the DriverMenu screen.
			Intent upIntent = new Intent(this, DriverMenuActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(upIntent);
			finish();
		}
	}

	public RowMovement getMove()
	{
		return mRowMovement;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Returning true displays whatever menu the parent set up.
		return true;
	}


	// Retrieves information on a given movement from the server.
	private class GetMovementTask extends AsyncTask<String,Void,RowMovement>
	{
		@Override
		protected void onPreExecute()
		{

		}


		@Override
		protected RowMovement doInBackground(String... moves)
		{
			List<RowMovement> dataset = null;
			String move_id = null;

			try
			{
				move_id = moves[0];
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + move_id, null);
				MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);

				if (!request.isBodyEmpty())
				{
					dataset = movementParser.parseDataSet(request.body());
				}
			}
			catch (Exception ex)
			{
				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve movement details");
			}
			return (dataset != null && !dataset.isEmpty()) ? dataset.get(0) : null;
		}

		@Override
		protected void onPostExecute(RowMovement movement)
		{
			if (movement != null)
			{
				mRowMovement = movement;
				mIsCurrent = mRowMovement.isCurrent();
				// Written into the activity's intent so that later reads of getIntent() get the
				// fetched movement, with addStopEnabled set to false.
				getIntent().putExtra(ARG_SELECTED_MOVEMENT_DATA, mRowMovement);
				getIntent().putExtra("addStopEnabled", false);

				finishLoadingMoveInfo();
			}
			else
			{
				// On failure no tabs are built, and the screen stays empty.
				Toast.makeText(MoveDetailsActivity.this, "Could not get movement details, please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
