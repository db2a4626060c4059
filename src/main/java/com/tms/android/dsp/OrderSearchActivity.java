/*
 * Searches orders on the server and lists the matches; tapping a row fetches that order's full
 * detail and opens OrderActivity with it. Three AsyncTasks do the network work. RunSearchTask
 * queries "/orders" with the typed text, PopulateListTask queries "/orders/search" with a
 * parameter map from the launching intent, and LaunchOrderTask loads one order by id. Both list
 * tasks parse rows into the shared mRowOrdersList and mOrderAdapter, with row clicks starting
 * LaunchOrderTask. They attach the adapter in onPostExecute only when at least one row came back,
 * and otherwise message the empty-list handler.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderSearchActivity extends LmeUserActivity {

    public final String functionalArea = "D";

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewOrders;

    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;

    /**
     * Starts as an empty list so the result count reads 0 before any list task has replaced it.
     */
    private List<RowOrders> mRowOrdersList = new ArrayList<>();
    private OrderAdapter mOrderAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        ButterKnife.bind(this);
        mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewOrders.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewOrders.addItemDecoration(itemDecoration);
        // The adapter field is still null here, so the list shows nothing until a list task
        // attaches one.
        mRecyclerViewOrders.setAdapter(mOrderAdapter);
        mIntent = getIntent();
        mTxtSearch.setHint("Try Order, Location or Customer");
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // When a caller supplies a "params" map the list is loaded from it at once; otherwise the
        // keyboard is opened for a typed query.
        if (mIntent.hasExtra("params")) {
            new PopulateListTask().execute();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; LoadMaster is then started with CLEAR_TOP, so
        // an existing instance is brought forward with the activities above it cleared.
        super.onBackPressed();
        Intent parentIntent = new Intent(this, LoadMaster.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
        finish();
    }

    private void runSearch() {
        // The text is read on the UI thread and passed to the task as its only parameter.
        new RunSearchTask().execute(mTxtSearch.getText().toString());
        Util.hideSoftKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem addButton = menu.findItem(R.id.menu_add);
        // Add is hidden only when permission metadata is loaded and refuses that action; with META
        // null the button stays visible.
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder", "toolbar:addAction"))
            addButton.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                runSearch();
                break;
            case R.id.menu_add:
                // The add action opens OrderActivity with mode 0 and advanced search opens it with
                // mode 3; neither waits for a result.
                Intent i = new Intent(this, OrderActivity.class);
                i.putExtra("mode", 0);
                startActivity(i);
                break;
            case R.id.menu_advanced_search:
                Intent j = new Intent(this, OrderActivity.class);
                j.putExtra("mode", 3);
                startActivity(j);
                break;
            default:
                break;
        }
        return true;
    }

    private class RunSearchTask extends AsyncTask<String, Void, RowOrders> {

        private List<RowOrders> mResults;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        @Override
        protected RowOrders doInBackground(String... params) {
            String searchString = params[0];
            HashMap<String,String> qparams = new HashMap<>();
            // An empty search string adds no "q" entry, so "/orders" is requested with no query
            // parameters.
            if(! Util.isEmptyString(searchString)) {
                try {
                    // The text is URL-encoded as UTF-8, e.g. "ACME 12" becomes "ACME+12"; if
                    // encoding throws, the raw text is sent instead.
                    qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
                } catch(Exception e) {
                    qparams.put("q", searchString);
                }
            }
            try {
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),"/orders", qparams);
                if(! req.isBodyEmpty()) {
                    OrderParser parser = new OrderParser(OrderParser.ORDER_LIST);
                    // The adapter field is replaced on the background thread, but the adapter is
                    // attached to the view, and the list field replaced, only in onPostExecute.
                    final List<RowOrders> rows = parser.parseDataSet(req.body());
                    mOrderAdapter = new OrderAdapter(rows) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    // This listener indexes the rows captured for this adapter,
                                    // not the shared list field.
                                    new LaunchOrderTask().execute(rows.get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                    // A null or empty parse falls through to return null, which onPostExecute
                    // treats as no results.
                    if(rows != null && rows.size() > 0) {
                        mResults = rows;
                        // The first row only signals success; the full list travels in mResults,
                        // which onPostExecute copies into mRowOrdersList on the UI thread.
                        return rows.get(0);
                    }
                }
            } catch(Exception ex) {
                // A network or parse failure is logged and also ends as null, so it is handled the
                // same as an empty result.
                Log.e(Util.getTag(), "Unable to run order search", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowOrders rowOrders) {
            mProgressBar.setVisibility(View.GONE);
            if(rowOrders != null) {
                mRowOrdersList = mResults;
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }
            // The count comes from the list field when new rows arrived, and is zero otherwise.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), rowOrders != null ? mRowOrdersList.size() : 0, "Order");
        }
    }

    private class LaunchOrderTask extends AsyncTask<RowOrders, Void, RowOrders> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowOrders doInBackground(RowOrders... params) {
            RowOrders order = params[0];
            try {
                // The order's "id" value is appended to the path to fetch that single order in
                // detail form.
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),"/orders/" + order.getString("id"), null);
                if(! req.isBodyEmpty()) {
                    OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
                    List<RowOrders> singleOrder = parser.parseDataSet(req.body());
                    // Only the first parsed row is used; an empty or null parse, like any
                    // exception, yields null and the toast below.
                    if(singleOrder != null && singleOrder.size() > 0)
                        return singleOrder.get(0);
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowOrders rowOrders) {
            mProgressBar.setVisibility(View.GONE);
            if(rowOrders != null) {
                Intent orderActivity = new Intent();
                orderActivity.setClass(getApplicationContext(), OrderActivity.class);
                orderActivity.putExtra("data", rowOrders);
                startActivity(orderActivity);
            } else {
                Toast.makeText(OrderSearchActivity.this, "Unable to get order details.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class PopulateListTask extends AsyncTask<Void, Void, RowOrders> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowOrders doInBackground(Void... params) {
            try {
                // The "params" extra must be a HashMap; anything else makes this cast throw, which
                // the catch below logs.
                @SuppressWarnings("unchecked") HashMap<String,String> localParams = (HashMap<String,String>) mIntent.getSerializableExtra("params");
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(), "/orders/search", localParams, null);
                if(! req.isBodyEmpty()) {
                    OrderParser parser = new OrderParser(OrderParser.ORDER_LIST);
                    // Unlike RunSearchTask, the parsed list replaces the shared field directly on
                    // the background thread.
                    mRowOrdersList = parser.parseDataSet(req.body());
                    mOrderAdapter = new OrderAdapter(mRowOrdersList) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    // This listener reads mRowOrdersList at click time, so it
                                    // indexes whatever list the field holds then.
                                    new LaunchOrderTask().execute(mRowOrdersList.get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                    if(mRowOrdersList != null && mRowOrdersList.size() > 0) {
                        return mRowOrdersList.get(0);
                    }
                }
            } catch(Exception e) {
                Log.e(Util.getTag(), "Unable to populate list of orders", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowOrders rowOrders) {
            mProgressBar.setVisibility(View.GONE);
            if(rowOrders != null) {
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }
            // The count is the field's current size: if the body was empty the field keeps its
            // earlier list, at first the empty list, so 0 is shown.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowOrdersList.size(), "Order");
        }
    }
}
