/*
 * Shows the stops of a movement passed in under the move extra, minus its first stop, as a
 * vertical list with dividers. StopAdapter handles picking a row: it returns the chosen stop to
 * the caller and closes this screen.
 */
package com.tms.android.dsp;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;

public class SplitStopSelectionActivity extends LmeActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.recyclerViewStops)
    RecyclerView mRecyclerViewStops;


    public final String functionalArea = "D";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_split_stop_selection, false, functionalArea);

        ButterKnife.bind(this);
        setSupportActionBar(this.mToolbar);

        //Set up the recycler view for the stops
        mRecyclerViewStops.setLayoutManager(new LinearLayoutManager(this));
        // Tells the list that item content changes do not change its own size, which lets it skip
        // full layout passes.
        mRecyclerViewStops.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewStops.addItemDecoration(itemDecoration);

        //Get the move passed in and remove the first stop
        RowMovement rowMovement = (RowMovement) getIntent().getSerializableExtra("move");
        // The cast assumes getStops returns an ArrayList. remove(0) changes that list in place and
        // throws if the move has no stops.
        ArrayList<RowStop> rowStops = (ArrayList<RowStop>) rowMovement.getStops();
        rowStops.remove(0);
        // A click returns the chosen stop under "stop" (StopAdapter).
        StopAdapter stopAdapter = new StopAdapter(this, rowStops, 0);
        mRecyclerViewStops.setAdapter(stopAdapter);
    }

}
