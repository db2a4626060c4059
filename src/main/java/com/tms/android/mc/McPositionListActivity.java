/*
 * Shows a list of MC positions fetched from the server and lets the user open one or see all of
 * them on a map. onCreate binds the list view, sends row clicks to the position view screen and
 * starts GetPositionsTask, which downloads and parses rows off the UI thread, then installs
 * McPositionAdapter and updates the empty message and result count. The map menu item first checks
 * Google Play Services, then SavePositionsAndStartMapTask serializes the rows to a private file
 * whose name is passed to the map screen. mListPositions is the row store shared by the adapter,
 * the save task and the result count.
 */
package com.tms.android.mc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.McPositionParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class McPositionListActivity extends LmeUserActivity {

	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_REQUEST = 1;
	
	/**
	 * Passed to the base class setContentView together with the layout.
	 */
	public final String functionalArea = "O";
	
	@Bind(R.id.listView) ListView mListViewPositions;
	private McPositionAdapter mMcPositionAdapter;
	/**
	 * Starts empty so the size checks in onPostExecute and the save task work before or without a
	 * successful fetch; the fetch replaces the whole list rather than filling it in place.
	 */
	private ArrayList<TableRow> mListPositions = new ArrayList<TableRow>();
	private ProgressDialog mProgressDialog;
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	/**
	 * Holds only a bare file name, not a path, for the file the save task writes.
	 */
	private String mSavedPositionsTempFilename = "";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_listview, false, functionalArea);
        
        // Binding has to follow setContentView, since the binder looks up R.id.listView in the
        // inflated layout and fails if it is not there yet.
        ButterKnife.bind(this);
        
        mListViewPositions.setClickable(true);
        mListViewPositions.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// Get triggered row object
				TableRow pos = (TableRow) mListViewPositions.getItemAtPosition(position);
				
				// Pass it to the position view activity via intent
				Intent positionActivity = new Intent();
				positionActivity.setClass(getApplicationContext(), McPositionViewActivity.class);
				positionActivity.putExtra("position", pos);
				startActivity(positionActivity);
			}
        	
        });

        // The fetch runs once per creation of the activity; the list has no adapter until it
        // finishes.
        new GetPositionsTask().execute();
    }
    
	/**
	 * Create and add menu items
	 * @param menu
	 */
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	getMenuInflater().inflate(R.menu.mc_position_list, menu);
    	
    	// If Google Maps app isn't installed, don't show the "View Map" option.
    	try {
			// getApplicationInfo throws when the package is not installed, so reaching the catch
			// means the Maps app is absent and its menu group is hidden.
			getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
		} catch (Exception ex) {
			menu.setGroupVisible(R.id.menuGroup_mc_position_list_4, false);
		}
		
    	return true;
    }

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, including any this switch does not handle.
		switch (item.getItemId()) {
			case R.id.menu_mc_position_map:
				
				// Verify that Google Play Services is available
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
				if (resultCode != ConnectionResult.SUCCESS) {
					try {
						// The error dialog can itself throw, which is only logged; in this branch
						// the map is never started.
						GooglePlayServicesUtil.getErrorDialog(resultCode, this, McPositionListActivity.PLAY_SERVICES_REQUEST).show();
					} catch (Exception ex) {
						Log.d(Util.getTag(getApplicationContext()), ex.getMessage());
					}
				} else {
					// We're all set, start the map posn background process
					savePositionsAndStartMap();
				}
		}
		
		return true;
	}
	
	/**
	 * Save the positions to disk, then start the map
	 */
	private void savePositionsAndStartMap() {
		// Cleared first so that if temp file creation fails, no name from an earlier save is left
		// behind.
		mSavedPositionsTempFilename = "";
		try {
			// The temp file only supplies a unique name; the task writes the rows through
			// openFileOutput into the app's private files area under that name, not into this
			// file.
			File tempFile = File.createTempFile("MapData", ".ser.tmp");
			mSavedPositionsTempFilename = tempFile.getName();
			
			// Kick off the task to write out the file
			new SavePositionsAndStartMapTask().execute(new String[] {mSavedPositionsTempFilename});
		} catch (IOException e) {
			Log.e(Util.getTag(getApplicationContext()), "Error creating temp file", e);
		}
	}
	
	/**
	 * Start the map activity
	 * Call this method after the position data have been saved
	 * to disk (see savePositionsAndStartMap).
	 */
	private void startMapActivity() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), McPositionsMapActivity.class);
		// The map screen receives only the bare name and has to open it from the same private
		// files area.
		i.putExtra("savedPositionFilename", mSavedPositionsTempFilename);
		startActivity(i);		
	}
    
	private class GetPositionsTask extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute() {
			// Make the progress bar visible
			mProgressBar.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(Void... params) {

			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/mcmessages/positions", null);
				// An empty body leaves mListPositions as it was and the adapter null, so
				// onPostExecute skips setAdapter and shows the empty message if the list is still
				// empty.
				if (! request.isBodyEmpty()) {
					McPositionParser parser = new McPositionParser(McPositionParser.MC_POSITIONS_LIST);
					@SuppressWarnings("unchecked")
					ArrayList<TableRow> tr = (ArrayList<TableRow>) parser.parseDataSet(request.body());
					mListPositions = tr;
					
					// Prep the adapter
					mMcPositionAdapter = new McPositionAdapter(McPositionListActivity.this, mListPositions);
				}
				
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get MC position list", e);
				// On any failure the list is reset to empty so onPostExecute reports zero results.
				mListPositions = new ArrayList<TableRow>();
			}

			return null;
		}
		
		protected void onPostExecute(Void unused) {
			// Hide the progress bar
			mProgressBar.setVisibility(View.GONE);
			
			// Wake up the list adapter
			if (mMcPositionAdapter != null) {
				mListViewPositions.setAdapter(mMcPositionAdapter);
				mMcPositionAdapter.notifyDataSetChanged();
			}
			
			// If we dont have any results, show message
			if (mListPositions.size() == 0) {
				mEmptyListHandler.sendEmptyMessage(0);
			}
			
			// Display results size
			Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mListPositions.size(), "MC Position");
		}
	}

	private class SavePositionsAndStartMapTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Display a progress dialog
			mProgressDialog = ProgressDialog.show(McPositionListActivity.this, "", getString(R.string.activity_mc_list_tempfile_progress_msg), true);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Write out positions to a temp file
			String filename = params[0];
			try {
				// MODE_PRIVATE replaces any existing file of this name.
				FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// Rows are written one object at a time with no count in front, so a reader has to
				// keep reading objects until the stream ends.
				for (int i=0; i<mListPositions.size(); i++) {
					oos.writeObject(mListPositions.get(i));
				}
				oos.close();
				fos.close();
			} catch (Exception e) {
				// Failures are only logged; onPostExecute still dismisses the dialog and opens the
				// map with the same file name.
				Log.e(Util.getTag(getApplicationContext()), "Error saving map positions", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Done saving the temp file, stop the progress dialog, and start the map activity
			mProgressDialog.dismiss();
			startMapActivity();
		}		
	}
	
	/**
	 * Static, so it holds no implicit reference to the activity; the context it is given is used
	 * only to get the layout inflater.
	 */
	static class McPositionAdapter extends BaseAdapter {

		Context context;
		List<TableRow> positions;

		public McPositionAdapter(Context context, List<TableRow> positions) {
			this.context = context;
			this.positions = positions;
		}

		public int getCount() {
			return positions.size();
		}

		public Object getItem(int position) {
			return positions.get(position);
		}

		public long getItemId(int position) {
			// Row ids are just positions, so they shift whenever the list changes.
			return position;
		}

		/**
		 * Caches the four text views of a row so recycled rows skip the findViewById lookups.
		 */
		public static class ViewHolder {
			final TextView tvUnitId;
			final TextView tvDriverId;
			final TextView tvDate;
			final TextView tvCity;
			
			public ViewHolder(View convertView) {
				tvUnitId = (TextView) convertView.findViewById(R.id.unitId);
				tvDriverId = (TextView) convertView.findViewById(R.id.driverId);
				tvDate = (TextView) convertView.findViewById(R.id.messageDate);
				tvCity = (TextView) convertView.findViewById(R.id.nearCity);
			}
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TableRow pos = positions.get(position);
			
			ViewHolder holder = null;
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder stored as the tag; otherwise the stored holder is reused.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mc_position_listrow, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Sometimes the view is dirty and we need to reset the field(s)
			holder.tvUnitId.setText("");
			holder.tvDriverId.setText("");
			holder.tvDate.setText("");
			holder.tvCity.setText("");

			// Unit Id
			holder.tvUnitId.setText(pos.getString("mc_unit_no"));

			// Driver Id
			if (! Util.isEmptyString(pos.getString("driver_id"))) {
				holder.tvDriverId.setText(pos.getString("driver_id"));
			}

			// Date
			holder.tvDate.setText(pos.getDateTimeAsString("position_date"));

			// City
			holder.tvCity.setText(pos.getString("near_s_city"));
			
			return convertView;
		}
	}
}
