/*
 * Lets the user find trailers on the server, lists the results and opens a chosen trailer's
 * details. onCreate sets up the list and search box, then either loads results at once from a
 * "params" extra (PopulateListTask) or waits for the user to search (RunSearchTask). Both tasks
 * replace mRowTrailers and mSearchListAdapter on the background thread, and their onPostExecute
 * installs that adapter and updates the empty message and result count on the UI thread. Tapping a
 * row runs ListViewTrailersTask, which fetches the trailer's detail and starts TrailerActivity
 * with it. mProgressBar is shown by every task before work and hidden afterwards.
 */
package com.tms.android.equip;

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
import com.tms.android.lib.models.RowTrailer;
import com.tms.android.lib.parsers.TrailerParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrailerSearchActivity extends LmeUserActivity {
    /**
     * Passed to setContentView in onCreate along with the layout.
     */
    public final String functionalArea = "M";

    /**
     * Filled in by ButterKnife.bind in onCreate and null before that call.
     */
    @Bind(R.id.searchRecyclerView) RecyclerView mRecyclerViewTrailers;
    @Bind(R.id.txtSearch) CustomEdit mTxtSearch;

    /**
     * Null until a task builds a new adapter, and a null value installed by onPostExecute leaves
     * the list empty.
     */
    private SearchListAdapter mSearchListAdapter;
    private Intent mIntent;
    /**
     * Each task replaces this list rather than editing it, and onPostExecute reads its size for
     * the empty message and the result count.
     */
    private List<RowTrailer> mRowTrailers = new ArrayList<RowTrailer>();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, Boolean.FALSE, functionalArea);
        // Must run before the bound fields are used just below, or they are still null.
        ButterKnife.bind(this);

        // Get passed values:
        mIntent = getIntent();

        //Set up recycler view
        mRecyclerViewTrailers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewTrailers.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewTrailers.addItemDecoration(itemDecoration);
        // mSearchListAdapter is still null here, so the list stays empty until a task finishes.
        mRecyclerViewTrailers.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint("Try Trailer ID or Make");
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for any other
                // action leaves it to the view's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }
                return false;
            }
        });
        // Asks the soft keyboard to type capital letters by default.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // The "params" extra chooses between loading results at once and waiting for the user to
        // type.
        if (mIntent.hasExtra("params")) {
            populateList();
        } else {
            // Not getting passed fields--show the keyboard:
            Util.showSoftKeyboard(mTxtSearch, this);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Started after super.onBackPressed so the user lands on LoadMaster; CLEAR_TOP closes the
        // activities stacked above an existing LoadMaster instead of adding another copy.
        Intent parentIntent = new Intent(this, LoadMaster.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
        finish();
    }

    private void populateList() {

        new PopulateListTask().execute();
    }

    private void runSearch() {
        // do search and update list:
        new RunSearchTask().execute(mTxtSearch.getText().toString());

        // Close keyboard:
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
        in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem addButton = menu.findItem(R.id.menu_add);

        // security related:
        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTrailer", "toolbar:addAction")) {
            addButton.setVisible(Boolean.FALSE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_add:
                // call activity for new trailer
                Intent i = new Intent(this, TrailerActivity.class);
                // Opens TrailerActivity with mode 0 and no "data" extra, unlike the detail launch,
                // which sends mode 2 with data.
                i.putExtra("mode", 0);
                startActivity(i);
                break;
            case R.id.menu_advanced_search:
                // call activity for advanced trailer search
                Intent advancedIntent = new Intent(this, TrailerActivity.class);
                advancedIntent.putExtra("searchMode", true).putExtra("mode", 3);
                startActivity(advancedIntent);
                break;
            case R.id.menu_search:
                runSearch();
                break;
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    private class RunSearchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            // Clearing both values first means an empty body or a failed request ends with a null
            // adapter and an empty list, so old results disappear when onPostExecute runs.
            mSearchListAdapter = null;
            mRowTrailers = new ArrayList<RowTrailer>();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // When the text is empty, qparams stays empty and "/trailers" is requested with no
                // query.
                String searchString = params[0];
                HashMap<String, String> qparams = new HashMap();
                if (!Util.isEmptyString(searchString)) {
                    try {
                        // If encoding throws, the raw text is sent instead.
                        qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
                    } catch (Exception e) {
                        qparams.put("q", searchString);
                    }
                }
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/trailers", qparams);
                // On an empty body, no results are shown.
                if (!request.isBodyEmpty()) {
                    TrailerParser tParser = new TrailerParser(TrailerParser.TRAILER_LIST, "");
                    mRowTrailers = tParser.parseDataSet(request.body());
                    // add list items to list:
                    mSearchListAdapter = new SearchListAdapter(TrailerSearchActivity.this, mRowTrailers) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Loading trailer details in trailer activity:
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    // The position is read at click time rather than at bind, so
                                    // the row opened matches the list as it stands when tapped.
                                    new ListViewTrailersTask().execute((RowTrailer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to run trailer search", e);
                // Resetting to an empty list makes onPostExecute show the empty message and a zero
                // count.
                mRowTrailers = new ArrayList<RowTrailer>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground, so it may touch views and read the
            // fields set there.
            mProgressBar.setVisibility(View.GONE);

            // A null adapter here clears any earlier results from the list.
            mRecyclerViewTrailers.setAdapter(mSearchListAdapter);

            if (mRowTrailers.size() == 0) {
                // No search results
                mEmptyListHandler.sendEmptyMessage(0);
            }
            // For example, after a failed request the list size is 0, so the bar shows a count of
            // 0 for "Trailer".
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowTrailers.size(), "Trailer");
        }
    }

    private class PopulateListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // make trailer call with params:
                HashMap<String, String> params = (HashMap<String, String>) mIntent.getSerializableExtra("params");
                // Unlike RunSearchTask, this task does not reset the list or adapter in
                // onPreExecute; it relies on their initial state from the single call in onCreate.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/trailers/search", params, null);
                if (!request.isBodyEmpty()) {
                    TrailerParser tParser = new TrailerParser(TrailerParser.TRAILER_LIST);
                    mRowTrailers = tParser.parseDataSet(request.body());
                    // add list items to list:
                    mSearchListAdapter = new SearchListAdapter(TrailerSearchActivity.this, mRowTrailers) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Loading trailer details in trailer activity:
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    new ListViewTrailersTask().execute((RowTrailer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                } else if (request.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    mEmptyListHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to populate trailer list", e);
                // Reset so onPostExecute shows the empty message and a count of zero.
                mRowTrailers = new ArrayList<RowTrailer>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);

            mRecyclerViewTrailers.setAdapter(mSearchListAdapter);

            if (mRowTrailers.size() == 0) {
                // No search results
                mEmptyListHandler.sendEmptyMessage(0);
            }
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowTrailers.size(), "Trailer");
        }

    }

    /**
     * Fetches one trailer's detail and returns the parsed list, or null when the body is empty or
     * the request fails.
     */
    private class ListViewTrailersTask extends AsyncTask<RowTrailer, Void, List<RowTrailer>> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowTrailer> doInBackground(RowTrailer... params) {
            RowTrailer trailer = params[0];
            try {
                HashMap<String, String> localParams = new HashMap();
                // Asks the server to include the trailer's comments in the detail.
                localParams.put("includeComments", "true");
                // The row's id becomes the last path segment, for example "/trailers/" followed by
                // the id.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/trailers/" + trailer.getId(), localParams);
                if (!request.isBodyEmpty()) {
                    TrailerParser tParser = new TrailerParser(TrailerParser.TRAILER_DETAIL, "");
                    // Returns the whole parsed list, but onPostExecute only uses its first
                    // element.
                    return tParser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RowTrailer> trailer) {
            mProgressBar.setVisibility(View.GONE);

            // Both a null result and an empty list fall through to the toast, so network errors
            // show the same message as parse errors.
            if ((trailer != null) && (trailer.size() > 0)) {
                Intent trailerActivity = new Intent();
                trailerActivity.setClass(getApplicationContext(), TrailerActivity.class);
                // putExtra accepts an object only as Serializable or Parcelable, so RowTrailer is
                // one of these.
                trailerActivity.putExtra("data", trailer.get(0));
                trailerActivity.putExtra("mode", 2);
                // Without META the "addCommentEnabled" extra is not set, and TrailerActivity gets
                // whatever default it reads for a missing extra.
                if (ContextWrapper.META != null) {
                    trailerActivity.putExtra("addCommentEnabled", ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTrailer", "commentsGrid:buttonAdd"));
                }
                startActivity(trailerActivity);
            } else {
                Toast.makeText(TrailerSearchActivity.this, "Unable to parse trailer results", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
