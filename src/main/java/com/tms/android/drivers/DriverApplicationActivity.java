/*
 * Runs a six-step driver application form in a tabbed pager and submits it to the server. One
 * record object is passed between the steps. When a tab is left, that step copies its views into
 * the record and the activity keeps the record it returns. When a tab is chosen, the record is
 * handed to the newly shown step. Saving state and the send menu item first bind the visible step
 * the same way, since otherwise only tab changes do it. Submission checks six required fields,
 * asks for confirmation, then sends the record's XML in a background task, guarded by a progress
 * dialog that onDestroy clears.
 */
package com.tms.android.drivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.models.RowDriverApplication;

import java.util.ArrayList;
import java.util.List;

public class DriverApplicationActivity extends LmeActivity {

	private final String functionalArea = "M";
	/**
	 * The shared application record. It is reassigned to whatever object the last bound step
	 * returns, so it need not stay the instance created in onCreate.
	 */
	private RowDriverApplication mRowDriverApplication;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Non-null only while a submission is running. onDestroy and onPostExecute both dismiss and
	 * clear it, and a null here tells onPostExecute that the activity is already gone.
	 */
	private ProgressDialog mProgressDialog;
	@Bind(R.id.view_pager) ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager, true, functionalArea);
		// Must run before setupViewPager, which needs the mViewPager field this fills.
		ButterKnife.bind(this);
		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);
		setupTabChangeListener(mViewPager);
		if (savedInstanceState == null) {
			mRowDriverApplication = new RowDriverApplication();
		} else {
			// After a configuration change the record saved in onSaveInstanceState comes back, and
			// the restored steps hold it again before their views are made.
			mRowDriverApplication = (RowDriverApplication) savedInstanceState.getSerializable("driverApplication");
			for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
				((DriverApplicationStep) mViewPagerAdapter.getItem(i)).setRowDriverApplication(mRowDriverApplication);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The visible step is only read on tab change, so it is bound here first, as in
		// confirmAndSubmit.
		DriverApplicationStep frag =  (DriverApplicationStep)mViewPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());
		frag.bindDataFields();
		mRowDriverApplication = frag.getRowDriverApplication();
		outState.putSerializable("driverApplication", mRowDriverApplication);
	}

	private void setupViewPager(ViewPager viewPager) {
		// The order of steps here fixes tab positions 0 to 5, which the position-based getItem
		// casts in this class rely on. The employment record step must stay a
		// DriverApplicationStep6 for the add-record button to work.
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPagerAdapter.addFragment(step(viewPager, 0, new DriverApplicationStep1()), getString(R.string.activity_general_general_title));
		mViewPagerAdapter.addFragment(step(viewPager, 1, new DriverApplicationStep2()), getString(R.string.license_header));
		mViewPagerAdapter.addFragment(step(viewPager, 2, new DriverApplicationStep3()), getString(R.string.criminal_record));
		mViewPagerAdapter.addFragment(step(viewPager, 3, new DriverApplicationStep4()), getString(R.string.endorsements));
		mViewPagerAdapter.addFragment(step(viewPager, 4, new DriverApplicationStep5()), getString(R.string.driver_type));
		mViewPagerAdapter.addFragment(step(viewPager, 5, new DriverApplicationStep6()), getString(R.string.employment_record));
		viewPager.setAdapter(mViewPagerAdapter);
	}

	/**
	 * The step at this position. After a configuration change the fragment manager has already
	 * restored the steps under the pager's tags and the pager shows those, so a restored one is
	 * used instead of the new one.
	 */
	private Fragment step(ViewPager viewPager, int position, Fragment newStep) {
		// Example: if the pager's id were 42, the fourth step would be looked up under the tag
		// android:switcher:42:3. On a first launch nothing is found, so the new fragment is used.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
		return restored != null ? restored : newStep;
	}

	private void setupTabChangeListener(final ViewPager viewPager)
	{
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				// A tab without text is ignored entirely, including the page switch.
				if (tab.getText() != null)
				{
					viewPager.setCurrentItem(tab.getPosition());
					String tabTitle = tab.getText().toString();
					// The add button is tied to the employment record tab by its title, not its
					// position, and it is hidden on every other tab.
					if (tabTitle.equals(getString(R.string.employment_record))) {
						mFloatingActionButton.show();
						mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// The step is looked up when the button is pressed, so a restored
								// fragment is the one that gets the addRecord call.
								DriverApplicationStep6 frag = (DriverApplicationStep6) mViewPagerAdapter.getItem(tab.getPosition());
								frag.addRecord();
							}
						});
					} else {
						mFloatingActionButton.hide();
					}
					// The step now shown gets the shared record, which holds what earlier steps
					// bound when they were left.
					DriverApplicationStep frag = (DriverApplicationStep) mViewPagerAdapter.getItem(tab.getPosition());
					frag.setRowDriverApplication(mRowDriverApplication);
				}
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
				DriverApplicationStep frag =  (DriverApplicationStep)mViewPagerAdapter.getItem(tab.getPosition());
				// After a configuration change the pager goes back to the step that was shown, and
				// the first tab it leaves may have no view; its values are already in the record.
				if (frag.getView() == null) return;
				// Copies the leaving step's views into its record and makes that record the shared
				// one.
				frag.bindDataFields();
				mRowDriverApplication = frag.getRowDriverApplication();
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity's window. Clearing the field
		// makes a late onPostExecute return early.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mc_message_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The send item starts validation and confirmation. Any other item is still reported
			// as handled.
			case R.id.menu_mc_message_send:
				confirmAndSubmit();
				break;
		}

		return true;
	}

	private void confirmAndSubmit() {
		// The selected step has not been bound since its tab was chosen, so its latest input is
		// copied in before the check.
		DriverApplicationStep frag =  (DriverApplicationStep)mViewPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());
		frag.bindDataFields();
		mRowDriverApplication = frag.getRowDriverApplication();
		if (requiredFieldsArePopulated()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
			builder.setMessage(getResources().getString(R.string.driver_app_confirmation_text));
			builder.setTitle(getResources().getString(R.string.driver_app_confirmation_title));
			builder.setPositiveButton("I Accept", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task reads mRowDriverApplication when it runs, so the record bound above
					// is what gets sent.
					new SubmitApplicationTask().execute();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Cancel", null);

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private boolean requiredFieldsArePopulated() {
		// Every missing field is collected rather than stopping at the first, so one message lists
		// them all.
		List<String> listNotPopulated = new ArrayList<>();
		boolean passesCheck = true;

		if (Util.isEmptyString(mRowDriverApplication.getString("driver_fname"))) {
			listNotPopulated.add("First Name");
			passesCheck = false;
		}
		if (Util.isEmptyString(mRowDriverApplication.getString("driver_lname"))) {
			listNotPopulated.add("Last Name");
			passesCheck = false;
		}
		if (Util.isEmptyString(mRowDriverApplication.getString("driver_address"))) {
			listNotPopulated.add("Address");
			passesCheck = false;
		}
		if (Util.isEmptyString(mRowDriverApplication.getString("driver_city"))) {
			// Only driver_city is checked for the combined city/state/zip entry, and step one sets
			// it only once a city has been picked.
			listNotPopulated.add("City/State/Zip");
			passesCheck = false;
		}
		if (Util.isEmptyString(mRowDriverApplication.getString("driver_email"))) {
			listNotPopulated.add("Email");
			passesCheck = false;
		}
		if (Util.isEmptyString(mRowDriverApplication.getString("driver_cell_phone"))) {
			listNotPopulated.add("Mobile Phone");
			passesCheck = false;
		}

		if (!passesCheck) {
			boolean firstPass = true;
			// Example: with first name and email empty, the toast shows this header, a blank line,
			// then "First Name, Email." with the period appended after the loop.
			StringBuilder builder = new StringBuilder("The following required fields must be populated to submit this application:\n\n");

			for (String field : listNotPopulated) {
				if (!firstPass) {
					builder.append(", ");
				} else {
					firstPass = false;
				}

				builder.append(field);
			}
			builder.append(".");
			Toast.makeText(this, builder.toString(), Toast.LENGTH_LONG).show();
		}

		return passesCheck;
	}

	private class SubmitApplicationTask extends AsyncTask<Void, Void, Integer> {

		private String mResultBody;

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog with an empty title. It is stored in the activity field so
			// onDestroy can dismiss it.
			mProgressDialog = ProgressDialog.show(DriverApplicationActivity.this, "", "Submitting application", true);
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Runs off the main thread and reads the shared record directly.
			String xml = mRowDriverApplication.getUpdateXml();
			Integer result;
			try {
				// Any exception while building or sending the request becomes code 500, with the
				// exception message as the body, so onPostExecute has one path for errors.
				HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/drivers/application/create", xml);
				mResultBody = request.body();
				result = request.code();
			} catch (Exception e) {
				mResultBody = e.getMessage();
				result = 500;
			}


			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A null dialog means onDestroy already ran, so no toast or finish is attempted on a
			// finished activity.
			if (mProgressDialog == null) {
				return;
			}
			mProgressDialog.dismiss();
			mProgressDialog = null;
			Log.d(Util.getTag(getApplicationContext()), mResultBody);

			// Any code below 400 counts as success and closes the form. For example, 201 finishes,
			// while 409 with a body shows that body after TmsHttpRequest.cleanErrorResponse.
			if (result != null && result < 400) {
				Toast.makeText(DriverApplicationActivity.this, "Application successfully submitted.", Toast.LENGTH_LONG).show();
                finish();
			} else if (!Util.isEmptyString(mResultBody)) {
				Toast.makeText(DriverApplicationActivity.this, TmsHttpRequest.cleanErrorResponse(mResultBody), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(DriverApplicationActivity.this, "Could not submit application. Please try again in a moment.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
