package com.tms.android.ltldrivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;

public class GroupedStopsDetailActivity extends LmeDriverActivity {
    private final GroupedStopsDetailFragment mFragment = new GroupedStopsDetailFragment();
    private RowMovement mRowMovement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Util.getTag(), "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_stops_detail, false);

        // Arguments are built only on a fresh start. A restored fragment keeps
        // the arguments it was given before.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // Extras are copied only when present, so the fragment can tell a missing key from 0
            // or false.
            if (getIntent().hasExtra("position")) {
                arguments.putInt("position",
                        getIntent().getIntExtra("position", 0));
            }

            if (getIntent().hasExtra("position_offers")) {
                arguments.putInt("position_offers",
                        getIntent().getIntExtra("position_offers", 0));
            }

            if (getIntent().hasExtra("is_offers")) {
                arguments.putBoolean("is_offers",
                        getIntent().getBooleanExtra("is_offers", false));
            }

            // Get the selected movement, if present
            if (getIntent().hasExtra("movement")) {
                // Only a passed-in movement is forwarded to the fragment. The fallback below is
                // used for the title only.
                mRowMovement = (RowMovement) getIntent().getSerializableExtra("movement");
                arguments.putSerializable("movement", mRowMovement);
            } else {
                // Get the current movement for the title of the activity
                mRowMovement = Utility.getCurrentMovement(this);
            }

            if (getIntent().hasExtra("calledFromMyLoads")) {
                arguments.putBoolean("calledFromMyLoads", getIntent().getBooleanExtra("calledFromMyLoads", false));
            }

            setTitle();

            Log.d(Util.getTag(), "onCreate: bundle to send to fragment:");
            Util.dumpIntent(new Intent().putExtras(arguments));

            // Create the detail fragment for the arguments
            mFragment.setArguments(arguments);

            // Place the detail fragment into the detail container.
            getFragmentManager().beginTransaction().add(R.id.grouped_stops_detail_container, mFragment).commit();
        } else {
            mRowMovement = getIntent().hasExtra("movement")
                    ? (RowMovement) getIntent().getSerializableExtra("movement")
                    : Utility.getCurrentMovement(this);
            setTitle();
        }

            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(Util.getTag(), "GroupedStopsDetailActivity: Received broadcast of intent " + intent.getAction());

                    // Update the title
                    setTitle();

                    // The transaction log is replayed before the current movement is read, so keep
                    // this order. The title still comes from mRowMovement, which this receiver
                    // does not change, and only a current movement is redrawn from local state.
                    Utility.replayTransactionLog(context);
                    if (mRowMovement != null && mRowMovement.isCurrent()) {
                        getDetailFragment().setRowMovement(Utility.getCurrentMovement(GroupedStopsDetailActivity.this));
                        getDetailFragment().refreshAdapter();
                    }
                }
            };
    }

    @Override
    public void onResume() {
        Log.d(Util.getTag(), "onResume() called");
        super.onResume();
        // The list is refreshed on every return to the screen, not only when a broadcast arrives.
        getDetailFragment().refreshAdapter();
    }

    private GroupedStopsDetailFragment getDetailFragment() {
        Object f = getFragmentManager().findFragmentById(R.id.grouped_stops_detail_container);
        return f instanceof GroupedStopsDetailFragment ? (GroupedStopsDetailFragment) f : mFragment;
    }

    private void setTitle() {
        Log.d(Util.getTag(), "setTitle() called");
        if (getSupportActionBar()!=null && mRowMovement != null) {
            getSupportActionBar().setTitle(mRowMovement.getManifestId());
        }
    }
}
