/*
 * Shows a searchable list of thumb rows fetched over HTTP and hands the chosen value back to the
 * calling screen as the "result" extra. onCreate reads the kind, the multi-select flag and the
 * title from the intent, prepares the list and starts a first, unfiltered load. The keyboard's
 * search key or the search menu item starts another load with the typed query. Each load runs in
 * PopulateThumbListTask, which fetches and parses in the background and then installs the adapter
 * on the UI thread.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.tms.android.lib.adapters.ThumbRowAdapter;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.ThumbParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QualifierThumbListActivity extends LmeActivity {
    public final String functionalArea = "D";

    private EmptyListHandler mEmptyListHandler;
    private boolean mIsMultiSelect;

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.progressBar) ProgressBar mProgressBar;
    @Bind(R.id.searchRecyclerView) RecyclerView mRecyclerViewThumbRows;
    @Bind(R.id.txtSearch) CustomEdit mTxtSearch;

    private ThumbRowAdapter mThumbRowAdapter;

    /**
     * Static, so the kind read in onCreate is shared by every instance and reused by each later
     * search.
     */
    static String sKind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        sKind = getIntent().getStringExtra("kind");
        if(getIntent().hasExtra("isMultiSelect"))
            mIsMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);

        String title = getIntent().getStringExtra("title");
        if(!Util.isEmptyString(title))
            setTitle(title);

        mProgressBar.setVisibility(View.GONE);

        mEmptyListHandler = new EmptyListHandler();

        mRecyclerViewThumbRows.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewThumbRows.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewThumbRows.addItemDecoration(itemDecoration);
        // The adapter is still null here, so the list starts empty until the first load finishes
        // and onPostExecute sets the real adapter.
        mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);

        // Asks for the options menu to be recreated, so onCreateOptionsMenu runs with
        // mIsMultiSelect already set and inflates the menu that has the send item.
        if(mIsMultiSelect)
            ActivityCompat.invalidateOptionsMenu(this);


        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a filtered load. Returning false for
                // other actions lets their default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    populateThumbList(sKind, null, mTxtSearch.getText().toString());

                    handled = true;
                }
                return handled;
            }
        });

        // The first load passes no field and no query, so the request carries no filter
        // parameters.
        populateThumbList(sKind, null, null);
    }

    private void populateThumbList(String kind, String field, String query){
        // A new task is created for each call, because an AsyncTask instance can run only once.
        PopulateThumbListTask task = new PopulateThumbListTask();
        task.execute(kind, field, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if(!mIsMultiSelect)
            inflater.inflate(R.menu.search_only, menu);
        else
            inflater.inflate(R.menu.search_send, menu);

        return true;
    }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if(item.getItemId() == R.id.menu_search)
                populateThumbList(sKind, null, mTxtSearch.getText().toString());
            else if(item.getItemId() == R.id.menu_send) {
                returnResultList();
            }
             return true;
        }

    private void returnResultList() {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < mThumbRowAdapter.getItemCount(); i++){
            Thumb.Row row = mThumbRowAdapter.getRows().get(i);

            // Checked values are joined with ", ". For example, with rows A and C checked the
            // builder holds "A, C, " before the trailing separator is cut.
            if(row.isChecked())
                sb.append(row.getResultField()).append(", ");
        }
        Intent returnIntent = new Intent();
        // Strip the trailing ", " separator, if any row was checked
        returnIntent.putExtra("result", sb.length() >= 2 ? sb.toString().substring(0, sb.length() - 2) : "");
        setResult(RESULT_OK, returnIntent);

        finish();
    }


    /**
     * Runs one fetch. onPreExecute and onPostExecute run on the UI thread around doInBackground,
     * which does the network call and the parsing off the UI thread.
     */
    private class PopulateThumbListTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // params2 holds only the filters that are non-empty, so an absent field or query is
            // left out of the request entirely.
            Map<String, String> params2 = new HashMap<String, String>();
            String kind = params[0];
            String field = params[1];
            String query = params[2];


            if(!Util.isEmptyString(field))
                try {
                    // URL-encodes the value as UTF-8, so "a b" becomes "a+b". If encoding throws,
                    // the raw text is sent instead.
                    params2.put("field", URLEncoder.encode(field, "UTF-8"));
                }
                catch(Exception e) {
                    params2.put("field", field);
                }

            if(!Util.isEmptyString(query))
                try {
                    params2.put("query", URLEncoder.encode(query, "UTF-8"));
                }
                catch(Exception e) {
                    params2.put("query", query);
                }

            // Issue HTTP request.
            try {
            // Sends a GET to /thumbs/ followed by the kind, for example "/thumbs/QUALIFIER" when
            // the reference number screen opens this list.
            HttpRequest request = TmsHttpRequest.get(
                    getApplicationContext(),
                    "/thumbs/" + kind,
                    params2);

            // An empty body leaves mThumbRowAdapter unchanged, so onPostExecute shows whatever
            // list was there before.
            if (!request.isBodyEmpty()) {
                ThumbParser parser;
                List<Thumb> mThumbList;
                parser = new ThumbParser();
                mThumbList = parser.parseDataSet(request.body());

                // An empty parse result is signalled to mEmptyListHandler and also keeps the
                // previous adapter.
                if(mThumbList.size() == 0)
                    mEmptyListHandler.sendEmptyMessage(0);
                else
                    mThumbRowAdapter = new ThumbRowAdapter(QualifierThumbListActivity.this, mThumbList.get(0), mIsMultiSelect){
                        // The new adapter is built from the first parsed Thumb only. Each bound
                        // row gets a click listener that returns that row's value and closes the
                        // screen, in multi-select mode as well.
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, int i) {

                            super.onBindViewHolder(viewHolder, i);

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position is read when the row is clicked, not captured
                                    // when it is bound. A row that is no longer in the adapter is
                                    // ignored.
                                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("result", getRows().get(viewHolder.getAdapterPosition()).getResultField());
                                    setResult(RESULT_OK, returnIntent);

                                    finish();
                                }
                            });
                        }
                    };
            }
            } catch (HttpRequest.HttpRequestException e) {
                // A failed request leaves the current list on screen.
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // Runs after every load, so the list shows the new adapter if one was built and the
            // previous one otherwise.
            mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);

        }
    }
}
