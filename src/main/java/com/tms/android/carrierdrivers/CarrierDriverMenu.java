/*
 * Driver menu that fetches the driver's current movement in the background on creation and, if
 * permissions allow, opens its details from a button. GetCurrentMovementTask stores the first
 * parsed movement in mRowMovement. The click handler passes on whatever that field holds at click
 * time. onDestroy cancels the task and dismisses its progress dialog.
 */
package com.tms.android.carrierdrivers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;

import java.util.List;

@Deprecated
public class CarrierDriverMenu extends LmeCarrierDriverActivity {
	/*Handler for Posting Progress in main Display*/
	private Handler mUIHandler;

	private ProgressDialog mProgressDialog;
	private GetCurrentMovementTask mCurrentMovementTask;
	private RowMovement mRowMovement;
	@Bind(R.id.btnCurrentMovement)
	Button btnCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrier_driver_menu, false);
		ButterKnife.bind(this);
		mToolbar.setVisibility(View.GONE);
		resetStatusBarColor();

		// Created on the UI thread before the task starts, because doInBackground hands it to
		// getWithCaching.
		mUIHandler = new Handler();
		mCurrentMovementTask = new GetCurrentMovementTask();
		mCurrentMovementTask.execute();

		// The button is hidden only when permission metadata is loaded and denies the view action;
		// with no metadata it stays visible.
		if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "Action - View")) {
			btnCurrent.setVisibility(View.GONE);
		} else {
			btnCurrent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(CarrierDriverMenu.this, CarrierDriverMoveDetailsActivity.class);
					intent.putExtra("data", mRowMovement);
					// The details screen is opened with adding stops disabled.
					intent.putExtra("addStopEnabled", false);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (mCurrentMovementTask != null) {
			// Cancels with interruption allowed so the fetch does not run on after the activity is
			// gone.
			mCurrentMovementTask.cancel(true);
			mCurrentMovementTask = null;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onDestroy();
	}

	/**
	 * Polls Util.isSignedIn every 250 ms on a background thread until it turns false, then opens
	 * CarrierDriverWelcome.
	 */
	private class WaitForLogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			while (Util.isSignedIn(getApplicationContext())) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			startActivity(new Intent(getApplicationContext(), CarrierDriverWelcome.class));
		}
	}

	private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierDriverMenu.this, "", "Getting current movement details", true);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			RowUsers currentUser = RowUsers.getCurrentUser();
			// Without a current user no request is made and the task reports failure.
			if (currentUser != null) {
				String data = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler, "/carrierDriver/current", null);
				// Only data starting with an XML declaration is parsed; anything else counts as
				// failure.
				if (!Util.isEmptyString(data) && data.startsWith("<?xml")) {
					MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
					List<RowMovement> movementsList = parser.parseDataSet(data);
					if (!movementsList.isEmpty()) {
						// Only the first movement in the parsed list is kept.
						mRowMovement = movementsList.get(0);
						return Boolean.TRUE;
					}
				}
			}
			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			// On failure only a short toast is shown, and mRowMovement keeps whatever value it
			// had.
			if (!result) {
				Toast.makeText(CarrierDriverMenu.this, "Could not get current movement details.", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
