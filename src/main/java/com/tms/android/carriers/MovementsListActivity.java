/*
 * Shows the carrier's active movements in a RecyclerView and can open one movement's details.
 * onCreate binds views, configures the list and starts GetMovementsTask. That task fetches XML
 * from /payees/activeMoves in the background and parses it into mRowMovements; on the UI thread it
 * then either sets a MovementListAdapter or signals the empty-list handler. When exactly one
 * movement is stored, GetSingleMovementTask fetches /movements/{id}, builds an Intent for the
 * matching details screen and starts it. Both tasks pass mUiHandler to their HTTP calls, and the
 * second task keeps mProgressDialog open from onPreExecute until onPostExecute dismisses it.
 */
package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MovementsListActivity extends LmeCarrierActivity {

	public final String functionalArea = "D";
	/**
	 * Replaced wholesale after a successful parse; it starts empty, so a failed first load leaves
	 * its size at 0.
	 */
	private List<RowMovement> mRowMovements = new ArrayList<>();
	/**
	 * Created in onCreate on the UI thread and handed to every getWithCaching call, so it must
	 * exist before either task runs.
	 */
	private Handler mUiHandler;
	private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private ProgressDialog mProgressDialog;

	@Bind(R.id.recyclerView) RecyclerView mRecyclerViewMoves;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);

		// Set up butterknife view binding
		ButterKnife.bind(this);

		// Set title
		setTitle("My Loads");

        // Instantiate ui handler
        mUiHandler = new Handler();

        // Set up recycler view
        mRecyclerViewMoves.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewMoves.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewMoves.addItemDecoration(itemDecoration);

		// Get assignments list
		new GetMovementsTask().execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Returns to CarrierMenuActivity with CLEAR_TOP, so activities above an existing menu
		// instance are dropped, and finish() removes this screen as well.
		Intent i = new Intent(this, CarrierMenuActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

    private class GetMovementsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Show progress bar
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false unless a non-empty response that starts with an XML declaration is
			// parsed; any exception is logged and also yields false.
			boolean success = false;
			String xmlData;

			try {
				xmlData = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/payees/activeMoves", null, null, null);
				if (!Util.isEmptyString(xmlData) && xmlData.startsWith("<?xml")) {
					MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_LIST);
					mRowMovements = movementParser.parseDataSet(xmlData);
					success = true;
				}

			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get assignments for carrier", e);
			}

			return success;
		}

		@Override
		protected void onPostExecute(final Boolean isSuccess) {
			// Hide progress bar
			mProgressBar.setVisibility(View.GONE);

			// The adapter needs both a successful fetch and at least one row; otherwise the
			// empty-list handler gets message 0.
			if (isSuccess && mRowMovements.size() > 0) {

				MovementListAdapter mMovementListAdapter = new MovementListAdapter(MovementsListActivity.this, mRowMovements);
				mRecyclerViewMoves.setAdapter(mMovementListAdapter);

			} else {
				mEmptyListHandler.sendEmptyMessage(0);
			}

            // If only one load just jump to it on load
            if(mRowMovements.size() == 1) {
                // Runs whatever isSuccess is: a single stored row triggers the details fetch for
                // that row's id, which opens its details on top of the list without a tap.
                new GetSingleMovementTask().execute(mRowMovements.get(0).getString("id"));
            }

            // Update search result heading with number of returned items
            TextView resultsHeading = (TextView) findViewById(R.id.resultsBar);
            // Counts mRowMovements even after a failure, so the heading shows the size of whatever
            // list was last stored, which is 0 on a failed first load.
            Util.updateSearchResultCount(resultsHeading,mRowMovements.size(),"Assignment");

        }
    }

    private class GetSingleMovementTask extends AsyncTask<String, Void, Boolean> {

        private Intent mIntent;

        @Override
        protected void onPreExecute() {
            // Indeterminate, and stored on the activity so onPostExecute can dismiss it whatever
            // the outcome.
            mProgressDialog = ProgressDialog.show(MovementsListActivity.this, "", "Getting current movement details",true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String xmlData = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler,"/movements/" + params[0], null);

                if(xmlData!=null && xmlData.startsWith("<?xml")) {
                    MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> rowMovements = movementParser.parseDataSet(xmlData);
                    if(!rowMovements.isEmpty()) {
                        RowMovement row = rowMovements.get(0);

                        // Check to see if the carrier has an assigned driver
                        String tracking_id = row.getString("br_tracking_id",null);
                        String carrier_vendor = row.getString("br_vendor",null);
                        boolean hasCarrierDriver ;
                        // True only when br_tracking_id is non-null and br_vendor is non-null and
                        // equals "C". For example, vendor "C" with a tracking id opens
                        // CarrierDriverMoveDetailsActivity, while a missing tracking id or any
                        // other vendor opens MoveDetailsActivity.
                        hasCarrierDriver = !(tracking_id == null || carrier_vendor == null) && (tracking_id != null && carrier_vendor.equals("C"));

                        // Set movement details to jump to then return
                        if(hasCarrierDriver) {
                            // Both branches pass the same row as "movement" and as "data", mark
                            // the call as coming from the carrier and disable adding stops; only
                            // this branch adds oneManBand_flag.
                            mIntent = new Intent(getApplicationContext(), CarrierDriverMoveDetailsActivity.class);
                            mIntent.putExtra("movement",row);
                            mIntent.putExtra("data",row);
                            mIntent.putExtra("addStopEnabled", false);
                            mIntent.putExtra("calledFromCarrier", true);
                            mIntent.putExtra("oneManBand_flag", true);

                        } else {
                            mIntent = new Intent(getApplicationContext(), MoveDetailsActivity.class);
                            mIntent.putExtra("movement",row);
                            mIntent.putExtra("data",row);
                            mIntent.putExtra("addStopEnabled", false);
                            mIntent.putExtra("calledFromCarrier", true);
                        }

                        // mIntent is set only on this path, and onPostExecute starts it only when
                        // true comes back.
                        return true;
                    }
                }

            } catch(Exception ex) {
                Log.e(Util.getTag(),"Unable to get single movement [" + params[0] + "]",ex);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Dismissed before branching so the dialog also closes on failure, which shows a short
            // toast instead of navigating.
            mProgressDialog.dismiss();
            if(isSuccess) {
                startActivity(mIntent);
            } else {
                Toast.makeText(MovementsListActivity.this,"Could not get current movement details.",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
