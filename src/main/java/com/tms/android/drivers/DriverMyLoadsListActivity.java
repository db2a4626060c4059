/*
 * Lists the current driver's assignments in a RecyclerView and opens the one the driver taps.
 * onCreate reads a date range and a loaded-only flag from the default SharedPreferences, turns
 * them into query parameters and starts GetLoadsTask, which fetches and parses the assignments off
 * the main thread. Its onPostExecute wraps the shared mLoads list in a LoadAdapter whose rows,
 * when tapped, start GetMoveDetailsTask to fetch one movement and route it to the LTL or non-LTL
 * details screen. The filter menu opens a separate screen for a result; on success the preferences
 * are reread and the list request repeats. Both tasks depend on mUIHandler, which onCreate creates
 * before any request starts.
 */
package com.tms.android.drivers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.google.android.gms.location.DetectedActivity;

import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.ltldrivers.LTLAssignmentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity to show a list of Loads for the current Driver
 *
 */
public class DriverMyLoadsListActivity extends LmeDriverActivity {

    /**
     * Functional-area code passed to the base class's setContentView together with the layout.
     */
    private final String functionalArea = "D";
    /**
     * Shared by GetLoadsTask, which replaces it with the parsed rows, and by the adapter, which is
     * given this same list object; it starts empty so the result count can read its size even
     * before a load succeeds.
     */
    private List<RowMovement> mLoads = new ArrayList<>();
    private LoadAdapter mLoadAdapter;
    /**
     * Receives message 0 when a load fails or returns no rows.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Passed to every HTTP request the tasks make, so it must exist before either task runs.
     */
    private Handler mUIHandler;
    /**
     * Filter window for the query: loadSavedFilterPreferences always sets mStartDate, while a null
     * mEndDate means no endDate parameter is sent.
     */
    private Date mStartDate, mEndDate;
    private boolean mLoadedOnly;
    /**
     * Days subtracted from the current time when no start date has been saved.
     */
    public static final int NUM_DAYS_BACK_DEFAULT = 3;
    /**
     * Request code for the filter screen, checked again in onActivityResult.
     */
    private static final int PARAM_REQUEST = 1000;
    private SharedPreferences mPrefs;

    /**
     * Not private because the binder class assigns this field directly from the same package.
     */
    @Bind(R.id.recyclerView) RecyclerView mRecyclerLoads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view bindings and lookups that follow need this layout to be in place first.
        setContentView(R.layout.generic_list, false, functionalArea);

        //Butterknife view bindings
        ButterKnife.bind(this);

        // Created here on the main thread, so it is tied to the main looper before any task is
        // started.
        mUIHandler = new Handler();

        //Set the RecyclerView to have fixed sized items
        mRecyclerLoads.setLayoutManager(new LinearLayoutManager(this));
        // The list's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring itself when rows change.
        mRecyclerLoads.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerLoads.addItemDecoration(itemDecoration);

        // Must be assigned before loadSavedFilterPreferences, which reads it.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        loadSavedFilterPreferences();

