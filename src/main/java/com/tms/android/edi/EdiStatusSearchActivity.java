/*
 * Searches EDI statuses on the server and lists them. The list comes from either a typed query or,
 * when the screen is opened with a "params" extra, a fixed query. RunSearchTask and
 * PopulateListTask replace the shared listStatuses and adapter off the main thread and then attach
 * the adapter to the RecyclerView on the UI thread. Tapping a row starts LaunchStatusTask, which
 * fetches that status and its order and opens EdiStatusActivity with both. The menu also opens an
 * advanced search or sends the current list to a map screen.
 */
package com.tms.android.edi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.parsers.EdiStatusParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EdiStatusSearchActivity extends LmeActivity {
	Intent mIntent;

	@Bind(R.id.progressBar) ProgressBar pb;
	@Bind(R.id.txtSearch) CustomEdit txtSearch;
	@Bind(R.id.searchRecyclerView) RecyclerView mRecyclerViewStatuses;
	EdiStatusAdapter adapter;
	
	/**
	 * Each task replaces this list rather than adding to it, so mapStatuses and the result count
	 * always see the latest search; before any search it is empty.
	 */
	List<TableRow> listStatuses = new ArrayList<>();
	Handler ui = new Handler();
	/**
	 * Receives message 0 whenever a search ends with no rows.
	 */
	EmptyListHandler emptyListHandler = new EmptyListHandler();
	Handler uiHandler = new Handler();

	public final String functionalArea = "E";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base class's setContentView takes functionalArea "E" along with the layout.
		setContentView(R.layout.activity_generic_search, false, functionalArea);
		mIntent = getIntent();

		// The @Bind fields stay null until this call, so it must come before any use of pb,
		// txtSearch or the RecyclerView.
		ButterKnife.bind(this);
		pb.setVisibility(View.GONE);

		// Tapping the field clears the previous query so a new one starts blank.
		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.setText("");
			}});
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action runs a query; other actions return false so
				// their default handling still happens.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch(txtSearch);
					handled = true;
				}
				return handled; }});
		txtSearch.setHint("Try Order ID or Partner ID");
		Util.showSoftKeyboard(txtSearch, this);

		mRecyclerViewStatuses.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewStatuses.setHasFixedSize(true);
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewStatuses.addItemDecoration(itemDecoration);
		// The adapter is still unset here, so the list shows nothing until a task builds an
		// adapter and attaches it.
		mRecyclerViewStatuses.setAdapter(adapter);

		// A "params" extra holds a map of query parameters; the text box is hidden and that fixed
		// search runs instead of a typed one.
		if(mIntent.hasExtra("params")){
			txtSearch.setVisibility(View.GONE);
			new PopulateListTask().execute();
		}
	}

	private void runSearch(EditText txtSearch){
		new RunSearchTask().execute(txtSearch.getText().toString());
		// The search task is started before the keyboard is hidden, so the query text is read
		// while it is still present.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edi_status_search, menu);
		// Options in this group are hidden when ContextWrapper.SERVICE_VERSION is below 5.
		if (ContextWrapper.SERVICE_VERSION < 5) {
			menu.setGroupVisible(R.id.menuGroup_edi_order_search_5, false); }
		return true; }


	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_advanced_search:
				Intent advancedIntent = new Intent(this, EdiStatusActivity.class);
				advancedIntent.putExtra("searchMode", true);
				advancedIntent.putExtra("mode", 3);
				startActivity(advancedIntent);
				break;

			case R.id.menu_search:
				runSearch(txtSearch);
				break;

			case R.id.menu_map:
				mapStatuses();
				break; }

		// Returns true for every item, including ids not listed above.
		return true; }

	private void mapStatuses(){
		Intent mapIntent = new Intent();

		// Copies the list into an array of the same size, so the map screen gets a snapshot of the
		// current results; with no search yet the array is empty.
		TableRow[] arrayStatuses = new TableRow[listStatuses.size()];
		mapIntent.putExtra("statuses", listStatuses.toArray(arrayStatuses));
		mapIntent.setClass(getApplicationContext(), EdiStatusMapActivity.class);
		startActivity(mapIntent); }

	private class LaunchStatusTask extends AsyncTask<TableRow, Void, Vector<TableRow>>{
		protected void onPreExecute(){ pb.setVisibility(View.VISIBLE); }

		/**
		 * Makes two requests in order, first the status detail and then the order named by the
		 * row's order_id, so a result holds the status at index 0 and the order at index 1.
		 */
		protected Vector<TableRow> doInBackground(TableRow... params) {
			TableRow rowEdiStatus = params[0];
			Vector<TableRow> result = new Vector<>();

			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/" + rowEdiStatus.getString("id"), null);

				EdiStatusParser parser = new EdiStatusParser(EdiStatusParser.EDI_STATUS_DETAIL);
				RowEdiStatus singleStatus = (RowEdiStatus) parser.parseDataSet(request.body()).get(0);
				result.add(singleStatus);

				request = TmsHttpRequest.get(getApplicationContext(), "/orders/" + rowEdiStatus.getString("order_id"), null);

				// An empty order body adds nothing, which leaves the vector with only the status.
				if (!request.isBodyEmpty()) {
					OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
					RowOrders order = orderParser.parseDataSet(request.body()).get(0);
					result.add(order); }
			} catch (Exception e) { Log.e(Util.getTag(getApplicationContext()), "Unable to parse results"); }
			return result; }

		protected void onPostExecute(Vector<TableRow> singleRows) {
			pb.setVisibility(View.GONE);
			// The detail screen opens only when both rows arrived; with 0 or 1 row the spinner
			// just hides.
			if (singleRows !=null && singleRows.size() == 2){
				RowEdiStatus singleStatus = (RowEdiStatus) singleRows.get(0);
				RowOrders singleOrder = (RowOrders) singleRows.get(1);
				Intent statusActivity = new Intent();
				statusActivity.setClass(getApplicationContext(), EdiStatusActivity.class);
				statusActivity.putExtra("edi_data", singleStatus);
				statusActivity.putExtra("data", singleOrder);
				pb.setVisibility(View.GONE);
				startActivity(statusActivity);}
		}
	}


	private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... params) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> localParams = (HashMap<String, String>)mIntent.getSerializableExtra("params");
			HttpRequest request;
			try {
				request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/search", localParams, null);
				// An empty body or a failed request returns early, so the list and adapter keep
				// their previous values.
				if (request.isBodyEmpty()) { return null; }
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "Unable to load EDI statuses", e);
				return null;
			}

			//check for a response
			{
				EdiStatusParser parser = new EdiStatusParser(EdiStatusParser.EDI_STATUS_LIST);
				listStatuses = parser.parseDataSet(request.body());
				// Each bind attaches a click listener. The position is read again at click time
				// because rows can move after binding, and NO_POSITION means the row is gone, so
				// that click is ignored.
				adapter = new EdiStatusAdapter(EdiStatusSearchActivity.this, listStatuses) {
					@Override
					public void onBindViewHolder(final ViewHolder h, int i) {
						super.onBindViewHolder(h, i);
						h.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (h.getAdapterPosition() == RecyclerView.NO_POSITION) return;
								new LaunchStatusTask().execute(statuses.get(h.getAdapterPosition()));}});}};

				// doInBackground runs off the main thread, so the adapter is attached through a
				// Handler created with the activity on the UI thread.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						mRecyclerViewStatuses.setAdapter(adapter);
						if (listStatuses.size() == 0) {
							emptyListHandler.sendEmptyMessage(0); }} });}
			return null; }
	}

	private class RunSearchTask extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute(){ pb.setVisibility(View.VISIBLE); }

		protected Boolean doInBackground(String... args) {

			String query;

			// The trimmed text is URL-encoded as UTF-8, so " AB 12 " becomes "AB+12". If encoding
			// throws, the raw trimmed text is sent.
			try { query = URLEncoder.encode(txtSearch.getText().toString().trim(), "UTF-8"); }
			catch (Exception e) { query = txtSearch.getText().toString().trim(); }

			HashMap<String, String> qParams = new HashMap<>();
			qParams.put("q", query);

			HttpRequest request;

			// An empty body clears the list and adapter, so the count and the empty check below
			// show no results. A server that cannot be reached finds nothing.
			try {
				// The query travels as the single parameter q.
				request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus?", qParams);
				if (request.isBodyEmpty()) {
					listStatuses = new ArrayList<>();
					adapter = null;
					return false;
				}
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "Unable to search EDI statuses", e);
				return false;
			}
			{
				EdiStatusParser parser = new EdiStatusParser(EdiStatusParser.EDI_STATUS_LIST);
				listStatuses = parser.parseDataSet(request.body());
				adapter = new EdiStatusAdapter(EdiStatusSearchActivity.this, listStatuses) {
					@Override
					public void onBindViewHolder(final ViewHolder h, int i) {
						super.onBindViewHolder(h, i);
						h.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (h.getAdapterPosition() == RecyclerView.NO_POSITION) return;
								new LaunchStatusTask().execute(statuses.get(h.getAdapterPosition()));}});}};
			}
			// The result is true when at least one row was parsed; onPostExecute uses it to decide
			// whether to signal an empty list.
			return listStatuses.size() > 0;
		}

		protected void onPostExecute(Boolean rowStatus) {
			pb.setVisibility(View.GONE);
			// After an empty body the adapter is null, which empties the list on screen.
			mRecyclerViewStatuses.setAdapter(adapter);
			if (!rowStatus) { emptyListHandler.sendEmptyMessage(0); }
			// The results bar shows the row count, for example 0 after an empty body.
			TextView resultBar = (TextView) findViewById(R.id.resultsBar);
			Util.updateSearchResultCount(resultBar, listStatuses.size(), "EDI Status ");
		}
	}
}
