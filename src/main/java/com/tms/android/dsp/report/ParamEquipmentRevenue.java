/*
 * Collects parameters for an equipment revenue report, downloads the resulting PDF and opens it in
 * a viewer. onCreate reads the row id and row type from the launching intent, fills the spinners,
 * presets the date range to the current month and pairs the yes/no toggles. Choosing the send menu
 * item calls runReport. runReport checks the dates, builds a request path and parameter map from
 * the row type and the widget state, then fetches the file on a worker thread. The row type
 * decides the path and whether the payee option is shown and sent. The worker's UI updates go
 * through mUiHandler.
 */
package com.tms.android.dsp.report;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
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

public class ParamEquipmentRevenue extends LmeActivity {

	@Bind(R.id.isSummaryOnly) YesNoToggle isSummaryOnly;
	@Bind(R.id.isNotSummaryOnly) YesNoToggle isNotSummaryOnly;
	@Bind(R.id.isIncludeFuel) YesNoToggle isIncludeFuel;
	@Bind(R.id.isNotIncludeFuel) YesNoToggle isNotIncludeFuel;
	@Bind(R.id.isIncludeOther) YesNoToggle isIncludeOther;
	@Bind(R.id.isNotIncludeOther) YesNoToggle isNotIncludeOther;
	@Bind(R.id.mainLayout) ViewGroup mViewGroup;
	@Bind(R.id.dateType) Spinner spinReportBy;
	@Bind(R.id.startDate) Button btnStartDate;
	@Bind(R.id.endDate) Button btnEndDate;
	@Bind(R.id.payeeOption) Spinner spinPayeeOption;
    /**
     * Id of the driver, tractor or trailer, taken from the "id" extra and placed in the request
     * path.
     */
    private String mId;
	/**
	 * Compared case-insensitively: "d" means driver, "t" means tractor and any other value is
	 * treated as trailer. The intent must carry it, because onCreate calls equalsIgnoreCase on it
	 * directly.
	 */
	private String mRowType;
    /**
     * Created while the activity is constructed, so it is tied to that thread's looper, and the
     * worker thread posts its UI work here.
     */
    private Handler mUiHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.report_equip_revenue, false);
		// Binding must come after setContentView so the bound ids exist in the view hierarchy.
		ButterKnife.bind(this);

		Intent intent = getIntent();
        mId = intent.getStringExtra("id");
		mRowType = intent.getStringExtra("rowType");

        Calendar cal = Calendar.getInstance();

		// Only tractors get payee choices. For any other type, the row found by the spinner's tag
		// is hidden, which relies on the spinner having a tag in the layout.
		if (mRowType.equalsIgnoreCase("t")) {
			ArrayAdapter<CharSequence> payeeOptionAdapter =
					ArrayAdapter.createFromResource(this, R.array.report_tractor_rev_payee_option, android.R.layout.simple_spinner_item);
			payeeOptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinPayeeOption.setAdapter(payeeOptionAdapter);
		} else {
			LmeUtil.setRowHidden(mViewGroup, spinPayeeOption.getTag().toString());
		}

        // report by spinner
		ArrayAdapter<CharSequence> dateTypeAdapter =
				ArrayAdapter.createFromResource(this, R.array.report_date_type_ship_bill_del, android.R.layout.simple_spinner_item);
		dateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinReportBy.setAdapter(dateTypeAdapter);

        // init start & end date
        String lastDayOfMonth = (cal.get(Calendar.MONTH)+1) + "/" + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
        btnStartDate.setText(getString(R.string.date_firstday_seperator, (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR)));
        btnEndDate.setText(lastDayOfMonth);

        // init toggle buttons
        isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
        isNotSummaryOnly.addCompanionToggle(isSummaryOnly);
        isIncludeFuel.addCompanionToggle(isNotIncludeFuel);
        isNotIncludeFuel.addCompanionToggle(isIncludeFuel);
        isIncludeOther.addCompanionToggle(isNotIncludeOther);
        isNotIncludeOther.addCompanionToggle(isIncludeOther);
        // Only the positive toggle of each pair is set. The defaults are a detail report ("D"),
        // fuel included and other included.
        isSummaryOnly.setChecked(false);
        isIncludeFuel.setChecked(true);
        isIncludeOther.setChecked(true);

		// create date pickers
        DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				btnStartDate.setText(getString(R.string.date_seperator, monthOfYear+1, dayOfMonth, year));
			}
		};

        DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				btnEndDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));
            }
        };

        // launch date picker for start date
        btnStartDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The picker always opens at today's date, not at the date currently shown on the
                // button.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(ParamEquipmentRevenue.this, startDateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        // launch date picker for end date
        btnEndDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(ParamEquipmentRevenue.this, endDateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
	}

    /**
     * Both dates are read back from the button labels, so whatever onCreate or the pickers wrote
     * is what gets parsed, compared and sent.
     */
    private void runReport() {
        DataFormatter formatter = new DataFormatter();
		Date startDateParam = formatter.paramDateConvert(btnStartDate.getText().toString());
		Date endDateParam = formatter.paramDateConvert(btnEndDate.getText().toString());

        // make sure from date is not after the to date
        if (startDateParam.after(endDateParam)) {
            Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
        } else {
			StringBuilder url = new StringBuilder();
			HashMap<String, String> params = new HashMap<String, String>();

			if (mRowType.equalsIgnoreCase("d")) {
				url.append("/drivers/").append(mId).append("/revenueReport");
			} else if (mRowType.equalsIgnoreCase("t")) {
				url.append("/tractors/").append(mId).append("/revenueReport");
			} else {
				url.append("/trailers/").append(mId).append("/revenueReport");
			}

			// Only the first character of the selected date-type label is sent.
			params.put("dateType", String.valueOf(spinReportBy.getSelectedItem().toString().charAt(0)));
            params.put("startDate", btnStartDate.getText().toString());
            params.put("endDate", btnEndDate.getText().toString());
			params.put("reportType", isSummaryOnly.isChecked() ? "S" : "D" );
			params.put("includeFuelInRev", isIncludeFuel.isChecked() ? "yes" : "no" );
			params.put("includeOtherInRev", isIncludeOther.isChecked() ? "yes" : "no" );

            // Order matters here. "Driver and owner" also starts with D, so the exact match maps
            // it to "B" before the first-letter test. Any other D label, such as "Driver", maps to
            // "C", and everything else maps to "O".
            if (mRowType.equalsIgnoreCase("t")) {
                if ("Driver and owner".equalsIgnoreCase(spinPayeeOption.getSelectedItem().toString())) {
                    params.put("payeeOption", "B");
                } else if ("D".equalsIgnoreCase(String.valueOf(spinPayeeOption.getSelectedItem().toString().charAt(0)))) {
                    params.put("payeeOption", "C");
                } else {
                    params.put("payeeOption", "O");
                }
            }

            // set up progress bar
            mProgressBar.setVisibility(View.VISIBLE);

            // launch a thread for the reading pdf
            Thread t = new Thread() {
                @Override
                public void run() {
                    Uri path = null;
					try {
						// On any exception path stays null, which skips the viewer launch but
						// still reaches the final hide of the progress bar.
						path = TmsHttpRequest.getFileToUri(getApplicationContext(), url.toString(), params, "pdf");
					} catch (Exception e) {
						Log.e(Util.getTag(), "Unable to get file: " + url.toString(), e);
						Util.showDialogError(getApplicationContext(),"Unable to run report.");
                    }

                    // Gives this new worker thread its own looper. Each thread runs once, so
                    // prepare is called only once per thread.
                    Looper.prepare();
                    if (path != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        try {
                            // hide the progress bar from parent Activity
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });

                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // If no installed app can open the PDF, the message is posted to the
                            // UI thread with a 500 ms delay.
                            mUiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
                                }
                            }, 500);

                            Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
                        }
                    }

                    // Runs in every outcome, including a null path. On success the bar is set to
                    // GONE twice, which leaves it in the same state.
                    mUiHandler.post(new Runnable() {
                        @Override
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		// Returning true makes the inflated send menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Only the send item runs the report. The method returns true for every item, so every
			// selection is reported as handled.
			case R.id.menu_report_send:
				runReport();
				break;
		}

		return true;
	}

}
