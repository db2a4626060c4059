/*
 * Lets the user search cities by name, state or ZIP code and returns the chosen city to the
 * calling activity. The keyboard search action and the menu search item both call runSearch.
 * runSearch uses a local SQLite city file when the file exists and the localCityDBEnabled
 * preference is on, and the /cities web request otherwise; each source runs in its own AsyncTask.
 * Both tasks replace the shared mRowCityList and mSearchListAdapter in the background, then attach
 * them to the RecyclerView in onPostExecute. Tapping a row returns it with RESULT_OK under CITY; a
 * long press opens a map for cities that have a longitude.
 */
package com.tms.android.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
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

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.GeocodedPosition;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.CityParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySearchActivity extends LmeActivity {

	/**
	 * Intent extra key under which the selected RowCity is put in the result intent before finish.
	 */
	public static final String CITY = "CITY";

	/**
	 * Opened again by runSearch for each local search; the local task closes it after reading.
	 */
	protected SQLiteDatabase mDatabase;

	private CustomEdit mTxtSearch;
	private RecyclerView mRecyclerViewCities;
    private SearchListAdapter mSearchListAdapter;

	private SharedPreferences mSharedPreferences;
    private EmptyListHandler mEmptyListHandler;
    /**
     * Results of the latest search. Each task replaces it, and onPostExecute reads its size for
     * the empty message and the result count.
     */
    private List<RowCity> mRowCityList = new ArrayList<>();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search);

		Intent intent = getIntent();
		// The extra only tints the app bar, so the search still works without it.
		if (intent.hasExtra("functionalArea")) {
			setAppBarColorForFunctionalArea(intent.getStringExtra("functionalArea"));
		} else {
			Log.e(Util.getTag(), "CitySearchActivity.onCreate(): No 'functionalArea' extra passed, keeping generic toolbar color");
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mEmptyListHandler = new EmptyListHandler();

		mTxtSearch = (CustomEdit) findViewById(R.id.txtSearch);
        mRecyclerViewCities = (RecyclerView) findViewById(R.id.searchRecyclerView);
        mRecyclerViewCities.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCities.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCities.addItemDecoration(itemDecoration);
        // Each search task attaches its own adapter again in onPostExecute.
        mRecyclerViewCities.setAdapter(mSearchListAdapter);

		mTxtSearch.setHint("Search on City Name, State or ZIP code");
        // Only the IME search action starts a search and is reported as handled. Other actions
        // return false, so the editor's default handling still runs.
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                boolean result = false;
                if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    result = true;
                }
                return result;
            }
        });
		Util.showSoftKeyboard(mTxtSearch, this);
		mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

	}

	/**
	 * Chooses the data source, starts the matching task, then hides the soft keyboard. Example: if
	 * city.sqlite is present but localCityDBEnabled is false, the web service is used.
	 */
	private void runSearch() {

		// If we have a local database and it is enabled, then use it; else use the web service
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.tms.android/files/city.sqlite");
		// The preference defaults to false, so the local file is ignored until the setting is
		// turned on.
		if (f.exists() && mSharedPreferences.getBoolean("localCityDBEnabled", false)) {
			mDatabase = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// If the file did not open, a toast explains the switch to the web service for this
			// search.
			if (mDatabase.isOpen()) {
				runSearchOnLocalDB();
			} else {
				Toast.makeText(getApplicationContext(), "Unable to open local city database.  Using web service instead.", Toast.LENGTH_SHORT).show();
				runSearchOnService();
			}
		} else {
			runSearchOnService();
		}
		// Hiding the keyboard is best effort. Any exception here is dropped so the search that has
		// already started goes on.
		try {
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}

	}

	private void runSearchOnLocalDB() {
		RunSearchOnLocalDBTask task = new RunSearchOnLocalDBTask();
		// The search text is read when this is called, so later edits don't change the running
		// search.
		task.execute(mTxtSearch.getText().toString());
	}

	private void runSearchOnService() {
		RunSearchTask task = new RunSearchTask();
		task.execute(mTxtSearch.getText().toString());
	}

	/**
	 * Builds query parameters for the /cities request from the search text. Each parsed component
	 * becomes a lowercase key taken from its enum name, for example CITY becomes city. If the
	 * parser returns null, a 2-character input is sent as state and anything else as city.
	 * Example: "TX" gives {state=TX} and "Austin" gives {city=Austin}. Null or empty input gives
	 * an empty map.
	 */
	private Map<String, String> parseCSZ(String input) {

		Map<String, String> params = new HashMap<>();
		if (input != null && input.length() > 0) {

			// Attempt to parse on city, state, zip, or city comma state.
			// If we aren't able to parse it into a comma-separated list, then check for a 2-letter state,
			// and use that as a state value; if it isn't two letters, then assume it is a city.
			Map<AddressStringParser.AddressComponent, String> parsedAddr = AddressStringParser.parseAddress(input);
			if (parsedAddr != null) {
				for (AddressStringParser.AddressComponent ac : parsedAddr.keySet()) {
					params.put(ac.name().toLowerCase(), parsedAddr.get(ac));
				}
			} else {
				if (input.length() == 2) {
					params.put("state", input);
				} else {
					params.put("city", input);
				}
			}

		}
		return params;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_only, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			runSearch();
		}
		// Returns true for every item, so other menu items are consumed here too, with no action.
		return true;
	}


	/**
	 * Runs the web city search off the UI thread and shows the progress bar while it runs.
	 */
	class RunSearchTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(String... params) {

			try {

				// Reset before the request, so results from an earlier search never reach
				// onPostExecute.
				mRowCityList = new ArrayList<>();
				mSearchListAdapter = null;
				String searchString = params[0];
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/cities", parseCSZ(searchString));

				// On an empty body or any exception, the list stays empty and no adapter is set,
				// so onPostExecute shows no results.
				if ( ! request.isBodyEmpty() ) {
					CityParser parser = new CityParser(CityParser.CITY_LIST);
					mRowCityList = parser.parseDataSet(request.body());
					// Built on the background thread, but attached to the RecyclerView only in
					// onPostExecute on the UI thread.
					mSearchListAdapter = new SearchListAdapter(CitySearchActivity.this, mRowCityList) {

                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {

                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // A holder can be clicked while its position is unresolved,
                                    // such as during a layout change; such clicks are ignored.
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    RowCity city = (RowCity) getList().get(viewHolder.getAdapterPosition());
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(CITY, city);
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                }
                            });

                            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                    RowCity city = (RowCity) getList().get(viewHolder.getAdapterPosition());
                                    // Only cities with a longitude can be shown on a map. If
                                    // launching the map throws, a toast is shown instead.
                                    if (city.getLongitude() != null) {
                                        try {
                                            GeocodedPosition.launchMap(CitySearchActivity.this, city);
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // Returning false leaves the long press unconsumed.
                                    return false;
                                }
                            });
                        }

					};
				}

			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results.");
			}
			return null;

		}

		protected void onPostExecute(Void result) {

			mProgressBar.setVisibility(View.GONE);
			// Changes to views happen here because onPostExecute runs on the UI thread.
			mRecyclerViewCities.setAdapter(mSearchListAdapter);

			// An empty list, including the one left after an exception, sends message code 0 to
			// the empty-list handler.
			if (mRowCityList.size() == 0)
				mEmptyListHandler.sendEmptyMessage(0);

            // Updates the results bar with the count, using the singular and plural labels.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowCityList.size(), "City", "Cities");

		}
	}

	/**
	 * Searches the open local city database. It copies mDatabase into its own field, so a later
	 * runSearch that reassigns mDatabase does not change which database this task reads and
	 * closes.
	 */
	class RunSearchOnLocalDBTask extends AsyncTask<String, Void, Void> {

		private final SQLiteDatabase mTaskDatabase = mDatabase;

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		protected Void doInBackground(String... params) {

			try {

				String searchString = params[0];

				// Builds a WHERE clause from the parsed components, joined with "and". Each value
				// is a bound argument wrapped in % wildcards for a substring match. Example: if
				// the parser gives CITY=Austin and STATE=TX, this yields "upper(name) like ? and
				// state like ?" with args %AUSTIN% and %TX%.
				StringBuilder where = new StringBuilder();
				List<String> whereArgs = new ArrayList<>();
				Map<AddressStringParser.AddressComponent, String> parsedAddr = AddressStringParser.parseAddress(searchString);
				if (parsedAddr != null) {

					if (parsedAddr.containsKey(AddressStringParser.AddressComponent.CITY)) {
						where.append("upper(name) like ?");
						whereArgs.add("%" + parsedAddr.get(AddressStringParser.AddressComponent.CITY).toUpperCase() + "%");
					}
					if (parsedAddr.containsKey(AddressStringParser.AddressComponent.STATE)) {
						if (parsedAddr.containsKey(AddressStringParser.AddressComponent.CITY)) {
							where.append(" and ");
						}
						where.append("state like ?");
						whereArgs.add("%" + parsedAddr.get(AddressStringParser.AddressComponent.STATE).toUpperCase() + "%");
					}
					if (parsedAddr.containsKey(AddressStringParser.AddressComponent.ZIP)) {
						// "and" is added only after an earlier clause, so the clause never starts
						// with it.
						if (parsedAddr.containsKey(AddressStringParser.AddressComponent.CITY) || parsedAddr.containsKey(AddressStringParser.AddressComponent.STATE)) {
							where.append(" and ");
						}
						where.append("zip like ?");
						// ZIP is not upper-cased, unlike city and state.
						whereArgs.add("%" + parsedAddr.get(AddressStringParser.AddressComponent.ZIP) + "%");
					}
				}

				mRowCityList = new ArrayList<RowCity>();
				// If nothing was parsed, the WHERE string is empty and the query returns every
				// row. Rows are sorted by state, then name, then zip.
				Cursor cursor = mTaskDatabase.query("city", null, where.toString(), whereArgs.toArray(new String[0]), null, null, "state, name, zip");
				// Columns are read by index from a null projection, so this relies on the table's
				// column order: id, name, state, zip, timezone, latitude, longitude, county.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RowCity c = new RowCity();
					c.put("id", cursor.getString(0));
					c.put("name", cursor.getString(1));
					c.put("state_id", cursor.getString(2));
					c.put("zip_code", cursor.getString(3));
					c.put("timezone_id", cursor.getString(4));
					c.setLatitude(cursor.getString(5));
					c.setLongitude(cursor.getString(6));
					c.put("county", cursor.getString(7));
					mRowCityList.add(c);
					cursor.moveToNext();
				}
				// Both the cursor and the database are closed after reading; the next local search
				// opens the file again.
				cursor.close();
				mTaskDatabase.close();

                // Same click and long-press behaviour as the web search adapter.
                mSearchListAdapter = new SearchListAdapter(CitySearchActivity.this, mRowCityList) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

                        super.onBindViewHolder(viewHolder, position);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                RowCity city = (RowCity) getList().get(viewHolder.getAdapterPosition());
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra(CITY, city);
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }
                        });

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                                RowCity city = (RowCity) getList().get(viewHolder.getAdapterPosition());
                                if (city.getLongitude() != null) {
                                    try {
                                        GeocodedPosition.launchMap(CitySearchActivity.this, city);
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                return false;
                            }
                        });
                    }

                };


			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results.");
			}
			return null;
		}

		/**
		 * Same UI update as the web task: hide progress, attach the adapter, and show the empty
		 * message and the count.
		 */
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);
            mRecyclerViewCities.setAdapter(mSearchListAdapter);
            if (mRowCityList.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);

            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowCityList.size(), "City", "Cities");

		}

	}

}
