/*
 * Lists the snapshot profiles the server returns in a spinner and shows the chosen profile's
 * settings as labelled rows in a RecyclerView. The send menu item opens VitalSignsActivity with
 * that profile, using type "asset". getAvailableProfiles, started from onCreate, shows a progress
 * dialog and requests and parses the list on a new thread. It posts the adapter update, any
 * failure alert and the dialog's dismissal through a static handler onto the main thread.
 * Selecting a profile stores it in mRowDailySnapProfile for showReport.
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
import com.tms.android.models.RowDailySnapProfile;
import com.tms.android.parsers.DailySnapshotProfileParser;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Activity called to report daily snapshot profile type report.
 */
public class DailySnapshotProfileActivity extends LmeUserActivity {

    private ProgressDialog mProgressDialog;
    /**
     * Holds the latest spinner selection; it is still null if the menu item is used before any
     * selection.
     */
    private RowDailySnapProfile mRowDailySnapProfile;
    public final String functionalArea = "R";

    /**
     * Set by the generated ViewBinder inside ButterKnife.bind, so these fields cannot be private.
     */
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewVitalSigns;

    @Bind(R.id.profile)
    Spinner profileSpinner;

    @Bind(R.id.btnProfile)
    ImageButton btnProfile;

    private ArrayAdapter<RowDailySnapProfile> mDailySnapProfileArrayAdapter;

    /**
     * Shared by all instances and created once, by the first onCreate on the main thread; posts
     * from the fetch thread run on that thread.
     */
    private static Handler sHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list, false, functionalArea);

        // The binder searches the layout set just above; calling it earlier would leave the bound
        // fields null.
        ButterKnife.bind(this);

        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(itemDecoration);

        if (sHandler == null) {
            sHandler = new Handler();
        }

        mDailySnapProfileArrayAdapter = new ArrayAdapter<RowDailySnapProfile>(
                this,
                android.R.layout.simple_spinner_item);
        mDailySnapProfileArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(mDailySnapProfileArrayAdapter);
        profileSpinner.setOnItemSelectedListener(new ProfileSelectedListener());

        btnProfile.setVisibility(View.GONE);

        // Always true, since the adapter was just created, so each onCreate fetches the list anew.
        if (mDailySnapProfileArrayAdapter.isEmpty()) {
            getAvailableProfiles();
        }
    }

    private void showReport() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), VitalSignsActivity.class);
        i.putExtra("profile", mRowDailySnapProfile);
        // Sent with the profile as the type extra; the brokerage screen sends "broke" instead.
        i.putExtra("type", "asset");
        startActivity(i);
    }

    private void getAvailableProfiles() {
        mProgressDialog = ProgressDialog.show(this, "",
                "Getting available profiles", true);

        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                try {
                    HttpRequest request = TmsHttpRequest.get(
                            getApplicationContext(),
                            "/vitalSigns/profiles", null);

                    // With an empty body only the dismissal is posted: the spinner keeps what it
                    // had and no alert appears.
                    if (!request.isBodyEmpty()) {
                        DailySnapshotProfileParser parser = new DailySnapshotProfileParser();
                        final List<RowDailySnapProfile> profiles = parser
                                .parseDataSet(request.body());

                        // Adapter changes refresh the spinner, so they run on the main thread
                        // through sHandler, while parsing stays on the worker.
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first makes each fetch replace the list. A null result
                                // leaves the spinner empty and shows the alert after 500 ms; an
                                // empty list leaves it empty silently.
                                mDailySnapProfileArrayAdapter.clear();

                                if (profiles != null) {
                                    for (RowDailySnapProfile p : profiles) {
                                        mDailySnapProfileArrayAdapter.add(p);
                                    }
                                } else {
                                    sHandler.postDelayed(showProfilesAlertRunnable, 500L);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures are logged and the user sees an alert.
                    String tag = Util.getTag(getApplicationContext());
                    Log.e(tag, "Unable to retrieve daily snapshot profiles");
                    // Delayed by 500 ms, so the undelayed dismissal posted in finally runs first
                    // and the dialog is closed before the alert.
                    sHandler.postDelayed(showProfilesAlertRunnable, 500L);
                } finally {
                    // Queued whether the fetch succeeds, finds an empty body or throws. It
                    // dismisses whichever dialog the field holds when it runs.
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        };
        t.start();
    }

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
        // A dialog still showing is dismissed so it does not outlive the window; posts from a
        // running fetch may still arrive afterwards.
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
        // Any item returns true and so counts as handled; only menu_report_send opens the report.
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
         * Runs for user picks and also when the spinner first receives items and selects position
         * 0, so the first profile is shown once loading ends.
         */
        public void onItemSelected(AdapterView<?> parent, View view,
                final int pos, long id) {
            // remember the selected profile
            mRowDailySnapProfile = (RowDailySnapProfile) parent
                    .getItemAtPosition(pos);

            // Keys are label string resource ids; LinkedHashMap keeps the order below as the row
            // order.
            LinkedHashMap<Integer, String> dataValues = new LinkedHashMap<Integer, String>();
            dataValues.put(R.string.activity_vs_start_date, mRowDailySnapProfile.getString("start_date_value"));
            dataValues.put(R.string.activity_vs_end_date, mRowDailySnapProfile.getString("end_date_value"));
            dataValues.put(R.string.activity_vs_rev_date_bas, mRowDailySnapProfile.getRevenueDateBasis());
            dataValues.put(R.string.activity_vs_rev_goal_bas, mRowDailySnapProfile.getRevenueGoalBasis());
            dataValues.put(R.string.activity_vs_rev_codes, mRowDailySnapProfile.getString("revenue_codes"));
            dataValues.put(R.string.activity_driver_exit_grps, mRowDailySnapProfile.getString("driver_exit_group"));
            dataValues.put(R.string.activity_tractor_fleets, mRowDailySnapProfile.getString("tractor_fleet"));
            dataValues.put(R.string.activity_trailer_groups, mRowDailySnapProfile.getString("trailer_group"));
            dataValues.put(R.string.activity_vs_non_rev_bas, mRowDailySnapProfile.getNonRevenueBasis());
                    dataValues.put(R.string.activity_vs_gauge_1, mRowDailySnapProfile.getString("gauge1"));
            dataValues.put(R.string.activity_vs_gauge_2, mRowDailySnapProfile.getString("gauge2"));
            dataValues.put(R.string.activity_vs_gauge_3, mRowDailySnapProfile.getString("gauge3"));
            dataValues.put(R.string.activity_vs_gauge_4, mRowDailySnapProfile.getString("gauge4"));

            // Each selection builds a new adapter, replacing the rows shown before.
            mRecyclerViewVitalSigns.setAdapter(new VitalSignsDataAdapter(getApplicationContext(), dataValues));
        }

        /**
         * Keeps the previous profile and its rows.
         */
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
