/*
 * Shows the stops of an order or movement in a list and handles adding or editing a stop through
 * StopActivity. setupDisplay reads the Stoppable from the host intent's "data" extra, falling back
 * to the current movement, and builds the StopAdapter and the results count. When StopActivity
 * returns, refreshStops places the stop, sorts the list, and writes it back into the order held in
 * the host intent. It then redraws both this list and the host's general fragment. The host must
 * be an LmeActivity, and refreshStops also needs an OrderActivity whose "data" extra is a
 * RowOrders.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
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

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.Stoppable;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class StopsListFragment extends Fragment {

    /**
     * Request code for StopActivity launches; it is the only code handled in onActivityResult.
     */
    static final int EDIT_REQUEST = 12;
    private View mRootView;
    private Intent mIntent;
    private ArrayList<RowStop> mStopArrayList;
    private StopAdapter mStopAdapter;
    /**
     * Static and shared by every instance; set from the host intent in onCreateView, with 2 when
     * absent, and also handed to StopAdapter.
     */
    static int MODE;

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewStops;

    public StopAdapter getStopAdapter() {
        return mStopAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.generic_list, container, false);
        ButterKnife.bind(this, mRootView);

        mRecyclerViewStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewStops.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewStops.addItemDecoration(itemDecoration);

        mIntent = getActivity().getIntent();

        MODE = mIntent.getIntExtra("mode", 2);
        // Only mode 2 fills the list when the view is created; in other modes the list stays empty
        // here.
        if (MODE == 2) {
            setupDisplay();
        }

        return mRootView;
    }

    void setupDisplay() {
        Stoppable stoppable = (Stoppable) getActivity().getIntent().getSerializableExtra("data");
        if (stoppable == null) {
            stoppable = Utility.getCurrentMovement(getActivity().getApplicationContext());
        }
        if (stoppable != null) {
            mStopArrayList = (ArrayList<RowStop>) stoppable.getStops();

            try {
                mStopAdapter = new StopAdapter(getActivity(), mStopArrayList, MODE);
                mRecyclerViewStops.setAdapter(mStopAdapter);
            } catch (Exception e) {
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get stops.");
            }

            mRecyclerViewStops.setAdapter(mStopAdapter);
            mStopAdapter.notifyDataSetChanged();
            Util.updateSearchResultCount((TextView) mRootView.findViewById(R.id.resultsBar),
                    mStopArrayList.size(), "Stop");

            // Tells the host's pager adapter that its data changed, so its pages can be refreshed.
            FragmentPagerAdapter adapter = ((LmeActivity) getActivity()).getPagerAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    void addStop() {
        Intent stopActivity = new Intent();
        stopActivity.setClass(getActivity().getApplicationContext(), StopActivity.class);
        // A new stop goes after the existing ones.
        stopActivity.putExtra("position", mStopArrayList == null ? 0 : mStopArrayList.size());
        // Mode 0 opens StopActivity for a new stop, which starts from RowStop's default new stop.
        stopActivity.putExtra("mode", 0);
        stopActivity.putExtra("stop", RowStop.getDefaultNewStop());
        startActivityForResult(stopActivity, EDIT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode){
                case EDIT_REQUEST:
                    refreshStops(data);
                    break;
            }
        }
    }

    private void refreshStops(Intent data) {
        RowStop stopResult = (RowStop) data.getSerializableExtra("result");
        // Defaults to index 0 when no position comes back. The stop at that index is replaced in
        // place; a position past the end adds the stop.
        int position = data.getIntExtra("position", 0);
        if (mStopArrayList == null) {
            mStopArrayList = new ArrayList<>();
        }
        if (position >= mStopArrayList.size()) {
            mStopArrayList.add(stopResult);
        } else {
            mStopArrayList.set(position, stopResult);
        }

        // Sorting uses RowStop's natural ordering, so the stop may not stay at the position where
        // it was placed.
        Collections.sort(mStopArrayList);

        RowOrders order = (RowOrders) getActivity().getIntent().getSerializableExtra("data");
        order.getChildRows().put("stops", mStopArrayList);

        OrderActivity activity = ((OrderActivity) getActivity());
        // Stores the updated order back in the host intent; setupDisplay below reads this same
        // intent, so it must run after this line to see the new stops.
        activity.getIntent().putExtra("data", order);

        // The last stop after sorting is checked; in mode 0 a final stop that is not a delivery
        // only raises a warning, and the stop is kept.
        RowStop finalStop = mStopArrayList.get(mStopArrayList.size() - 1);

        if (!finalStop.isDelivery() && MODE == 0) {
            Toast.makeText(getActivity(), "The final stop must be a Delivery.",
                    Toast.LENGTH_SHORT).show();
        }

        setupDisplay();

        // After the stops change, the general fragment is redrawn and put back into edit mode.
        activity.mOrderGeneralFragment.setupDisplay();
        activity.mOrderGeneralFragment.setupEdit();
    }
}
