/*
 * Hosts a BillOfLadingFragment for one movement, with the movement, stop and order passed in as
 * intent extras. On first creation it builds the fragment's arguments from those extras and adds
 * the fragment. After a recreate, it takes the fragment the system restored. When the shown
 * movement is the current one, the fragment is refreshed on resume and on any broadcast. Each
 * refresh replays the transaction log, reloads the current movement and redraws.
 */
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

public class BillOfLadingActivity extends LmeDriverActivity {

    /**
     * A fresh instance is built with each activity object but replaced by the restored one after a
     * recreate, so fragment calls always reach the one on screen.
     */
    private BillOfLadingFragment mFragment = new BillOfLadingFragment();
    private RowMovement mRowMovement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_bill_of_lading, false);

        // Null when the extra is missing; the refreshes in onResume and the receiver then do
        // nothing.
        mRowMovement = (RowMovement) this.getIntent().getSerializableExtra("movement");

        // Runs only on first creation. After a recreate the restored fragment is reused.
        if (savedInstanceState == null) {

            Bundle args = new Bundle();
            args.putSerializable("movement", mRowMovement);
            args.putSerializable("stop", this.getIntent().getSerializableExtra("stop"));
            args.putSerializable("order", this.getIntent().getSerializableExtra("order"));

            // the action bar may be null, so check first
            if (this.getSupportActionBar() != null)
                this.getSupportActionBar().setTitle("Order");


            // The same three extras are passed through unchanged under their original keys.
            mFragment.setArguments(args);
            this.getFragmentManager()
                    .beginTransaction()
                    .add(R.id.bill_of_lading_container, mFragment)
                    .commit();
        } else {
            mFragment = (BillOfLadingFragment) this.getFragmentManager()
                    .findFragmentById(R.id.bill_of_lading_container);
        }

            // On any broadcast, local transactions are replayed and, if the current movement is
            // shown, the fragment is redrawn from the updated current movement.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(Util.getTag(), "BillOfLadingActivity received broadcast of intent " + intent.getAction());

                    // The log is replayed for every broadcast, even when the shown movement is not
                    // current and nothing is redrawn.
                    Utility.replayTransactionLog(context);
                    if (mRowMovement != null && mRowMovement.isCurrent()) {
                        mFragment.setRowMovement(Utility.getCurrentMovement(BillOfLadingActivity.this));
                        mFragment.refreshAdapter();
                    }
                }
            };
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(Util.getTag(), "BillOfLadingActivity resuming...");

        // For a non-current movement, the fragment keeps the data it was given in its arguments.
        if (mRowMovement != null && mRowMovement.isCurrent()) {
            Utility.replayTransactionLog(BillOfLadingActivity.this);
            mFragment.setRowMovement(Utility.getCurrentMovement(BillOfLadingActivity.this));
            mFragment.refreshAdapter();
        }
    }
}
