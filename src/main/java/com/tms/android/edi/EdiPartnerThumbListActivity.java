/*
 * Shows a searchable list of partner rows fetched from the server under "/thumbs/<kind>" and
 * returns the chosen row or rows to the calling activity. onCreate reads the kind, the
 * multi-select flag and an optional extra parameter pair from the launching intent, then starts a
 * background fetch. The search key and the search menu item run the fetch again with the typed
 * text. The background task parses the response, builds a ThumbRowAdapter over the first parsed
 * set's rows and stores that set's minimum search length, which the menu handler reads; the list
 * receives the adapter only once the task finishes. A tap returns one row in single-select mode,
 * and the send item returns the checked rows in multi-select mode.
 */
package com.tms.android.edi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.ThumbParser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdiPartnerThumbListActivity extends LmeActivity {
	EmptyListHandler emptyListHandler;
	ProgressBar pb;
	EditText txtSearch;
	ListView listViewThumbRows;
	ThumbRowAdapter adapter;
	List<Thumb> thumbs;
	Intent intent;
	/**
	 * Static, so it is shared by every instance of this activity and overwritten by each onCreate.
	 */
	static String kind;
	String resultField;
	String title;
	boolean isMultiSelect;
	/**
	 * Stays zero until a fetch returns rows, so until then the search menu item enforces no
	 * minimum.
	 */
	int minSearchChars;
	/**
	 * Index 0 is sent as a request parameter name and index 1 as its value on every fetch.
	 */
	String[] fieldParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		kind = intent.getStringExtra("kind");
		if (intent.hasExtra("isMultiSelect")) {
			isMultiSelect = intent.getBooleanExtra("isMultiSelect", false);
		}
		if (intent.hasExtra("param")) {
			fieldParam = intent.getStringArrayExtra("param");
		}

		title = intent.getStringExtra("title");
		if (!Util.isEmptyString(title)) {
			this.setTitle(title);
		}

		this.setContentView(R.layout.activity_generic_search_listview);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		pb.setVisibility(View.GONE);

		emptyListHandler = new EmptyListHandler();
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		listViewThumbRows = (ListView) findViewById(R.id.searchListView);
		// The adapter is still null at this point; the real adapter is attached in
		// PopulateThumbListTask.onPostExecute.
		listViewThumbRows.setAdapter(adapter);
		listViewThumbRows.setClickable(true);
		if (isMultiSelect) {
			// Asks for the options menu to be rebuilt, so onCreateOptionsMenu inflates the variant
			// that has the send item.
			ActivityCompat.invalidateOptionsMenu(EdiPartnerThumbListActivity.this);
		}

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard search action does not apply the minSearchChars check that the
					// menu item applies.
					populateThumbList(kind, null, txtSearch.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

		// Set the default listener for an item click
		if (!isMultiSelect) {
			// Only single-select mode returns on a tap; multi-select mode uses the checkboxes and
			// the send item instead.
			listViewThumbRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					Intent returnIntent = new Intent();
					Thumb.Row row = (Thumb.Row) listViewThumbRows.getItemAtPosition(pos);
					// The caller receives the partner_name as "result" and the row's id as
					// "profile_id", both read from the row data map.
					returnIntent.putExtra("result", row.getRowData().get("partner_name"));
					returnIntent.putExtra("profile_id", row.getRowData().get("id"));
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			});
		}

		// Populate the List on Activity creation
		populateThumbList(kind, null, null);
	}

	private void populateThumbList(String kind, String fieldString, String searchString) {
		// Every call starts a new task, so the network work runs off the UI thread and the list is
		// updated in onPostExecute.
		new PopulateThumbListTask().execute(kind, fieldString, searchString);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (!isMultiSelect) {
			inflater.inflate(R.menu.search_only, menu);
		} else {
			inflater.inflate(R.menu.search_send, menu);
		}
		return true;
	}

	@Override // Handle ActionBar item clicks
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			// For example, with minSearchChars 3 and "ab" typed, a toast is shown and no fetch
			// runs; with minSearchChars 0, the fetch always runs.
			if (minSearchChars > 0 && minSearchChars > txtSearch.getText().toString().length()) {
				if (minSearchChars == 1) {
					Toast.makeText(this, "Please enter at least 1 character to search.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Please enter at least " + minSearchChars + " characters to search.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				populateThumbList(kind, null, txtSearch.getText().toString());
			}
		} else if (item.getItemId() == R.id.menu_send) {
			returnResultList();
		}
		return true;
	}

	/**
	 * Joins the result field of each checked row. For example, checked rows "A" and "B" build "A,
	 * B, ", which is trimmed to "A, B". If no rows are checked or no adapter exists yet, the
	 * result is "".
	 */
	private void returnResultList() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Thumb.Row row = (Thumb.Row) adapter.getItem(i);
			if (row.isChecked()) {
				builder.append(row.getResultField()).append(", ");
			}
		}
		Intent returnIntent = new Intent();
		// Drop the trailing ", " separator, if any row was checked
		returnIntent.putExtra("result", builder.length() >= 2 ? builder.toString().substring(0, builder.length() - 2) : "");
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Static, so it holds no implicit reference to the activity. It reads and writes the check
	 * state directly on the row objects of the Thumb it was given.
	 */
	static class ThumbRowAdapter extends BaseAdapter {
		Context context;
		List<Thumb.Row> rows;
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
			// The list position doubles as the item id.
			return position;
		}

		/**
		 * Caches the row's view lookups. The checkbox is looked up only in multi-select mode,
		 * because only that layout is inflated then.
		 */
		public static class ViewHolder {
			// For each row (typically in a single ListView)
			TextView tvText;
			CheckBox check;

			public ViewHolder(View view, boolean isMultiSelect) {
				tvText = (TextView) view.findViewById(R.id.listText);
				if (isMultiSelect) {
					check = (CheckBox) view.findViewById(R.id.listCheck);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Thumb.Row row = rows.get(position);

			ViewHolder viewHolder = null;
			// A recycled view reuses the holder stored in its tag. The layout choice is fixed for
			// each adapter, so recycled views always match the current mode.
			if (convertView == null) { // First time
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (isMultiSelect) {
					convertView = inflater.inflate(R.layout.generic_multiselect_listrow, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.generic_listrow, parent, false);
				}
				viewHolder = new ViewHolder(convertView, isMultiSelect);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The label uses the first non-empty field among descr, description, name and
			// opportunity_name, and otherwise falls back to "id : partner_name". For example, a
			// descr of "Foo" gives row.toString() + " : Foo".
			if (row.getRowData().containsKey("descr") && !Util.isEmptyString(row.getRowData().get("descr"))) {
				viewHolder.tvText.setText(row.toString() + " : " + row.getRowData().get("descr"));
			} else if (row.getRowData().containsKey("description")
					&& !Util.isEmptyString(row.getRowData().get("description"))) {
				viewHolder.tvText.setText(row.toString() + " : " + row.getRowData().get("description"));
			} else if (row.getRowData().containsKey("name") && !Util.isEmptyString(row.getRowData().get("name"))) {
				viewHolder.tvText.setText(row.toString() + " : " + row.getRowData().get("name"));
			} else if (row.getRowData().containsKey("opportunity_name")
					&& !Util.isEmptyString(row.getRowData().get("opportunity_name"))) {
				// In the opportunity case, customer_id is inserted when present, giving a label
				// such as "X : C1 : Opp".
				StringBuilder builder = new StringBuilder(row.toString()).append(" : ");
				if (row.getRowData().containsKey("customer_id") && !Util.isEmptyString(row.getRowData().get("customer_id"))) {
					builder.append(row.getRowData().get("customer_id")).append(" : ");
				}
				builder.append(row.getRowData().get("opportunity_name"));
				viewHolder.tvText.setText(builder.toString());
			} else {
				viewHolder.tvText.setText(row.getRowData().get("id") + " : " + row.getRowData().get("partner_name"));
			}

			// The listener is replaced on every bind before setChecked runs. Setting the state on
			// a recycled checkbox therefore writes back to the row now shown, not to the row it
			// previously displayed.
			if (isMultiSelect && viewHolder.check != null) {
				// Detect CheckBox state on OnCheckedChanged
				viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							row.setChecked(true);
						} else { // isChecked == false
							row.setChecked(false);
						}
					}
				});

				// The CheckBox's state is business logic.
				viewHolder.check.setChecked(rows.get(position).isChecked());
			}
			return convertView;
		}
	}

	
	/**
	 * An inner class, so doInBackground writes the activity's thumbs, adapter, resultField and
	 * minSearchChars fields from the background thread.
	 */
	class PopulateThumbListTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> localParams = new HashMap<>();
			// The parameters arrive in the order kind, field and search string, matching
			// populateThumbList.
			String kind = params[0], fieldString = params[1], searchString = params[2];
			if (!Util.isEmptyString(fieldString)) {
				try {
					// The value is URL-encoded with UTF-8, and the raw value is used if encoding
					// throws.
					localParams.put("field", URLEncoder.encode(fieldString, "UTF-8"));
				} catch (Exception e) {
					localParams.put("field", fieldString);
				}
			}
			if (!Util.isEmptyString(searchString)) {
				try {
					localParams.put("query", URLEncoder.encode(searchString, "UTF-8"));
				} catch (Exception e) {
					localParams.put("query", searchString);
				}
			}
			if (fieldParam != null && fieldParam.length > 0) {
				try {
					localParams.put(fieldParam[0], URLEncoder.encode(fieldParam[1], "UTF-8"));
				} catch (Exception e) {
					localParams.put(fieldParam[0], fieldParam[1]);
				}
			}

			HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/thumbs/" + kind, localParams);
			// An empty body leaves the adapter unchanged, so the list keeps showing the previous
			// results or nothing.
			if (!request.isBodyEmpty()) {
				ThumbParser parser = new ThumbParser();
				thumbs = parser.parseDataSet(request.body());
				// An empty parse result signals the empty-list handler and also leaves the adapter
				// unchanged.
				if (thumbs.size() == 0) {
					emptyListHandler.sendEmptyMessage(0);
				} else {
					// Only the first parsed Thumb is shown; its result field and minimum search
					// length become the activity's settings.
					adapter = new ThumbRowAdapter(EdiPartnerThumbListActivity.this, thumbs.get(0), isMultiSelect);
					resultField = thumbs.get(0).getResultField();
					minSearchChars = thumbs.get(0).getMinSearchChars();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pb.setVisibility(View.GONE);
			// Runs on the UI thread and attaches whichever adapter the background step left in the
			// field.
			listViewThumbRows.setAdapter(adapter);
		}
	}
}
