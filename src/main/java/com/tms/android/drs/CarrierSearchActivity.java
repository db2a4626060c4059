/*
 * Searches for carriers and opens the details of the one the user taps. A list is loaded in one of
 * two ways: from a serialized parameter map in the "params" extra (PopulateListTask against
 * /carriers/search), or from the typed text (RunSearchTask against /carriers with a q parameter).
 * Each task parses the reply into mRowPayees and builds a SearchListAdapter in the background.
 * onPostExecute then installs that adapter on the UI thread, signals an empty list and updates the
 * result count. A row click starts PopulateCarrierListTask, which fetches the full record and
 * opens CarrierActivity in mode 2; the menu also opens CarrierActivity in modes 0 and 3.
 */
package com.tms.android.drs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.tms.android.lib.models.RowPayee;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class CarrierSearchActivity extends LmeUserActivity {

    /**
     * Passed to the base activity's three-argument setContentView in onCreate.
     */
    public final String functionalArea = "M";
    /**
     * Null until a task builds one, so setting it in onCreate leaves the list blank; the tasks
     * replace it on each load.
     */
    private SearchListAdapter mSearchListAdapter;
    /**
     * Receives message 0 whenever a load or search ends with no rows to show.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Current results, shared between each task's background step and its onPostExecute; it starts
     * empty so the count reads zero before any search.
     */
    private List<RowPayee> mRowPayees = new ArrayList<>();
    /**
     * Kept so PopulateListTask can read the "params" extra off the UI thread.
     */
    private Intent mIntent;

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewCarriers;

    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        // Must follow setContentView, because binding looks the views up in the layout just
        // inflated.
        ButterKnife.bind(this);

        mIntent = getIntent();

        mRecyclerViewCarriers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCarriers.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCarriers.addItemDecoration(itemDecoration);
        mRecyclerViewCarriers.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint("Try Carrier ID or Name");
        // Only the keyboard's search action runs a search; returning false for other actions lets
        // the editor handle them as usual.
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }

                return false;
            }
        });

        // Class text with the caps-characters flag, so the keyboard offers upper-case letters by
        // default.
        mTxtSearch.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // A "params" extra means the caller already chose the query, so results load at once;
        // otherwise the keyboard is shown for typing.
        if (mIntent.hasExtra("params")) {
            populateList();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent i = new Intent(this, LoadMaster.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        this.finish();
    }

    /**
     * Sends the current text to RunSearchTask, then hides the keyboard unless the user opened it
     * explicitly (HIDE_NOT_ALWAYS).
     */
    private void runSearch() {
        new RunSearchTask().execute(mTxtSearch.getText().toString());
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void populateList() {
        new PopulateListTask().execute();
    }

    /**
     * Loads results for the query map the launching intent supplied, without any typed text.
     */
    private class PopulateListTask extends AsyncTask<Void, Void, Void> {

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... param) {
            try {

                // The extra must be a HashMap of string pairs; anything else fails the cast, which
                // is caught below and logged.
                HashMap<String, String> params = (HashMap<String, String>) mIntent.getSerializableExtra("params");
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carriers/search", params, null);

                // A non-empty body is parsed; an empty 204 reply sends the empty message here. An
                // empty body with any other code falls through, and onPostExecute still checks the
                // list size.
                if (!request.isBodyEmpty()) {
                    PayeeParser parser = new PayeeParser(PayeeParser.CARRIER_LIST);
                    mRowPayees = parser.parseDataSet(request.body());
                    // The adapter is built here but installed only in onPostExecute; each bind
                    // attaches a fresh click listener to the reused row view.
                    mSearchListAdapter = new SearchListAdapter(CarrierSearchActivity.this, mRowPayees) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                            super.onBindViewHolder(viewHolder, i);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The holder has no position while it is being removed or the
                                    // data is changing, so the click is ignored rather than
                                    // indexing -1.
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    // Takes the tapped row from the adapter's own list and fetches
                                    // that carrier's details.
                                    new PopulateCarrierListTask().execute((RowPayee) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };

                } else if (request.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    mEmptyListHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to populate carrier list", e);
                // On failure the results become empty so the count shows zero, but the adapter
                // keeps whatever it last held.
                mRowPayees = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // Runs on the UI thread, so the adapter made in the background is swapped in here.
            mRecyclerViewCarriers.setAdapter(mSearchListAdapter);
            if (mRowPayees.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);

            // Writes the row count with the label "Carrier" into the results bar.
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowPayees.size(), "Carrier");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_and_add, menu);
        MenuItem addButton = menu.findItem(R.id.menu_add);

        // The add button is hidden only when permission metadata exists and denies the toolbar add
        // action; with no metadata it stays visible.
        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "toolbar:addAction")) {
            addButton.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        // The mode extra tells CarrierActivity how to open: 0 from add, 3 from advanced search, 2
        // from a tapped result. Every item returns true, including ids not listed here.
        switch (item.getItemId()) {
            case R.id.menu_search:
                runSearch();
                break;
            case R.id.menu_add:
                i = new Intent(this, CarrierActivity.class);
                i.putExtra("mode", 0);
                startActivity(i);
                break;
            case R.id.menu_advanced_search:
                i = new Intent(this, CarrierActivity.class);
                i.putExtra("mode", 3);
                startActivity(i);
                break;
        }
        return true;
    }

    /**
     * Runs a free-text carrier search on the text passed to execute and replaces the current
     * results.
     */
    private class RunSearchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String searchString = params[0];
                HashMap<String,String> qparams = new HashMap<>();
                // When Util.isEmptyString reports the text as empty, no q is sent and /carriers is
                // requested without a query.
                if (!Util.isEmptyString(searchString)) {
                    try {
                        // Encodes as UTF-8 form data, so "ACME CO" is sent as "ACME+CO"; if
                        // encoding throws, the raw text is used.
                        qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
                    } catch (Exception e) {
                        qparams.put("q", searchString);
                    }
                }
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carriers", qparams);
                // With an empty body, mRowPayees and the adapter are cleared so no earlier results
                // remain.
                if (!request.isBodyEmpty()) {
                    PayeeParser cParser = new PayeeParser(PayeeParser.CARRIER_LIST);
                    mRowPayees = cParser.parseDataSet(request.body());

                    mSearchListAdapter = new SearchListAdapter(CarrierSearchActivity.this, mRowPayees) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                            super.onBindViewHolder(viewHolder, i);

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    new PopulateCarrierListTask().execute((RowPayee) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                } else {
                    mRowPayees = new ArrayList<>();
                    mSearchListAdapter = null;
                }
            } catch (Exception e) {
                // Any failure clears the results and the adapter just as an empty body does, so
                // the list shows nothing.
                Log.e(Util.getTag(), "Unable to run carrier search", e);
                mRowPayees = new ArrayList<>();
                mSearchListAdapter = null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // A null adapter here empties the visible list.
            mRecyclerViewCarriers.setAdapter(mSearchListAdapter);
            if (mRowPayees.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);

            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowPayees.size(), "Carrier");
        }
    }

    /**
     * Fetches the full record, with comments and contacts, for one tapped carrier and opens it in
     * CarrierActivity.
     */
    private class PopulateCarrierListTask extends AsyncTask<RowPayee, Void, List<RowPayee>> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowPayee> doInBackground(RowPayee... params) {
            RowPayee carrier = params[0];
            try {
                HashMap<String,String> localParams = new HashMap<>();
                localParams.put("includeComments", "true");
                localParams.put("includeContacts", "true");
                // The id is encoded because it forms a path segment: "A/B" becomes "A%2FB", so a
                // slash cannot add a level to the path.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carriers/" + URLEncoder.encode(carrier.getId(), "UTF-8"), localParams);
                if (!request.isBodyEmpty()) {
                    PayeeParser cParser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
                    return cParser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                // Network, encoding and parse failures all end here and return null, the same as
                // an empty body.
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<RowPayee> carrier) {
            mProgressBar.setVisibility(View.GONE);
            // A null or empty result shows a toast; otherwise the first parsed record is sent as
            // "data".
            if (carrier != null && carrier.size() > 0) {
                Intent carrierActivity = new Intent();
                carrierActivity.setClass(getApplicationContext(), CarrierActivity.class);
                carrierActivity.putExtra("data", carrier.get(0));
                carrierActivity.putExtra("mode", 2);
                // Comment adding is enabled when there is no permission metadata or it allows the
                // comments add button.
                carrierActivity.putExtra("addCommentEnabled", ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "commentsGrid:buttonAdd"));
                startActivity(carrierActivity);
            } else {
                Toast.makeText(CarrierSearchActivity.this, "Unable to get carrier details. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
