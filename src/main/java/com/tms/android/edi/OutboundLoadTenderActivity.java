package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.util.Date;

/**
 * Shows the carrier, purpose and must-respond-by date for one movement and sends the tender for it
 * from the send menu item.
 */
public class OutboundLoadTenderActivity extends LmeActivity {
	
	public final String functionalArea = "E";

	// Toolbar
	@Bind(R.id.toolbar) Toolbar mToolbar;

    // Carrier id information
    @Bind(R.id.carrierId) CustomEdit editCarrier;

	// For handling UI events from other threads
	private static Handler sUiHandler;
	
	// Wait dialogs
	private ProgressDialog mProgressDialog;

	// Load movement
	private RowMovement mRowMovement;
	
	@Bind(R.id.purpose) CustomEdit editPurpose;

	@Bind(R.id.mustRespondByDate) CustomDateEdit editMustRespondBy;
	
	@Bind(R.id.additionalContacts) CustomEdit editAdditionalContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_outbound_tender_info, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		
		// Static and created once, on the main thread during the first onCreate, so runnables
		// posted from the worker thread below run on the UI thread.
		if (sUiHandler == null) {
			sUiHandler = new Handler();
		}
				
		Intent i = getIntent();
		// Both the "move" and "info" extras must be present, since both are dereferenced right
		// away.
		mRowMovement = (RowMovement) i.getSerializableExtra("move");
		EdiLogisticsTenderInfo ediLogisticsTenderInfo = (EdiLogisticsTenderInfo) i.getSerializableExtra("info");
		
		editCarrier.setText(mRowMovement.getString("override_payee_id"));
		editCarrier.setDisplayMode();

		editPurpose.setText(ediLogisticsTenderInfo.getPurposeDescr());
		editPurpose.setDisplayMode();
		editMustRespondBy.setDate(ediLogisticsTenderInfo.getMustRespondByDate());

	}

	// Used to populate options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			sendTender();
			break;
		}
		return true;
	}

	/**
	 * Sends the load tender to the carrier and shows the server's response
	 */
	private void sendTender() {

		// compareTo returns 0 for an equal time, so "< 1" rejects now and any past date and only a
		// strictly later date is sent. getDate() must not return null here.
		if (editMustRespondBy.getDate().compareTo(new Date()) < 1) {
			Toast.makeText(getApplicationContext(), "Please enter a must respond by date that is in the future.", Toast.LENGTH_SHORT).show();
		} else {
			mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");

			// The HTTP post runs off the UI thread. Every UI change from it goes back through
			// sUiHandler.
			Thread t = new Thread(new Runnable() {
				public void run() {

					final String message;

					try {
						// Create a notification object using date filled out on this screen
						EdiLogisticsTenderInfo info = new EdiLogisticsTenderInfo();
						info.setMustRespondByDate(editMustRespondBy.getDate());

						// Set up the query string to be submitted
						String query = info.getAutoSendQueryString(mRowMovement, editPurpose.getText().toString(), false);
						
						// The addlContacts parameter is added only when the field has text, so an
						// empty field sends no such parameter.
						if ( !Util.isEmptyString(editAdditionalContacts.getText().toString())) {
							query += "&addlContacts=" + android.net.Uri.encode(editAdditionalContacts.getText().toString());	
						}

						// If this is an automatic cancel notification send automatic cancel notification
						HttpRequest request;
						// The purpose text picks the endpoint: exactly PURPOSE_CANCEL goes to the
						// cancel URL, anything else to the non-cancel URL. The query string is
						// appended straight after the path.
						if (EdiLogisticsTenderInfo.PURPOSE_CANCEL.equals(editPurpose.getText().toString())) {
							request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendCancelTender/" + query, null);

						} else {
							request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" + query, null); 
						}
						
						// An empty body still produces a message, so the user always gets a dialog
						// telling them to retry manually.
						if (!request.isBodyEmpty()) {
							message = request.body();
						} else {
							message = "Could not send EDI notification. Please retry manually from the movement screen.";
						}
                        
                        // If we made it this far, update the UI with the edi message to show
                        sUiHandler.post(new Runnable() {

							public void run() {
								showResultsDialog(message);
							}
						});
					} catch (Exception ex) {
						// On an exception the log entry is written and a results dialog tells the
						// user the notification was not sent. The progress dialog is still
						// dismissed.
						Log.e(Util.getTag(getApplicationContext()),
								String.valueOf(ex.getMessage()), ex);
						sUiHandler.post(new Runnable() {

							public void run() {
								showResultsDialog("Could not send EDI notification. Please retry manually from the movement screen.");
							}
						});
					} finally {
						// Runs whether or not the request succeeded. The handler runs posts in
						// order, so this comes after the results dialog is shown.
						sUiHandler.post(new Runnable() {

							public void run() {
								mProgressDialog.dismiss();
							}
						});
					}
				}
			});
			t.start();
		}

	}

	/**
	 * Displays a dialog box containing the EDI notification which was sent
	 */
	private void showResultsDialog(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);

		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The result is reported and the screen closed only after the user acknowledges
				// the server message.
				setResult(RESULT_OK);
				finish();			}
		});

		AlertDialog ad = builder.create();
		ad.show();
	}
}
