/*
 * Shows the stop list for one movement, either the one named in the intent or else the device's
 * current movement. onCreate picks the movement, sets the title and hands arguments to the list
 * fragment. If a movement is known, it can ask for a data refresh and builds a receiver that
 * reloads the current movement. onResume repeats the refresh request and reloads a current
 * movement after replaying the transaction log. The filter menu and the two listener callbacks
 * either refresh the list or open GroupedStopsDetailActivity for a tapped stop.
 */
package com.tms.android.ltldrivers;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;

public class LTLAssignmentActivity extends LmeDriverActivity implements FilterDialogFragment.FilterDialogListener,
        AssignmentListFragment.CallActivity {
    /**
     * These key strings match the extras that GroupedStopsDetailActivity reads, so changing one
     * here breaks that hand-off.
     */
    public static final String ARG_SELECTED_MOVEMENT = "movement";
    public static final String ARG_REFRESH_DATA = "refreshData";
    public static final String ARG_CALLED_FROM_MYLOADS = "calledFromMyLoads";

    /**
     * May be null when there is no extra and no current movement. The receiver and onResume
     * overwrite it with the current movement.
     */
    private RowMovement               mRowMovement;
    /**
     * The receiver and onResume use this instance directly, while onDialogOptionSelected looks the
     * fragment up by container id.
     */
    private final AssignmentListFragment mAssignmentListFragment = new AssignmentListFragment();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_assignment, false);

        // Get the selected movement, if present, or get the current movement
        if (getIntent().hasExtra(ARG_SELECTED_MOVEMENT)) {
            mRowMovement = (RowMovement) getIntent().getSerializableExtra(ARG_SELECTED_MOVEMENT);
        } else {
            // Default to the current movement
            mRowMovement = Utility.getCurrentMovement(this);
        }

        Log.d(Util.getTag(),"LTLAssignmentActivity.onCreate: mRowMovement=["+mRowMovement+"]");

        setTitle();

        Bundle arguments = new Bundle();
        // Only a non-current movement goes into the arguments, so a current movement reaches the
        // fragment with no movement argument.
        if (mRowMovement != null && !mRowMovement.isCurrent()) {
            // We clicked on a non-current manifest, thus update the movement data accordingly
            arguments.putSerializable(ARG_SELECTED_MOVEMENT, mRowMovement);
        }

        if (getIntent().hasExtra(ARG_CALLED_FROM_MYLOADS)) {
            arguments.putBoolean(ARG_CALLED_FROM_MYLOADS, getIntent().getBooleanExtra(ARG_CALLED_FROM_MYLOADS,false));
        }

        Log.d(Util.getTag(),"LTLAssignmentActivity.onCreate: ARG_CALLED_FROM_MYLOADS=["+getIntent().getBooleanExtra(ARG_CALLED_FROM_MYLOADS,false)+"]");
        // Set the fragment with the MyLoads/Movements details
        mAssignmentListFragment.setArguments(arguments);

        // Uses replace, not add, and runs on every onCreate including recreation. A restored
        // fragment in the container is therefore swapped for this field's instance, which keeps it
        // the one on screen.
        getFragmentManager().beginTransaction().replace(R.id.fragment_assignment_list,
                mAssignmentListFragment,
                AssignmentListFragment.class.getSimpleName()).commit();

        // With no movement, the user sees a toast, and no refresh is asked for and no receiver is
        // built.
        if (mRowMovement == null) {
            Log.e(Util.getTag(getApplicationContext()), "LTLAssignmentActivity: No selected movement information received.");
            Toast.makeText(this, "No movement information available.", Toast.LENGTH_LONG).show();
        } else {
            // Marks the movement for refresh, then sends a local broadcast with the service's name
            // as its action and RESULT_OK as resultCode.
            if (getIntent().getBooleanExtra(ARG_REFRESH_DATA, false)) {
                Log.d(Util.getTag(), "LTLAssignmentActivity received ARG_REFRESH_DATA. Refreshing...");
                // Make sure we have the latest movement data
                Utility.setRefreshMovement(this);
                Intent intentObj = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
                intentObj.putExtra("resultCode", Activity.RESULT_OK);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentObj);
            }

            // Each broadcast replays the transaction log before reading the current movement, so
            // the read sees the replayed changes. Afterwards the screen shows the current movement
            // even if a non-current one was picked.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    Log.d(Util.getTag(), "LTLAssignmentActivity received broadcast of intent " + intent.getAction());

                    Utility.replayTransactionLog(context);
                    Log.d(Util.getTag(),"LTLAssignmentActivity.mBroadcastReceiver.onReceive: about to get current movement");
                    mRowMovement = Utility.getCurrentMovement(context);
                    setTitle();
                    Log.d(Util.getTag(),"LTLAssignmentActivity.mBroadcastReceiver.onReceive: about to set movement to ["+mRowMovement+"]");
                    mAssignmentListFragment.setRowMovement(mRowMovement);
                    mAssignmentListFragment.refreshAdapter();
                }
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Util.getTag(), "LTLAssignmentActivity resuming with display refresh.");
        // getIntent() still returns the launch intent, so a true flag sends the refresh on every
        // resume, including the first one right after onCreate.
        if (getIntent().getBooleanExtra(ARG_REFRESH_DATA, false)) {
            Log.d(Util.getTag(), "LTLAssignmentActivity received ARG_REFRESH_DATA. Refreshing...");
            // Make sure we have the latest movement data
            Utility.setRefreshMovement(this);
            Intent intentObj = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
            intentObj.putExtra("resultCode", Activity.RESULT_OK);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentObj);
        }

        // A selected non-current movement is not reloaded here. Only a current one is re-read
        // after the log replay.
        if (mRowMovement != null && mRowMovement.isCurrent()) {
            Utility.replayTransactionLog(this);
            mRowMovement = Utility.getCurrentMovement(this);
            setTitle();
            mAssignmentListFragment.setRowMovement(mRowMovement);
            mAssignmentListFragment.refreshAdapter();
        }
    }

    /**
     * Shows the manifest id, or "No Movement Assigned" when there is no movement. Without an
     * action bar it does nothing.
     */
    private void setTitle() {
        if (getSupportActionBar() != null && mRowMovement != null) {
            getSupportActionBar().setTitle(mRowMovement.getManifestId());
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("No Movement Assigned");
        }
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_assignment_list, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the filter item is handled here. Other items go to the base class and return its
        // result.
        switch (item.getItemId()) {
            case R.id.action_filter:
                DialogFragment filterDialog = new FilterDialogFragment();
                filterDialog.show(getFragmentManager(), FilterDialogFragment.class.getSimpleName());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // FilterDialogFragment.FilterDialogListener callback
    @Override public void onDialogOptionSelected() {
        // The instanceof check also covers an empty container, where the lookup returns null and
        // nothing is refreshed.
        Fragment filteredList = getFragmentManager().findFragmentById(R.id.fragment_assignment_list);
        if (filteredList instanceof AssignmentListFragment) {
            ((AssignmentListFragment) filteredList).refreshAdapter();
        }
    }

    // AssignmentListFragment.CallActivity callback
    // called when clicking on list element
    @Override public void onStopSelected(RowMovement stopSelectedRowMovement, int position, boolean isOffer) {
        // Start the detail activity
        String strPositionName = "position";
        // Offer rows send their index under "position_offers", and other rows under "position".
        // For example, an offer at position 3 gives position_offers=3 and is_offers=true.
        if (isOffer) {
            strPositionName = "position_offers";
        }

        Intent detailIntent = new Intent(LTLAssignmentActivity.this, GroupedStopsDetailActivity.class);

        detailIntent.putExtra(strPositionName, position);
        detailIntent.putExtra("is_offers", isOffer);
        // Pass the calledFromMyLoads param on to the detail activity
        detailIntent.putExtra(ARG_CALLED_FROM_MYLOADS, getIntent().getBooleanExtra(ARG_CALLED_FROM_MYLOADS,false));

        // If a movement was given, send it forward in the arguments
        if (stopSelectedRowMovement != null) {
            // When no movement is passed, GroupedStopsDetailActivity falls back to the current
            // movement for its title.
            detailIntent.putExtra(ARG_SELECTED_MOVEMENT, stopSelectedRowMovement);
        }

        Log.d(Util.getTag(), "onStopSelected: sending bundle:");
        Util.dumpIntent(detailIntent);

        // The calledFromMyLoads flag is passed on as read from this activity's intent, false if
        // absent, so the detail screen always gets it.
        startActivity(detailIntent);
    }

}
