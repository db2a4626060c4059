/*
 * Shows a driver's payroll checks and pending settlements in one list, and lets the driver get a
 * paid settlement summary PDF for a downloaded check. onCreate reads the permission flags, puts a
 * start date into mParams and runs GetPayrollHistoryTask. That task fetches and parses both lists
 * off the main thread and then installs a PayrollAdapter. The filter menu sends mParams to
 * PayrollListFilterActivity and reruns the task with the map it returns. A long press on a check
 * row stores it in mSelectedCheck and opens the action mode, whose report item calls
 * runPaidSettlementSummary, which starts RunReportTask to download and open the PDF.
 */
package com.tms.android.drs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.GenericListParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayrollListActivity extends LmeDriverActivity {

    /**
     * Passed to the layout-setting overload in onCreate; it holds the same value
     * PayrollListFilterActivity uses.
     */
    private final String functionalArea = "C";

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerViewChecks;

    /**
     * Parsed check history rows. It is only assigned when a checks request succeeds, so a later
     * failed request leaves the previous run's list in place, and it stays null if checks are
     * never fetched.
     */
    private List<TableRow> mChecks;
    /**
     * Pending settlement rows merged from three element types; like mChecks, it is replaced only
     * when its request succeeds.
     */
    private List<TableRow> mSettlements;
    /**
     * Row chosen by the last accepted long press, read later by runPaidSettlementSummary once the
     * report action is picked.
     */
    private TableRow mSelectedCheck;
    /**
     * Request code that ties onActivityResult to the filter screen launched from the menu.
     */
    private static final int PARAM_REQUEST = 1000;
    /**
     * Parameters sent with both history requests; onCreate adds startDate, and a filter result
     * replaces the whole map.
     */
    private HashMap<String, String> mParams = new HashMap<>();
    /**
     * Static, so the values set by onCreate are read by the background task and adapter callbacks
     * of any instance.
     */
    static boolean sIsAllowedViewChecks;
    static boolean sIsAllowedViewPendingSettlements;
    static boolean sIsAllowedReport;
    private TextView mResultsBar;
    /**
     * Non-null while the report action mode is showing; it blocks a second one from opening and is
     * reset in onDestroyActionMode.
     */
    private ActionMode mActionMode;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is acted on, yet every item, handled or not, reports true.
        switch (item.getItemId()) {
        case R.id.menu_filter:
            Intent intent = new Intent(getApplicationContext(), PayrollListFilterActivity.class);
            // The current filters are handed over so the filter screen can prefill its fields.
            if (this.mParams != null) {
                intent.putExtra("params", this.mParams);
            }
            startActivityForResult(intent, PARAM_REQUEST);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, Boolean.FALSE, functionalArea);
        ButterKnife.bind(this);
        this.mResultsBar = (TextView) findViewById(R.id.resultsBar);
        // Hidden at start, and GetPayrollHistoryTask hides it again before each load; this class
        // never makes it visible.
        mResultsBar.setVisibility(View.GONE);

        mRecyclerViewChecks.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewChecks.addItemDecoration(itemDecoration);
        // Keeps the left, right and bottom padding but forces the top padding to zero.
        mRecyclerViewChecks.setPadding(mRecyclerViewChecks.getPaddingLeft(), 0, mRecyclerViewChecks.getPaddingRight(), mRecyclerViewChecks.getPaddingBottom());

        // see if view pending settlements support is enabled
        PayrollListActivity.sIsAllowedViewPendingSettlements = (ContextWrapper.META != null
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntrySettlement"));
        // see if view checks (history) support is enabled
        PayrollListActivity.sIsAllowedViewChecks = (ContextWrapper.META != null
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist"));
        // Each flag is false when META is null, so with no metadata neither list is fetched and
        // long presses never open the report action.
        PayrollListActivity.sIsAllowedReport = (ContextWrapper.META != null
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.ParamPaidSettlement"));

        RowUsers currentUser;
        // Fallback window in days, kept when any exception occurs while reading the current user
        // or its default_search value.
        int default_search = 14; // default this in case we can't get user

        try {
            currentUser = RowUsers.getCurrentUser();
            default_search = currentUser.getInt("default_search");
        } catch (Exception ex) {
            Log.d(Util.getTag(this), "Could not get default search days. " + ex.getMessage());
        }

        Log.d(Util.getTag(), "PayrollListActivity: default_search days = [" + default_search + "]");

        // set start date to today - default_search days
        Calendar cal = Calendar.getInstance();
        // Negating the count moves the calendar back: with default_search 14, day 100 of the year
        // becomes day 86.
        cal.add(Calendar.DAY_OF_YEAR, (default_search * -1));
        // Formatted with DATETIME_SEND_FORMATTER, the formatter PayrollListFilterActivity also
        // uses for its date parameters.
        String startDate = DataFormatter.DATETIME_SEND_FORMATTER.format(cal.getTime());

        Log.d(Util.getTag(), "PayrollListActivity: startDate value: [" + startDate + "]");

        this.mParams.put("startDate", startDate);
        // The first load runs with only startDate in the parameters.
        new GetPayrollHistoryTask().execute(this.mParams);
    }

    @Override
    public void onBackPressed(){
        // After the normal back handling, the driver menu is started with CLEAR_TOP and NEW_TASK,
        // and this screen finishes.
        super.onBackPressed();
        Intent intent = new Intent(this, DriverMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen leaves mParams and the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PARAM_REQUEST) {
                // The returned map replaces mParams entirely, so a start date cleared in the
                // filter is no longer sent.
                this.mParams = (HashMap<String, String>) data.getSerializableExtra("result");
                new GetPayrollHistoryTask().execute(this.mParams);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetPayrollHistoryTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mResultsBar.setVisibility(View.GONE);
            // Indeterminate dialog that covers the load until onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(
                    PayrollListActivity.this,
                    "",
                    "Retrieving Checks and Pending Settlements...", true);
        }

        @SafeVarargs
        @Override
        protected final Integer doInBackground(
                HashMap<String, String>... params) {
            // Starts at 0; if neither permission flag is set, no request runs and 0 is returned,
            // which onPostExecute treats as success.
            Integer responseCode = 0;
            try {
                String xml;

                // get checks, if allowed
                if (PayrollListActivity.sIsAllowedViewChecks) {
                    // params[0] is the map given to execute; the same map is passed to
                    // TmsHttpRequest for the settlements call.
                    HttpRequest request = TmsHttpRequest
                            .get(getApplicationContext(),
                                    "/settlements/payrollHistory",
                                    params[0]);
                    responseCode = request.code();
                    // Only a 401 ends the task early. Other error codes or an empty body skip the
                    // checks and fall through, so pending settlements can still load.
                    if (request.isBodyEmpty() || responseCode >= 400) {
                        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return responseCode;
                        }
                    } else {
                        xml = request.body();
                        GenericListParser parser = new GenericListParser(
                                "drs_payroll_hist");
                        mChecks = parser.parseDataSet(xml);
                    }
                }
                // get pending settlements if allowed
                if (PayrollListActivity.sIsAllowedViewPendingSettlements) {
                    HttpRequest request = TmsHttpRequest
                            .get(getApplicationContext(), "/settlements",
                                    params[0]);
                    // Overwrites the checks status, so when both requests run the returned code is
                    // this one: checks 500 then settlements 200 returns 200.
                    responseCode = request.code();
                    // Unlike the checks call, a 401 here does not return early; it simply becomes
                    // the final code.
                    if (!request.isBodyEmpty() && responseCode < 400) {
                        xml = request.body();
                        // One body is parsed three times by element name and the results are
                        // concatenated: all row elements first, then settlement, then
                        // drs_pending_deduct.
                        GenericListParser parser = new GenericListParser("row");
                        mSettlements = parser.parseDataSet(xml);
                        GenericListParser parser2 = new GenericListParser("settlement");
                        mSettlements.addAll(parser2.parseDataSet(xml));
                        GenericListParser parser3 = new GenericListParser("drs_pending_deduct");
                        mSettlements.addAll(parser3.parseDataSet(xml));
                    }
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(),
                        "Exception while getting settlements", e);
                // Null marks a communication failure, kept apart from an HTTP error status.
                responseCode = null;
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {

            // Dismissed first so the dialog closes on every outcome.
            if (mProgressDialog != null) mProgressDialog.dismiss();

            if (responseCode == null) {
                Toast.makeText(
                        getApplicationContext(),
                        "Error communicating with the app server. Please retry.",
                        Toast.LENGTH_LONG).show();

                // Check if this activity is current (visible) if so, update the offline indicator
                Activity currentAct = GcmIntentService.getRunningActivity();
                // Only a foreground LmeActivity gets its offline indicator refreshed; instanceof
                // is also false for null.
                if (currentAct instanceof LmeActivity) {
                    ((LmeActivity) currentAct).updateOfflineIndicator();
                }
            } else if (responseCode < 400) {
                // Any status below 400, including the 0 returned when nothing was fetched, builds
                // a new adapter from the current field values. Statuses of 400 and above other
                // than 401 only dismiss the dialog.
                PayrollAdapter mPayrollAdapter = new PayrollAdapter(PayrollListActivity.this, PayrollListActivity.this.mChecks, PayrollListActivity.this.mSettlements, PayrollListActivity.this.mParams) {
                    @Override
                    public void onBindViewHolder(ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        // only check rows offer the report action
                        if (holder.getItemViewType() == TYPE_CHECK) {
                            // A fresh listener is attached on every bind, and it reads the
                            // holder's position at press time rather than the position at bind
                            // time.
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    // NO_POSITION means the row is no longer in the adapter's
                                    // data, so the press is declined.
                                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                    boolean handled = false;
                                    // Requires the report permission and no open action mode, so a
                                    // second press while the bar is up is not consumed.
                                    if (PayrollListActivity.sIsAllowedReport && PayrollListActivity.this.mActionMode == null) {
                                        // mCollection is indexed by the current adapter position
                                        // to fetch the pressed row.
                                        PayrollListActivity.this.mSelectedCheck = mCollection.get(holder.getAdapterPosition());
                                        PayrollListActivity.this.mActionMode = PayrollListActivity.this.startActionMode(PayrollListActivity.this.mActionModeCallback);
                                        view.setSelected(true);
                                        handled = true;
                                    }
                                    return handled;
                                }
                            });
                        }
                    }
                };
                // Replaces any earlier adapter, so each load or filter rebuilds the whole list.
                mRecyclerViewChecks.setAdapter(mPayrollAdapter);
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Toast.makeText(getApplicationContext(),
                        "Your permissions are not set to view settlements.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Drives the report action mode opened by a long press: it shows the report menu, runs the
     * summary when its item is tapped, and clears mActionMode however the mode closes.
     */
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.report_icon_only, menu);
                return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu needs no update on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            boolean handled = false;
            switch (menuItem.getItemId()) {
                case R.id.menu_report_send:
                    PayrollListActivity.this.runPaidSettlementSummary();
                    // Finishing the mode triggers onDestroyActionMode, which frees the next long
                    // press.
                    mode.finish();
                    handled = true;
                    break;
                default:
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Without this reset, the long-press guard would keep refusing new action modes.
            PayrollListActivity.this.mActionMode = null;
        }
    };

    /**
     * Uses the check saved at the long press and does nothing if none was saved.
     */
    private void runPaidSettlementSummary() {
        TableRow selectedItem = this.mSelectedCheck;
        if (selectedItem != null) {
            // make sure it was downloaded and not manually keyed or imported
            if (selectedItem.getString("process_type").equals("S")) {
                // The check number becomes the task's single argument, read back as params[0].
                new RunReportTask().execute(selectedItem.getString("check_number", ""));
            } else {
                Toast.makeText(PayrollListActivity.this, "This check was manually entered or imported. The settlement summary is unavailable.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RunReportTask extends AsyncTask<String, Void, Uri> {

        @Override
        protected void onPreExecute() {
            // Shown here and hidden in onPostExecute on every outcome.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(String... params) {
            Uri result = null;
            try {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("checkNumber", params[0]);
                // The report is fetched as a pdf and returned as a Uri; any exception is logged
                // and leaves result null.
                result = TmsHttpRequest.getFileToUri(getApplicationContext(),
                        "/settlements/reports/paidSettlements",
                        parameters, "pdf");
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to run report", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Uri result) {
            mProgressBar.setVisibility(View.GONE);
            if (result != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(result, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    // With no app registered for application/pdf, this throws
                    // ActivityNotFoundException, which is caught below.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            PayrollListActivity.this,
                            "Unable to find pdf reader. Please install one from the marketplace.",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PayrollListActivity.this,
                        "Unable to get report.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Event Bus Events
     */
    @Subscribe
    public void busEvent(Integer activityType) {
        // Unboxes the posted Integer. Only IN_VEHICLE is acted on, and only when
        // shouldCheckActivty agrees, in which case this screen is replaced by the driver warning.
        if (activityType == DetectedActivity.IN_VEHICLE) {
            if (shouldCheckActivty()) {
                Intent intent = new Intent(getApplicationContext(), DriverWarningActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

}
