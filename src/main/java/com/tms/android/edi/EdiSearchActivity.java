/*
 * Searches EDI load tenders, lists them, and opens the tapped one in full. onCreate picks one of
 * three starts from the intent: an express search runs at once, a passed-in params map runs
 * PopulateListTask, and otherwise the keyboard opens for a typed search. RunSearchTask then serves
 * that search from the keyboard's search key or the menu. Both list tasks parse the response on a
 * background thread into mEdiOrders and a fresh adapter, which their onPostExecute installs and
 * counts. Tapping a row runs LaunchOrderTask, which fetches that order's detail and starts
 * EdiOrderActivity with it.
 */
package com.tms.android.edi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.parsers.EdiOrderParser;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EdiSearchActivity extends LmeUserActivity {

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewOrders;

    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;

    /**
     * Passed to setContentView with the layout; EdiStatusActivity passes the same letter.
     */
    public final String functionalArea = "E";

    /**
     * Holds the latest parsed results, which each list task replaces; its size feeds the result
     * count shown after a task ends.
     */
    private List<RowEdiOrder> mEdiOrders = new ArrayList<>();
    /**
     * Null until a list task builds one, so the setAdapter call in onCreate passes null, and each
     * onPostExecute installs the current adapter.
     */
    private EdiOrderAdapter mEdiOrderAdapter;

    /**
     * Read once from the intent. It switches searching to the per-user express endpoint, shows the
     * refresh menu group and is passed on to EdiOrderActivity.
     */
    private boolean mIsExpressSearch;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search,false, functionalArea);
        ButterKnife.bind(this);

        mIntent = getIntent();

        // The intent must carry extras here; if the isExpressSearch key is absent, getBoolean
        // reads it as false.
        mIsExpressSearch = mIntent.getExtras().getBoolean("isExpressSearch");

        //some configuration for the recycler view
        mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes need not trigger a relayout of the list itself.
        mRecyclerViewOrders.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewOrders.addItemDecoration(itemDecoration);

        mRecyclerViewOrders.setAdapter(mEdiOrderAdapter);

        //Configure search field behavior
        mTxtSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the box wipes the previous query so that a new one can be typed.
                mTxtSearch.setText("");
            }
        });

        mTxtSearch.setHint("Try Order ID, Partner, or Tender ID");
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search key triggers a search; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    handled = true;
                }
                return handled;
            }
        });
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT);

        //populate list
        if (mIsExpressSearch) {
            runSearch();
        } else if (mIntent.hasExtra("params")) {
            new PopulateListTask().execute();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    /**
     * Starts a background search with the box text as it is now, then hides the keyboard at once
     * rather than after the task finishes.
     */
    private void runSearch() {
        new RunSearchTask().execute(mTxtSearch.getText().toString());
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edi_order_search, menu);

        // menuGroup_edi_order_search_5 is shown only from service version 5 up; for example, 4
        // hides it and 5 shows it.
        if (ContextWrapper.SERVICE_VERSION < 5) {
            menu.setGroupVisible(R.id.menuGroup_edi_order_search_5, false);
        }

        // The refresh group appears only for the express list, and onOptionsItemSelected checks
        // the mode again before rerunning.
        if (!mIsExpressSearch) {
            menu.setGroupVisible(R.id.menuGroup_refresh, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // The true return below reports every item as handled, including ids not listed here.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (mIsExpressSearch) {
                    runSearch();
                }
                break;
            case R.id.menu_search:
                runSearch();
                break;
            // Unlike LaunchOrderTask, this opens EdiOrderActivity with searchMode true and mode 3
            // instead of an order under data.
            case R.id.menu_advanced_search:
                i = new Intent(this, EdiOrderActivity.class);
                i.putExtra("searchMode", true);
                i.putExtra("mode", 3);
                startActivity(i);
                break;
        }
        return true;
    }

    /**
     * Fetches the detail record for one list row and opens it; only the row's id is used.
     */
    private class LaunchOrderTask extends AsyncTask<RowEdiOrder, Void, RowEdiOrder> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowEdiOrder doInBackground(RowEdiOrder... params) {
            RowEdiOrder rowEdiOrder = params[0];

            try {
                // The detail path is built from the row's id; for example, id 42 gives
                // /ediOrder/42.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediOrder/" + rowEdiOrder.getString("id"), null);

                if (!request.isBodyEmpty()) {
                    EdiOrderParser parser = new EdiOrderParser(EdiOrderParser.EDI_ORDER_DETAIL);
                    List<RowEdiOrder> singleOrder = parser.parseDataSet(request.body());

                    // Only the first parsed order is used. An empty body, an empty or null parse,
                    // or any exception all yield null, which onPostExecute turns into a toast.
                    if (singleOrder != null && singleOrder.size() > 0) {
                        return singleOrder.get(0);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowEdiOrder rowEdiOrder) {
            mProgressBar.setVisibility(View.GONE);
            if (rowEdiOrder != null) {
                Intent orderActivity = new Intent();
                orderActivity.setClass(getApplicationContext(), EdiOrderActivity.class);
                orderActivity.putExtra("data", rowEdiOrder);
                // Hands the express flag on to the order screen.
                orderActivity.putExtra("isExpressSearch", mIsExpressSearch);
                startActivity(orderActivity);
            } else {
                Toast.makeText(EdiSearchActivity.this, "Unable to get order details.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs a caller-prepared search, taking its query parameters from the intent's params extra
     * instead of the text box.
     */
    private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                boolean hasResults = false;
                // The extra must have been stored as a HashMap; any other type makes this cast
                // throw, and the catch below handles it.
                HashMap<String, String> localParams = (HashMap<String, String>) mIntent.getSerializableExtra("params");
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediOrder/search",
                        localParams, null);
                if (!request.isBodyEmpty()) {
                    EdiOrderParser parser = new EdiOrderParser(EdiOrderParser.EDI_ORDER_LIST);
                    mEdiOrders = parser.parseDataSet(request.body());

                    // Builds a new adapter for each search, subclassed so that every bound row
                    // gets a click listener that launches that row's detail.
                    mEdiOrderAdapter = new EdiOrderAdapter(mEdiOrders) {
                        @Override
                        public void onBindViewHolder(ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The position is read at click time rather than taken
                                            // from the bind-time position, so it stays correct
                                            // after items shift. NO_POSITION means the row is no
                                            // longer backed by the adapter, and the click is
                                            // dropped.
                                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                            new LaunchOrderTask().execute(mEdiOrderList.get(viewHolder.getAdapterPosition()));
                                        }
                                    }
                            );
                        }
                    };

                    // Results count only if the list is non-empty and the status is not 204 No
                    // Content; for example, a 200 that parses to zero orders gives false.
                    hasResults = (mEdiOrders.size() > 0) && (request.code() != HttpURLConnection.HTTP_NO_CONTENT);
                }
                return hasResults;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to populate EDI load tender list", e);
                // Emptying the list here makes the results bar show 0 after a failure.
                mEdiOrders = new ArrayList<>();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean rowOrders) {
            mProgressBar.setVisibility(View.GONE);
            // The adapter is set before the empty check, so the list is updated whether or not
            // there were results.
            mRecyclerViewOrders.setAdapter(mEdiOrderAdapter);
            if (!rowOrders) {
                mEmptyListHandler.sendEmptyMessage(0);   //notify that the list is empty
            }
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mEdiOrders.size(), "Load Tender");
        }
    }

    /**
     * Runs either the user's express search or a text search; the string parameter is the box text
     * at the moment runSearch was called.
     */
    private class RunSearchTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                boolean hasResults = false;

                String searchString = params[0];
                HttpRequest request;
                HashMap<String, String> localParams = new HashMap<>();

                // Express search ignores the text and queries by the currentUser preference; if
                // that preference is unset, the userId value is null.
                if (mIsExpressSearch) {
                    localParams.put("userId", PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("currentUser", null));
                    request = TmsHttpRequest.get(getApplicationContext(), "/ediOrder/ltx", localParams);
                } else {
                    // An empty query adds no q parameter, so /ediOrder/ is requested with an empty
                    // parameter map.
                    if (!Util.isEmptyString(searchString)) {
                        try {
                            // The text is URL-encoded as UTF-8, so ACME 12 becomes ACME+12; if
                            // encoding throws, the raw text is sent instead.
                            localParams.put("q", URLEncoder.encode(searchString, "UTF-8"));
                        } catch (Exception ex) {
                            localParams.put("q", searchString);
                        }
                    }
                    request = TmsHttpRequest.get(getApplicationContext(),
                            "/ediOrder/", localParams);
                }

                if (!request.isBodyEmpty()) {
                    EdiOrderParser parser = new EdiOrderParser(EdiOrderParser.EDI_ORDER_LIST);
                    mEdiOrders = parser.parseDataSet(request.body());

                    mEdiOrderAdapter = new EdiOrderAdapter(mEdiOrders) {
                        @Override
                        public void onBindViewHolder(ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                            new LaunchOrderTask().execute(mEdiOrderList.get(viewHolder.getAdapterPosition()));
                                        }
                                    }
                            );
                        }
                    };

                    // Unlike PopulateListTask, only the list size decides the result here; the
                    // HTTP status is not checked.
                    hasResults = mEdiOrders.size() > 0;
                }
                return hasResults;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get EDI load tender list", e);
                mEdiOrders = new ArrayList<>();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean rowOrders) {

            mProgressBar.setVisibility(View.GONE);
            // If the body was empty, neither mEdiOrders nor the adapter was replaced, so the
            // previous search's list and count remain on screen.
            mRecyclerViewOrders.setAdapter(mEdiOrderAdapter);
            if (!rowOrders) {
                mEmptyListHandler.sendEmptyMessage(0);   //notify that the list is empty
            }
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mEdiOrders.size(), "Load Tender");
        }
    }
}
