/*
 * Searches for customers, lists them and opens the one the user taps. A free-text search from the
 * keyboard search action or the menu runs RunSearchTask against "/customers" with a "q" parameter,
 * while a "params" map in the launch intent runs PopulateListTask against "/customers/search".
 * Each task fetches and parses rows off the UI thread into mRowCustomers and a new
 * SearchListAdapter, then on the UI thread sets that adapter, reports an empty result and updates
 * the count. A row tap runs GetCustomerTask, which loads the customer's detail and opens
 * CustomerActivity; all tasks share the progress bar, mRowCustomers and mSearchListAdapter.
 */
package com.tms.android.ar;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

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
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerSearchActivity extends LmeUserActivity {

	@Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;
	private Intent mIntent;
	
	@Bind(R.id.searchRecyclerView)
	RecyclerView mRecyclerViewCustomers;
    private SearchListAdapter mSearchListAdapter;
	/**
	 * Same letter as the one passed to setContentView in onCreate.
	 */
	public final String functionalArea = "C";
	/**
	 * Starts empty; each task replaces it rather than adding to it, and its size drives the empty
	 * message and the result count.
	 */
	private List<RowCustomer> mRowCustomers = new ArrayList<>();
	/**
	 * Sent an empty message after a search that returned no rows.
	 */
	private EmptyListHandler mEmptyListHandler;

	public CustomerSearchActivity() {
		this.mEmptyListHandler = new EmptyListHandler();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search, Boolean.FALSE, "C");
		// Must follow setContentView, since the binder looks the views up in the layout that call
		// inflated.
		ButterKnife.bind(this);
		
		// establish pointers to the list objects
		mIntent = getIntent();

		// setup the recycler view
        mRecyclerViewCustomers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCustomers.setHasFixedSize(true);

        // set a custom divider item decoration
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCustomers.addItemDecoration(itemDecoration);

        // mSearchListAdapter is still null here, so the list has no adapter until a task sets one.
        mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

		// style the search portion of the page
		mTxtSearch.setHint("Try Customer ID or Name");

		//bind the customer search edit control to the runSearch function
		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action runs a search; other actions return false and are left to
				// default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH ){
					runSearch();
					handled = true;
				}
				return handled;
			}
			
		});
		
		// capitalize all characters
		mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);


		// A "params" map in the intent loads the list at once; without it the keyboard is shown
		// for typing a search.
		if(mIntent.hasExtra("params")){
			populateList();
		}else{
			Util.showSoftKeyboard(mTxtSearch, this);
		}

	}
	
	/**
	 * Back to home page 
	 */
	@Override
	public void onBackPressed(){
		// After the default back handling, LoadMaster is started with CLEAR_TOP, which closes the
		// activities above it when it is already in the task, and this activity is finished.
		super.onBackPressed();
		Intent parentIntent = new Intent(this, LoadMaster.class);
		parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );  
		startActivity(parentIntent);  
		finish();
	}

	/**
	 * Initiates the async tasks to search for customers
	 */
	private void populateList(){
		// Unchecked cast: the extra must be a HashMap<String, String>, and another type throws
		// ClassCastException here.
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (HashMap<String, String>)mIntent.getSerializableExtra("params");

		PopulateListTask populateListTask = new PopulateListTask();
		populateListTask.execute(params);
		
	}
	
	private void runSearch(){

		RunSearchTask runSearchTask = new RunSearchTask();
		// The task is started and the keyboard hidden at once, without waiting for the result.
		runSearchTask.execute(mTxtSearch.getText().toString());
		
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.search_and_add, menu);
		
		// disable add button if the permission has been suppressed
		MenuItem addButton = menu.findItem(R.id.menu_add);
		// The add button is hidden only when META exists and denies the action; with no META it
		// stays visible.
		if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "toolbar:addAction") ){
			addButton.setVisible(false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// CustomerActivity is opened with mode 0 for add and 3 for advanced search, while
		// GetCustomerTask uses 2. Other ids match no case and still return true.
		switch(item.getItemId()){    	
			case R.id.menu_add:
				Intent i = new Intent(this, CustomerActivity.class);
				i.putExtra("mode", 0);
				startActivity(i);
				break;

			case R.id.menu_advanced_search:
				i = new Intent(this, CustomerActivity.class);
				i.putExtra("mode", 3);
                startActivity(i);
				break;

			case R.id.menu_search:
				runSearch();
				break;
		}
		return true;
	}
	
    class RunSearchTask extends AsyncTask<String, Void, Void>{

    	@Override
    	protected void onPreExecute(){
    		mProgressBar.setVisibility(View.VISIBLE);
    		// Old results are cleared first, so if the request fails or returns an empty body the
    		// list ends with no adapter and a count of 0.
    		mSearchListAdapter = null;
    		mRowCustomers = new ArrayList<RowCustomer>();
    	}
		@Override
		protected Void doInBackground(String... params) {
			String searchString = params[0];
			// Stays empty when the search string is empty, so then no "q" parameter is sent.
			HashMap<String, String> qparams = new HashMap<String, String>();
			HttpRequest request;
			
			// encode search
			if(!Util.isEmptyString(searchString)){
				try {
					qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
				} catch (Exception e) {
					// If encoding throws, the raw string is sent.
					qparams.put("q", searchString);
				}
			}
				
			// prepare request
			try {
				request = TmsHttpRequest.get(getApplicationContext(), "/customers", qparams, null);

				// run request
				if(!request.isBodyEmpty()){
					// An empty body skips this block, leaving mRowCustomers empty and
					// mSearchListAdapter null from onPreExecute.
					String dataSet = request.body();
					CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_LIST);
					mRowCustomers = cParser.parseDataSet(dataSet);
                    // The subclass adds a click listener on every bind. The listener reads the
                    // holder's position when clicked, not the bound position, so a row that has
                    // moved still opens its own customer, and a holder at NO_POSITION is ignored.
                    mSearchListAdapter = new SearchListAdapter(CustomerSearchActivity.this, mRowCustomers) {
                        @Override
                        public void onBindViewHolder(SearchListAdapter.ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    GetCustomerTask getCustomerTask = new GetCustomerTask();
                                    // Each tap starts a new GetCustomerTask for the row at the
                                    // current position.
                                    getCustomerTask.execute((RowCustomer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
				}
			} catch (Exception e) {
				String TAG = Util.getTag(getApplicationContext());
				Log.e(TAG, "Unable to run customer search", e);
				// Any failure resets the rows to empty; the adapter stays null because it is built
				// last and was cleared in onPreExecute.
				mRowCustomers = new ArrayList<RowCustomer>();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			// Runs on the UI thread, so the views can be changed here; a null adapter leaves the
			// list showing nothing.
			mProgressBar.setVisibility(View.GONE);
            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

			// if no results then let them know
			if(mRowCustomers.size() == 0){
				// The count below is updated whether or not the list is empty.
				mEmptyListHandler.sendEmptyMessage(0);
			}

			//update the number of results
			TextView resultsBar = (TextView)findViewById(R.id.resultsBar);
			Util.updateSearchResultCount(resultsBar, mRowCustomers.size(), "Customer");
		}

    }

    class PopulateListTask extends AsyncTask<HashMap<String, String>, Void, Void> {
    	
		@Override
		protected void onPreExecute(){
			// Unlike RunSearchTask, the old adapter and rows are not cleared, so an empty response
			// body keeps whatever list was shown before.
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		@SafeVarargs
		protected final Void doInBackground(HashMap<String, String>... params) {
			HttpRequest request;
			
			try {
				request = TmsHttpRequest.get(getApplicationContext(), "/customers/search", params[0], null);

				// run request
				if(!request.isBodyEmpty()){
					String dataSet = request.body();
					CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_LIST);
					mRowCustomers = cParser.parseDataSet(dataSet);
					mSearchListAdapter = new SearchListAdapter(CustomerSearchActivity.this, mRowCustomers) {
                        @Override
                        public void onBindViewHolder(SearchListAdapter.ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    GetCustomerTask getCustomerTask = new GetCustomerTask();
                                    getCustomerTask.execute((RowCustomer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
				}
			} catch (Exception e) {
				String TAG = Util.getTag();
				Log.e(TAG, "Unable to populate customer list", e);
				// A failure empties the rows, giving a count of 0 and the empty message.
				mRowCustomers = new ArrayList<RowCustomer>();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			mProgressBar.setVisibility(View.GONE);
            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

			// if no results then let them know
			if(mRowCustomers.size() == 0){
				mEmptyListHandler.sendEmptyMessage(0);
			}

			//update the number of results
			TextView resultsBar = (TextView)findViewById(R.id.resultsBar);
			Util.updateSearchResultCount(resultsBar, mRowCustomers.size(), "Customer");
			
		}
	}
    
    /**
     * Loads one customer's full record and opens it in CustomerActivity.
     */
    class GetCustomerTask extends AsyncTask<RowCustomer, Void, RowCustomer>{

    	
    	@Override
    	protected void onPreExecute(){
    		mProgressBar.setVisibility(View.VISIBLE);
    	}
		@Override
		protected RowCustomer doInBackground(RowCustomer... params) {

			String TAG = Util.getTag(getApplicationContext());
			List<RowCustomer> singleCustomer = null;

			try{
				final HashMap<String, String> urlParams = new HashMap<String, String>();

				//Add qs request for the comments and contacts
				urlParams.put("includeComments", "true");
				urlParams.put("includeContacts", "true");

				// The id is URL-encoded for the path. URLEncoder turns a space into "+", so that is
				// replaced with "%20" and "AB C" becomes "AB%20C".
				String url = "/customers/" + URLEncoder.encode(params[0].getId(), "UTF-8").replace("+", "%20");
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), url, urlParams);

				//Read the response and parse it
				if(!request.isBodyEmpty()){
					CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
					singleCustomer = cParser.parseDataSet(request.body());
				}
			} catch(Exception e){
				Log.e(TAG, "Unable to get customer info",e);
			}
			
			// Yields the first parsed record, or null when the body was empty, the request or
			// parse failed, or the parse found no rows.
			return singleCustomer != null && !singleCustomer.isEmpty() ? singleCustomer.get(0): null;
			
		}
		@Override
		protected void onPostExecute(RowCustomer singleCustomer){
			
			mProgressBar.setVisibility(View.GONE);

			// A null result only hides the progress bar; nothing opens and no message is shown.
			if( singleCustomer != null ){
				// open the customer activity with the fetched customer
				Intent customerActivity = new Intent();

				customerActivity.setClass(getApplicationContext(), CustomerActivity.class);
				customerActivity.putExtra("data", singleCustomer);
				customerActivity.putExtra("mode", 2);
				// Adding comments is allowed when there is no META or META permits it, the same
				// default as the add button in onCreateOptionsMenu.
				customerActivity.putExtra("addCommentEnabled", ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "commentsGrid:buttonAdd"));

				startActivity(customerActivity);
			}

		}
    }

}
