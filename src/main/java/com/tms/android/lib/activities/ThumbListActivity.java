/*
 * Shows a searchable list of rows fetched from the /thumbs/<kind> endpoint and returns the user's
 * pick to the calling activity. onCreate reads the kind, multi-select flag, extra parameter pair,
 * title and functional area from the intent, then starts an unfiltered load; searches from the
 * keyboard or the menu start new loads. Each load runs in PopulateThumbListTask, which builds
 * query parameters and parses the response on a background thread and swaps the list adapter on
 * the main thread. In single-select mode a tap returns the row's result field at once; in
 * multi-select mode rows carry checkboxes and the send menu item returns every checked row.
 */
package com.tms.android.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.models.Thumb.Row;
import com.tms.android.lib.parsers.ThumbParser;
import com.tms.android.lib.views.CustomEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbListActivity extends LmeActivity {

	/**
	 * The kind read from this instance's intent and used by every search in it.
	 */
	private String mKind;
	private ListView listViewThumbRows;
	private ThumbRowAdapter mThumbRowAdapter;
	private EmptyListHandler mEmptyListHandler;
	private CustomEdit mTxtSearch;
	/**
	 * Optional extra query parameter: element 0 is the name and element 1 the value, sent with
	 * every load.
	 */
	private String[] mFieldParam;
	/**
	 * Looked up again after setContentView; shown while a load runs.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Chooses the row layout, the menu, and whether a tap returns at once or checkboxes collect
	 * the choices.
	 */
	private boolean mIsMultiSelect;
	/**
	 * Minimum search length taken from the first loaded Thumb; zero, the default, means the menu
	 * search has no minimum.
	 */
	private int mMinSearchChars;
    



    // Creates ThumbList Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mKind = intent.getStringExtra("kind");
		if (intent.hasExtra("isMultiSelect")) {
			mIsMultiSelect = intent.getBooleanExtra("isMultiSelect", false);
		}
		if (intent.hasExtra("param")) {
			mFieldParam = intent.getStringArrayExtra("param");
		}
		String title = intent.getStringExtra("title");
		if (!Util.isEmptyString(title)) {
			setTitle(title);
		}

		// The one-argument form applies the Utilities color, which the functionalArea extra may
		// then replace.
		setContentView(R.layout.activity_generic_search_listview);

		if (intent.hasExtra("functionalArea")) {
			String functionalArea = intent.getStringExtra("functionalArea");
			setAppBarColorForFunctionalArea(functionalArea);
		} else {
			Log.e(Util.getTag(), "ThumbListActivity.onCreate(): No 'functionalArea' extra passed, keeping generic toolbar color");
		}

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);

		mEmptyListHandler = new EmptyListHandler();

		mTxtSearch = (CustomEdit) findViewById(R.id.txtSearch);
		listViewThumbRows = (ListView) findViewById(R.id.searchListView);
		// mThumbRowAdapter is still null here, so the list stays empty until the first load
		// finishes.
		listViewThumbRows.setAdapter(mThumbRowAdapter);
		listViewThumbRows.setClickable(true);

		if (mIsMultiSelect) {
			// Rebuilds the options menu so onCreateOptionsMenu picks the send menu now that the
			// flag has been read.
			ActivityCompat.invalidateOptionsMenu(this);
		}

		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()

		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard search action loads at once, without the minimum-length check
					// that the menu search makes.
					populateThumbList(mKind, null, mTxtSearch.getText().toString());
					handled = true;
				}
				return handled;
			}
		});


		if (!mIsMultiSelect) {
			listViewThumbRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					Intent returnIntent = new Intent();
					// The tapped row's result field goes back to the caller under "result".
					returnIntent.putExtra("result", ((Row)listViewThumbRows.getItemAtPosition(pos)).getResultField());
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			});
		}
		// The first load has no filter, listing everything the server returns for the kind.
		populateThumbList(mKind, null, null);

	}

	private void populateThumbList(String kind, String field, String query) {
		PopulateThumbListTask task = new PopulateThumbListTask();
		// Each call starts a fresh task; whichever finishes last sets the shown adapter.
		task.execute(new String[]{kind, field, query});
	}

	class PopulateThumbListTask extends AsyncTask<String, Void, Void> {
		/**
		 * Built off the main thread and handed to the activity in onPostExecute; stays null when
		 * the body is empty, parses to no Thumbs, or the request fails.
		 */
		private ThumbRowAdapter mLoadedAdapter;
		private boolean mRequestFailed;

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {

			Map<String, String> localParams = new HashMap<String, String>();
			String kind = params[0];
			String field = params[1];
			String query = params[2];
			// Values are URL-encoded as UTF-8 and sent raw if encoding throws. Example: query "A
			// B" is sent as A+B.
			if (!Util.isEmptyString(field)) {
				try {
					localParams.put("field", java.net.URLEncoder.encode(field, "UTF-8"));
				} catch (Exception e) {
					localParams.put("field", field);
				}
			}

			if (!Util.isEmptyString(query)) {
				try {
					localParams.put("query", java.net.URLEncoder.encode(query, "UTF-8"));
				} catch (Exception e) {
					localParams.put("query", query);
				}
			}
			// Example: param {"customer", "A&B"} adds customer=A%26B to every load.
			if (mFieldParam != null && mFieldParam.length > 0) {
				try {
					localParams.put(mFieldParam[0], java.net.URLEncoder.encode(mFieldParam[1], "UTF-8"));
				} catch (Exception e) {
					localParams.put(mFieldParam[0], mFieldParam[1]);
				}
			}
			try {
			// An HttpRequestException sets mRequestFailed so onPostExecute can report it on the
			// main thread.
			HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/thumbs/" + kind, localParams);

			if (!request.isBodyEmpty()) {
				//Parse thumb and assign it to thumbRowAdapter
				ThumbParser thumbParser = new ThumbParser();
				List<Thumb> thumbList = thumbParser.parseDataSet(request.body());

				// With no Thumbs the empty-list handler is messaged and no adapter is built;
				// otherwise only the first Thumb's rows are listed and its minimum search length
				// is kept.
				if (thumbList.size() == 0) {
					mEmptyListHandler.sendEmptyMessage(0);
				} else {
					mLoadedAdapter = new ThumbRowAdapter(ThumbListActivity.this, thumbList.get(0), mIsMultiSelect);
					mMinSearchChars = thumbList.get(0).getMinSearchChars();
				}

			}
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "ThumbListActivity: request for /thumbs/" + kind + " failed", e);
				mRequestFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			mProgressBar.setVisibility(View.GONE);
			// Without a new adapter the previous one stays, so an empty or failed search keeps
			// showing the last results.
			if (mLoadedAdapter != null) {
				mThumbRowAdapter = mLoadedAdapter;
			}
			if (mRequestFailed) {
				Toast.makeText(ThumbListActivity.this, "Unable to load the list.", Toast.LENGTH_SHORT).show();
			}
			listViewThumbRows.setAdapter(mThumbRowAdapter);
			// The count shows zero while no adapter has ever loaded.
			Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mThumbRowAdapter != null ? mThumbRowAdapter.getCount() : 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		// Single-select gets a search-only menu; multi-select gets one with a send item as well.
		if (!mIsMultiSelect) {
			inflater.inflate(R.menu.search_only, menu1);
		} else {
			inflater.inflate(R.menu.search_send, menu1);
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {

			// Example: minimum 3 and text "ab" gives the 3-character toast and no load; a minimum
			// of 1 uses the singular wording.
			if ((mMinSearchChars > 0) && (mMinSearchChars > mTxtSearch.getText().toString().length())) {
				if (mMinSearchChars == 1) {
					Toast.makeText(this, "Please enter at least 1 character to search.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Please enter at least " + mMinSearchChars + " characters to search.", Toast.LENGTH_SHORT).show();
				}
			} else {
				populateThumbList(mKind, null, mTxtSearch.getText().toString());
			}
		} else if (item.getItemId() == R.id.menu_send) {
			returnResultList();
		}
		return true;
	}

	private void returnResultList() {
		StringBuilder results = new StringBuilder();
		// The null check in the loop condition makes a list that never loaded return an empty
		// result.
		for (int i = 0; mThumbRowAdapter != null && i < mThumbRowAdapter.getCount(); i++) {
			Thumb.Row row = (Thumb.Row) mThumbRowAdapter.getItem(i);
			if (row.isChecked()) {
				results.append(row.getResultField()).append(", ");
			}
		}
		// Example: checked rows A and C build "A, C, ", returned as "A, C"; with nothing checked
		// the result is an empty string.
		Intent returnIntent = new Intent();
		// Drop the trailing separator when anything was selected
		returnIntent.putExtra("result", results.length() >= 2 ? results.toString().substring(0, results.length() - 2) : "");
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	//Adapter for populating ListView with Thumb's Row ArrayList
	static class ThumbRowAdapter extends BaseAdapter {
		Context context;
		/**
		 * The Thumb's rows; checked state lives on each Row, so it survives view recycling and is
		 * what returnResultList reads.
		 */
		List<Row> rows;
		Thumb thumb;
		boolean isMultiSelect;

		public ThumbRowAdapter(Context context, Thumb thumb, boolean isMultiSelect) {
			this(context, thumb);
			this.isMultiSelect = isMultiSelect;
		}

		public ThumbRowAdapter(Context context, Thumb thumb) {
			this.context = context;
			this.thumb = thumb;
			rows = thumb.getRows();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		/**
		 * Cached in the view's tag so recycled rows skip findViewById; check stays null outside
		 * multi-select.
		 */
		public static class ViewHolder {
			TextView tvText;
			CheckBox check;

			public ViewHolder(View v, boolean isMultiSelect) {
				tvText = (TextView) v.findViewById(R.id.listText);
				if (isMultiSelect) {
					check = (CheckBox) v.findViewById(R.id.listCheck);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Row row = rows.get(position);
			ViewHolder holder;

			// Recycled views already have this adapter's row layout, since isMultiSelect is fixed
			// per adapter.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (isMultiSelect) {
					convertView = inflater.inflate(R.layout.generic_multiselect_listrow, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.generic_listrow, parent, false);
				}
				holder = new ViewHolder(convertView, isMultiSelect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Picks the first non-empty of descr, description, name, then opportunity_name
			// prefixed by customer_id when present. Example: row "42" with name "Acme" and no
			// descr shows "42 : Acme".
			if (row.getRowData().containsKey("descr") && !Util.isEmptyString(row.getRowData().get("descr"))) {
				holder.tvText.setText(row.toString() + " : " + row.getRowData().get("descr"));
			} else if (row.getRowData().containsKey("description") && !Util.isEmptyString(row.getRowData().get("description"))) {
				holder.tvText.setText(row.toString() + " : " + row.getRowData().get("description"));
			} else if (row.getRowData().containsKey("name") && !Util.isEmptyString(row.getRowData().get("name"))) {
				holder.tvText.setText(row.toString() + " : " + row.getRowData().get("name"));
			} else if (row.getRowData().containsKey("opportunity_name") && !Util.isEmptyString(row.getRowData().get("opportunity_name"))) {
				StringBuilder display = new StringBuilder(row.toString()).append(" : ");
				if(row.getRowData().containsKey("customer_id") && !Util.isEmptyString(row.getRowData().get("customer_id"))) {
					display.append(row.getRowData().get("customer_id")).append(" : ");
				}
				display.append(row.getRowData().get("opportunity_name"));
				holder.tvText.setText(display.toString());
			} else {
				holder.tvText.setText(row.toString());
			}

			if (isMultiSelect && holder.check != null) {
				// The listener is replaced before setChecked, so restoring a recycled checkbox
				// writes to this row rather than the one the view showed before.
				holder.check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					// Keep the row's checked state in sync with the checkbox
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							row.setChecked(true);
						} else {
							row.setChecked(false);
						}
					}
				});
				// Make sure correct item is set when scrolling
				holder.check.setChecked(rows.get(position).isChecked());
			}
			return convertView;
		}
	}
}
