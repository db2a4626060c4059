/*
 * Lets the user search locations by typed text or by a parameter map passed in the launching
 * intent, lists the results, and opens a tapped location's full record. onCreate binds the views
 * and wires the keyboard search key. runSearch, or an incoming "params" extra, starts
 * GetLocationListTask, which fetches and parses on a background thread and then builds a new
 * adapter over mRowLocations on the main thread. Tapping a row runs GetLocationDetailsTask, which
 * fetches that one location with comments and contacts and opens LocationActivity in mode 2. Both
 * tasks show mProgressBar, inherited from the superclass, while they run.
 */
package com.tms.android.dsp;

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
import android.widget.EditText;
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
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationSearchActivity extends LmeUserActivity {

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewLocations;

    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;

    /**
     * Passed with the layout to the superclass's setContentView in onCreate.
     */
    public final String functionalArea = "D";
    /**
     * Written by GetLocationListTask.doInBackground and read by its onPostExecute, so the main
     * thread sees the list only after the task finishes. Starts empty, and an empty response body
     * leaves the previous results in place.
     */
    private List<RowLocation> mRowLocations = new ArrayList<>();
    /**
     * Sent message 0 only when a finished search has no rows.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Null until the first list task finishes. Each search replaces it with a new adapter over the
     * new list.
     */
    private SearchListAdapter mSearchListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, Boolean.FALSE, functionalArea);
        // Must come after setContentView so the generated binder can find searchRecyclerView and
        // txtSearch. Every later line in onCreate dereferences those fields.
        ButterKnife.bind(this);

        mRecyclerViewLocations.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewLocations.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewLocations.addItemDecoration(itemDecoration);

        // The adapter is still null here, so the list is empty until a search result arrives.
        mRecyclerViewLocations.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint("Try Location ID or Name");
        // Only the IME search action starts a search. Other actions return false so the default
        // editor handling still runs.
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch(mTxtSearch);
                    handled = true;
                }

                return handled;
            }
        });
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // When a "params" map was passed in, the search runs at once with that map as the query.
        // Whether it holds a "q" key decides which endpoint the task calls. Without the extra, the
        // keyboard opens for typing instead.
        if (getIntent().hasExtra("params")) {
            new GetLocationListTask().execute((HashMap<String, String>)getIntent().getSerializableExtra("params"));
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homeIntent = new Intent(this, LoadMaster.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    /**
     * URL-encodes the typed text as UTF-8 and sends it as the "q" parameter, so "NEW YORK" is sent
     * as "NEW+YORK". If UTF-8 is reported unsupported, the raw text is used. It then hides the
     * soft keyboard so the results are visible.
     */
    private void runSearch(EditText txtSearch) {
        String searchString;
        try {
            searchString = URLEncoder.encode(txtSearch.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            searchString = txtSearch.getText().toString();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("q", searchString);
        new GetLocationListTask().execute(params);
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);

        MenuItem addButton = menu.findItem(R.id.menu_add);
        if (ContextWrapper.META != null) {
            if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryLocation", "toolbar:addAction")) {
                addButton.setVisible(Boolean.FALSE);
            }
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                Intent addLocationActivity = new Intent(this, LocationActivity.class);
                addLocationActivity.putExtra("mode", 0);
                startActivity(addLocationActivity);
                break;
            case R.id.menu_advanced_search:
                Intent advancedSearchActivity = new Intent(this, LocationActivity.class);
                advancedSearchActivity.putExtra("mode", 3);
                startActivity(advancedSearchActivity);
                break;
            case R.id.menu_search:
                runSearch(mTxtSearch);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs one search with one parameter map and leaves its result in mRowLocations instead of
     * returning it.
     */
    private class GetLocationListTask extends AsyncTask<HashMap<String,String>, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(HashMap<String,String>... params) {
            try {
                HashMap<String,String> qParams = params[0];
                HttpRequest response;
                if (qParams.containsKey("q")) {
                    response = TmsHttpRequest.get(getApplicationContext(), "/locations", qParams);
                } else {
                    response = TmsHttpRequest.get(getApplicationContext(), "/locations/search", qParams, null);
                }

                if (!response.isBodyEmpty()) {
                    LocationParser parser = new LocationParser(LocationParser.LOCATION_LIST);
                    mRowLocations = parser.parseDataSet(response.body());
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()),"Unable to get locations list", ex);
                mRowLocations = new ArrayList<>();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);

            mSearchListAdapter = new SearchListAdapter(LocationSearchActivity.this, mRowLocations) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                    super.onBindViewHolder(viewHolder, position);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder reports NO_POSITION after it has been removed or while a
                            // layout is pending. The click is then ignored instead of indexing the
                            // list with -1.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // Reads the holder's current adapter position at click time, not the
                            // position captured at bind time, which may be outdated if the list
                            // changed since.
                            new GetLocationDetailsTask().execute((RowLocation) getList().get(viewHolder.getAdapterPosition()));
                        }
                    });
                }
            };
            mRecyclerViewLocations.setAdapter(mSearchListAdapter);

            if (mRowLocations.size() == 0) mEmptyListHandler.sendEmptyMessage(0);

            TextView resultsBar = (TextView)findViewById(R.id.resultsBar);
            Util.updateSearchResultCount(resultsBar, mRowLocations.size(), "Location");
        }
    }

    private class GetLocationDetailsTask extends AsyncTask<RowLocation, Void, RowLocation> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowLocation doInBackground(RowLocation... params) {
            // Requests "/locations/{id}" with includeComments and includeContacts set to true. The
            // id is UTF-8 encoded, so an id such as "A/B" becomes "A%2FB" and does not add a path
            // segment. It returns the first parsed row. It returns null for a null input, an empty
            // body, an empty or null parse result, or any exception.
            RowLocation location = params[0];
            try {
                if (location != null) {
                    HashMap<String, String> qParams = new HashMap<String, String>();
                    qParams.put("includeComments", "true");
                    qParams.put("includeContacts", "true");

                    HttpRequest response;
                    try {
                        response = TmsHttpRequest.get(getApplicationContext(), "/locations/" + URLEncoder.encode(location.getId(), "UTF-8"), qParams);
                    } catch (UnsupportedEncodingException e) {
                        response = TmsHttpRequest.get(getApplicationContext(), "/locations/" + location.getId(), qParams);
                    }

                    if (!response.isBodyEmpty()) {
                        LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
                        List<RowLocation> singleLocation = parser.parseDataSet(response.body());
                        if (singleLocation != null && singleLocation.size() > 0) return singleLocation.get(0);
                    }
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to get location details", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowLocation row) {
            mProgressBar.setVisibility(View.GONE);

            if (row != null) {
                Intent locationActivity = new Intent();
                locationActivity.setClass(getApplicationContext(), LocationActivity.class);
                locationActivity.putExtra("data", row);
                locationActivity.putExtra("mode", 2);
                locationActivity.putExtra("addCommentEnabled", ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryLocation","commentsGrid:buttonAdd"));
                startActivity(locationActivity);
            }
        }
    }
}
