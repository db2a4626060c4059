/*
 * Shows orders for the current user and opens the details of a tapped order. onCreate picks the
 * path: a "params" map in the intent runs PopulateListTask against /orders/search, and otherwise
 * RunSearchTask queries /orders. Each task parses the response in the background, replaces
 * mRowOrdersList and builds a new OrderAdapter. Its onPostExecute then attaches that adapter only
 * when at least one row came back, and otherwise signals mEmptyListHandler. Tapping a row runs
 * LaunchOrderTask, which fetches that order's details and opens CustomerOrderActivity in view
 * mode, while mProgressBar from the superclass is shown during every task.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Displays a list of orders retrieved from an order search.
 */
public class CustOrderSearchActivity extends LmeUserActivity {

    /**
     * Passed to the three-argument setContentView inherited from LmeUserActivity in onCreate.
     */
    public final String functionalArea = "D";

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewOrders;

    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;

    private OrderAdapter mOrderAdapter;
    /**
     * Replaced, not appended to, on each successful parse, and written from the background thread
     * of either search task.
     */
    private List<RowOrders> mRowOrdersList = new ArrayList<>();

    /**
     * Stored so PopulateListTask can read the "params" extra from its background thread.
     */
    private Intent mIntent;
    /**
     * Receives message 0 whenever a search returns no rows, an empty body or an error.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before ButterKnife.bind, because the bound views only exist once this layout is
        // inflated.
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        // Fills mRecyclerViewOrders and mTxtSearch through the ViewBinder, and both are null
        // before this call.
        ButterKnife.bind(this);

        mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));
        // Lets RecyclerView skip re-measuring itself when the adapter's items change.
        mRecyclerViewOrders.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewOrders.addItemDecoration(itemDecoration);
        // mOrderAdapter has not been built yet at this point, and the adapter shown comes from a
        // search task's onPostExecute.
        mRecyclerViewOrders.setAdapter(mOrderAdapter);

        mIntent = getIntent();

        // The field cannot be edited, because the default search term comes from the current user
        // rather than typed text.
        mTxtSearch.setEnabled(false);

        // Run the advanced search if parameters were passed in, otherwise run the default search.
        if(mIntent.hasExtra("params")){
            new PopulateListTask().execute();
        }else{
            runSearch();
        }
    }

    /**
     * After the default back handling, this brings CustomerMenuActivity forward with CLEAR_TOP,
     * which clears the activities above it, and then finishes this one.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Intent parentIntent = new Intent(CustOrderSearchActivity.this, CustomerMenuActivity.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
        finish();
    }

    /**
     * Performs a search on orders and reloads the list based on the results.
     */
    private void runSearch(){

        // Get the search term.
        String searchString = (ContextWrapper.META.getChildRows().get("currentUser")).toString();

        // Run AsyncTask to refresh the list.
        new RunSearchTask().execute(searchString);

        // Hide the keyboard.
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Inflates the shared search-and-add menu, and returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu and hide the add button.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_and_add, menu);

        MenuItem addButton = menu.findItem(R.id.menu_add);
        addButton.setVisible(false);

