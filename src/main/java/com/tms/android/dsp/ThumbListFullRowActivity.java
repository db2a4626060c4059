/*
 * Shows a searchable list of rows for a kind named in the launching intent and returns the row the
 * user picks. onCreate sets up the views and starts PopulateThumbListTask with no query; the
 * keyboard search action and the search menu item restart it with the text from mTxtSearch. The
 * task fetches "/thumbs/<kind>", parses the body and builds a ThumbRowAdapter over the rows of the
 * first Thumb only, which onPostExecute installs on the list. Tapping a row puts it in the result
 * intent as "result" with RESULT_OK and closes the activity.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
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

public class ThumbListFullRowActivity extends LmeActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewThumbRows;

    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;

    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;

    private List<Thumb> mThumbList;
    /**
     * Replaced by each fetch that parses a non-empty list; it keeps the previous adapter, or null,
     * when the body is empty, the list is empty or the request fails.
     */
    private ThumbRowAdapter mThumbRowAdapter;
    /**
     * Read once from the "kind" extra and reused for every search.
     */
    private String mKind;

    public final String functionalArea = "D";
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_search, false, "D");
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // A missing extra leaves mKind null, and string concatenation then makes the request path
        // "/thumbs/null".
        mKind = getIntent().getStringExtra("kind");
        String title = getIntent().getStringExtra("title");

        if (!Util.isEmptyString(title)) {
            setTitle(title);
        }

        // Hidden until a fetch starts; onPreExecute shows it and onPostExecute hides it again.
        mProgressBar.setVisibility(View.GONE);

        mRecyclerViewThumbRows.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewThumbRows.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewThumbRows.addItemDecoration(itemDecoration);
        // mThumbRowAdapter is still null here, so the list stays empty until the first task's
        // onPostExecute sets a real adapter.
        mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);

        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the keyboard's search action starts a fetch and is reported as handled;
                // other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    populateThumbList(mKind, null, mTxtSearch.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });

        // The initial load sends no query, so the server gets only the kind.
        populateThumbList(mKind, null, null);
    }

    /**
     * Each call starts a new task. Every call in this class passes null for field, so only kind
     * and query reach the request.
     */
    private void populateThumbList(String kind, String field, String query) {
        new PopulateThumbListTask().execute(kind, field, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item repeats the keyboard search with the current text, and the method
        // returns true for every item, including ones it does not handle.
        switch(item.getItemId()){
            case R.id.menu_search:
                populateThumbList(mKind, null, mTxtSearch.getText().toString());
                break;
        }

        return true;
    }

    private class PopulateThumbListTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            Map<String, String> queryParams = new HashMap<>();
            String kind = params[0];
            String field = params[1];
            String query = params[2];

            if (!Util.isEmptyString(field)) {
                try {
                    queryParams.put("field", URLEncoder.encode(field, "UTF-8"));
                } catch (Exception e) {
                    queryParams.put("field", field);
                }
            }

            // An empty or null query is left out. Otherwise it is URL-encoded, so "big truck"
            // becomes "big+truck", and the raw text is sent if encoding throws.
            if (!Util.isEmptyString(query)) {
                try {
                    queryParams.put("query", URLEncoder.encode(query, "UTF-8"));
                } catch (Exception e) {
                    queryParams.put("query", query);
                }
            }

            try {
            HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                    "/thumbs/" + kind, queryParams);

            // An empty body keeps the current adapter, so the previous results stay on screen.
            if (!request.isBodyEmpty()) {
                ThumbParser thumbParser = new ThumbParser();
                mThumbList = thumbParser.parseDataSet(request.body());

                // An empty parse result sends message 0 to mEmptyListHandler and leaves the
                // adapter unchanged.
                if (mThumbList.size() == 0) {
                    mEmptyListHandler.sendEmptyMessage(0);
                } else {
                    final Thumb shownThumb = mThumbList.get(0);
                    // The anonymous subclass adds a click listener on each bind and leaves the row
                    // text to ThumbRowAdapter.
                    mThumbRowAdapter = new ThumbRowAdapter(shownThumb) {
                        @Override
                        public void onBindViewHolder(final ThumbRowAdapter.ViewHolder holder, int position) {
                            super.onBindViewHolder(holder, position);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A holder whose item was removed or not yet laid out reports
                                    // NO_POSITION, and using that as an index would fail, so such
                                    // a click is ignored.
                                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    Intent returnIntent = new Intent();
                                    // The position indexes the same shownThumb rows that the
                                    // adapter displays, so the returned row matches the tapped
                                    // line.
                                    Thumb.Row row = shownThumb.getRows()
                                            .get(holder.getAdapterPosition());
                                    returnIntent.putExtra("result", row);
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                }
                            });
                        }
                    };
                }
            }
            } catch (HttpRequest.HttpRequestException e) {
                // A failed request leaves the previous results on screen.
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
            // Runs on the UI thread after doInBackground and installs whichever adapter is
            // current: the new one, or the earlier one if this fetch built none.
            mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);
        }
    }

    class ThumbRowAdapter extends RecyclerView.Adapter<ThumbRowAdapter.ViewHolder> {
        /**
         * Holds the rows of the single Thumb passed to the constructor, not the activity's list of
         * Thumbs.
         */
        private List<Thumb.Row> mThumbList;

        public ThumbRowAdapter(Thumb thumb) {
            mThumbList = thumb.getRows();
        }

        @Override
        public ThumbRowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View thumbRowListRow = inflater.inflate(R.layout.generic_listrow, parent, false);
            ViewHolder viewHolder = new ViewHolder(thumbRowListRow);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ThumbRowAdapter.ViewHolder holder, int position) {
            // The label is the row's text, then " : ", then its "descr" value when that is
            // non-empty. For example, it reads "A1 : Alpha", or "A1 : " when descr is missing,
            // because the separator is always added.
            Thumb.Row row = mThumbList.get(position);
            StringBuilder displayLabel = new StringBuilder(row.toString());

            displayLabel.append(" : ");

            if (!Util.isEmptyString(row.getRowData().get("descr"))) {
                displayLabel.append(row.getRowData().get("descr"));
            }

            holder.tvText.setText(displayLabel.toString());
        }

        @Override
        public int getItemCount() {
            return mThumbList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.listText)
            TextView tvText;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
