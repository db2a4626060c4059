package com.tms.android.equip;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Driver search screen. At launch it either runs the query passed in the "params" extra or waits
 * for a free-text search. Tapping a result opens the full driver record.
 */
public class DriverSearchActivity extends LmeUserActivity {
	
	public final String functionalArea = "M";
	
	private SearchListAdapter mSearchListAdapter;
	
	private List<RowDriver> mDriverList = new ArrayList<>();
	
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();	
	
	private Intent mIntent;
	
	@Bind(R.id.searchRecyclerView) RecyclerView mRecyclerViewDrivers;
	
	@Bind(R.id.txtSearch) CustomEdit mTxtSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.activity_generic_search, false, functionalArea);
		ButterKnife.bind(this);
		
		mIntent = getIntent();
		
		// List view layout
		mRecyclerViewDrivers.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewDrivers.setHasFixedSize(true);

		// Set item decoration
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewDrivers.addItemDecoration(itemDecoration);
		
		// Set up adapter
		mRecyclerViewDrivers.setAdapter(mSearchListAdapter);

		// Screen layout
		mTxtSearch.setHint("Try Driver ID or Name");
		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch();
					handled = true;
				}
				return handled;
			}
		});
		mTxtSearch.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		// If the activity was launched with the intent to run a launcher query run it now
		if (mIntent.hasExtra("params")) {
			populateList();				
		} else {
			// If the activity was not launched with the intent to run a query, show the keyboard
			Util.showSoftKeyboard(mTxtSearch, this);
		}
	}
	
	/**
	 * After the default back handling, LoadMaster is started with CLEAR_TOP so the main list
	 * screen comes to the front.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		
		// Make sure the main list screen is visible when back button is pressed
		Intent parentIntent = new Intent(this, LoadMaster.class);
		parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(parentIntent);

		finish();
	}

	
	/**
	 * Runs a search with the user's search string and hides the keyboard
	 */
	private void runSearch() {

		// Call the query and screen population code
		new RunSearchTask().execute(mTxtSearch.getText().toString());

		// Hide the keyboard after search has been run
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Runs the search query based on the parameters built into the intent and
	 * populates the list of search results
	 */
	private void populateList() {
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (HashMap<String, String>) mIntent.getSerializableExtra("params");
		new PopulateListTask().execute(params);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_and_add, menu);

		// Control the visibility of the add menu option
		MenuItem addButton = menu.findItem(R.id.menu_add);
		// Add is hidden only when META exists and denies the action. With no META it stays
		// visible.
		if ((ContextWrapper.META != null) && (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "toolbar:addAction"))) {
			addButton.setVisible(false);
		}

		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_add:
				Intent i = new Intent(this, DriverActivity.class);
				i.putExtra("mode", 0);
				startActivity(i);
			break;
			case R.id.menu_search:
				runSearch();
			break;
			case R.id.menu_advanced_search:
				Intent iAdvSearch = new Intent(this, DriverActivity.class);
				iAdvSearch.putExtra("mode", 3);
				startActivity(iAdvSearch);
			break;
		}
		return true;
	}

	/**
	 * Spawns a background thread to run a driver query and parse its result
	 */
	private class PopulateListTask extends AsyncTask<HashMap<String, String>, Void, Void> {

		/**
		 * Bring up a spinner to indicate that work is in progress
		 */
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		/** {@inheritDoc} */
		@SafeVarargs
		@Override
		protected final Void doInBackground(HashMap<String, String>... params) {
			// mDriverList and mSearchListAdapter are assigned on the background thread and read in
			// onPostExecute. An empty body leaves both as they were.
			try {

				// Only the first parameter map is used.
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/drivers/search",
						params[0], null);

				if ( !request.isBodyEmpty() ) {

					final DriverParser parser = new DriverParser(DriverParser.DRIVER_LIST);

					mDriverList = parser.parseDataSet(request.body());					

					mSearchListAdapter = new SearchListAdapter(DriverSearchActivity.this, mDriverList) {
						@Override
						public void onBindViewHolder(ViewHolder viewHolder, int position) {
							super.onBindViewHolder(viewHolder, position);
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// getAdapterPosition is read at click time, so the row clicked
									// is looked up by its current position.
									if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
									new LaunchDriverActivityTask().execute((RowDriver) getList().get(viewHolder.getAdapterPosition()));
								}
							});
						}
					};
				}
			} catch ( Exception e ) {
				Log.e(Util.getTag(), "Unable to populate driver list", e);
				// Emptying the list makes the result count show zero after a failure.
				mDriverList = new ArrayList<RowDriver>();                    
			}
			return null;
		}

		/**
		 * Updates the UI to reflect the result of the search
		 */
		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);

			mRecyclerViewDrivers.setAdapter(mSearchListAdapter);
            
            int count = mDriverList.size();

			// Tell the user that there were no search results
			if (count == 0) {
				mEmptyListHandler.sendEmptyMessage(0);
			}

			// Display the search result count
			TextView resultsText = (TextView) findViewById(R.id.resultsBar);
			Util.updateSearchResultCount(resultsText, count, "Driver");
		}
	}
	
	/**
	 * Runs a driver search query. This method does not do any error-checking on the query parameters
	 */
	private class RunSearchTask extends AsyncTask<String, Void, Void> {

		/**
		 * Bring up a spinner to indicate that work is in progress
		 */
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			mDriverList = new ArrayList<RowDriver>();
			mSearchListAdapter = null;
		}

		/** {@inheritDoc} */
		@Override
		protected Void doInBackground(String... params) {

			try {
				String searchString = params[0];

				HashMap<String, String> qparams = new HashMap<String, String>();
				// An empty search string sends no "q" parameter at all.
				if (!Util.isEmptyString(searchString)) {
					try {
						// If encoding throws, the raw search string is sent instead.
						qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
					}
					catch (Exception e) {
						qparams.put("q", searchString);
					}
				}

				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/drivers",
						qparams);

				if ( !request.isBodyEmpty() ) {
					final DriverParser parser = new DriverParser(DriverParser.DRIVER_LIST, "");
					mDriverList = parser.parseDataSet(request.body());
					mSearchListAdapter = new SearchListAdapter(DriverSearchActivity.this, mDriverList) {
						@Override
						public void onBindViewHolder(ViewHolder viewHolder, int position) {
							super.onBindViewHolder(viewHolder, position);
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
									new LaunchDriverActivityTask().execute((RowDriver) getList().get(viewHolder.getAdapterPosition()));
								}
							});
						}
					};
				}
			} catch ( Exception e ) {
				Log.e(Util.getTag(), "Unable to run driver search", e);
				mDriverList = new ArrayList<RowDriver>();
				mSearchListAdapter = null;
			}
			return null;
		}

		/**
		 * Updates the UI to reflect the result of the search
		 */
		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);

			mRecyclerViewDrivers.setAdapter(mSearchListAdapter);

			int count = mDriverList.size();

			// Tell the user that there were no search results
			if (count == 0) {
				mEmptyListHandler.sendEmptyMessage(0);
			}

			// Display the search result count
			TextView resultsText = (TextView) findViewById(R.id.resultsBar);
			Util.updateSearchResultCount(resultsText, count, "Driver");
		}
	} 

	/**
	 * Does a deep data pull for a driver record and then launches the driver activity with that data as the primary data source
	 */
	private class LaunchDriverActivityTask extends AsyncTask<RowDriver, Void, List<RowDriver>> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<RowDriver> doInBackground(RowDriver... params) {
			RowDriver driver = params[0];
			List<RowDriver> drivers = null;	
			try {					
				HashMap<String, String> qparams = new HashMap<String, String>();
				qparams.put("includeComments", "true");
				qparams.put("includeContacts", "true");
				// Fetches the single driver by id with comments and contacts included.
				HttpRequest dRequest = TmsHttpRequest.get(getApplicationContext(), "/drivers/" + driver.getId(), qparams);
				DriverParser dParser = new DriverParser(DriverParser.DRIVER_DETAIL, "");
				if (!dRequest.isBodyEmpty()) {
					//json has control characters (eg tab char) embedded within value text, so strip these (along with curly quotes!)	
					String json = dRequest.body().replaceAll("[^\\x20-\\x7f]", "");
					drivers = dParser.parseDataSet(json);
				}
			}
			catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
				// A null result makes onPostExecute show the "Unable to load" toast.
				return null;
			}
			return drivers;
				
		}

		@Override
		protected void onPostExecute(List<RowDriver> drivers) {		
			mProgressBar.setVisibility(View.GONE);
			
			// Only the first parsed record is passed to DriverActivity.
			if ((drivers != null) && (drivers.size() > 0)) {				
				Intent driverActivity = new Intent();
				driverActivity.setClass(getApplicationContext(), DriverActivity.class);
				driverActivity.putExtra("data", drivers.get(0));
				driverActivity.putExtra("mode", 2);
				driverActivity.putExtra("addCommentEnabled", (ContextWrapper.META == null) || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver","commentsGrid:buttonAdd"));
				startActivity(driverActivity);

			} else {
				Toast.makeText(getApplicationContext(), "Unable to load driver record.", Toast.LENGTH_SHORT).show();
			}			
		}
	} 
}
