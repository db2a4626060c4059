/*
 * Screen that collects trailer-pool report parameters and fetches the report as a PDF. onCreate
 * fills in defaults: the first and last day of the current month, an unchecked in-progress toggle
 * and "0" days dropped. It also wires date pickers that overwrite mParamStartDate and
 * mParamEndDate. The send menu item calls runReport, which copies these values into a map and
 * downloads the file on a worker thread. It then hands the file to a PDF viewer. mUiHandler
 * carries progress-bar and toast updates back to the thread that created the activity.
 */
package com.tms.android.dsp.report;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.util.Calendar;
import java.util.HashMap;

public class ParamTrailerPool extends LmeActivity{
	@Bind(R.id.toolbar) Toolbar mToolbar;
	@Bind(R.id.startDate) Button btnStartDate;
	@Bind(R.id.endDate) Button btnEndDate;
	@Bind(R.id.isIncludeInProgress) YesNoToggle isIncludeInProgress;
	@Bind(R.id.isNotIncludeInProgress) YesNoToggle isNotIncludeInProgress;
	@Bind(R.id.daysDropped) CustomEdit editDaysDropped;
	@Bind(R.id.progressBar) ProgressBar mProgressBar;
	
	/**
	 * Read from the "id" intent extra in onCreate and placed in the request path, so a missing
	 * extra yields "null" in that path.
	 */
	private String mId;
	private String mParamStartDate;
	private String mParamEndDate;
	/**
	 * Function Area is 'D'. 
	 */
	private final String functionalArea = "D";
	
	/**
	 * Created during field initialisation, so it is bound to the thread that constructs the
	 * activity, which the worker thread posts back to.
	 */
	private Handler mUiHandler = new Handler();
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_trailer_pool, false, functionalArea);
        // Must follow setContentView; every @Bind field stays null until this call, and the lines
        // below dereference them.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        
        final Intent mIntent = getIntent();
        mId = mIntent.getStringExtra("id");
        
		final Calendar cal = Calendar.getInstance();
        
		mProgressBar.setVisibility(View.GONE);
		
		// Calendar.MONTH is zero-based, hence the +1; getActualMaximum gives the month's length.
		// Month index 3 with 30 days yields "4/30/" followed by the year.
		String currentDate = (cal.get(Calendar.MONTH) + 1) + "/" + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);

		//Set Start of month
		mParamStartDate = (cal.get(Calendar.MONTH)+1) + "/01/" + cal.get(Calendar.YEAR);
		btnStartDate.setText(mParamStartDate);
		
		mParamEndDate = currentDate;
		btnEndDate.setText(mParamEndDate);
		
		isIncludeInProgress.addCompanionToggle(isNotIncludeInProgress);
		isNotIncludeInProgress.addCompanionToggle(isIncludeInProgress);
		// Starts unchecked, so runReport sends "no" for "inprogress" unless the user changes it.
		isIncludeInProgress.setChecked(false);
		
		editDaysDropped.setEditMode();
		// Defaults to "0" so the "days" parameter is not empty when the user leaves the field
		// alone.
		editDaysDropped.setText("0");
		
		// Pop up only
        DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	
            	// The button text comes from a string resource, while the parameter below is built
            	// separately as unpadded month/day/year with the zero-based month shifted by one.
            	btnStartDate.setText(getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year));
            	mParamStartDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
            }
        };
        
        DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	
            	btnEndDate.setText(getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year));
            	mParamEndDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
            }
        };

        // Wire click listener for Start Date button.
        btnStartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 // Opens at today's date each time, not at the date last picked.
            	 final Calendar c = Calendar.getInstance();
		         DatePickerDialog datePickerDialog = new DatePickerDialog(ParamTrailerPool.this, startDateSetListener,
		            		c.get(Calendar.YEAR),
		            		c.get(Calendar.MONTH),
		            		c.get(Calendar.DAY_OF_MONTH));
				 datePickerDialog.show();
            }
        });
        
        // Wire click listener for End Date button.
        btnEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 final Calendar c = Calendar.getInstance();
		         DatePickerDialog datePickerDialog = new DatePickerDialog(ParamTrailerPool.this, endDateSetListener,
		            		c.get(Calendar.YEAR),
		            		c.get(Calendar.MONTH),
		            		c.get(Calendar.DAY_OF_MONTH));
				 datePickerDialog.show();
            }
        });
	}

	private void runReport(){
		// Filled on the UI thread before the worker starts, so the worker reads a fixed snapshot
		// of the fields.
		final HashMap<String, String> params = new HashMap<String, String>();
		String includeProgressString = null;
		params.put("startDate", mParamStartDate );
		params.put("endDate", mParamEndDate ); 
		
		includeProgressString = isIncludeInProgress.isChecked() ? "yes" : "no";
		params.put("inprogress", includeProgressString); 
		params.put("days", editDaysDropped.getText().toString());
		mProgressBar.setVisibility(View.VISIBLE);
		
		Thread t = new Thread() {
	    	public void run() {
	    		// Each runReport starts a new thread, so prepare runs once per thread and never
	    		// throws for a second call.
	    		Looper.prepare(); 
	    		
	    		Uri path = null;
	    		try{
	    			// Requests "/locations/<mId>/trailerPool" with the parameters and "pdf"; if it
	    			// throws, path stays null and no viewer is started.
	    			path = TmsHttpRequest.getFileToUri(
	    					getApplicationContext(), 
	    					"/locations/" + mId + "/trailerPool", 
	    					params, 
	    					"pdf");
	    		}catch(Exception e){
	    			Log.e(Util.getTag(), "Unable to get file ", e);
	    			Util.showDialogError(getApplicationContext(), "Unable to run report.");
	    		}
	    		
				if(path != null){
					// This intent should pop up another app to view pdf.	
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					// The Uri is given with the "application/pdf" type so that a PDF-capable app
					// is chosen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						mUiHandler.post(new DissmissProgressRunnable());
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Posted through mUiHandler so the toast is shown on the activity's
						// thread, half a second later.
						mUiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
							}
						}, 500);
						Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
					}
				}
				// Reached on every path, including failure, so the bar is hidden; on success it
				// was already hidden and this has no further effect.
				mUiHandler.post(new DissmissProgressRunnable());
	    	}
		};
	    t.start();
	}
	
	/**
	 * Touches a view, so it is only posted through mUiHandler, never run on the worker thread
	 * directly.
	 */
	class DissmissProgressRunnable implements Runnable{

		@Override
		public void run() {
			mProgressBar.setVisibility(View.GONE);
		}
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.report_send, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// Only menu_report_send starts a report; true is returned for every item, so each one
    	// counts as handled.
    	switch (item.getItemId()) {
        case R.id.menu_report_send:
        	runReport();
            break;
        }
    	return true;
    }
}
