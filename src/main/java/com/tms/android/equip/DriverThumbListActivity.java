package com.tms.android.equip;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.ThumbParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the rows of one thumb "kind" fetched from the server and returns the chosen row's result
 * field to the caller through setResult. Callers pass "kind" and, optionally, "title" as extras.
 */
public class DriverThumbListActivity extends LmeActivity {
	/** Users Job Function enabled for this activity. */
	public final String functionalArea = "M";

	@Bind(R.id.toolbar)  Toolbar mToolbar;
	@Bind(R.id.progressBar)  ProgressBar mProgressBar;
	@Bind(R.id.searchRecyclerView)  RecyclerView mRecyclerViewThumbRows;
	@Bind(R.id.txtSearch)  CustomEdit mTxtSearch;

	/** Our list of Thumb rows. */
	private List<Thumb> mThumbList;

	/** The defined "kind" of document that is to be retrieved. */
	private String mKind;

	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	private ThumbRowAdapter mThumbRowAdapter;

	/** Initial creation of the activity as it's populated from the Intent that */
	/* is presented here. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binding has to follow setContentView because the bound views exist only once the layout
		// is inflated. setSupportActionBar then needs mToolbar to be bound.
		setContentView(R.layout.activity_generic_search, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		/* Populate the fields we need to retrieve the thumb list. */
		mKind = getIntent().getStringExtra("kind");
		String title = getIntent().getStringExtra("title");
		// A missing or empty title keeps the activity's default title.
		if(!Util.isEmptyString(title)){
			setTitle(title);
		}

		// The bar stays hidden until a fetch starts. PopulateThumbListTask shows it in
		// onPreExecute and hides it again in onPostExecute.
		mProgressBar.setVisibility(View.GONE);

		/* Populate the list from the server. */
		mRecyclerViewThumbRows.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewThumbRows.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewThumbRows.addItemDecoration(itemDecoration);
		// The list stays empty until PopulateThumbListTask attaches the adapter it builds, in
		// onPostExecute.
		mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);


		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Only the keyboard's search action reloads the list. Other editor actions are not
				// consumed, so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					populateThumbList(mKind, null, mTxtSearch.getText().toString());
					consumed = true;
				}
				return consumed;
			}
		});

		// The first load has no query, so the server's unfiltered rows for this kind are shown.
		populateThumbList(mKind, null, null);
	}

	/**
	 * Each call starts a new task. fieldString and searchString are sent to the server only when
	 * they are not empty.
	 */
	private void populateThumbList(String kind, String fieldString, String searchString){
		new PopulateThumbListTask().execute(kind, fieldString, searchString);
	}

	/**
	 * Inflate our menu. Only the search button will exist.
	 * 
	 * @param menu
	 *            , the menu we're adding the item to.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_only, menu);
		return true;
	}

	/**
	 * Search button being selected from the upper menu. This will reload the list
	 * using the text of the search field.
	 *
	 * @param item
	 *            ,the MenuItem object from onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_search:
				populateThumbList(mKind, null, mTxtSearch.getText().toString());
				break;
		}

		// Returns true for every item, so no selection is passed on to the superclass.
		return true;
	}

	/**
	 * Shows the rows of a single Thumb, so the item count is thumb.getRows().size().
	 */
	class ThumbRowAdapter extends RecyclerView.Adapter<ThumbRowAdapter.ViewHolder> {
		private List<Thumb.Row> mThumbRow;

		public ThumbRowAdapter(Thumb thumb){
			mThumbRow = thumb.getRows();
		}

		@Override
		public int getItemCount() {
			return mThumbRow.size();
		}

		@Override
		public ThumbRowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);

			// Inflate the custom layout
			View rowView = inflater.inflate(R.layout.generic_listrow, parent, false);

			// Return a new holder instance
			ThumbRowAdapter.ViewHolder viewHolder = new ThumbRowAdapter.ViewHolder(rowView);
			return viewHolder;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ThumbRowAdapter.ViewHolder viewHolder, int position) {
			// Get the data model based on position
			Thumb.Row row = mThumbRow.get(position);
			// Example: row text "R" with first_name "X" and name "Y" gives "R : X Y". With only
			// name set it gives "R :  Y".
			StringBuilder displayLabel = new StringBuilder(row.toString());
			displayLabel.append(" : ");

			// The casts assume both values are Strings or absent.
			boolean firstNameEmpty = Util.isEmptyString(row.getRowData().get("first_name"));
			if(!firstNameEmpty) {
				displayLabel.append(row.getRowData().get("first_name"));
			}
			if(!Util.isEmptyString(row.getRowData().get("name"))){
				displayLabel.append(" ").append(row.getRowData().get("name"));
			}
			viewHolder.tvText.setText(displayLabel.toString());
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			@Bind(R.id.listText) TextView tvText;

			public ViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
			}

		}
	}

	/**
	 * Asynchronous task to populate our list of thumb records from the server.
	 * 
	 */
	private class PopulateThumbListTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... values) {
			Map<String, String> params = new HashMap<String,String>();
			// values must hold kind, fieldString and searchString in that order, as
			// populateThumbList passes them.
			String kind = values[0];

			String fieldString = values[1];
			String searchString = values[2];

			if(!Util.isEmptyString(fieldString)){
				try {
					// The value is URL-encoded as UTF-8. If encoding throws, the raw text is sent
					// instead.
					params.put("field", URLEncoder.encode(fieldString, "UTF-8"));
				} catch (Exception e) {
					params.put("field", fieldString);
				}
			}
			if(!Util.isEmptyString(searchString)){
				try {
					params.put("query", URLEncoder.encode(searchString , "UTF-8"));
				} catch (Exception e) {
					params.put("query", searchString);
				}
			}
				
			mThumbRowAdapter = null;
			try {
			HttpRequest request = TmsHttpRequest.get(DriverThumbListActivity.this
					.getApplicationContext(), "/thumbs/" + kind, params);

			// An empty body shows no rows.
			if (!request.isBodyEmpty()) {

				ThumbParser parser = new ThumbParser();
				mThumbList = parser.parseDataSet(request.body());

				// Only the first parsed Thumb feeds the adapter. An empty set posts the empty-list
				// message and shows no rows.
				if (mThumbList.size() == 0) {
					mEmptyListHandler.sendEmptyMessage(0);
				}else{
					final Thumb thumb = mThumbList.get(0);
					mThumbRowAdapter = new ThumbRowAdapter(thumb){
						@Override
						public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
							super.onBindViewHolder(viewHolder, position);

							// The listener is set again on every bind because holders are
							// recycled. getAdapterPosition is read at click time, so it gives the
							// holder's current row.
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
									Intent returnIntent = new Intent();
									// The clicked row's result field goes back under "result",
									// then this screen closes.
									returnIntent.putExtra("result",thumb.getRows().get(viewHolder.getAdapterPosition()).getResultField());
									setResult(RESULT_OK,returnIntent);
									finish();
								}
							});

						}
					};
				}

			}
			} catch (HttpRequest.HttpRequestException e) {
				// A failed request shows no rows.
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			mProgressBar.setVisibility(View.GONE);

			// onPostExecute runs on the main thread, so the adapter built in the background is
			// attached here.
			mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);
		}
	}


}
