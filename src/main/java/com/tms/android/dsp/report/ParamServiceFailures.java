/*
 * Lets the user pick a date range, a secondary sort and a set of yes/no options for a
 * service-failure report, then downloads the report as a PDF and hands it to an external viewer.
 * onCreate binds the views, applies defaults and wires up the date pickers and the summary toggle.
 * The send menu item calls runReport, which checks the dates, builds the request parameters with
 * getParamsMap on the UI thread and fetches the file on a background thread. That thread reaches
 * the UI only through mUiHandler, posting DismissProgressRunnable to hide the progress bar
 * inherited from LmeActivity.
 */
package com.tms.android.dsp.report;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.YesNoToggle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ParamServiceFailures extends LmeActivity {
	@Bind(R.id.mainLayout) ViewGroup mViewGroup;
	@Bind(R.id.startDate) Button btnStartDate;
	@Bind(R.id.endDate) Button btnEndDate;
	@Bind(R.id.secondarySort) Spinner spinSecondarySort;
	/**
	 * Each toggle has an opposite partner. getParamsMap reads only the positive half of a pair;
	 * the negative half exists so the two can be linked as companions.
	 */
	@Bind(R.id.isSummaryOnly) YesNoToggle isSummaryOnly;
	@Bind(R.id.isNotSummaryOnly) YesNoToggle isNotSummaryOnly;
	@Bind(R.id.isIncludeShippers) YesNoToggle isIncludeShippers;
	@Bind(R.id.isNotIncludeShippers) YesNoToggle isNotIncludeShippers;
	@Bind(R.id.isIncludePickups) YesNoToggle isIncludePickups;
	@Bind(R.id.isNotIncludePickups) YesNoToggle isNotIncludePickups;
	@Bind(R.id.isIncludeDeliveries) YesNoToggle isIncludeDeliveries;
	@Bind(R.id.isNotIncludeDeliveries) YesNoToggle isNotIncludeDeliveries;
	@Bind(R.id.isIncludeConsignees) YesNoToggle isIncludeConsignees;
	@Bind(R.id.isNotIncludeConsignees) YesNoToggle isNotIncludeConsignees;
	@Bind(R.id.isIncludeComments) YesNoToggle isIncludeComments;
	@Bind(R.id.isNotIncludeComments) YesNoToggle isNotIncludeComments;
	@Bind(R.id.isShowTrends) YesNoToggle isShowTrends;
	@Bind(R.id.isNotShowTrends) YesNoToggle isNotShowTrends;

	/**
	 * Taken from the launching intent's "id" and "rowType" extras and sent unchanged as the "id"
	 * and "type" parameters. A missing extra leaves the field null, and that null value is then
	 * put into the map.
	 */
	private String mId;
	private String mRowType;	
	/**
	 * Created while the activity is constructed on the main thread, so runnables the report thread
	 * posts to it run on the main thread, where views may be touched.
	 */
	private Handler mUiHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_service_failure, false);
		ButterKnife.bind(this);
		
		Intent intent = getIntent();		
		mId = intent.getStringExtra("id");
		mRowType = intent.getStringExtra("rowType");
		
		final Calendar cal = Calendar.getInstance();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// When no "lmeVersion" is stored, the default of 10 applies, so the trends and comments
		// rows are hidden. The toggles' tags serve as the row keys passed to LmeUtil. Hidden rows
		// still get their defaults below and are still sent in the parameters.
		if(settings.getInt("lmeVersion", 10) < 11){
			// hide certain fields
			LmeUtil.setRowHidden(mViewGroup, isShowTrends.getTag().toString());
			LmeUtil.setRowHidden(mViewGroup, isIncludeComments.getTag().toString());
		}
		
		//link each toggle with its opposite companion
		isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
		// Links are added in both directions, one call per side, so each pair gets two calls.
		isNotSummaryOnly.addCompanionToggle(isSummaryOnly);
		isIncludeShippers.addCompanionToggle(isNotIncludeShippers);
	 	isNotIncludeShippers.addCompanionToggle(isIncludeShippers);
		isIncludePickups.addCompanionToggle(isNotIncludePickups);
		isNotIncludePickups.addCompanionToggle(isIncludePickups);
		isIncludeDeliveries.addCompanionToggle(isNotIncludeDeliveries);
		isNotIncludeDeliveries.addCompanionToggle(isIncludeDeliveries);
		isIncludeConsignees.addCompanionToggle(isNotIncludeConsignees);
		isNotIncludeConsignees.addCompanionToggle(isIncludeConsignees);
		isIncludeComments.addCompanionToggle(isNotIncludeComments);
		isNotIncludeComments.addCompanionToggle(isIncludeComments);
		isShowTrends.addCompanionToggle(isNotShowTrends);
		isNotShowTrends.addCompanionToggle(isShowTrends);
		
		//default values for toggle buttons
		isSummaryOnly.setChecked(false);
		isIncludeShippers.setChecked(true);
		isIncludePickups.setChecked(true);
		isIncludeDeliveries.setChecked(true);
		isIncludeConsignees.setChecked(true);
		isIncludeComments.setChecked(false);
		isShowTrends.setChecked(false);
		
		ArrayAdapter<CharSequence> sortOptionAdapter = ArrayAdapter.createFromResource(
				this, R.array.report_service_failure_secondary_sort, android.R.layout.simple_spinner_item);
		
		sortOptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSecondarySort.setAdapter(sortOptionAdapter);
		
		// Calendar.MONTH is zero-based, hence the +1. getActualMaximum gives the length of the
		// current month, so with month index 3 in a 30-day month the text reads "4/30/" followed
		// by the year.
		String lastDayOfMonth = (cal.get(Calendar.MONTH)+1) + "/" + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
		
		// The start date shows the first day of the current month, through a string resource
		// formatted with the month and year.
		btnStartDate.setText(getString(R.string.date_firstday_seperator, (cal.get(Calendar.MONTH)+1), cal.get(Calendar.YEAR)));
		btnEndDate.setText(lastDayOfMonth);
		
		// The picker also reports zero-based months, so both listeners add 1 before writing the
		// chosen date into the button's text.
		DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				btnStartDate.setText(getString(R.string.date_seperator,
						(monthOfYear+1), dayOfMonth, year));
			}
		};
		
		DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				btnEndDate.setText(getString(R.string.date_seperator,
						(monthOfYear+1), dayOfMonth, year));
			}
		};
		
		btnStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The picker always opens on today's date, not on the date currently shown on the
				// button.
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamServiceFailures.this,
						startDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				datePickerDialog.show();
			}
		});
		
		btnEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamServiceFailures.this,
						endDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				datePickerDialog.show();
			}
		});
		
		// Attached after the defaults are set, so it acts only on later changes. Choosing summary
		// forces comments and trends off and disables both halves of those pairs. Turning summary
		// off re-enables them but leaves them unchecked.
		isSummaryOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//disable extra options
					isIncludeComments.setChecked(false);
					isIncludeComments.setEnabled(false);
					isNotIncludeComments.setEnabled(false);
					
					isShowTrends.setChecked(false);
					isShowTrends.setEnabled(false);
					isNotShowTrends.setEnabled(false);
				} else {
					isIncludeComments.setEnabled(true);
					isNotIncludeComments.setEnabled(true);
					isShowTrends.setEnabled(true);
					isNotShowTrends.setEnabled(true);
				}
			}
		});
	}

	/**
	 * The dates are read back from the button text, which is the only place the chosen range is
	 * kept.
	 */
	private void runReport(){
		DataFormatter df = new DataFormatter();
		Date startDate = df.paramDateConvert(btnStartDate.getText().toString());
		Date endDate = df.paramDateConvert(btnEndDate.getText().toString());
		
		boolean hasError = false;
		
		// Equal start and end dates pass. Only a start strictly after the end stops the report,
		// showing a toast and returning before the progress bar is shown or the thread is started.
		if (startDate.after(endDate)) {
			Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
			hasError = true;
		}
		
		if (hasError) {
			return;
		}
		
		// The parameters are gathered here on the UI thread, before the worker starts, so the
		// views are never read from the background thread. The final map is then captured by the
		// worker.
		final HashMap<String, String> params = getParamsMap();
		mProgressBar.setVisibility(View.VISIBLE);
		Thread reportThread = new Thread() {
			@Override
			public void run() {
				Uri serviceFailuresPdf = null;
				try {
					serviceFailuresPdf = TmsHttpRequest.getFileToUri(getApplication(), "/serviceFailures/serviceFailuresReport", params, "pdf");
				}
				catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get file.", e);
					Util.showDialogError(getApplicationContext(), "Unable to run report.");
				}

				// Prepares a looper for this worker thread. Each report run creates a new Thread,
				// so this call is never made twice on the same thread.
				Looper.prepare();
				if (serviceFailuresPdf != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(serviceFailuresPdf, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						// The progress dismissal is posted before the viewer is launched. The post
						// at the end of run also happens, which does no harm because hiding the
						// bar twice leaves it in the same state.
						mUiHandler.post(new DismissProgressRunnable());
						startActivity(intent);
					}
					// no app to view pdf
					catch (ActivityNotFoundException e) {
						// The toast is posted to the main-thread handler with a 500 ms delay
						// rather than shown from this worker thread.
						mUiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
							}
						}, 500);

						Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
					}
				}

				// Reached after a caught download failure with a null Uri, as well as after a
				// successful or failed launch, so the progress bar is hidden in each of those
				// cases.
				mUiHandler.post(new DismissProgressRunnable());
			}
		};
		reportThread.start();
	}

	/**
	 * The dates are parsed again from the button text and sent in DATETIME_SEND_FORMATTER form.
	 * Each toggle pair is reduced to its positive half as "Y" or "N", and summary maps to "S" when
	 * checked and "D" otherwise.
	 */
	private HashMap<String, String> getParamsMap() {
		Date startDate = new DataFormatter().paramDateConvert(btnStartDate.getText().toString());
		Date endDate = new DataFormatter().paramDateConvert(btnEndDate.getText().toString());
		
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(startDate));
		map.put("endDate", DataFormatter.DATETIME_SEND_FORMATTER.format(endDate));
		map.put("id", mId);
		map.put("type", mRowType);
		map.put("reportType", isSummaryOnly.isChecked() ? "S" : "D");
		map.put("includeShippers", isIncludeShippers.isChecked() ? "Y" : "N");
		map.put("includePickups", isIncludePickups.isChecked() ? "Y" : "N");
		map.put("includeDeliveries", isIncludeDeliveries.isChecked() ? "Y" : "N");
		map.put("includeConsignees", isIncludeConsignees.isChecked() ? "Y" : "N");
		map.put("includeComments", isIncludeComments.isChecked() ? "Y" : "N");
		map.put("showTrends", isShowTrends.isChecked() ? "Y" : "N");
		// Only the first character of the selected sort label is sent, so a label beginning with
		// "C" is sent as "C". The labels in the array resource must therefore start with distinct
		// letters for the values to differ.
		map.put("secondarySort", String.valueOf(spinSecondarySort.getSelectedItem().toString().charAt(0)));
		return map;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_send, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, whether or not it was handled, so the menu event is always
		// consumed here.
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			runReport();
			break; 
		}

		return true;
	}
	
	/**
	 * Posted through mUiHandler so the progress bar from LmeActivity is hidden on the main thread.
	 */
	class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
