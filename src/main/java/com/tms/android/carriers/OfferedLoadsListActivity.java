/*
 * Lists today's carrier offers and reloads them after a load's details screen returns. onCreate
 * configures the RecyclerView and starts PopulateListTask. That task requests /carrierOffers/today
 * with the current user's type master code as carrierId and parses the body with OneRingParser
 * into mOfferedLoadsList; on the UI thread it then attaches an adapter or signals the empty-list
 * handler. Tapping a row starts OfferedLoadDetailsActivity for a result with that offer, and
 * onActivityResult clears the adapter and runs PopulateListTask again.
 */
package com.tms.android.carriers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCarrierOffer;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferedLoadsListActivity extends LmeCarrierActivity {

    public final String functionalArea = "D";
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Reassigned by each PopulateListTask run; the row click listener reads this field, not the
     * adapter's list, at the moment a row is tapped.
     */
    private List<RowCarrierOffer> mOfferedLoadsList = new ArrayList<>();

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewLoads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);

        // Set up butterknife view binding
        ButterKnife.bind(this);

        // Set up recycler view
        mRecyclerViewLoads.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewLoads.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewLoads.addItemDecoration(itemDecoration);

        // Refresh the list of available loads
        new PopulateListTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset the list and refresh to take into consideration any load actions
        mRecyclerViewLoads.setAdapter(null);
        new PopulateListTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Show progress bar
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;

            // Stays empty when the user has no type master code, so the request then goes out
            // without a carrierId.
            final HashMap<String, String> qParams = new HashMap<>();

            // Encode Carrier ID
            if(!Util.isEmptyString(RowUsers.getCurrentUser().getTypeMasterCode())) {
                try {
                    // The code is URL-encoded as UTF-8; if encoding throws, the raw code is sent
                    // instead.
                    qParams.put("carrierId", URLEncoder.encode(RowUsers.getCurrentUser().getTypeMasterCode(), "UTF-8"));
                } catch (Exception urlEnc) {
                    qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                }
            }

            try {
                // Hit the API and retrieve list of offers
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carrierOffers/today", qParams);
                // An empty body resets the list to empty and leaves success false; a non-empty
                // body is parsed into RowCarrierOffer rows.
                if(!request.isBodyEmpty()) {
                    OneRingParser orParser = new OneRingParser();
                    mOfferedLoadsList = (List<RowCarrierOffer>) orParser.parseDataSet(request.body(), RowCarrierOffer.class);
                    success = true;

                } else {
                    mOfferedLoadsList = new ArrayList<>();
                }

            } catch (HttpRequest.HttpRequestException httpReqEx) {
                // A request failure is logged and success stays false, and the list keeps its
                // previous contents.
                Log.e(Util.getTag(), "Unable to get offered loads list", httpReqEx);
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            mProgressBar.setVisibility(View.GONE);

            // Adapter subclass that opens the load details when a row is clicked
            if (isSuccess && mOfferedLoadsList.size() > 0) {

                // The anonymous subclass keeps the base row binding and adds a click listener to
                // each bound row.
                OfferedLoadsListAdapter adapter = new OfferedLoadsListAdapter(mOfferedLoadsList) {
                    @Override
                    public void onBindViewHolder(final OfferedLoadsListAdapter.ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time because the one passed to
                                // onBindViewHolder can be stale after recycling; NO_POSITION means
                                // the row is no longer tied to data, so the tap is ignored.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Intent i = new Intent(getApplicationContext(), OfferedLoadDetailsActivity.class);
                                i.putExtra(Intent.EXTRA_TEXT, mOfferedLoadsList.get(viewHolder.getAdapterPosition()));
                                // Request code 0 is never checked, so any return from the details
                                // screen reaches onActivityResult and reloads the list.
                                startActivityForResult(i, 0);
                            }
                        });
                    }
                };

                mRecyclerViewLoads.setAdapter(adapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView resultsHeading = (TextView) findViewById(R.id.resultsBar);
            // Uses the list size even on failure, so the heading reflects whatever list is
            // currently stored.
            Util.updateSearchResultCount(resultsHeading,mOfferedLoadsList.size(),"Offered Load");
        }
    }

}
