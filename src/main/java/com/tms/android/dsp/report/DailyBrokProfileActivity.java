/*
 * Lists the brokerage profiles the server returns in a spinner and shows the chosen profile's
 * settings as labelled rows in a RecyclerView. The send menu item opens VitalSignsActivity with
 * that profile. onCreate binds the views and calls getAvailableProfiles, which shows a progress
 * dialog and runs the request and parsing on a new thread. Adapter updates, the failure alert and
 * the dialog's dismissal are posted back through the static handler, which runs them on the main
 * thread. A spinner selection stores the row in mRowDailyBrokProfile, which showReport reads.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.VitalSignsDataAdapter;
import com.tms.android.lib.Alert;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowDailyBrokProfile;
import com.tms.android.parsers.DailyBrokProfileParser;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Activity called to report daily brokerage profile type report.
 */
public class DailyBrokProfileActivity extends LmeUserActivity {

    private ProgressDialog mProgressDialog;
    /**
     * Holds the last spinner selection. It is null until onItemSelected first runs, and showReport
     * sends whatever it holds at that moment.
     */
    private RowDailyBrokProfile mRowDailyBrokProfile;
    public final String functionalArea = "R";

    /**
     * Filled by the generated ViewBinder during ButterKnife.bind, which is why the three bound
     * fields are not private.
     */
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewVitalSigns;

    @Bind(R.id.profile)
    Spinner profileSpinner;

    @Bind(R.id.btnProfile)
    ImageButton btnProfile;

    private ArrayAdapter<RowDailyBrokProfile> mDailyBrokProfileArrayAdapter;

