/*
 * Lists a carrier's payroll checks and pending settlements and lets the user open a
 * paid-settlement PDF for one check. onCreate works out three permission flags, seeds mParams with
 * a start date and runs GetPayrollHistoryTask, which fetches both lists off the main thread and
 * hands them to a PayrollAdapter. The filter menu sends mParams to PayrollListFilterActivity, and
 * onActivityResult reruns the task with the map it returns. A long-press on a check row stores
 * that row in mSelectedCheck and opens an action mode whose report item runs RunReportTask through
 * runPaidSettlementSummary.
 */
package com.tms.android.carriers;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.drs.PayrollAdapter;
import com.tms.android.drs.PayrollListFilterActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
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

public class CarrierPayrollListActivity extends LmeCarrierActivity {

	public final String functionalArea = "C";
	/**
	 * Request code for the filter screen; onActivityResult reacts only to results that carry it.
	 */
	private static final int PARAM_REQUEST = 1000;

	/**
	 * Query parameters for the payroll history request; onCreate seeds it with startDate, the
	 * filter screen receives it, and onActivityResult replaces it with the filter's result.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();

    /**
     * Filled by the background task; an empty or failed response leaves the previous value, which
     * is null before the first successful fetch.
     */
    private List<TableRow> mChecks;
    private List<TableRow> mSettlements;

    @Bind(R.id.recyclerView) RecyclerView mRecyclerViewChecks;

	/**
	 * Non-null while the check action mode is open, which stops a second long-press from starting
	 * another one.
	 */
	private ActionMode mActionMode;
	private TableRow mSelectedCheck;

