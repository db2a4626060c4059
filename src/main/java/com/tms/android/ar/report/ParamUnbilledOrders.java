/*
 * Activity that collects unbilled-orders report options for one customer, fetches the report as a
 * PDF on a worker thread and opens it in a viewer app. onCreate fills the spinners, sets the
 * cutoff date to today, links the two voided-order toggles and wires a date picker.
 * mParamCutoffDate carries the chosen date from the picker to runReport. The send menu item
 * triggers runReport, whose worker reports back to the UI thread through mUiHandler.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.tms.android.lib.views.YesNoToggle;

import java.util.Calendar;
import java.util.HashMap;

public class ParamUnbilledOrders extends LmeActivity {

    @Bind(R.id.progressBar) ProgressBar mProgressBar;
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.reportBy) Spinner spinReportBy;
    @Bind(R.id.cutoffDate) Button btnCutOffDate;
    @Bind(R.id.transferStatus) Spinner spinTransferStatus;
    @Bind(R.id.isIncludeVoidedOrders) YesNoToggle isIncludeVoidedOrders;
    @Bind(R.id.isNotIncludeVoidedOrders) YesNoToggle isNotIncludeVoidedOrders;

    /**
     * Customer id from the intent's "id" extra, placed as-is in the report URL path.
     */
    private String mParamCustomerId;
    /**
     * Kept equal to the cutoff button's text: it is set in onCreate and again whenever a date is
     * picked.
     */
    private String mParamCutoffDate;
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.report_unbilled_orders);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        Intent i = getIntent();
        mProgressBar.setVisibility(View.GONE);
        mParamCustomerId = i.getStringExtra("id");
        Calendar cal = Calendar.getInstance();
        
        ArrayAdapter<CharSequence> adapter =  ArrayAdapter.createFromResource(this, R.array.report_unbilled_orders_date_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportBy.setAdapter(adapter);
        spinReportBy.setSelection(1);

        ArrayAdapter<CharSequence> adapter2 =  ArrayAdapter.createFromResource(this, R.array.report_unbilled_orders_transfer_type, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinTransferStatus.setAdapter(adapter2);

		// Built as month/day/year without zero padding. Calendar months are 0-based, so month
		// index 2 with day 7 gives "3/7/" followed by the year. The parentheses make the +1
		// numeric before string concatenation begins.
		mParamCutoffDate = (cal.get(Calendar.MONTH)+1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
		btnCutOffDate.setText(mParamCutoffDate);
        
        // The toggles are registered as companions in both directions; only isIncludeVoidedOrders
        // is read when the report runs.
        isIncludeVoidedOrders.addCompanionToggle(isNotIncludeVoidedOrders);
        isNotIncludeVoidedOrders.addCompanionToggle(isIncludeVoidedOrders);
        isIncludeVoidedOrders.setChecked(false);
        final DatePickerDialog.OnDateSetListener cutoffDateSetListener =
	         new DatePickerDialog.OnDateSetListener() {
	             public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	            	 btnCutOffDate.setText(getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year));
	            	 // Read back from the button so the parameter holds exactly the shown text,
	            	 // formatted by the date_seperator resource with the 1-based month.
	            	 mParamCutoffDate = btnCutOffDate.getText().toString();
	     			 }
	         };
        btnCutOffDate.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {	 
 				Calendar cal = Calendar.getInstance();
 				DatePickerDialog datePickerDialog = new DatePickerDialog(ParamUnbilledOrders.this, cutoffDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
 				datePickerDialog.show();
 			}
         });
    }
    
    class DismissProgressRunnable implements Runnable {
    	  public void run() {
    	    mProgressBar.setVisibility(View.GONE);
    	  }
    	}
    
	private void runReport() {
		final HashMap<String,String> params = new HashMap<String,String>();
		// Only the first character of each selected label is sent, so entries in these array
		// resources need distinct first letters.
		params.put("reportBy", String.valueOf(spinReportBy.getSelectedItem().toString().charAt(0)));
		params.put("cutoffDate", mParamCutoffDate);
		params.put("transferStatus", String.valueOf(spinTransferStatus.getSelectedItem().toString().charAt(0)));
		// The server receives the literal strings "yes" or "no".
		params.put("includeVoided", isIncludeVoidedOrders.isChecked() ? "yes" : "no");
		mProgressBar.setVisibility(View.VISIBLE);
		
		Thread t = new Thread() {				
			public void run() {
				Uri path = null;
				
				try {
					// Any exception is logged and reported, leaves path null, and skips the viewer
					// step.
					path = TmsHttpRequest.getFileToUri(
							getApplicationContext(), "/customers/" + mParamCustomerId + "/unbilledOrdersReport", params, "pdf");
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get file.", e);
					Util.showDialogError(getApplicationContext(), "Unable to run report.");
				}
				
				Looper.prepare();
				if(path != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    try {
                        mUiHandler.post(new DismissProgressRunnable());
						startActivity(intent);
					} catch(ActivityNotFoundException e) {
                        // The toast is posted to the UI thread half a second later rather than
                        // shown from the worker.
                        mUiHandler.postDelayed(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Unable to find pdf reader. Please install one from the marketplace.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }, 500);
						Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
					}
				}
                // Runs on every path, so the progress bar shown before the thread started is
                // hidden whether the fetch succeeded, failed or found no viewer.
                mUiHandler.post(new DismissProgressRunnable());
			};
		};
		
		t.start();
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
				runReport();
				break;
			default:
				break;
		}
		// true is returned for every item, so unmatched selections are also treated as handled.
		return true;
	}
}