    /**
     * Static, so every instance shares it; the first onCreate creates it and later instances reuse
     * it.
     */
    private static Handler sHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list, false, functionalArea);

        // Must follow setContentView, since the binder looks the views up in the inflated layout;
        // the bound fields stay null before this call.
        ButterKnife.bind(this);

        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(itemDecoration);

        // A Handler made with no Looper argument attaches to the calling thread's Looper, here the
        // main thread. Work posted from the fetch thread therefore runs on the UI thread.
        if (sHandler == null) {
            sHandler = new Handler();
        }

        // Starts empty and is filled only by the runnable posted from getAvailableProfiles; the
        // spinner shows each row's toString text.
        mDailyBrokProfileArrayAdapter = new ArrayAdapter<RowDailyBrokProfile>(
                this,
                android.R.layout.simple_spinner_item);
        mDailyBrokProfileArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(mDailyBrokProfileArrayAdapter);
        profileSpinner.setOnItemSelectedListener(new ProfileSelectedListener());

        mProgressBar.setVisibility(View.GONE);
        btnProfile.setVisibility(View.GONE);

        // The adapter was created just above, so it is always empty here and every onCreate starts
        // a new fetch.
        if (mDailyBrokProfileArrayAdapter.isEmpty()) {
            getAvailableProfiles();
        }
    }

    private void showReport() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), VitalSignsActivity.class);
        i.putExtra("profile", mRowDailyBrokProfile);
        i.putExtra("type", "broke");
        startActivity(i);
    }

    private void getAvailableProfiles() {
        mProgressDialog = ProgressDialog.show(this, "",
                "Getting available profiles", true);

        // The request runs off the main thread; the dialog shown above stays up until the finally
        // block posts its dismissal.
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                try {
                    HttpRequest request = TmsHttpRequest.get(
                            getApplicationContext(),
                            "/vitalSigns/brokerage/profiles", null);

                    // An empty body posts nothing but the dismissal: the spinner keeps its entries
                    // and no alert is shown.
                    if (!request.isBodyEmpty()) {
                        DailyBrokProfileParser parser = new DailyBrokProfileParser();
                        // Parsing stays on this thread. Only the adapter changes are posted,
                        // because they update the spinner and must run on the main thread.
                        final List<RowDailyBrokProfile> profiles = parser
                                .parseDataSet(request.body());

                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first makes a repeated fetch replace the entries
                                // instead of appending. A null list leaves the spinner empty and
                                // shows the alert; an empty list leaves it empty with no alert.
                                mDailyBrokProfileArrayAdapter.clear();

                                if (profiles != null) {
                                    for (RowDailyBrokProfile p : profiles) {
                                        mDailyBrokProfileArrayAdapter.add(p);
                                    }
                                } else {
                                    sHandler.postDelayed(showProfilesAlertRunnable, 500L);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network, parse and cast failures are logged and the user sees an alert. The
                    // spinner keeps its old entries.
                    String tag = Util.getTag(getApplicationContext());
                    Log.e(tag, "Unable to retrieve daily brokerage profiles");
                    // The alert waits 500 ms while the dismissal posted in finally has no delay,
                    // so the dialog is gone before the alert appears.
                    sHandler.postDelayed(showProfilesAlertRunnable, 500L);
                } finally {
                    // Queues the dismissal whether the fetch succeeds, finds an empty body or
                    // throws.
                    sHandler.post(dismissPDRunnable);
                }
            }
        };
        t.start();
    }

    /**
     * Reads mProgressDialog when it runs, so it dismisses the dialog stored by the latest
     * getAvailableProfiles call.
     */
    private Runnable dismissPDRunnable = new Runnable() {
        public void run() {
            mProgressDialog.dismiss();
        }
    };

    /**
     * Tells the user that the profile list could not be retrieved.
     */
    private Runnable showProfilesAlertRunnable = new Runnable() {
        public void run() {
            Alert.showAlert("", "Unable to retrieve list of profiles", getApplicationContext());
        }
    };

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still up so it does not outlive the activity's window; the
        // fetch thread may still post to sHandler after this.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_report_send does anything, yet true is returned for every item, so none is
        // passed on to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                showReport();
                break;
        }
        return true;
    }

    /**
     * On selecting a profile, show it in a recycler view.
     */
    private class ProfileSelectedListener implements
            AdapterView.OnItemSelectedListener {
        /**
         * Besides user picks, the spinner calls this when it first gets items and selects position
         * 0, so the first profile's rows appear once the list loads.
         */
        public void onItemSelected(AdapterView<?> parent, View view,
                final int pos, long id) {
            // remember the selected profile
            mRowDailyBrokProfile = (RowDailyBrokProfile) parent
                    .getItemAtPosition(pos);

            // Insertion order is kept, so rows appear in the order below; each key is a string
            // resource id for the row's label.
            LinkedHashMap<Integer, String> dataValues = new LinkedHashMap<Integer, String>();
            dataValues.put(R.string.activity_vs_start_date, mRowDailyBrokProfile.getString("start_date_value"));
            dataValues.put(R.string.activity_vs_end_date, mRowDailyBrokProfile.getString("end_date_value"));
            dataValues.put(R.string.activity_vs_rev_date_bas, mRowDailyBrokProfile.getRevenueDateBasis());
            dataValues.put(R.string.activity_vs_rev_goal_bas, mRowDailyBrokProfile.getRevenueGoalBasis());
            dataValues.put(R.string.activity_vs_rev_codes, mRowDailyBrokProfile.getString("revenue_codes"));
            dataValues.put(R.string.activity_vs_order_types, mRowDailyBrokProfile.getString("order_type"));
            dataValues.put(R.string.activity_vs_ops_users, mRowDailyBrokProfile.getString("operations_users"));
            dataValues.put(R.string.activity_vs_dispatchers, mRowDailyBrokProfile.getString("dispatchers"));
            dataValues.put(R.string.activity_vs_customers, mRowDailyBrokProfile.getString("customers"));
            dataValues.put(R.string.activity_vs_cust_salespersons, mRowDailyBrokProfile.getString("cust_salesperson"));
            dataValues.put(R.string.activity_vs_carrier_salespersons, mRowDailyBrokProfile.getString("carriersalesperson"));
            dataValues.put(R.string.activity_vs_avail_orders, Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("available_orders")));
            dataValues.put(R.string.activity_vs_covered_orders, Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("covered_orders")));
            dataValues.put(R.string.activity_vs_in_progress_orders, Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("inprogress_orders")));
            dataValues.put(R.string.activity_vs_delivered_orders, Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("delivered_orders")));
            dataValues.put(R.string.activity_vs_gauge_1, mRowDailyBrokProfile.getString("gauge1"));
            dataValues.put(R.string.activity_vs_gauge_2, mRowDailyBrokProfile.getString("gauge2"));
            dataValues.put(R.string.activity_vs_gauge_3, mRowDailyBrokProfile.getString("gauge3"));
            dataValues.put(R.string.activity_vs_gauge_4, mRowDailyBrokProfile.getString("gauge4"));

            // A new adapter per selection replaces the previous profile's rows.
            mRecyclerViewVitalSigns.setAdapter(new VitalSignsDataAdapter(getApplicationContext(), dataValues));
        }

        /**
         * Leaves the last selected profile and its rows in place.
         */
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