    /**
     * Recomputed in each onCreate and read by the background task and the long-press handler.
     */
    static boolean sIsAllowedViewChecks;
    static boolean sIsAllowedViewPendingSettlements;
	static boolean sIsAllowedReport;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter, menu);
		return true;
	}

	/**
	 * Returns true for every item, so any item counts as consumed even when it is not the filter.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_filter:
				Intent goIntent = new Intent(getApplicationContext(), PayrollListFilterActivity.class);
				if (mParams != null) {
					goIntent.putExtra("params", mParams);
				}
				startActivityForResult(goIntent, PARAM_REQUEST);
				break;
		}
		return true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, "C");

        ButterKnife.bind(this);

        // Hide results nav bar
        findViewById(R.id.resultsBar).setVisibility(View.GONE);
        String userType = RowUsers.getCurrentUser().getWebUserType();

        mRecyclerViewChecks.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewChecks.addItemDecoration(itemDecoration);
        // Clears only the top padding and keeps the other three sides as they were.
        mRecyclerViewChecks.setPadding(mRecyclerViewChecks.getPaddingLeft(), 0, mRecyclerViewChecks.getPaddingRight(), mRecyclerViewChecks.getPaddingBottom());

        // Pending settlements need both the screen permission and web user type "R"; all three
        // flags are false when ContextWrapper.META is null.
        sIsAllowedViewPendingSettlements = ContextWrapper.META != null
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntrySettlement") && userType.equals("R");

        sIsAllowedViewChecks = ContextWrapper.META != null
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist");

        sIsAllowedReport = ContextWrapper.META != null
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.ParamPaidSettlement");

        // Falls back to 14 when the user's default_search value cannot be read.
        int defaultDays = 14;
        try {
            defaultDays = RowUsers.getCurrentUser().getInt("default_search");
        } catch (Exception e) {
            Log.d(Util.getTag(this), "Could not get default search days. " + e.getMessage());
        }

        Calendar fromDate = Calendar.getInstance();
        // Negating the day count moves the calendar back, so 14 gives a date two weeks before now,
        // which is then formatted as startDate.
        fromDate.add(Calendar.DAY_OF_YEAR, (defaultDays * -1));
        mParams.put("startDate", DataFormatter.DATETIME_FORMATTER.format(fromDate.getTime()));

        new GetPayrollHistoryTask().execute(mParams);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, opens the carrier menu with CLEAR_TOP so an existing
        // instance on the stack is reused, then finishes this screen.
        super.onBackPressed();
        Intent intent = new Intent(this, CarrierMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter screen leaves mParams and the list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case PARAM_REQUEST:
				// The returned map replaces mParams entirely, so startDate is kept only if the
				// filter returns it.
				mParams = (HashMap<String, String>) data.getSerializableExtra("result");
				new GetPayrollHistoryTask().execute(mParams);
				break;
		}
	}

    /**
     * The result is an HTTP status code; any value under 400, including 0 when neither request
     * read a status, makes onPostExecute rebuild the list.
     */
    private class GetPayrollHistoryTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@SafeVarargs
		@Override
		protected final Integer doInBackground(HashMap<String, String>... params) {
			HttpRequest httpRequest;
			int responseCode = 0;

            if (sIsAllowedViewChecks) {
                try {
                    httpRequest = TmsHttpRequest.get(getApplicationContext(), "/settlements/payrollHistory", params[0]);
                    responseCode = httpRequest.code();
                    if (httpRequest.isBodyEmpty() || responseCode >= 400) {
                        // A 401 on the history request returns at once, so pending settlements are
                        // not fetched; other error codes fall through to the next request.
                        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return responseCode;
                        } // nothing else to do in this case.
                    } else {
                        GenericListParser parser = new GenericListParser("drs_payroll_hist");
                        mChecks = parser.parseDataSet(httpRequest.body());
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get carrier payroll history", e);
                }
            }

            // This request's status overwrites responseCode, so the returned code is the last one
            // received, and a 401 here also reaches the permission toast.
            if (sIsAllowedViewPendingSettlements) {
                try {
                    // Sent without parameters, so the filter's values do not narrow pending
                    // settlements.
                    httpRequest = TmsHttpRequest.get(getApplicationContext(), "/settlements", null);
                    responseCode = httpRequest.code();
                    if (httpRequest.isBodyEmpty() || responseCode >= 400) {
                        // do nothing.
                    } else {
                        GenericListParser parser = new GenericListParser("settlement");
                        mSettlements = parser.parseDataSet(httpRequest.body());
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get carrier pending settlements", e);
                }
            }

			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer httpCode) {
			mProgressBar.setVisibility(View.GONE);
			// A code of 400 or more other than 401 only hides the progress bar and keeps the
			// current adapter.
			if (httpCode < 400) {

                // A new adapter is built on each successful run from mChecks, mSettlements and
                // mParams as they stand at that moment.
                PayrollAdapter mPayrollAdapter = new PayrollAdapter(CarrierPayrollListActivity.this, mChecks, mSettlements, mParams) {
                    @Override
                    public void onBindViewHolder(final ViewHolder holder, final int position) {
                        super.onBindViewHolder(holder, position);
                        // Only check rows get a long-press handler.
                        if (holder.getItemViewType() == TYPE_CHECK) { // settlement check
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    // The holder may have lost its item since binding; the
                                    // long-press is then left unconsumed.
                                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                    boolean isLongClickHandled = false;
                                    // Selection starts only when reports are allowed and no action
                                    // mode is open; returning false otherwise lets the default
                                    // long-press behaviour go ahead.
                                    if (sIsAllowedReport && mActionMode == null) {
                                        // Uses the holder's current adapter position rather than
                                        // the bound position, which can be out of date after the
                                        // list changes.
                                        mSelectedCheck = mCollection.get(holder.getAdapterPosition());
                                        mActionMode = startActionMode(mActionModeCallback);
                                        view.setSelected(true);
                                        isLongClickHandled = true;
                                    }
                                    return isLongClickHandled;
                                }
                            });
                        }
                    }
                };
				mRecyclerViewChecks.setAdapter(mPayrollAdapter);
			} else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				Toast.makeText(getApplicationContext(), "Your permissions are not set to view settlements.", Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Downloads the paid-settlement PDF for the check number in params[0] and opens it in an
     * external viewer.
     */
    private class RunReportTask extends AsyncTask<String, Void, Uri> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(String... params) {
            // Stays null if the download throws, which onPostExecute reports as a failed report.
            Uri fileUri = null;
            try {
                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("checkNumber", params[0]);

                fileUri = TmsHttpRequest.getFileToUri(getApplicationContext(),
                        "/settlements/reports/paidSettlements", urlParams, "pdf");
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to get report file", ex);
            }
            return fileUri;
        }

        @Override
        protected void onPostExecute(Uri pdfUri) {
            mProgressBar.setVisibility(View.GONE);
            if (pdfUri != null) {
                Intent viewPDF = new Intent(Intent.ACTION_VIEW);
                viewPDF.setDataAndType(pdfUri, "application/pdf");
                viewPDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With no installed app for application/pdf, startActivity throws and the toast
                // asks the user to install a reader.
                try {
                    startActivity(viewPDF);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CarrierPayrollListActivity.this, "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CarrierPayrollListActivity.this, "Unable to get report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs only for a selected check whose process_type is "S", sending an empty string when
     * check_number is missing; other checks get a toast instead.
     */
    private void runPaidSettlementSummary() {
        if (mSelectedCheck != null) {
            if (mSelectedCheck.getString("process_type").equals("S")) {
                new RunReportTask().execute(mSelectedCheck.getString("check_number", ""));
            } else {
                Toast.makeText(this, "This check was manually entered or imported. The settlement summary is unavailable.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Contextual action bar shown for a long-pressed check, offering only the report item.
     */
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			MenuInflater mi = mode.getMenuInflater();
			mi.inflate(R.menu.report_icon_only, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Only the report item is handled; any other item returns false.
			boolean isActionHandled = false;
            switch (item.getItemId()) {
                case R.id.menu_report_send:
                    runPaidSettlementSummary();
                    // Action picked, so close the CAB
                    mode.finish();
					isActionHandled = true;
                    break;
                default:
                    break;
            }
            return isActionHandled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next long-press start a new action mode.
            mActionMode = null;
        }
    };

}
