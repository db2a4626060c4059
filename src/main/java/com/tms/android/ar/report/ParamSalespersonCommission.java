/*
 * Activity that collects parameters for a salesperson commission report, fetches the report as a
 * PDF and hands it to a viewer app. onCreate fills three spinners from array resources, defaults
 * the date buttons to one month back through today, and wires date pickers that overwrite the
 * button text. The filter-type listener shows or hides the date rows by the first letter of the
 * chosen filter. runReport reads that same letter to decide which dates to check and send, then
 * fetches on a worker thread and returns to the UI through mUiHandler.
 */
package com.tms.android.ar.report;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class ParamSalespersonCommission extends LmeActivity {

    @Bind(R.id.mainLayout) ViewGroup mViewGroup;
    @Bind(R.id.dateType) Spinner spinDateType;
    @Bind(R.id.filterType) Spinner spinFilterType;
    @Bind(R.id.startDate) Button btnStartDate;
    @Bind(R.id.endDate) Button btnEndDate;
    @Bind(R.id.reportType) Spinner spinReportType;
    @Bind(R.id.startDateLabel) TextView tvStartDate;
    @Bind(R.id.endDateLabel) TextView tvEndDate;

    /**
     * Salesperson id from the launching intent's "id" extra; it becomes a segment of the report
     * URL path.
     */
    private String mId;
    /**
     * Created while the activity is constructed on the main thread, so runnables the worker thread
     * posts here run on the UI thread, where views may be changed.
     */
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_salesperson_commission, false);
        ButterKnife.bind(this);
        // A missing extra leaves mId null. The replace call in runReport then throws inside its
        // try block, so the failure is logged and reported there.
        mId = getIntent().getStringExtra("id");

        ArrayAdapter<CharSequence> adapter =  ArrayAdapter.createFromResource(this, R.array.generic_rangebox, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFilterType.setAdapter(adapter);
        spinFilterType.setOnItemSelectedListener(new FilterTypeSelectedListener());
        // Index 2 is the third entry of generic_rangebox. The listener registered just above
        // applies the matching date-row visibility when this selection is delivered.
        spinFilterType.setSelection(2);
        LmeUtil.setRowHidden(mViewGroup, spinFilterType.getTag().toString());

        adapter = ArrayAdapter.createFromResource(this, R.array.report_date_type_ship_bill_del, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinDateType.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.report_type_det_sum_tot, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportType.setAdapter(adapter);

        // The end button gets today, then the calendar moves back one month for the start button.
        // Calendar.add clamps the day, so starting from the 31st gives the last day of a shorter
        // previous month.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        btnEndDate.setText(dateFormat.format(calendar.getTime()));
        calendar.add(Calendar.MONTH, -1);
        btnStartDate.setText(dateFormat.format(calendar.getTime()));

        final DatePickerDialog.OnDateSetListener startingDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months run 0 to 11, hence the +1: choosing the first month delivers 0
                // and the text shows 1. runReport parses this text, so its parser must accept the
                // date_seperator format as well as the MM/dd/yyyy defaults.
                btnStartDate.setText(getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year));
            }
        };
        final DatePickerDialog.OnDateSetListener endingDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                btnEndDate.setText(getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year));
            }
        };
        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(ParamSalespersonCommission.this, startingDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        btnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(ParamSalespersonCommission.this, endingDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    /**
     * Picks the date rows to show by the first letter of the selected label. "A" hides both rows,
     * "S" shows only the start row under a single-date label, and "R" shows both with start and
     * end labels. Any other letter leaves the rows unchanged. runReport tests the same letters, so
     * both must change together.
     */
    private class FilterTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            if (spinFilterType.getSelectedItem().toString().startsWith("A")) {
                LmeUtil.setRowHidden(mViewGroup, btnStartDate.getTag().toString());
                LmeUtil.setRowHidden(mViewGroup, btnEndDate.getTag().toString());
            } else if (spinFilterType.getSelectedItem().toString().startsWith("S")) {
                LmeUtil.setRowVisible(mViewGroup, btnStartDate.getTag().toString());
                LmeUtil.setRowHidden(mViewGroup, btnEndDate.getTag().toString());
                tvStartDate.setText(getString(R.string.report_date_label));
            } else if (spinFilterType.getSelectedItem().toString().startsWith("R")) {
                LmeUtil.setRowVisible(mViewGroup, btnStartDate.getTag().toString());
                LmeUtil.setRowVisible(mViewGroup, btnEndDate.getTag().toString());
                tvStartDate.setText(getString(R.string.report_start_date));
                tvEndDate.setText(getString(R.string.report_end_date));
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    class DismissProgressRunnable implements Runnable {
        public void run() {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void runReport() {
        // Stays true for any filter other than "S" or "R", so no date check applies then.
        boolean isDatePopulated = true;
        if (spinFilterType.getSelectedItem().toString().startsWith("S"))
        {
            if(btnStartDate.getText() == null || btnStartDate.getText().equals("")) isDatePopulated = false;
        }
        else if (spinFilterType.getSelectedItem().toString().startsWith("R"))
        {
            if (btnStartDate.getText() == null || btnStartDate.getText().equals("") || btnEndDate.getText() == null || btnEndDate.getText().equals("")) isDatePopulated = false;
        }
        if (!isDatePopulated)
        {
            // if date not set
            new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                    .setTitle("Invalid parameter")
                    .setMessage("Date(s) must be set to run the report.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        else
        {
            DataFormatter df = new DataFormatter();
            // Both buttons are parsed whatever the filter, since each always holds a date from
            // onCreate or a picker. This means the hidden end date still takes part in the
            // ordering check for "S".
            Date startDate = df.paramDateConvert(btnStartDate.getText().toString());
            Date endDate = df.paramDateConvert(btnEndDate.getText().toString());
            // after is strict, so equal start and end dates pass.
            if (startDate.after(endDate)) Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
            else
            {
                final HashMap<String,String> params = new HashMap<>();
                // Only the first character of each selected label reaches the server, so entries
                // in these array resources need distinct leading letters.
                params.put("dateType", String.valueOf(spinDateType.getSelectedItem().toString().charAt(0)));
                params.put("reportType", String.valueOf(spinReportType.getSelectedItem().toString().charAt(0)));

                // Dates are sent only when the filter shows them: both for "R", the start alone
                // for "S", and none otherwise.
                if (spinFilterType.getSelectedItem().toString().startsWith("R"))
                {
                    params.put("startDate", btnStartDate.getText().toString());
                    params.put("endDate", btnEndDate.getText().toString());
                }
                else if(spinFilterType.getSelectedItem().toString().startsWith("S"))
                {
                    params.put("startDate",btnStartDate.getText().toString());
                }

                // The worker posts DismissProgressRunnable at its end on every path, so the bar is
                // hidden again after success, after a failed fetch, and when no viewer exists.
                mProgressBar.setVisibility(View.VISIBLE);
                Thread t = new Thread() {
                    public void run() {
                        Looper.prepare();
                        Uri path = null;

                        try {
                            // Spaces in the id become %20 so it fits the URL path; for example, "A
                            // B" becomes "A%20B". Other characters are sent unchanged. Any
                            // exception leaves path null.
                            path = TmsHttpRequest.getFileToUri(
                                    getApplicationContext(), "/salespersons/" + mId.replace(" ","%20") + "/commissionReport", params, "pdf");
                        } catch (Exception e) {
                            Log.e(Util.getTag(), "Unable to get file", e);
                            Util.showDialogError(getApplicationContext(), "Unable to run report.");
                        }
                        // A null path skips the viewer launch, leaving only the final dismiss
                        // below.
                        if (path != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {
                                mUiHandler.post(new DismissProgressRunnable());
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // The toast is posted to the UI thread half a second later rather
                                // than shown from the worker.
                                mUiHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
                                    }
                                }, 500);
                                Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
                            }
                        }
                        mUiHandler.post(new DismissProgressRunnable());
                    };
                };
                t.start();
            }
        }
    }


    // Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                // Only the send item runs the report. Returning true marks every selection as
                // handled, including ones this switch ignores.
                runReport();
                break;
            default:
                break;
        }
        return true;
    }
}
