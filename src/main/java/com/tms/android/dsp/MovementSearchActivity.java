/*
 * Lets the user look up movements by typed numeric text, or shows results for a query map passed
 * in the starting intent, then opens a chosen movement's detail screen. onCreate sets up the list
 * and search field, then either starts PopulateRecyclerTask (when the intent has "params") or
 * opens the keyboard. Both search tasks fetch a list on a background thread, replace the shared
 * mRowMovementList and mMovementAdapter, and then attach the adapter and update the result count
 * in onPostExecute. Tapping a row runs LaunchMovementTask, which loads full details by id and
 * starts MovementActivity with them.
 */
package com.tms.android.dsp;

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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for searching through movements
 *
 */
public class MovementSearchActivity extends LmeUserActivity {
    /**
     * Passed with the layout to the base class's setContentView.
     */
    public final String functionalArea = "D";
    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewMovements;
    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;
    /**
     * Current result rows; each search task replaces the whole list on its background thread, and
     * row click handlers read it to find the tapped movement.
     */
    private List<RowMovement> mRowMovementList = new ArrayList<RowMovement>();
    /**
     * Null until a search task gets a non-empty response; RunSearchTask sets it back to null when
     * a response body is empty.
     */
    private MovementAdapter mMovementAdapter;
    /**
     * Sent message 0 whenever a finished search leaves the result list empty.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private Intent mIntent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        ButterKnife.bind(this);
        mIntent = getIntent();

        mRecyclerViewMovements.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewMovements.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewMovements.addItemDecoration(itemDecoration);
        // mMovementAdapter is still null at this point, so the list starts without an adapter
        // until a task's onPostExecute sets one.
        mRecyclerViewMovements.setAdapter(mMovementAdapter);

        mTxtSearch.setHint("Try Movement or Order IDs");

        // Only the keyboard's search action runs the search; other actions return false so their
        // default handling still happens.
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // Limits the keyboard to digits, in line with the id-based hint above.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_NUMBER);

        // A serialized "params" map in the intent shows those results at once instead of waiting
        // for typed input.
        if (mIntent.hasExtra("params")) {
            new PopulateRecyclerTask().execute();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, restarts LoadMaster with CLEAR_TOP so any activities
        // above an existing LoadMaster instance are removed.
        Intent parentIntent = new Intent(this, LoadMaster.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
        finish();
    }

    /**
     * Reads the text on the UI thread and hands it to RunSearchTask; empty text still sends the
     * request, just without a q parameter.
     */
    private void runSearch() {
        // run the search
        new RunSearchTask().execute(mTxtSearch.getText().toString());
        // hide the keyboard
        Util.hideSoftKeyboard(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tractor_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Every item, including unrecognised ids, is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.menu_search:
                runSearch();
                break;
            case R.id.menu_advanced_search:
                // Advanced search opens MovementActivity in search mode instead of querying from
                // this screen.
                i = new Intent(this, MovementActivity.class);
                i.putExtra("searchMode", true);
                startActivity(i);
                break;
        }
        return true;
    }

