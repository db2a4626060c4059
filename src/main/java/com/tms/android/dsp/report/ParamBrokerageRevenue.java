/*
 * Collects parameters for a brokerage revenue PDF report and downloads and opens it. onCreate
 * binds the views, pairs each yes/no toggle with its opposite, fills the three spinners from array
 * resources and presets the date buttons to the current month. It also attaches date pickers and
 * hides three status rows when the stored server version is below 10. Choosing the send menu item
 * calls runReport, which validates the dates, turns the selections into a string map, fetches the
 * file on a background thread and hands it to a PDF viewer. The date buttons' text is the only
 * store of the chosen dates and is sent as-is.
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
import java.util.Map;

public class ParamBrokerageRevenue extends LmeActivity {

	/**
	 * Payee id from the launching intent's "id" extra; it becomes part of the request path, so a
	 * missing extra yields the text "null" in that path.
	 */
	private String mId;

	/**
	 * Created when the activity object is constructed on the main thread, so its posts run there;
	 * the worker thread in runReport uses it for every view change.
	 */
	private Handler mUiHandler = new Handler();
	@Bind(R.id.mainLayout) ViewGroup mViewGroup;
	@Bind(R.id.dateType) Spinner spinReportBy;
	@Bind(R.id.startDate) Button btnStartDate;
	@Bind(R.id.endDate) Button btnEndDate;
	@Bind(R.id.groupBy) Spinner spinGroupBy;
	@Bind(R.id.secondarySort) Spinner spinSecondarySort;
	@Bind(R.id.isSummaryOnly) YesNoToggle isSummaryOnly;
	@Bind(R.id.isNotSummaryOnly) YesNoToggle isNotSummaryOnly;
	@Bind(R.id.isIncludeDelivered) YesNoToggle isIncludeDelivered;
	@Bind(R.id.isNotIncludeDelivered) YesNoToggle isNotIncludeDelivered;
	@Bind(R.id.isIncludeAvailable) YesNoToggle isIncludeAvailable;
	@Bind(R.id.isNotIncludeAvailable) YesNoToggle isNotIncludeAvailable;
	@Bind(R.id.isIncludeProgress) YesNoToggle isIncludeProgress;
	@Bind(R.id.isNotIncludeProgress) YesNoToggle isNotIncludeProgress;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_brokerage_revenue, false);
		// Must follow setContentView, since binding looks up views in the layout just set.
		ButterKnife.bind(this);

		mId=getIntent().getStringExtra("id");

		final Calendar cal = Calendar.getInstance();


		// initialize yes/no toggles correctly
		isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
		isNotSummaryOnly.addCompanionToggle(isSummaryOnly);
		isIncludeDelivered.addCompanionToggle(isNotIncludeDelivered);
		isNotIncludeDelivered.addCompanionToggle(isIncludeDelivered);
		isIncludeAvailable.addCompanionToggle(isNotIncludeAvailable);
		isNotIncludeAvailable.addCompanionToggle(isIncludeAvailable);
		isIncludeProgress.addCompanionToggle(isNotIncludeProgress);
		isNotIncludeProgress.addCompanionToggle(isIncludeProgress);

		// Defaults go on the positive toggle of each pair, after the pairs are linked; runReport
		// reads only these four.
		isSummaryOnly.setChecked(false);
		isIncludeDelivered.setChecked(true);
		isIncludeAvailable.setChecked(false);
		isIncludeProgress.setChecked(false);

		ArrayAdapter<CharSequence> groupByAdapater = ArrayAdapter.createFromResource(this, R.array.report_brokerage_rev_group_by, android.R.layout.simple_spinner_item);
		groupByAdapater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinGroupBy.setAdapter(groupByAdapater);

		ArrayAdapter<CharSequence> secondarySortAdapter = ArrayAdapter.createFromResource(this, R.array.report_brokerage_rev_secodary_sort, android.R.layout.simple_spinner_item);
		secondarySortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSecondarySort.setAdapter(secondarySortAdapter);

		ArrayAdapter<CharSequence> dateTypeAdapter = ArrayAdapter.createFromResource(this, R.array.report_date_type_ship_bill_del, android.R.layout.simple_spinner_item);
		dateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinReportBy.setAdapter(dateTypeAdapter);

		// Calendar.MONTH is zero-based, hence the +1; getActualMaximum gives the real length of
		// the current month, so a 30-day month gives a day part of 30 and February depends on the
		// year.
		String lastDayOfMonth=(cal.get(Calendar.MONTH) + 1) + "/" + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
		btnStartDate.setText(getString(R.string.date_firstday_seperator, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR)));
		btnEndDate.setText(lastDayOfMonth);

		final DatePickerDialog.OnDateSetListener startDateSetListener=new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear from the picker is zero-based as well, so +1 keeps the text in the
				// same month-first order as the defaults.
				btnStartDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));
			}
		};
		final DatePickerDialog.OnDateSetListener endDateSetListener=new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				btnEndDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));
			}
		};

		btnStartDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// The picker always opens on today's date, not on the date already shown on the
				// button.
				DatePickerDialog datePickerDialog=new DatePickerDialog(ParamBrokerageRevenue.this,startDateSetListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		btnEndDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog=new DatePickerDialog(ParamBrokerageRevenue.this,endDateSetListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		//hide fields in less than lmeVersion 10.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference counts as version 10, so the rows stay visible unless a lower
		// version was stored; hidden toggles keep their defaults and are still sent, so delivered
		// stays "yes".
		if(prefs.getInt("lmeVersion", 10)<10){
			LmeUtil.setRowHidden(mViewGroup, isIncludeDelivered.getTag().toString());
			LmeUtil.setRowHidden(mViewGroup, isIncludeAvailable.getTag().toString());
			LmeUtil.setRowHidden(mViewGroup, isIncludeProgress.getTag().toString());
		}
	}

	/**
	 * Runs on the main thread from the menu; shows the progress bar and returns at once, leaving
	 * the download to a new thread per call.
	 */
	private void runReport(){

		final Map<String, String> params= new HashMap<String, String>();

		//parse the date range for validation

		DataFormatter formatter= new DataFormatter();
		Date startDateParam=formatter.paramDateConvert(btnStartDate.getText().toString());
		Date endDateParam=formatter.paramDateConvert(btnEndDate.getText().toString());

		//Validate start date is before end date

		if (startDateParam.after(endDateParam)){
			Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
		}else{

			//getting the single character value for the group by 
			String groupByField;
			// Maps spinner position to a code: 0 to "a", 1 to "c", 2 to "d", 3 to "r", 4 to "p";
			// any other position, including -1 when nothing is selected, falls back to "c".
			switch(spinGroupBy.getSelectedItemPosition()){
			case 0:
				groupByField="a";
				break;
			case 1:
				groupByField="c";
				break;
			case 2:
				groupByField="d";
				break;
			case 3:
				groupByField="r";
				break;
			case 4:
				groupByField="p";
				break;
			default:
				groupByField="c";
				break;
			}

			//getting the single character for the secondary sort
			char sortByChar;
			// Only the first letter of the shown label is checked: a label starting with 'O' sends
			// "O", every other label sends "S".
			if (spinSecondarySort.getSelectedItem().toString().charAt(0) == 'O'){
				sortByChar = 'O';
			} else{
				sortByChar='S';
			}



			// dateType is likewise the first character of the selected label, so the array's
			// entries must start with distinct letters.
			params.put("dateType", spinReportBy.getSelectedItem().toString().charAt(0)+"");
			params.put("startDate", btnStartDate.getText().toString());
			params.put("endDate", btnEndDate.getText().toString());
			params.put("groupBy", groupByField);
			params.put("sortBy",  sortByChar+"");
			// Summary gives "S", otherwise "D"; the three status flags are sent as "yes" or "no".
			params.put("reportType", isSummaryOnly.isChecked()? "S" : "D" );
			params.put("statusDelivered", isIncludeDelivered.isChecked()? "yes" : "no");
			params.put("statusAvailable", isIncludeAvailable.isChecked()? "yes" : "no");
			params.put("statusInProgress", isIncludeProgress.isChecked()? "yes" : "no");


			mProgressBar.setVisibility(View.VISIBLE);

			// The HTTP download runs off the main thread; params and mId are read here after
			// runReport has returned.
			Thread t = new Thread() {
				public void run() {

					// now to run off the UI thread. If you need to pop up a toast, etc.
					// then use Handler.
					Uri path=null;
					try {
						path = TmsHttpRequest.getFileToUri(getApplication(), "/payees/"+mId+"/revenueReport", params, "pdf");
					} catch (Exception e) {
						Log.e(Util.getTag(), "Unable to get file.", e);
						Util.showDialogError(getApplicationContext(), "Unable to run report.");
					}
					// Each report run makes a new thread, so prepare is called only once per
					// thread and does not throw.
					Looper.prepare();

					// After we get file to local device, open the reader to display it.
					if (path != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						try {
							// The bar is hidden before the viewer starts; the post at the end
							// hides it again on every path.
							mUiHandler.post(new Runnable() {
								public void run() {mProgressBar.setVisibility(View.GONE);}
							});
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// The missing-viewer message is posted to the main thread half a
							// second later, since a toast cannot be shown from this worker thread.
							mUiHandler.postDelayed(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
								}
							}, 500);

							Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
						}
					}

					mUiHandler.post(new Runnable() {
						public void run() {
							mProgressBar.setVisibility(View.GONE);
						}
					});
				}
			};
			t.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_send, menu);
		return true;
	}

	/**
	 * Only the send item starts a report; returning true marks every item as handled, including
	 * unknown ones.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			runReport();
			break;
		}
		return true;
	}
}
