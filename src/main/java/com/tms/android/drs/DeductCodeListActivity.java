/*
 * Lets the user pick a deduct code and sends it back to the screen that opened this one.
 * PopulateThumbsTask fetches the codes once, from /payroll/deductCodes with dispatcher_flag=Y,
 * into mRowDeductCodes. filterResults narrows that held list on the device, with no new request,
 * and installs an adapter over the subset. A row click returns the chosen RowDeductCode under
 * "result" with RESULT_OK and finishes. Filtering has no effect until the fetch has stored a
 * non-empty list.
 */
package com.tms.android.drs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.adapters.SearchListAdapter;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDeductCode;
import com.tms.android.lib.parsers.DeductCodeParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeductCodeListActivity extends LmeActivity {

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewThumbRows;
    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;
    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    private SearchListAdapter mSearchListAdapter;
    /**
     * The full list as fetched; null until the fetch parses a body. filterResults reads it but
     * never changes it.
     */
    private List<RowDeductCode> mRowDeductCodes;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Created with the activity on the main thread, so posted work runs on the UI thread.
     */
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // Hidden until PopulateThumbsTask shows it for the duration of the fetch.
        mProgressBar.setVisibility(View.GONE);
        mRecyclerViewThumbRows.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewThumbRows.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewThumbRows.addItemDecoration(itemDecoration);
        // Null at this point; the list stays blank until the task or a filter installs an adapter.
        mRecyclerViewThumbRows.setAdapter(mSearchListAdapter);

        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterResults(mTxtSearch.getText().toString());
                    return true;
                }

                return false;
            }
        });

        // The fetch runs on every onCreate, so a recreated screen loads the codes again.
        new PopulateThumbsTask().execute();
    }
    /**
     * Keeps the rows whose id or short_desc contains the text, ignoring case: "fu" keeps a code
     * with id "FUEL". Empty text restores the full list. No matches sends the empty message and
     * leaves the current adapter in place.
     */
    private void filterResults(String searchString) {

        if (mRowDeductCodes != null && mRowDeductCodes.size() != 0) {
            List<RowDeductCode> filteredCodes = new ArrayList<>();

            if (!Util.isEmptyString(searchString)) {
                for (RowDeductCode c : mRowDeductCodes) {
                    if (c.getString("id").toLowerCase().contains(searchString.toLowerCase())
                            || c.getString("short_desc").toLowerCase().contains(searchString.toLowerCase()))
                        filteredCodes.add(c);
                }
            } else {
                filteredCodes = mRowDeductCodes;
            }

            if (filteredCodes.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);
            else {
                mSearchListAdapter = new SearchListAdapter(this, filteredCodes) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                // The code reaches the caller only if this screen was started for
                                // a result; finish() then returns control to it.
                                Intent returnIntent = new Intent();
                                RowDeductCode code = (RowDeductCode) getList().get(viewHolder.getAdapterPosition());
                                returnIntent.putExtra("result", code);
                                setResult(RESULT_OK,returnIntent);
                                finish();
                            }
                        });
                    }
                };

                // Queues the swap on the main thread, so it runs after this call returns.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerViewThumbRows.setAdapter(mSearchListAdapter);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled; true is returned for every item.
        switch (item.getItemId()) {
            case R.id.menu_search:
                filterResults(mTxtSearch.getText().toString());
                break;
        }

        return true;
    }

    /**
     * The returned row serves only as a signal that at least one code was parsed; the list itself
     * is read from the fields.
     */
    private class PopulateThumbsTask extends AsyncTask<Void, Void, RowDeductCode> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowDeductCode doInBackground(Void... params) {
            HashMap<String,String> localParams = new HashMap<>();
            localParams.put("dispatcher_flag", "Y");
            try {
            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/payroll/deductCodes", localParams);
            if (!request.isBodyEmpty()) {
                // Parses the reply as a driver extra-pay list into deduct code rows.
                DeductCodeParser parser = new DeductCodeParser(DeductCodeParser.DRIVER_EXTRA_PAY_LIST);
                mRowDeductCodes = parser.parseDataSet(request.body());

                mSearchListAdapter = new SearchListAdapter(DeductCodeListActivity.this, mRowDeductCodes) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Intent returnIntent = new Intent();
                                RowDeductCode code = (RowDeductCode) getList().get(viewHolder.getAdapterPosition());
                                returnIntent.putExtra("result", code);
                                setResult(RESULT_OK,returnIntent);
                                finish();
                            }
                        });
                    }
                };

                // The first row is returned only so that the result is non-null; an empty or null
                // list leads to a null return.
                if (mRowDeductCodes != null && mRowDeductCodes.size() > 0) {
                    return mRowDeductCodes.get(0);
                }
            }
            } catch (HttpRequest.HttpRequestException e) {
                // No response; null shows the empty-list message.
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowDeductCode rowDeductCode) {
            mProgressBar.setVisibility(View.GONE);
            // A non-null result installs the adapter built in the background; null, from an empty
            // body, no rows or a request failure, sends the empty message instead.
            if (rowDeductCode != null)
                mRecyclerViewThumbRows.setAdapter(mSearchListAdapter);
            else
                mEmptyListHandler.sendEmptyMessage(0);
        }
    }
}