    /**
     * Task to populate the RecyclerView from params
     */
    private class PopulateRecyclerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Unchecked cast: a "params" extra of any other type throws and ends in the catch
                // below with an empty list.
                HashMap<String, String> localParams = (HashMap<String, String>) mIntent.getSerializableExtra("params");
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/search", localParams, null);
                // An empty body leaves both the list and the adapter as they were, unlike
                // RunSearchTask, which clears them.
                if (!request.isBodyEmpty()) {
                    MovementParser parser = new MovementParser(MovementParser.MOVEMENT_LIST);
                    mRowMovementList = parser.parseDataSet(request.body());
                    // Each bind attaches a fresh click listener that looks up the shared list at
                    // the holder's current position when tapped, not at the position it was bound
                    // with.
                    mMovementAdapter = new MovementAdapter(mRowMovementList) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                            super.onBindViewHolder(viewHolder, i);

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // NO_POSITION means the row is no longer in the adapter, so
                                    // the tap is ignored.
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    new LaunchMovementTask().execute(mRowMovementList.get(viewHolder.getAdapterPosition()));
                                }
                            });

                        }
                    };
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get movement data.", ex);
                // Only the list is reset here; mMovementAdapter keeps whatever value it already
                // had.
                mRowMovementList = new ArrayList<RowMovement>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // Views may only be touched on the UI thread, so the adapter built in the background
            // is attached here.
            mRecyclerViewMovements.setAdapter(mMovementAdapter);

            if (mRowMovementList.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            // Shows the number of rows found with the label "Movement".
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowMovementList.size(), "Movement");
        }
    }

    /**
     * Task for running search request
     */
    private class RunSearchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Only the first argument is used; runSearch always passes exactly one string.
                String searchString = params[0];
                HashMap<String, String> qparams = new HashMap<String, String>();
                // Blank text adds no q parameter, so the request goes to /movements with an empty
                // map.
                if (!Util.isEmptyString(searchString)) {
                    try {
                        // URL-encodes the text, so "12 34" is sent as "12+34"; if encoding throws,
                        // the raw text is sent instead.
                        qparams.put("q", URLEncoder.encode(searchString, "UTF-8"));
                    } catch (Exception e) {
                        qparams.put("q", searchString);
                    }
                }

                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements", qparams);
                if (!request.isBodyEmpty()) {
                    MovementParser parser = new MovementParser(MovementParser.MOVEMENT_LIST);
                    mRowMovementList = parser.parseDataSet(request.body());
                    mMovementAdapter = new MovementAdapter(mRowMovementList) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                            super.onBindViewHolder(viewHolder, i);

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    new LaunchMovementTask().execute(mRowMovementList.get(viewHolder.getAdapterPosition()));
                                }
                            });

                        }
                    };
                } else {
                    // An empty body clears both, so onPostExecute detaches any earlier results and
                    // reports zero.
                    mRowMovementList = new ArrayList<RowMovement>();
                    mMovementAdapter = null;
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get movement data.", ex);
                mRowMovementList = new ArrayList<RowMovement>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Hides the keyboard again once results arrive, after runSearch already hid it when
            // the search started.
            Util.hideSoftKeyboard(MovementSearchActivity.this);
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewMovements.setAdapter(mMovementAdapter);

            if (mRowMovementList.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mRowMovementList.size(), "Movement");
        }
    }

    /**
     * Task for launching movement
     */
    private class LaunchMovementTask extends AsyncTask<RowMovement, Void, RowMovement> {

        /**
         * Shows the progress bar until the detail request finishes; onPostExecute hides it on both
         * success and failure.
         */
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(RowMovement... params) {
            try {
                RowMovement movement = params[0];

                // Builds the detail path from the row's "id" value; an id of 1234 requests
                // /movements/1234.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + movement.getString("id"), null);

                if (!request.isBodyEmpty()) {
                    MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> singleMovement = mParser.parseDataSet(request.body());
                    // Only the first parsed entry is used; a null or empty list falls through to
                    // the null result.
                    if (singleMovement != null && singleMovement.size() > 0) {
                        return singleMovement.get(0);
                    }
                }
            } catch (Exception e) {
                // Logs without the exception itself; the null return is handled as a failure
                // below.
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowMovement rowMovement) {
            mProgressBar.setVisibility(View.GONE);

            // Null covers request errors, empty bodies and unparsable data alike, and each of
            // these shows the same toast.
            if (rowMovement != null) {
                Intent movementActivity = new Intent();
                movementActivity.setClass(getApplicationContext(), MovementActivity.class);
                movementActivity.putExtra("data", rowMovement);
                startActivity(movementActivity);
            } else {
                Toast.makeText(MovementSearchActivity.this, "Unable to get movement details.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
