/*
 * Lets the user find prospects and open one. The screen either loads a first list from a "params"
 * map passed in the intent, or waits for a search typed into the box and submitted from the
 * keyboard or the menu. Each list load is a background task that calls the server, parses rows and
 * builds an adapter, then attaches the adapter on the UI thread and signals the empty-list handler
 * when no rows came back. Tapping a row starts a third task that fetches the prospect's full
 * record and opens it in ProspectActivity. The list tasks share and replace the mRowCustomers and
 * mSearchListAdapter fields.
 */
package com.tms.android.crm;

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

public class ProspectSearchActivity extends LmeUserActivity
{
    /**
     * Passed to the parent's setContentView together with the layout and Boolean.FALSE.
     */
    public final String functionalArea = "C";
    @Bind(R.id.searchRecyclerView) RecyclerView mRecyclerViewCustomers;
    @Bind(R.id.txtSearch) CustomEdit mTxtSearch;

    /**
     * Holds the rows of the latest list result. It starts empty so that onPostExecute can check
     * its size even when no parse succeeded.
     */
    private List<RowCustomer> mRowCustomers = new ArrayList<>();
    private Intent mIntent;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Null until a list task receives a non-empty body.
     */
    private SearchListAdapter mSearchListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, Boolean.FALSE, functionalArea);
        ButterKnife.bind(this);

        mIntent = getIntent();
        mRecyclerViewCustomers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCustomers.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCustomers.addItemDecoration(itemDecoration);
        // The adapter is still null at this point, so the list stays blank until a task attaches
        // one in onPostExecute.
        mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint("Try Prospect ID or Name");
        mTxtSearch.setOnEditorActionListener(
            new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Only the keyboard's search action is consumed. Any other action returns
                    // false and keeps its default handling.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        runSearch();
                        handled = true;
                    }
                    return handled;
                }
            }
        );
        // Replaces the input type with plain text plus the cap-characters flag, so typed text is
        // requested in capitals.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // With a "params" extra the list is filled from the server at once. Without it, the
        // keyboard is raised so the user can type a search.
        if(mIntent.hasExtra("params")){
            populateList();
        }
        else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    private void populateList(){
        // The extra must be a HashMap of strings. It is read only after hasExtra has confirmed
        // that it is present.
        HashMap<String, String> params = (HashMap<String, String>) mIntent.getSerializableExtra("params");
        new PopulateListTask().execute(params);
    }

    /**
     * Sends the box's current text to a new RunSearchTask, then hides the keyboard right away
     * without waiting for the result.
     */
    private void runSearch(){
        new RunSearchTask().execute(mTxtSearch.getText().toString());
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem addButton = menu.findItem(R.id.menu_add);
        
        // The add action is hidden only when permission data is loaded and refuses it. With META
        // null, the button stays visible.
        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.crm.EntryProspect", "toolbar:addAction")) {
            addButton.setVisible(Boolean.FALSE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent i;
        // Add and advanced search both open ProspectActivity and differ only in the "mode" extra
        // (0 and 3). The search item reruns the current query. Every item, known or not, is
        // reported as handled.
        switch (item.getItemId())
        {
            case R.id.menu_add:
                i = new Intent(this, ProspectActivity.class);
                i.putExtra("mode", 0);
                startActivity(i);
                break;
            case R.id.menu_advanced_search:
                i = new Intent(this, ProspectActivity.class);
                i.putExtra("mode", 3);
                startActivity(i);
                break;
            case R.id.menu_search:
                runSearch();
                break;
        }
        return true;
    }

    private class RunSearchTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute(){
            // Resets the shared result fields on the UI thread before the request. An empty body
            // then leaves a null adapter and an empty list instead of the previous result.
            mProgressBar.setVisibility(View.VISIBLE);
            mSearchListAdapter = null;
            mRowCustomers = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            String searchString = params[0];

            HashMap<String, String> qparams = new HashMap<String, String>();
            // A blank search sends no "q" parameter. Otherwise the text is URL-encoded, so "ACME
            // CO" becomes "ACME+CO". If encoding throws, the raw text is sent.
            if(!Util.isEmptyString(searchString)){
                try { qparams.put("q", URLEncoder.encode(searchString, "UTF-8")); }
                catch (Exception e) { qparams.put("q", searchString); }
            }

            try
            {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects",
                    qparams, null);

                // On an empty body neither field is set, so no results are shown.
                if (!request.isBodyEmpty())
                {
                    CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_LIST);
                    mRowCustomers = cParser.parseDataSet(request.body());

                    // The adapter is built on the background thread but only attached in
                    // onPostExecute, on the UI thread.
                    mSearchListAdapter = new SearchListAdapter(ProspectSearchActivity.this, mRowCustomers)
                    {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position)
                        {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    // The position is read at click time rather than captured at
                                    // bind time, so it still matches the row after items shift.
                                    // Clicks that give NO_POSITION are ignored.
                                    int pos = viewHolder.getAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION)
                                        new GetCustomerTask().execute((RowCustomer) getList().get(pos));
                                }
                            });
                        }
                    };
                }
            }
            catch (Exception e)
            {
                Log.e(Util.getTag(), "Unable to run prospect search", e);
                // On failure the list is emptied so onPostExecute shows the empty message.
                mRowCustomers = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v){
            mProgressBar.setVisibility(View.GONE);
            // After a failure or an empty body the adapter is null, and no rows are shown.
            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);
            
            if(mRowCustomers.size() == 0){
                // Message 0 asks the handler to show the empty-list notice.
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Runs only from onCreate, sending the intent's filter map to the search endpoint. Unlike
     * RunSearchTask it does not reset the result fields first; it relies on their initial empty
     * list and null adapter.
     */
    private class PopulateListTask extends AsyncTask<HashMap<String, String>, Void, Void>
    {
        @Override
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Marks the generic varargs as safe to silence the compiler warning; Java requires the
         * method to be final for this.
         */
        @SafeVarargs
        @Override
        protected final Void doInBackground(HashMap<String, String>... params)
        {
            try{
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects/search",
                        params[0], null);

                if (!request.isBodyEmpty())
                {
                    CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_LIST);
                    mRowCustomers = cParser.parseDataSet(request.body());

                    mSearchListAdapter = new SearchListAdapter(ProspectSearchActivity.this, mRowCustomers)
                    {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, final int position)
                        {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view)
                                {
                                    int pos = viewHolder.getAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION)
                                        new GetCustomerTask().execute((RowCustomer) getList().get(pos));
                                }
                            });
                        }
                    };
                }
            }
            catch (Exception e){
                Log.e(Util.getTag(), "Unable to populate prospect list", e);
                mRowCustomers = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v){
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

            if(mRowCustomers.size() == 0){
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    private class GetCustomerTask extends AsyncTask<RowCustomer, Void, RowCustomer>
    {
        @Override
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowCustomer doInBackground(RowCustomer... params)
        {
            // Stays null when the body is empty or when the request or parse throws, which makes
            // this method return null.
            List<RowCustomer> singleCustomer = null;
            try
            {
                HashMap<String, String> localParams = new HashMap<>();
                localParams.put("includeComments", "true");
                localParams.put("includeContacts", "true");

                // The id goes into the URL path, so spaces must be %20 rather than the "+" that
                // URLEncoder emits. For example, "AB 12" becomes "AB+12" and then "AB%2012". A
                // literal "+" in the id is already encoded as %2B, so the replace leaves it alone.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/crm/prospects/" + URLEncoder.encode(params[0].getId(), "UTF-8").replace("+", "%20"),
                        localParams);

                if (!request.isBodyEmpty())
                {
                    CustomerParser cParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                    singleCustomer = cParser.parseDataSet(request.body());
                }
            } catch (Exception e)
            {
                // The exception is logged without its stack trace.
                Log.e(Util.getTag(), "Unable to parse results");
            }
            // Only the first parsed row is used. An empty list gives null.
            return (singleCustomer != null && !singleCustomer.isEmpty())? singleCustomer.get(0):null;
        }

        @Override
        protected void onPostExecute(RowCustomer singleCustomer){
            mProgressBar.setVisibility(View.GONE);
            // A null result only hides the progress bar, so a failed lookup opens nothing.
            if (singleCustomer != null){
                Intent customerActivity = new Intent();
                customerActivity.setClass(getApplicationContext(), ProspectActivity.class);
                customerActivity.putExtra("data", singleCustomer);
                customerActivity.putExtra("mode", 2);
                // Adding comments is allowed unless permission data is loaded and refuses it.
                customerActivity.putExtra("addCommentEnabled", ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "commentsGrid:buttonAdd"));
                startActivity(customerActivity);
            }
        }
    }
}