        return true;
    }


    /**
     * Advanced search opens CustomerOrderActivity in SEARCH_MODE, while the search item reruns the
     * default search. The method returns true for every item, so every selection counts as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case R.id.menu_advanced_search:
                Intent i = new Intent(CustOrderSearchActivity.this, CustomerOrderActivity.class);
                i.putExtra("mode", CustomerOrderActivity.SEARCH_MODE);
                startActivity(i);
                break;

            case R.id.menu_search:
                runSearch();
                break;
        }

        return true;
    }

    /**
     * Uses the parameters received through the intent to perform an advanced search.
     */
    private class PopulateListTask extends AsyncTask<Void, Void, RowOrders> {

        @Override
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowOrders doInBackground(Void... p) {

            // Unchecked cast of the intent extra, and the customer_id entry below is added into
            // this same map.
            HashMap<String, String> params = (HashMap<String, String>) mIntent.getSerializableExtra("params");

            // The "currentUser" row is read here as RowUsers, while runSearch uses the same row's
            // toString as its search term.
            RowUsers currentUser = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");

            // Set the current User ID to the customer_id parameter for the advanced orders search.
            params.put("customer_id", currentUser.getString("type_number",""));

            try {
            // GET on /orders/search with the intent's filters plus customer_id. An exception from
            // here to the parse is caught below and shown as a toast.
            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/orders/search", params, null);

            // An empty body skips parsing, so the task returns null and the empty-list message is
            // sent.
            if(!request.isBodyEmpty()){

                OrderParser parser = new OrderParser(OrderParser.ORDER_LIST);

                // The list is kept in a final local so each row's click listener reads this result
                // even after the field is replaced.
                final List<RowOrders> rowOrdersList = parser.parseDataSet(request.body());
                mRowOrdersList = rowOrdersList;

                // Built off the UI thread but attached only in onPostExecute, which runs on the UI
                // thread.
                mOrderAdapter = new OrderAdapter(mRowOrdersList){
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The row is read from the list this adapter was built with, so a
                                // later search does not change it.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                new LaunchOrderTask().execute(rowOrdersList.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };

                // The first row only signals that there is something to show. For example, 3 rows
                // return row 0 and the adapter is attached, while 0 rows or a null list return
                // null and the empty-list message is sent.
                if (mRowOrdersList != null && mRowOrdersList.size() > 0) {
                    return mRowOrdersList.get(0);
                }
            }
            } catch(Exception e){
                // doInBackground runs off the UI thread, so the toast is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CustOrderSearchActivity.this, "An error has occurred. Unable to get orders. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowOrders rowOrders) {
            mProgressBar.setVisibility(View.GONE);
            // A null result covers an empty body, zero rows and a caught exception alike.
            if(rowOrders != null){
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            }else{
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
    * Task to perform a search and parse the HttpRequest body into RowOrders objects.
    */
    private class RunSearchTask extends AsyncTask<String, Void, RowOrders> {

        @Override
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);

            // Hide the keyboard.
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        @Override
        protected RowOrders doInBackground(String... params) {
            // Only the first argument is used, and runSearch always passes exactly one.
            String searchString = params[0];
            HashMap<String, String> qparams = new HashMap<>();
            // An empty or missing term adds no "q" entry, so the request goes out with no query
            // parameter.
            if(!Util.isEmptyString(searchString)){
                try {
                    // UTF-8 form encoding, for example "a b" becomes "a+b". If encoding throws,
                    // the raw term is sent instead.
                    qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
                } catch(Exception e){
                    qparams.put("q", searchString);
                }
            }
            // Any exception while requesting, reading or parsing shows a toast, then returns null.
            // onPostExecute then also sends the empty-list message.
            try {
                // Three-argument GET on /orders, unlike the four-argument call used by the
                // advanced search.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/orders", qparams);
                if(!request.isBodyEmpty()) {

                    OrderParser parser = new OrderParser(OrderParser.ORDER_LIST);

                    final List<RowOrders> rowOrdersList = parser.parseDataSet(request.body());
                    mRowOrdersList = rowOrdersList;

                    mOrderAdapter = new OrderAdapter(mRowOrdersList) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                            super.onBindViewHolder(viewHolder, i);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // getAdapterPosition is NO_POSITION (-1) while the holder is
                                    // detached or a layout is pending, and rowOrdersList.get(-1)
                                    // would throw.
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    new LaunchOrderTask().execute(rowOrdersList.get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };

                    if (mRowOrdersList != null && mRowOrdersList.size() > 0) {
                        return mRowOrdersList.get(0);
                    }
                }

            } catch(Exception e){
                // Toasts must be shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CustOrderSearchActivity.this, "An error has occurred. Unable to get orders. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowOrders rowOrders) {
            mProgressBar.setVisibility(View.GONE);
            if(rowOrders != null){
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            }else{
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Task to retrieve and construct the details screen of a selected order.
     */
    private class LaunchOrderTask extends AsyncTask<RowOrders, Void, RowOrders>{

        @Override
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowOrders doInBackground(RowOrders... orders) {

            // Get the selected order.
            RowOrders selectedOrder = orders[0];

            try {
                // Retrieve order details for the order.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/orders/" + selectedOrder.getString("id"), null);

                if (!request.isBodyEmpty()) {

                    // ORDER_DETAIL parsing is used here instead of the ORDER_LIST parsing of the
                    // searches.
                    OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);

                    List<RowOrders> singleOrder = parser.parseDataSet(request.body());

                    // Only the first parsed row is used, and an empty list falls through to null.
                    if(singleOrder != null && singleOrder.size() > 0){
                        return singleOrder.get(0);
                    }
                }
            }catch (Exception e){
                // Unlike the searches, a failure here is only logged, and the user sees the toast
                // from onPostExecute.
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowOrders rowOrders) {
            mProgressBar.setVisibility(View.GONE);
            // The detail row is handed to CustomerOrderActivity as the "data" extra, with
            // VIEW_MODE selecting how that screen opens.
            if(rowOrders != null){

                // Create the intent to start CustomerOrderActivity.
                Intent orderActivity = new Intent();
                orderActivity.setClass(getApplicationContext(), CustomerOrderActivity.class);

                // Pass the RowOrders object to the order activity.
                orderActivity.putExtra("data", rowOrders);
                // Set the mode the activity opens in.
                orderActivity.putExtra("mode", CustomerOrderActivity.VIEW_MODE);
                startActivity(orderActivity);

            } else{
                // Shown for an empty body, zero parsed rows or an exception in doInBackground.
                Toast.makeText(CustOrderSearchActivity.this, "Unable to get order details.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
