/*
 * Collects parameters for a customer revenue report, downloads the result as a PDF and hands it to
 * a viewer. onCreate binds the views and fills the date-type spinner. It sets the date range to
 * the current month, links each yes/no toggle pair and sets their defaults. The send menu item
 * calls runReport, which checks the date order and builds the request parameters. It then
 * downloads the file on a worker thread and posts progress-bar changes back through mUiHandler.
 * The date and date-type fields hold the exact strings sent, and the date pickers and spinner
 * listener update them.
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
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.YesNoToggle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ParamCustomerRevenue extends LmeActivity
{
	@Bind(R.id.toolbar) Toolbar mToolbar;
	@Bind(R.id.progressBar) ProgressBar mProgressBar;
	@Bind(R.id.dateType) Spinner spinDateType;
	@Bind(R.id.startDate) Button btnStartDate;
	@Bind(R.id.endDate) Button btnEndDate;
	@Bind(R.id.isSummaryOnly) YesNoToggle isSummaryOnly;
	@Bind(R.id.isNotSummaryOnly) YesNoToggle isNotSummaryOnly;
	@Bind(R.id.isRollUp) YesNoToggle isRollUp;
	@Bind(R.id.isNotRollUp) YesNoToggle isNotRollUp;
	@Bind(R.id.isIncludeFuel) YesNoToggle isIncludeFuel;
	@Bind(R.id.isNotIncludeFuel) YesNoToggle isNotIncludeFuel;
	@Bind(R.id.isIncludeOther) YesNoToggle isIncludeOther;
	@Bind(R.id.isNotIncludeOther) YesNoToggle isNotIncludeOther;
	@Bind(R.id.isGroupByCode) YesNoToggle isGroupByCode;
	@Bind(R.id.isNotGroupByCode) YesNoToggle isNotGroupByCode;

	/**
	 * Created when the activity is constructed on the main thread. Runnables posted to it from the
	 * worker thread therefore run on the UI thread.
	 */
	private Handler mUiHandler = new Handler();
	/**
	 * Dates are held as month/day/year strings without zero padding, except that the default start
	 * day is written as "01".
	 */
	private String  mParamStartDate;
	private String  mParamEndDate;
	/**
	 * Only the spinner listener sets this field, so it stays null until that listener first runs.
	 */
	private String  mParamDateType;
	/**
	 * Taken from the launching intent's "id" extra and inserted into the report URL path.
	 */
	private String  mId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_customer_revenue);

		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);

		mId = getIntent().getStringExtra("id");

		Calendar cal = Calendar.getInstance();

		// Hidden until a report request is in progress.
		mProgressBar.setVisibility(View.GONE);

		ArrayAdapter<CharSequence> dateTypeAdapter = ArrayAdapter.createFromResource(this,
				R.array.report_date_type_bill_ship_del,
				android.R.layout.simple_spinner_item);
		dateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDateType.setAdapter(dateTypeAdapter);
		spinDateType.setOnItemSelectedListener(new ReportBySelectedListener());

		// Calendar.MONTH counts from zero, hence the +1. getActualMaximum gives the last day of
		// the current month, so the default range covers the whole month. For example, in April
		// the range is "4/01/<year>" to "4/30/<year>".
		String currentDate = (cal.get(Calendar.MONTH) + 1) + "/" + (cal.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + (cal.get(Calendar.YEAR));
		mParamStartDate = (cal.get(Calendar.MONTH) + 1) + "/01/" + (cal.get(Calendar.YEAR));
		btnStartDate.setText(mParamStartDate);
		mParamEndDate = currentDate;
		btnEndDate.setText(mParamEndDate);

		// Each pair is linked in both directions, with every toggle registered as the companion of
		// its opposite.
		isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
		isNotSummaryOnly.addCompanionToggle(isSummaryOnly);
		isRollUp.addCompanionToggle(isNotRollUp);
		isNotRollUp.addCompanionToggle(isRollUp);
		isIncludeFuel.addCompanionToggle(isNotIncludeFuel);
		isNotIncludeFuel.addCompanionToggle(isIncludeFuel);
		isIncludeOther.addCompanionToggle(isNotIncludeOther);
		isNotIncludeOther.addCompanionToggle(isIncludeOther);
		isGroupByCode.addCompanionToggle(isNotGroupByCode);
		isNotGroupByCode.addCompanionToggle(isGroupByCode);

		// Only the positive toggle of each pair is set, because runReport reads only those. The
		// defaults are a detail report with no roll-up, fuel and other charges included, and no
		// grouping by code.
		isSummaryOnly.setChecked(false);
		isRollUp.setChecked(false);
		isIncludeFuel.setChecked(true);
		isIncludeOther.setChecked(true);
		isGroupByCode.setChecked(false);


		// The picker's month counts from zero, so +1. The button text comes from a string
		// resource, but the stored parameter is built directly with "/", so the value sent does
		// not depend on the resource's format.
		DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
			{
				btnStartDate.setText(getString(R.string
						.date_seperator, (month + 1), dayOfMonth, year));
				mParamStartDate = (month + 1) + "/" + dayOfMonth + "/" + year;
			}
		};

		DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
			{
				btnEndDate.setText(getString(R.string.date_seperator, (month + 1), dayOfMonth, year));
				mParamEndDate = (month + 1) + "/" + dayOfMonth + "/" + year;
			}
		};

		btnStartDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog always opens on today's date rather than on the date currently
				// chosen.
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamCustomerRevenue.this,
						startDateSetListener,
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		btnEndDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamCustomerRevenue.this,
						endDateSetListener,
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
	}

	private void runReport()
	{
		DataFormatter formatter = new DataFormatter();

		Date startDate = formatter.paramDateConvert(mParamStartDate);
		Date endDate   = formatter.paramDateConvert(mParamEndDate);

		// after is strict, so a start date equal to the end date is accepted.
		if(startDate.after(endDate))
		{
			Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
		}
		else
		{

			HashMap<String, String> params = new HashMap<String, String>();
			// The value is null if the spinner listener has not run yet.
			params.put("dateType", mParamDateType);
			params.put("startDate", mParamStartDate);
			params.put("endDate", mParamEndDate);
			// The summary toggle maps to "S" for summary or "D" for detail. The other toggles send
			// "yes" or "no".
			params.put("reportType", isSummaryOnly.isChecked() ? "S" : "D");
			params.put("byBridgeAcct", isRollUp.isChecked() ? "yes" : "no");
			params.put("includeFuelInRev",    isIncludeFuel.isChecked() ? "yes" : "no");
			params.put("includeOtherInRev",    isIncludeOther.isChecked() ? "yes" : "no");
			params.put("groupBy",    isGroupByCode.isChecked() ? "yes" : "no");

			mProgressBar.setVisibility(View.VISIBLE);

			// The download runs off the main thread. Looper.prepare gives this worker thread a
			// Looper, because creating a Handler or Toast on a thread without one throws.
			Thread t = new Thread()
			{
				public void run()
				{
					Looper.prepare();
					Uri path = null;

					try
					{
						// Requests "/customers/<id>/revenueReport" with the parameters and returns
						// a Uri to a pdf file. Any exception leaves path null, and an error is
						// shown.
						path = TmsHttpRequest.getFileToUri(getApplicationContext(), "/customers/" + mId + "/revenueReport", params, "pdf");
					}
					catch (Exception e)
					{
						Log.e(Util.getTag(), "Unable to get file.", e);
						Util.showDialogError(getApplicationContext(), "Unable to run report.");
					}
					// A null path skips the viewer but still reaches the final dismissal below.
					if(path != null)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try
						{
							// Hides the progress bar before the viewer opens. The post after this
							// block hides it again, so every path ends with the bar gone.
							mUiHandler.post(new DismissProgressRunnable());
							startActivity(intent);
						}
						catch(ActivityNotFoundException e){
							// The toast is posted to the UI thread after 500 ms instead of being
							// shown from this worker thread.
							mUiHandler.postDelayed(new Runnable(){
								public void run(){
									Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
								}
							}, 500);
							Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
						}
					}

					// Runs after both success and failure, so a failed download does not leave the
					// spinner visible.
					mUiHandler.post(new DismissProgressRunnable());
				};
			};
			t.start();
		}
	}

	/**
	 * Touches the activity's progress bar, so it must run on the UI thread. It is only ever posted
	 * through mUiHandler.
	 */
	class DismissProgressRunnable implements Runnable
	{
		public void run()
		{
			mProgressBar.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the send item starts a report. The method returns true for every item, marking each
		// one as handled.
		switch(item.getItemId())
		{
			case R.id.menu_report_send:
				runReport();
				break;

			default:
				break;
		};

		return true;
	}

	private class ReportBySelectedListener implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			// Keeps only the first character of the selected label. For example, a label starting
			// with "S" sends "S" as the dateType parameter.
			mParamDateType = parent.getSelectedItem().toString().substring(0,1);
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}