        // Get the current User and then the Loads to display
        if(RowUsers.getCurrentUser() != null) {
			// With nothing saved this sends a start date three days back, no endDate and
			// loadedOnly=N; without a current user nothing is requested and the list stays empty.
			HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("startDate", sendDate(mStartDate));
            if (mEndDate != null) {
                reqParams.put("endDate", sendDate(mEndDate));
            }
            reqParams.put("loadedOnly", mLoadedOnly ? "Y" : "N");
            new GetLoadsTask().execute(reqParams);
        }
    }

    /** A date as the server reads it, encoded for the query ("+0100" would otherwise arrive as " 0100"). */
    private static String sendDate(Date date) {
        try {
            return java.net.URLEncoder.encode(DataFormatter.DATETIME_SEND_FORMATTER.format(date), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this unencoded fallback is not expected to run.
            return DataFormatter.DATETIME_SEND_FORMATTER.format(date);
        }
    }

    private void loadSavedFilterPreferences() {
        // -1 is the "not saved" marker for both dates, so a stored value of exactly -1 also counts
        // as unset.
        if (mPrefs.getLong("MyLoads.startDate", -1) == -1) {
            Calendar cal = new GregorianCalendar();
            // Subtracts three whole days from the current date and time, e.g. a list opened at
            // 10:00 starts at 10:00 three days earlier.
            cal.add(Calendar.DATE, -NUM_DAYS_BACK_DEFAULT);
            mStartDate = cal.getTime();
        } else {
            mStartDate = new Date();
            mStartDate.setTime(mPrefs.getLong("MyLoads.startDate", -1));
        }

        // No saved end date leaves mEndDate null, which the request builders read as "omit
        // endDate".
        if (mPrefs.getLong("MyLoads.endDate", -1) == -1) {
            mEndDate = null;
        } else {
            mEndDate = new Date();
            mEndDate.setTime(mPrefs.getLong("MyLoads.endDate", -1));
        }

        // Only an exact "Y" turns the filter on; a missing key defaults to "N".
        mLoadedOnly = "Y".equals(mPrefs.getString("MyLoads.loadedOnly", "N"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the driver menu is started with CLEAR_TOP and NEW_TASK, so an
        // existing menu instance in the task is reused with the screens above it cleared, and this
        // list is finished in either case.
        Intent parentIntent = new Intent(this, DriverMenuActivity.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(parentIntent);
        finish();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter, menu);
		// Returning true is what makes the inflated filter menu appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, matched or not, is reported as handled, so the base class never sees a menu
		// selection.
		switch (item.getItemId()) {
			case R.id.menu_filter:
				// The result returns through onActivityResult under PARAM_REQUEST.
				startActivityForResult(new Intent(getApplicationContext(), DriverMyLoadsListFilterActivity.class), PARAM_REQUEST);
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when a user is present, the result is RESULT_OK and the request
        // code matches; a cancelled filter leaves the list as it was.
        if(RowUsers.getCurrentUser() != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == PARAM_REQUEST) {
                    // The new filter is taken from the saved preferences; the returned Intent is
                    // not read.
                    loadSavedFilterPreferences();

                    HashMap<String, String> reqParams = new HashMap<>();
                    reqParams.put("startDate", sendDate(mStartDate));
                    if (mEndDate != null) {
                        reqParams.put("endDate", sendDate(mEndDate));
                    }
                    reqParams.put("loadedOnly", mLoadedOnly ? "Y" : "N");
                    new GetLoadsTask().execute(reqParams);
                }
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it keeps the context and the list
     * it is given, and that list is the same object as mLoads.
     */
    static
    class LoadAdapter extends RecyclerView.Adapter<LoadAdapter.ViewHolder> {

        private Context mContext;
        /**
         * Package-private so the anonymous subclass in GetLoadsTask can look up the row behind a
         * tapped view.
         */
        List<RowMovement> mLoadList;

        LoadAdapter(Context context, List<RowMovement> loads) {
            mContext = context;
            mLoadList = loads;
        }

        @Override
        public int getItemCount() { return mLoadList.size(); }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // attachToRoot is false because RecyclerView adds the row itself, while passing the
            // parent still lets the row's layout parameters resolve against it.
            View convertView = LayoutInflater.from(context).inflate(R.layout.driver_load_listrow, parent, false);
            return new ViewHolder(convertView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // Each section below writes its views, blanks included, because a recycled holder may
            // still show a previous row's text.
            RowMovement load = mLoadList.get(position);

            // The order ID is the Manifest ID
            viewHolder.mTvOrderId.setText(load.getManifestId());

            // getStatusIndex picks an entry of the movement_status string array; a null or empty
            // entry falls back to the raw status of the first order.
            String moveStatusDescr = mContext.getResources().getStringArray(R.array.movement_status)[load.getStatusIndex(mContext.getResources())];
            if (moveStatusDescr == null || moveStatusDescr.isEmpty()) {
                //If a descr couldn't be obtained from the status index, set the label text to be whatever
                // is in the order status.
                viewHolder.mTvOrderStatus.setText(load.getFirstOrderStatus());
            } else {
                //If a descr was possible to be returned, display it instead.
                viewHolder.mTvOrderStatus.setText(moveStatusDescr);
            }


            //Only fill in the origin section if one exists
            if(load.getOriginStop() != null) {
                // Origin shows the early scheduled arrival; rows that are neither current nor
                // preassignments have this replaced by the actual arrival further down.
                viewHolder.mTvSchedArrival.setText(load.getOriginStop().getDateMilTimeAsString("sched_arrive_early"));
                viewHolder.mTvOrigin.setText(load.getOriginStop().getCityStateZip());
                viewHolder.mTvOriginStopType.setText(load.getOriginStop().getString("__typeDescr"));
            } else {
                viewHolder.mTvSchedArrival.setText("");
                viewHolder.mTvOrigin.setText("");
                viewHolder.mTvOriginStopType.setText("");
            }

            //Only fill in the destination section if one exists
            if(load.getDestinationStop() != null) {
                viewHolder.mTvSchedDelivery.setText(load.getDestinationStop().getDateMilTimeAsString("sched_arrive_early"));
                viewHolder.mTvDestination.setText(load.getDestinationStop().getCityStateZip());
                viewHolder.mTvDestStopType.setText(load.getDestinationStop().getString("__typeDescr"));
            } else {
                viewHolder.mTvSchedDelivery.setText("");
                viewHolder.mTvDestination.setText("");
                viewHolder.mTvDestStopType.setText("");
            }

            //Only fill in the Tractor ID if it exists
            viewHolder.mTvTractorId.setText(load.getTractor() != null ? load.getTractor().getId() : "");

            //Fill in the Trailer ID
            viewHolder.mTvTrailerId.setText(load.getTrailerIds());

            Log.d(Util.getTag(), "onBindViewHolder: mTvTrailerId text: [" + viewHolder.mTvTrailerId.getText().toString() + "]");

            // Set the Loaded status of the Load
            viewHolder.mTvLoadedLabel.setText(load.getString("loaded").equalsIgnoreCase("L")
                    ? mContext.getString(R.string.loaded_label)
                    : mContext.getString(R.string.empty_label));

            // Distance is written only when move_distance holds text, since the BigDecimal
            // constructor throws NumberFormatException on an empty string.
            if (load.getString("move_distance") != null && !load.getString("move_distance").isEmpty()) {
                // setDecimalData appends the unit itself; "MI" is used when no unit is given.
                setDecimalData(viewHolder.mTvLoadedDistance, new BigDecimal(load.getString("move_distance")),
                        load.getString("move_distance_um", "MI"));
            }

            // Used for the gray color below; the yellow branch reads the same resources through
            // mContext.
            Resources res = viewHolder.itemView.getResources();

            // Change background of the card in case it is the current assignment
            if( (load.isLTL() && load.isCurrent()) || (!load.isLTL() && load.isCurrentNonLTL())) {
                // Which test means "current" depends on the move type: LTL moves use isCurrent,
                // others isCurrentNonLTL.
                viewHolder.mCardView.setBackgroundColor(mContext.getResources().getColor(R.color.mcleod_yellow));
            } else if (!load.isPreassignment()) {
                // Rows that are neither current nor preassignments show actual arrival times in
                // place of the scheduled ones and are grayed.
                viewHolder.mTvSchedArrival.setText(load.getOriginStop() != null ? load.getOriginStop().getDateMilTimeAsString("actual_arrival") : "");
                viewHolder.mTvSchedDelivery.setText(load.getDestinationStop() != null ? load.getDestinationStop().getDateMilTimeAsString("actual_arrival") : "");
                viewHolder.mCardView.setBackgroundColor(res.getColor(R.color.vital_signs_gray));
            } else {
                // Reset the card view background color
                Drawable background = viewHolder.mCardView.getBackground();
                // setBackgroundColor leaves a ColorDrawable as the background, so this check
                // resets only cards that one of the branches above colored, restoring the default
                // color on recycled holders.
                if (background instanceof ColorDrawable) {
                    viewHolder.mCardView.setBackgroundColor(Util.getColorBackground(mContext));
                }
            }
        }

        /**
         * Writes a whole number followed by the unit, e.g. 12.5 with "MI" becomes "13 MI" because
         * %.0f rounds half up for BigDecimal, and 123.4 with "KM" becomes "123 KM"; a null value
         * leaves the view untouched.
         */
        private void setDecimalData(TextView t, BigDecimal v, String unitOfMeasure) {
            if(v != null) {
                try {
                    // compareTo ignores scale, so -1, -1.0 and -1.00 all display "Error".
                    if (v.compareTo(new BigDecimal(-1)) == 0) {
                        t.setText("Error");
                    } else {
                        String value = String.format(Locale.getDefault(), "%.0f", v);
                        t.setText(value + " " + unitOfMeasure);
                    }
                } catch (Exception ex) {
                    // A formatting failure is only logged, leaving whatever text the view already
                    // had.
                    Log.i(Util.getTag(mContext), ex.getMessage());
                }
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            //BIND THE UI ELEMENTS
            @Bind(R.id.cardContainer)               CardView mCardView;
            @Bind(R.id.orderId)                     TextView mTvOrderId;
            @Bind(R.id.orderStatus)                 TextView mTvOrderStatus;
            @Bind(R.id.scheduledArrival)            TextView mTvSchedArrival;
            @Bind(R.id.origin)                      TextView mTvOrigin;
            @Bind(R.id.originStopType)              TextView mTvOriginStopType;
            @Bind(R.id.scheduledDelivery)           TextView mTvSchedDelivery;
            @Bind(R.id.destination)                 TextView mTvDestination;
            @Bind(R.id.destStopType)                TextView mTvDestStopType;
            @Bind(R.id.tractorLabel)                TextView mTvTractorLabel;
            @Bind(R.id.tractorId)                   TextView mTvTractorId;
            @Bind(R.id.loadedLabel)                 TextView mTvLoadedLabel;
            @Bind(R.id.loadedDistance)              TextView mTvLoadedDistance;
            @Bind(R.id.trailerLabel)                TextView mTvTrailerLabel;
            @Bind(R.id.trailerId)                   TextView mTvTrailerId;

            public ViewHolder(View convertView) {
                super(convertView);
                // Binding in the constructor sets every field before onBindViewHolder runs; a
                // missing or mistyped view makes construction fail.
                ButterKnife.bind(this, convertView);
            }
        }

    }

    /**
     * Parse details for a selected Move
     *
     */
    private class GetMoveDetailsTask extends AsyncTask<String, Void, RowMovement> {

        /**
         * Keeps the raw response body when no movement could be parsed, for the failure toast.
         */
        private String mResponse;

        @Override
        protected void onPreExecute() {
            // The progress bar stays visible until onPostExecute hides it, whatever the outcome.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(String... params) {
            RowMovement move = null;

            try {
                // Fetches the single movement whose id is params[0], with no query parameters.
                String responseBody = TmsHttpRequest.getWithCaching(
                        DriverMyLoadsListActivity.this.getApplicationContext(),
                        mUIHandler,
                        "/movements/" + params[0], null);

                // Only a body that begins with an XML declaration is parsed; any other body is
                // kept for the toast.
                if (!Util.isEmptyString(responseBody) && responseBody.startsWith("<?xml")) {
                    OneRingParser orParser = new OneRingParser();
                    List<RowMovement> moves = (List<RowMovement>) orParser.parseDataSet(responseBody, RowMovement.class);

                    // Only the first parsed row is used.
                    if (!moves.isEmpty()) {
                        move = moves.get(0);
                    }
                }
                if (move == null) {
                    mResponse = responseBody;
                }
            } catch (Exception e) {
                // An exception is logged and yields a null result, which onPostExecute reports as
                // a failure.
                Log.e(Util.getTag(), "Unable to get My Loads move details", e);
            }

            return move;
        }

        @Override
        protected void onPostExecute(RowMovement rowMovement) {

            mProgressBar.setVisibility(View.GONE);
            if (rowMovement != null) {
                Intent i;
                if (! rowMovement.isLTL()) {
                    i = new Intent(getApplicationContext(), MoveDetailsActivity.class);
                    // For the driver's current non-LTL move no movement extra is attached; any
                    // other move is passed under both "movement" and "data".
                    if (!rowMovement.isCurrentNonLTL()) {
                        i.putExtra("movement", rowMovement);
                        i.putExtra("data", rowMovement);
                    }
                    startActivity(i);
                } else {
                    i = new Intent(getApplicationContext(), LTLAssignmentActivity.class);
                    // An LTL move is likewise attached only when it is not the current one, while
                    // calledFromMyLoads is set in both cases.
                    if (!rowMovement.isCurrent()) {
                        i.putExtra("movement", rowMovement);
                    }
                    i.putExtra("calledFromMyLoads", true);
                    startActivity(i);
                }
            } else {
                Toast.makeText(DriverMyLoadsListActivity.this, "Unable to get move details. " + mResponse, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private class GetLoadsTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        @SafeVarargs
        protected final Boolean doInBackground(HashMap<String, String>... params) {
            // Becomes true once an XML body is parsed, even if it holds no rows; onPostExecute
            // handles the empty case.
            Boolean successfulParse = false;

            // Without a current user or master code no request is made and the task reports
            // failure.
            if (RowUsers.getCurrentUser() != null && RowUsers.getCurrentUser().getTypeMasterCode() != null) {
                try {
                    // The query comes from the first map passed to execute, or none when no map is
                    // given.
                    String responseBody = TmsHttpRequest.getWithCaching(
                            DriverMyLoadsListActivity.this.getApplicationContext(),
                            mUIHandler,
                            "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/assignments",
                            (params != null && params.length > 0) ? params[0] : null);

                    if (!Util.isEmptyString(responseBody) && responseBody.startsWith("<?xml")) {
                        OneRingParser orParser = new OneRingParser();
                        // Assigned on the background thread and read in onPostExecute, which runs
                        // on the UI thread after this method returns.
                        mLoads = (List<RowMovement>) orParser.parseDataSet(responseBody, RowMovement.class);
                        successfulParse = true;
                    }
                } catch (Exception e) {

                    Log.e(Util.getTag(), "Unable to get My Loads list for driver", e);
                }
            }
            return successfulParse;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressBar.setVisibility(View.GONE);

            // Both a failed load and an empty result go to the empty-list handler.
            if (isSuccess && mLoads.size() > 0) {
                // A new adapter is made on each load, subclassed here so every row gets a click
                // listener that can reach this activity's openMoveDetails.
                mLoadAdapter = new LoadAdapter(DriverMyLoadsListActivity.this, mLoads) {

                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);
                        // Set on every bind, replacing any listener the recycled view carried.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read at tap time rather than captured at bind,
                                // because rows can shift; NO_POSITION means the row is being
                                // removed or awaiting layout, so the tap is ignored.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                openMoveDetails(mLoadList.get(viewHolder.getAdapterPosition()).getString("id"));
                            }
                        });
                    }
                };

                mRecyclerLoads.setAdapter(mLoadAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            // Runs for success and failure alike, showing the size of mLoads with the label
            // "Assignment".
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar),
                    mLoads.size(), "Assignment");
        }

    }

    private void openMoveDetails(String moveID) {
        // Each call starts its own task, so repeated taps start repeated fetches.
        new GetMoveDetailsTask().execute(moveID);
    }

    /**
     * Only IN_VEHICLE triggers the activity check. When shouldCheckActivty returns true, the
     * warning screen opens and this list finishes. Other values are ignored.
     */
    @Subscribe
    public void busEvent(Integer activityType) {
        if(activityType == DetectedActivity.IN_VEHICLE) {
            if(shouldCheckActivty()) {
                Intent i = new Intent(getApplicationContext(), DriverWarningActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

}
