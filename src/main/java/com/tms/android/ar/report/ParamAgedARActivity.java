/*
 * Collects the parameters of an aged receivables report, downloads the report as a PDF and hands
 * it to a PDF viewer. onCreate binds the views, resolves the customer id, defaults all three dates
 * to today, and wires up the spinners, date pickers and two pairs of linked yes/no toggles. Those
 * listeners keep the mParam fields current as the user edits. The send menu item calls runReport,
 * which builds the request from the fields and toggles, shows the progress bar and downloads on a
 * background thread. That thread reaches the UI through mUiHandler.
 */
package com.tms.android.ar.report;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.YesNoToggle;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ParamAgedARActivity extends LmeActivity {
	/**
	 * Created during field initialisation on the main thread, so it posts to that thread's looper.
	 * The download thread uses it for all UI changes.
	 */
	private Handler mUiHandler = new Handler();
	
	@Bind(R.id.toolbar)
	Toolbar mToolbar;

	@Bind(R.id.progressBar)
	ProgressBar mProgressBar;

	@Bind(R.id.dateType)
	Spinner spinReportBy;
	
	@Bind(R.id.reportType)
	Spinner spinReportType;

	@Bind(R.id.invoiceCutoffDate)
	Button btnInvoiceCutoffDate;

	@Bind(R.id.paymentCutoffDate)
	Button btnPaymentCutoffDate;

	@Bind(R.id.ageDate)
	Button btnAgeDate;

	@Bind(R.id.isPastDueOnly)
	YesNoToggle isPastDueOnly;

	@Bind(R.id.isNotPastDueOnly)
	YesNoToggle isNotPastDueOnly;

	@Bind(R.id.isIncludeOpenCredits)
	YesNoToggle isIncludeOpenCredits;

	@Bind(R.id.isNotIncludeOpenCredits)
	YesNoToggle isNotIncludeOpenCredits;

	/**
	 * The two spinner listeners fill the first two values. onCreate and the date listeners fill
	 * the three dates, each in month/day/year form.
	 */
	private String mParamReportBy;
	private String mParamReportType;
	private String mParamInvoiceCutoff;
	private String mParamPaymentCutoff;
	private String mParamAgeDate;

	// Id parameter that is passed in from parent activity
	private String mId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_aged_ar);
		// Must run after setContentView so that the bound fields exist before any code below uses
		// them.
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		
		mId = getIntent().getStringExtra("id");
		// The customer menu sends no id: a customer user's report is of the customer it stands for.
		if (mId == null && RowUsers.getCurrentUser() != null) {
			mId = RowUsers.getCurrentUser().getTypeMasterCode();
		}
		Calendar cal = Calendar.getInstance();

		// Set default date
		String currentDate = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
		mParamInvoiceCutoff = mParamPaymentCutoff = mParamAgeDate = currentDate;

		// The progress bar stays hidden until runReport starts a download.
		mProgressBar.setVisibility(ProgressBar.GONE);
		
		ArrayAdapter<CharSequence> adapter = null;

		// Set up Report by Spinner
		adapter = ArrayAdapter.createFromResource(this, R.array.report_agear_report_by, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinReportBy.setAdapter(adapter);
		// Selecting an item fires this listener, which turns the chosen label into a column name
		// in mParamReportBy.
		spinReportBy.setOnItemSelectedListener(new ReportBySelectedListener());

		// Set up Report Type Spinner
		adapter = ArrayAdapter.createFromResource(this, R.array.report_type_det_sum_tot, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinReportType.setAdapter(adapter);
		spinReportType.setOnItemSelectedListener(new ReportTypeSelectedListener());

		// Registers each toggle of a pair with its opposite, in both directions.
		isPastDueOnly.addCompanionToggle(isNotPastDueOnly);
		isNotPastDueOnly.addCompanionToggle(isPastDueOnly);
		isIncludeOpenCredits.addCompanionToggle(isNotIncludeOpenCredits);
		isNotIncludeOpenCredits.addCompanionToggle(isIncludeOpenCredits);

		// Display current date in the button
		btnInvoiceCutoffDate.setText(currentDate);
		btnPaymentCutoffDate.setText(currentDate);
		btnAgeDate.setText(currentDate);

		// Default selections
		isNotPastDueOnly.setChecked(true);
		// Both calls run before the change listeners below are attached, so they do not trigger
		// the cross-pair adjustments.
		isIncludeOpenCredits.setChecked(true);

		// listeners for the date
		DatePickerDialog.OnDateSetListener invoiceDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				// The button shows the date through the date_seperator format string, while the
				// parameter gets the fixed month/day/year form. selectedMonth is zero based, so 0
				// is sent as 1.
				btnInvoiceCutoffDate.setText(getString(R.string.date_seperator, selectedMonth + 1, selectedDay, selectedYear));
				mParamInvoiceCutoff = (selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear;
			}
		};

		DatePickerDialog.OnDateSetListener paymentDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				btnPaymentCutoffDate.setText(getString(R.string.date_seperator, selectedMonth + 1, selectedDay, selectedYear));
				mParamPaymentCutoff = (selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear;
			}
		};

		DatePickerDialog.OnDateSetListener ageDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				btnAgeDate.setText(getString(R.string.date_seperator, selectedMonth + 1, selectedDay, selectedYear));
				mParamAgeDate = (selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear;
			}
		};

		// Show date picker dialog
		btnInvoiceCutoffDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on today's date each time, not on the date picked earlier.
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamAgedARActivity.this, invoiceDateSetListener, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		btnPaymentCutoffDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamAgedARActivity.this, paymentDateSetListener, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		btnAgeDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamAgedARActivity.this, ageDateSetListener, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		// Past due only and including open credits exclude each other
		isPastDueOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Checking past due only forces open credits to "no". Unchecking it forces open
			// credits back to "yes".
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isNotIncludeOpenCredits.setChecked(true);
				} else {
					isIncludeOpenCredits.setChecked(true);
				}
			}
		});

		isIncludeOpenCredits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// The mirror rule of the listener above: including open credits sets past due only to
			// "no", and excluding them sets it to "yes".
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isNotPastDueOnly.setChecked(true);
				} else {
					isPastDueOnly.setChecked(true);
				}
			}
		});
	}

	// Listener attach to report by spinner
	private class ReportBySelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Maps the label by its first letter: G gives gl_date, B gives bill_date, and any
			// other letter gives ship_date. The request therefore carries a column name, not the
			// label text.
			String tmp = parent.getSelectedItem().toString();
			if (tmp.startsWith("G")) {
				mParamReportBy = "gl_date";
			} else if (tmp.startsWith("B")) {
				mParamReportBy = "bill_date";
			} else {
				mParamReportBy = "ship_date";
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			// do nothing
		}
	}

	// Listener attach to report type spinner
	private class ReportTypeSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stores the label in lower case. runReport then encodes its spaces, so a label "A B"
			// is sent as "a%20b".
			mParamReportType = parent.getSelectedItem().toString().toLowerCase();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			// do nothing
		}
	}

	private void runReport() {
		// Every value is read at call time, so the request reflects the latest spinner, date and
		// toggle state. Each toggle is sent as "yes" or "no".
		Map<String, String> params = new HashMap<String, String>();
		params.put("reportBy", mParamReportBy);
		// Spaces are encoded only in this value; the other values go into the map as they are.
		params.put("reportType", mParamReportType.replace(" ", "%20"));
		params.put("invoiceCutoffDate", mParamInvoiceCutoff);
		params.put("paymentCutoffDate", mParamPaymentCutoff);
		params.put("ageDate", mParamAgeDate);
		params.put("pastDueOnly", isPastDueOnly.isChecked() ? "yes" : "no");
		params.put("includeOpenCredits", isIncludeOpenCredits.isChecked() ? "yes" : "no");
		
		mProgressBar.setVisibility(ProgressBar.VISIBLE);
		
		// The download runs off the main thread, and both params and mId are read from inside it.
		Thread t = new Thread() {
			public void run() {				
				Uri path = null; 
				try {
					// Requests the customer's report with params and saves the reply as a pdf,
					// returning a Uri to it. If an exception is thrown, path stays null and the
					// viewer step below is skipped.
					path = TmsHttpRequest.getFileToUri(getApplicationContext(), "/customers/" + mId + "/agedARReport?", params, "pdf");
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get file.", e);
					Util.showDialogError(getApplicationContext(), "Unable to run report.");
				}
				
				// Prepares a looper for this worker thread before the UI calls that follow.
				Looper.prepare();				
				if (path != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						// The progress bar is hidden through the handler because this code runs
						// off the UI thread.
						mUiHandler.post(new DismissProgressRunnable());
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// When no installed app can show a PDF, the toast is posted to the UI
						// thread half a second later.
						mUiHandler.postDelayed(new Runnable() {
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										"Unable to find pdf reader. Please install one from the marketplace.",
										Toast.LENGTH_SHORT).show();
								}
						}, 500L);

						Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
					}
				}
				
				// Reached after both a successful and a failed download, so the progress bar is
				// hidden either way.
				mUiHandler.post(new DismissProgressRunnable());
			}
		};
		t.start();
	}
	
	/**
	 * Always posted through mUiHandler, so the visibility change happens on the UI thread.
	 */
	class DismissProgressRunnable implements Runnable {
		public void run() {
			mProgressBar.setVisibility(ProgressBar.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the send item that triggers runReport.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The send item is the only one handled, yet true is returned for every item, so all items
		// count as consumed.
		case R.id.menu_report_send:
			runReport();
			break;
		}
		return true;
	}
}
