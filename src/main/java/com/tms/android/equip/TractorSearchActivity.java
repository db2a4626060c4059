/*
 * Lets a user find tractors on the server and open one. A typed query runs RunSearchTask against
 * /tractors, while an Intent carrying a "params" map runs PopulateListTask against
 * /tractors/search as soon as the screen starts. Both tasks fill mTractorList and
 * mSearchListAdapter on a background thread; their onPostExecute then attaches the adapter, posts
 * the empty-list message on zero rows and updates the results count. Tapping a row runs
 * HandleTractorListClickTask, which fetches the full record with comments and opens
 * TractorActivity in mode 2. The menu opens TractorActivity in mode 0 for add and mode 3 for
 * advanced search.
 */
package com.tms.android.equip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.parsers.TractorParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TractorSearchActivity extends LmeUserActivity {
	/** Users Job Function enabled for this activity. */
	public final String functionalArea = "M";

	@Bind(R.id.searchRecyclerView)  RecyclerView mRecyclerViewTractors;
	@Bind(R.id.txtSearch)  CustomEdit mTxtSearch;

	/** Adapter and list of tractors. */
	private SearchListAdapter mSearchListAdapter;
	/**
	 * Starts as an empty list rather than null, so onPostExecute can read its size even when no
	 * task has replaced it with parsed rows.
	 */
	private List<RowTractor> mTractorList = new ArrayList<>();
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

	/**
	 * Kept from onCreate so PopulateListTask can read the "params" extra from its background
	 * thread.
	 */
	private Intent mIntent;

	/** Runs when activity started. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search, false, functionalArea);
		ButterKnife.bind(this);
		
		mIntent = getIntent();

		mRecyclerViewTractors.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewTractors.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewTractors.addItemDecoration(itemDecoration);
		// mSearchListAdapter is still null at this point, so the list stays empty until a task
		// attaches an adapter.
		mRecyclerViewTractors.setAdapter(mSearchListAdapter);

		mTxtSearch.setHint("Try Tractor ID, Make or Model");

		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Only the keyboard's search action starts a query; other actions are returned
				// unconsumed so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch();
					consumed = true;
				}
				return consumed;
			}
		});
		// This sets a text input type with the caps-characters flag, so typed text is
		// capitalised.
		mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		

		//has params, so we're advanced searching
		if(mIntent.hasExtra("params")){
			// An advanced-search Intent loads its results at once; otherwise the soft keyboard is
			// raised, ready for a typed query.
			populateList();
		}else{
			Util.showSoftKeyboard(mTxtSearch, this);
		}
		

	}


	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// After the default back handling, LoadMaster is started with CLEAR_TOP, so if it is
		// already in the task the activities above it are closed and it comes to the front.
		Intent parentIntent = new Intent(this, LoadMaster.class);
		parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(parentIntent);
		finish();
	}
	/**
	 * fire off the populate load list task.
	 */
	private void populateList(){
		new PopulateListTask().execute();
	}
	
	/**
	 * Run the search task and turn off the keyboard
	 */
	private void runSearch(){
		// The query text is read here on the UI thread and handed to the task, so edits made after
		// this do not change a search in flight. HIDE_NOT_ALWAYS leaves the keyboard up if it was
		// forced open.
		new RunSearchTask().execute(mTxtSearch.getText().toString());
		final InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Inflate our menu. Search and Add buttons will exist
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_and_add, menu);
		MenuItem addButton = menu.findItem(R.id.menu_add);
		// The add item is hidden only when permission metadata is loaded and denies the toolbar
		// add action; with no metadata it stays visible.
		if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTractor", "toolbar:addAction")){
			addButton.setVisible(false);
		}
		return true;
	}

	/**
	 * Add, Advanced Search or Search button being selected from the upper menu.
	 *
	 * @param item
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add:
			Intent i = new Intent(this, TractorActivity.class);
			i.putExtra("mode", 0);
			startActivity(i);
			break;
		case R.id.menu_advanced_search:
			Intent advancedSearchIntent = new Intent(this, TractorActivity.class);
			advancedSearchIntent.putExtra("mode", 3);
			startActivity(advancedSearchIntent);
			break;
			case R.id.menu_search:
				runSearch();
				break;
		}
		return true;
	}
	
	class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs a free-text tractor search; the query string is the single execute argument.
	 */
	private class RunSearchTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String searchString = params[0];
				HashMap<String, String> qparams = new HashMap<>();
				// An empty query sends no q parameter, so /tractors is requested without a filter.
				if (!Util.isEmptyString(searchString)) {
					try {
						// URL-encodes the query, turning "MACK 600" into "MACK+600"; if encoding
						// throws, the raw text is sent instead.
						qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
					} catch (Exception e) {
						qparams.put("q", searchString);
					}
				}

				//get tractor
				HttpRequest request = TmsHttpRequest.get(
						TractorSearchActivity.this.getApplicationContext(), "/tractors", qparams);


				// An empty body or an error status clears mTractorList and the adapter from the
				// previous search.
				mTractorList = new ArrayList<RowTractor>();
				mSearchListAdapter = null;
				// Only a non-empty body with a status below 400 is parsed. For example, a 404
				// keeps the empty list and null adapter set just above.
				if (!request.isBodyEmpty() && request.code() < 400) {
					TractorParser tParser = new TractorParser(TractorParser.TRACTOR_LIST);
					mTractorList = tParser.parseDataSet(request.body());
					mSearchListAdapter = new SearchListAdapter(TractorSearchActivity.this, mTractorList){
						@Override
						public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
							super.onBindViewHolder(viewHolder, position);
							// The listener reads the holder's adapter position at click time, not
							// the bound position, so a recycled or moved row opens the tractor it
							// now shows. NO_POSITION, for a row being removed, is ignored.
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
									new HandleTractorListClickTask().execute((RowTractor) getList().get(viewHolder.getAdapterPosition()));
								}
							});
						}
					};
				}
				
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to run tractor search", e);
				// Any failure reports zero results and clears the previously attached adapter.
				mTractorList = new ArrayList<RowTractor>();
				mSearchListAdapter = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			mProgressBar.setVisibility(View.GONE);
			// Setting a null adapter clears the rows left from a previous search.
			mRecyclerViewTractors.setAdapter(mSearchListAdapter);

			// Zero rows, whether from no match, an error status or an exception, post the
			// empty-list message.
			if (mTractorList.size() == 0) {
				mEmptyListHandler.sendEmptyMessage(0);
			}
			TextView resultsBar = (TextView) findViewById(R.id.resultsBar);

			Util.updateSearchResultCount(resultsBar, mTractorList.size(), "Tractor" );
		}
	}
	
	/**
	 * Runs the advanced search whose criteria arrive as a serialized map in the "params" extra.
	 */
	private class PopulateListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params ) {
			try {
				// The cast is unchecked. If the extra is not a HashMap, reading it throws
				// ClassCastException, which the catch below logs, and the list is reported as
				// empty.
				@SuppressWarnings("unchecked")
				HashMap<String,String> qparams = (HashMap<String,String>)mIntent.getSerializableExtra("params");
				//get tractor
				HttpRequest request = TmsHttpRequest.get(
						TractorSearchActivity.this.getApplicationContext(), "/tractors/search", qparams, null);

				// A non-empty body is parsed whatever its status. When the body is empty,
				// mTractorList and mSearchListAdapter keep their prior values, which on a first
				// run are an empty list and null.
				if (!request.isBodyEmpty()) {
					TractorParser tParser = new TractorParser(TractorParser.TRACTOR_LIST);
					mTractorList = tParser.parseDataSet(request.body());
					mSearchListAdapter = new SearchListAdapter(TractorSearchActivity.this, mTractorList){
						@Override
						public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
							super.onBindViewHolder(viewHolder, position);
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
									new HandleTractorListClickTask().execute((RowTractor) getList().get(viewHolder.getAdapterPosition()));
								}
							});
						}
					};
				}else if(request.code() == HttpURLConnection.HTTP_NO_CONTENT){
					mEmptyListHandler.sendEmptyMessage(0);
				}
				
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to populate tractor list", e);
				// On failure the list is emptied so onPostExecute reports zero results; the
				// adapter field is left unchanged.
				mTractorList = new ArrayList<RowTractor>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			mProgressBar.setVisibility(View.GONE);
			mRecyclerViewTractors.setAdapter(mSearchListAdapter);

			if (mTractorList.size() == 0) {
				mEmptyListHandler.sendEmptyMessage(0);
			}
			
			TextView resultsBar = (TextView) findViewById(R.id.resultsBar);

			Util.updateSearchResultCount(resultsBar, mTractorList.size(), "Tractor" );
		}
	}
	
	/**
	 * Fetches one tractor's full record and opens it. It returns null when the request throws, has
	 * an error status or has an empty body, and onPostExecute reports that with a toast.
	 */
	private class HandleTractorListClickTask extends AsyncTask<RowTractor, Void, List<RowTractor>> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<RowTractor> doInBackground(RowTractor... params) {
			RowTractor tractor = params[0];
			HttpRequest request;
				
			try {
				// include comments in the full record
				HashMap<String, String> qparams = new HashMap<>();
				qparams.put("includeComments",
						"true");

				//Get full Tractor record
				request = TmsHttpRequest.get(
						TractorSearchActivity.this.getApplicationContext(),
						"/tractors/" + tractor.getId(), qparams);
	
				if (!request.isBodyEmpty() && request.code() < 400) {
					TractorParser tParser = new TractorParser(TractorParser.TRACTOR_DETAIL);
					// Detail parsing still yields a list; only its first element is handed to
					// TractorActivity.
					return tParser.parseDataSet(request
							.body());
				}
	
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()),
						"Unable to parse results");
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<RowTractor> tractor) {
			mProgressBar.setVisibility(View.GONE);
			if (tractor != null && tractor.size() > 0) {
				Intent tractorActivity = new Intent();
				tractorActivity.setClass(getApplicationContext(), TractorActivity.class);
				// The first parsed record goes in the "data" extra, together with mode 2.
				tractorActivity.putExtra("data", tractor.get(0));
				tractorActivity.putExtra("mode",
						2);
				// Without permission metadata the addCommentEnabled extra is left out entirely.
				if(ContextWrapper.META != null) {
				tractorActivity.putExtra("addCommentEnabled", 
						ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTractor",
								"commentsGrid:buttonAdd"));
				}

				startActivity(tractorActivity);
			} else {
				// Also reached when parsing returns an empty list, not only on a null result.
				Toast.makeText(TractorSearchActivity.this,
						"Unable to parse tractor records.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
