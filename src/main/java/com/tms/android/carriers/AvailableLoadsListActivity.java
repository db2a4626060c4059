/*
 * Shows the available loads that match the search parameters passed in the intent's "result"
 * extra, and can hand them to a map screen. onCreate sets up the RecyclerView and starts
 * GetAvailableLoadsTask, which fills mAvailableLoads on a background thread. Its onPostExecute
 * then either attaches an AvailableLoadsListAdapter or sends an empty-list message, and it updates
 * the result count. The map menu item reads the same list, writes each row to a private file with
 * SavePositionsAndStartMapTask, and launches AvailableLoadsMapActivity with that file's name only
 * after the write has finished.
 */
package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.GenericListParser;
import com.tms.android.lib.views.DividerItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class AvailableLoadsListActivity extends LmeActivity {
	/**
	 * Handed to LmeActivity's setContentView in onCreate together with the layout.
	 */
	public final String functionalArea = "D";

	private ProgressDialog mProgressDialog;
	/**
	 * Holds only the temp file's name, not its path; it is reset to "" before each map request and
	 * read by startMapActivity.
	 */
	private String mSavedPositionsTempFilename = "";
	/**
	 * Rows from the last successful search. It is null until GetAvailableLoadsTask parses a
	 * response, and it is written on a background thread but read on the UI thread.
	 */
	private List<TableRow> mAvailableLoads;

	@Bind(R.id.recyclerView)
	RecyclerView mRecyclerViewLoads;

	/**
	 * Request code passed to the Google Play services error dialog.
	 */
	private static final int PLAY_SERVICES_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_list, false, functionalArea);
		// Must run after setContentView so that R.id.recyclerView exists; it fills
		// mRecyclerViewLoads, which the next lines use.
		ButterKnife.bind(this);

		mRecyclerViewLoads.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewLoads.setHasFixedSize(true);

		RecyclerView.ItemDecoration itemDecoration
				= new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewLoads.addItemDecoration(itemDecoration);

		// get the parameters sent to us
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("result");

		new GetAvailableLoadsTask().execute(params);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the menu activity is started with CLEAR_TOP, so an
		// instance of it already in the task is brought forward and the activities above it are
		// closed.
		super.onBackPressed();

		Intent parentIntent = new Intent(this, AvailableLoadsMenuActivity.class);
		parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(parentIntent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mc_position_list, menu);

		// check if google maps app is installed
		try {
			Context context = getApplicationContext();
			// getApplicationInfo throws when no package of that name is installed, and that is
			// what the catch below relies on.
			context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
		}
		catch (Exception e) {
			// Any exception, not only a missing package, hides this menu group.
			menu.setGroupVisible(R.id.menuGroup_mc_position_list_4, false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_mc_position_map:
				// The item is ignored until a search result has been parsed.
				if (mAvailableLoads == null) {
					break;
				}
				// For example, 51 rows only shows this dialog, while 50 or fewer go on to the Play
				// services check.
				if (mAvailableLoads.size() > 50) {
					Util.showDialogInfo(this, "There are " + mAvailableLoads.size() + " loads in your list of results. \n\n" + "More than 50 results won't show well on a map. Please refine your search to return fewer results.");
				}
				else {
					int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

					// Any code other than SUCCESS shows Google's error dialog instead of the map.
					// If showing that dialog fails, the failure is only logged.
					if (resultCode != ConnectionResult.SUCCESS) {
						try {
							GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_REQUEST).show();
						}
						catch (Exception e) {
							Log.d(Util.getTag(getApplicationContext()), e.getMessage());
						}
					}
					else {
						savePositionsAndStartMap();
					}
				}
				break;
			default:
				break;
		}

		return true;
	}

	private void savePositionsAndStartMap() {
		// Cleared first so that a failed temp-file creation leaves "" and not the previous
		// request's name.
		mSavedPositionsTempFilename = "";
		try {
			// createTempFile is used only to reserve a unique name. The task writes to a file of
			// that name in the app's private storage through openFileOutput, not to this file's
			// path.
			File tmpfile = File.createTempFile("MapData", ".ser.tmp");
			mSavedPositionsTempFilename = tmpfile.getName();

			new SavePositionsAndStartMapTask().execute(mSavedPositionsTempFilename);
		}
		catch (IOException e) {
			Log.e(Util.getTag(getApplicationContext()), "Error creating temp file", e);
		}
	}

	private void startMapActivity() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), AvailableLoadsMapActivity.class);
		// Only the file name travels in the intent; the rows themselves are in the private file.
		i.putExtra("savedPositionFilename", mSavedPositionsTempFilename);
		Log.d(Util.getTag(getApplicationContext()), "mSavedPositionsTempFilename: " + mSavedPositionsTempFilename);
		startActivity(i);
	}

	/*********************************************************
	 * ASYNCTASK TO SAVE AVAILABLE LOAD TO FILE AND START MAP
	 *********************************************************/
	private class SavePositionsAndStartMapTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Kept in a field so that onPostExecute can dismiss it once the write ends.
			mProgressDialog = ProgressDialog.show(AvailableLoadsListActivity.this, "", getString(R.string.activity_mc_list_tempfile_progress_msg), true);
		}

		@Override
		protected Void doInBackground(String... params) {
			String filename = params[0];

			try {
				FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					try {
						// Each row is written as a separate object, with no count or list wrapper
						// ahead of the rows.
						for (int i = 0; i < mAvailableLoads.size(); i += 1) {
							oos.writeObject(mAvailableLoads.get(i));
						}
					}
					finally {
						oos.close();
					}
				}
				finally {
					fos.close();
				}
			}
			catch (Exception e) {
				// Errors are only logged. onPostExecute still starts the map, even if the file is
				// incomplete.
				Log.e(Util.getTag(getApplicationContext()), "Error saving map positions", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// onPostExecute runs on the UI thread after doInBackground returns, so the map starts
			// only after the write has finished.
			startMapActivity();
		}
	} // SavePositionsAndStartMapTask

	/*********************************
	 * ASYNCTASK TO GET AVAILABLE LOAD
	 *********************************/
	private class GetAvailableLoadsTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			/** make the progress bar visible **/
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@SafeVarargs
		@Override
		protected final Boolean doInBackground(HashMap<String, String>... params) {
			try
			{
				// Sends a GET to "/availableLoads/search" with the intent's parameter map.
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/availableLoads/search", params[0]);
				String output = request.body();

				// Success needs both a non-empty body and a status below 400. For example, a 404
				// or an empty 200 returns false and leaves mAvailableLoads unchanged.
				if ((!request.isBodyEmpty()) && (request.code() < 400)) {
					GenericListParser parser = new GenericListParser("movement");
					mAvailableLoads = parser.parseDataSet(output);

					return true;
				}
			}
			catch (Exception e) {
				// Any exception, including one raised while parsing, is logged and falls through
				// to false.
				Log.e(Util.getTag(), "Unable to get available loads", e);
			}

			return false;
		}

		/**
		 * When result is false, the && skips the size call, so a list that was never assigned is
		 * not touched. The count line also treats null as 0.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			/** hide the progress bar */
			mProgressBar.setVisibility(View.GONE);

			/** if data is returned successfully, display it. Otherwise, display empty message */
			if (result && mAvailableLoads.size() > 0) {
				AvailableLoadsListAdapter mAdapter = new AvailableLoadsListAdapter(getApplicationContext(), mAvailableLoads);
				// The adapter keeps this same list reference.
				mRecyclerViewLoads.setAdapter(mAdapter);
			}
			else {
				EmptyListHandler mEmptyHandler = new EmptyListHandler();
				mEmptyHandler.sendEmptyMessage(0);
			}

			// update the result count bar
			Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mAvailableLoads != null ? mAvailableLoads.size() : 0, "Available Load");
		}
	}
}
