/*
 * Shows the callins for one entity, named by a type/id pair in the intent's "params" extra. The
 * list is loaded from "/callins/{type}/{id}" into a RecyclerView. Tapping a row fetches that
 * callin again from "/callins/{id}" and opens CallinViewActivity with the first parsed result.
 * When the list is opened for a movement (type "M"), the movement is allowed an add action, and
 * the service version is at least 5, a menu item opens CallinCreateActivity with the same
 * movement. A RESULT_OK coming back reloads the list.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCallin;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.CallinParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallinListActivity extends LmeUserActivity {
    /**
     * Request code used when starting CallinCreateActivity.
     */
    static final int REQUEST_CODE = 0;
    public final String functionalArea = "D";
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewCallins;
    private CallinAdapter mCallinAdapter;
    /**
     * Starts empty, so the size checks in onPostExecute work even if the first load fails. A later
     * failed load keeps the previous list.
     */
    private List<RowCallin> mRowCallins = new ArrayList<>();
    /**
     * mType and mId stay null when "params" is missing or has fewer than two entries.
     */
    private String mType;
    private String mId;
    /**
     * Sent message 0 whenever a load ends with no callins.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * True only when the type is "M". It gates both the movement lookup in the menu and the
     * visibility of the create group.
     */
    private boolean mCalledFromMovementActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        Intent i = getIntent();
        //Intent should include type (e.g. "M") and id for which to display callins
        String[] params = i.getExtras().getStringArray("params");
        if (params != null && params.length > 1) {
            mType = params[0];
            mId = params[1];
            if ("M".equals(params[0])) {
                mCalledFromMovementActivity = true;
            }
        }

        mRecyclerViewCallins.setLayoutManager(new LinearLayoutManager(this));
        // Row size changes do not resize the RecyclerView itself.
        mRecyclerViewCallins.setHasFixedSize(true);
        // 1 = vertical list
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCallins.addItemDecoration(itemDecoration);

        // First load; the same task is run again after a successful create.
        new PopulateCallinsTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, so any child activity returning RESULT_OK triggers a reload,
        // whatever request code it used.
        switch (resultCode) {
            case Activity.RESULT_OK:
                //Response means we created a new callin so we refresh the list
                new PopulateCallinsTask().execute();
                break;
        }
    }

    /**
     * A brokerage movement needs the carrier add-action permission and a carrier. A non-brokerage
     * movement needs the callin add-action permission and a tractor. Either kind must not have
     * status "V". For example, a non-brokerage movement with a tractor, status "A", the permission
     * granted and SERVICE_VERSION 6 shows the create group.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent i = getIntent();
        MenuInflater inflater = getMenuInflater();
        boolean isLicensed = false;
        if (mCalledFromMovementActivity) {
            RowMovement move = (RowMovement) i.getExtras().getSerializable("movement");
            if (move != null && move.getBoolean("brokerage") && ContextWrapper.META.isAllowed(
                    "com.tms.client.loadmaster.brdsp.EntryCarrierCallin","toolbar:addAction") &&
                    move.getCarrier() != null && !"V".equals(move.getString("status"))) {
                isLicensed = true;
            } else if (move != null && !move.getBoolean("brokerage") && ContextWrapper.META.isAllowed(
                    "com.tms.client.loadmaster.dsp.EntryCallin", "toolbar:addAction") &&
                    move.getTractor() != null && !"V".equals(move.getString("status"))) {
                isLicensed = true;
            }
        }
        inflater.inflate(R.menu.callin_list, menu);
        // Any one of the three conditions hides the whole create group; the list itself stays
        // available.
        if (ContextWrapper.SERVICE_VERSION < 5 || !mCalledFromMovementActivity || !isLicensed) {
            menu.setGroupVisible(R.id.menuGroup_callin_5, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = getIntent();
        // The movement is read again from the intent and forwarded as "movement", which
        // CallinCreateActivity requires.
        RowMovement move = (RowMovement) i.getExtras().getSerializable("movement");
        switch (item.getItemId()) {
            //Create Callin
            case R.id.menu_create_callin:
                Intent callinCreateActivity = new Intent();
                callinCreateActivity.setClass(getApplicationContext(), CallinCreateActivity.class);
                callinCreateActivity.putExtra("movement", move);
                startActivityForResult(callinCreateActivity, REQUEST_CODE);
                break;
        }
        return true;
    }

    /**
     * Holds the given list by reference; replacing mRowCallins later does not change an adapter
     * that already exists.
     */
    class CallinAdapter extends RecyclerView.Adapter<CallinAdapter.ViewHolder> {
        protected List<RowCallin> mCallinList;

        public CallinAdapter(List<RowCallin> callins) {
            mCallinList = callins;
        }

        @Override
        public int getItemCount() {
            return mCallinList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.callin_listrow, parent, false);

            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            RowCallin callin = mCallinList.get(position);

            // Every view is set in both branches below, because row views are reused and would
            // otherwise keep values from an earlier callin.
            viewHolder.enteredDate.setText(callin.getDateTimeAsString("call_date_time"));
            viewHolder.csz.setText(callin.getCityState());
            // %f prints six decimals in the device locale, so 12.5 shows as "12.500000", or
            // "12,500000" where a comma is the decimal separator.
            if (callin.getDecimal("miles2consignee") != null) {
                viewHolder.distance.setText(String.format(Locale.getDefault(), "%f",
                        callin.getDecimal("miles2consignee")));
            } else {
                viewHolder.distance.setText("");
            }
            viewHolder.orderId.setText(callin.getString("order_id"));
            viewHolder.tractorId.setText(callin.getString("tractor_id"));
            // Presence is tested with getDate, but the value is shown through getDateTimeAsString.
            if (callin.getDate("new_eta") != null) {
                viewHolder.eta.setText(callin.getDateTimeAsString("new_eta"));
            } else {
                viewHolder.eta.setText("");
            }
            // An empty payee_id means a driver callin, shown with the driver id and the tractor
            // row. Otherwise the payee id is shown as the carrier and the tractor row is hidden.
            // Visibility is set in both branches because a reused row may have been hidden before.
            if (Util.isEmptyString(callin.getString("payee_id"))) {
                viewHolder.tractorLabel.setVisibility(View.VISIBLE);
                viewHolder.tractorId.setVisibility(View.VISIBLE);
                viewHolder.driverCarrierId.setText(callin.getString("driver_id"));
                viewHolder.driverCarrierLabel.setText(R.string.driver_label);
            } else {
                viewHolder.tractorLabel.setVisibility(View.GONE);
                viewHolder.tractorId.setVisibility(View.GONE);
                viewHolder.driverCarrierId.setText(callin.getString("payee_id"));
                viewHolder.driverCarrierLabel.setText(R.string.carrier_label);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.enteredDate)
            TextView enteredDate;
            @Bind(R.id.csz)
            TextView csz;
            @Bind(R.id.distance)
            TextView distance;
            @Bind(R.id.orderId)
            TextView orderId;
            @Bind(R.id.driverCarrierId)
            TextView driverCarrierId;
            @Bind(R.id.tractorId)
            TextView tractorId;
            @Bind(R.id.eta)
            TextView eta;
            @Bind(R.id.driverCarrierLabel)
            TextView driverCarrierLabel;
            @Bind(R.id.tractorLabel)
            TextView tractorLabel;

            public ViewHolder(View convertView) {
                super(convertView);
                // Binds this holder's fields to views inside the row, not the activity.
                ButterKnife.bind(this, convertView);
            }
        }
    }

    /**
     * Fetches one full callin by id so the view screen gets the detailed record. A null or empty
     * result opens nothing.
     */
    private class GetCallinTask extends AsyncTask<RowCallin, Void, List<RowCallin>> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowCallin> doInBackground(RowCallin... params) {
            List<RowCallin> callinsList = null;
            try {
                RowCallin rowCallin = params[0];
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/callins/" + URLEncoder.encode(rowCallin.getString("id"), "UTF-8"),
                        null);
                if (!request.isBodyEmpty()) {
                    CallinParser parser = new CallinParser(false);
                    callinsList = parser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
            }
            return callinsList;
        }

        @Override
        protected void onPostExecute(List<RowCallin> callinList) {
            mProgressBar.setVisibility(View.GONE);
            // Only the first parsed row is passed on; a null or empty list does nothing beyond
            // hiding the progress bar.
            if (callinList != null && callinList.size() > 0) {
                //Launch the callin View Activity
                Intent callinActivity = new Intent();
                callinActivity.setClass(getApplicationContext(), CallinViewActivity.class);
                callinActivity.putExtra("callin", callinList.get(0));
                startActivity(callinActivity);
            }
        }
    }

    /**
     * Loads the list in the background and swaps in a new adapter once the request succeeds.
     */
    private class PopulateCallinsTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String query;
            try {
                // If encoding throws, the raw id is used instead. mType is never encoded.
                query = URLEncoder.encode(mId, "UTF-8");
            } catch (Exception e) {
                query = mId;
            }
            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/callins/" + mType + "/" + query, null);
                // An empty body leaves both mRowCallins and mCallinAdapter as they were.
                if (!request.isBodyEmpty()) {
                    CallinParser parser = new CallinParser(true);
                    mRowCallins = parser.parseDataSet(request.body());
                    // The listener reads getAdapterPosition at click time rather than the bound
                    // position, so it matches the row's current place. NO_POSITION, for a row that
                    // was removed or not yet laid out, is ignored.
                    mCallinAdapter = new CallinAdapter(mRowCallins) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                            super.onBindViewHolder(viewHolder, position);

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    //Retrieve full callin from API
                                    new GetCallinTask().execute(
                                            mCallinList.get(viewHolder.getAdapterPosition())
                                    );
                                }
                            });
                        }
                    };
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get callins", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // Runs even after a failed first load, when mCallinAdapter may still be null.
            mRecyclerViewCallins.setAdapter(mCallinAdapter);
            if (mRowCallins.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
            // The results bar shows the count of the current list, including 0.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar),
                    mRowCallins.size(), "Callin");
        }
    }
}
