/*
 * Shows a driving warning with a button that lets the user confirm they are a passenger. Pressing
 * it stores a passengerDateTime preference ten minutes in the future. If a location can be
 * obtained, it then starts SendDriverPositionTask with a PositionTrackerService; otherwise it
 * shows the tracker's settings alert. The task sends the confirmation in the background, then
 * stops GPS, shows a toast for the outcome and finishes the activity.
 */
package com.tms.android.lib.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.services.PositionTrackerService;

import java.util.Date;

public class DriverWarningActivity extends LmeActivity {
	Button btnPassenger;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_warning);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		btnPassenger = (Button)findViewById(R.id.btnImThePassenger);
		btnPassenger.setOnClickListener(
				new View.OnClickListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onClick(View v) {
                Log.d(Util.getTag(getApplicationContext()), "User confirmed they are not driving.");
				// remember that we received confirmation that they are not driving, but just for ten minutes
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// 600000 ms is ten minutes, so the stored value is the time when the confirmation
				// expires.
				editor.putLong("passengerDateTime", (new Date()).getTime() + 600000);
				// commit writes synchronously, so the value is saved before the position send
				// starts.
				editor.commit();

				// Try to get a current position
                PositionTrackerService tracker = new PositionTrackerService(DriverWarningActivity.this);
				if (tracker.canGetLocation())
				{
					// kick off an AsyncTask to send the position
					SendDriverPositionTask task = new SendDriverPositionTask();
					task.execute(tracker);
				}
				else
				{
					// show the settings alert
					tracker.showSettingsAlert();
				}
            }
        });
	}
	
	/**
	 * Sends the not-driving confirmation off the UI thread and reports its two-element result on
	 * the UI thread.
	 */
	class SendDriverPositionTask extends AsyncTask<Object, Void, Boolean[]>
	{
		PositionTrackerService tracker;

		@Override
		protected Boolean[] doInBackground(Object... params) {
			// Kept in a field so onPostExecute can stop GPS after the send.
			tracker = (PositionTrackerService)params[0];
			return tracker.sendDriverConfirmationOfNotDriving();
		}
		
		@Override
		protected void onPostExecute(Boolean[] results)
		{
            Log.d(Util.getTag(getApplicationContext()), "Results: [0]=" + results[0] + ", [1]=" + results[1]);
			if (tracker != null)
				tracker.stopUsingGPS();
						
			// Going by the messages shown, results[0] is success and results[1] says whether a
			// resend will be tried when the send failed. A null results[0] is treated as fatal.
			// Every branch finishes the activity.
			if (results[0] != null) {
				if (!results[0]) {
					if (results[1]) {
						// couldn't send it, keep in mind for resend
						Toast.makeText(DriverWarningActivity.this, "Could not send confirmation update. The system will attempt to resend later.", Toast.LENGTH_LONG).show();
					} else {
						// fatal error - no resend
						Toast.makeText(DriverWarningActivity.this, "Could not send confirmation update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(DriverWarningActivity.this, "Confirmation update sent successfully.", Toast.LENGTH_LONG).show();
					// kick off the resend service
					startService(new Intent(getApplicationContext(), AttemptResendService.class));
				}
			} else {
				// fatal error
				Toast.makeText(DriverWarningActivity.this, "Could not send confirmation update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();
			}
			
            // close the activity
			DriverWarningActivity.this.finish();
		}
	}
}
