/*
 * Lists delay codes filtered by stop type and returns the tapped row's result field under
 * ARG_RESULT. onCreate binds the views, reads the stop type and title, configures the RecyclerView
 * and starts a PopulateThumbsTask. The search key and the menu search item start further tasks.
 * Each task shows the progress bar, fetches through a one-day cached request, accepts only
 * XML-looking bodies, builds an adapter over the first parsed Thumb, and then either attaches that
 * adapter or signals mEmptyListHandler.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.ThumbParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DelayCodeThumbListActivity_DPHE extends LmeActivity {

    /**
     * Intent extra keys: title and stop type come in, and result goes back in the result intent.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_STOP_TYPE = "stop_type";
    public static final String ARG_RESULT = "result";

    public final String functionalArea = "D";
    private String mStopType;
    private List<Thumb> mThumbList;
    private ThumbRowAdapter mThumbRowAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Bind(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewThumbRows;

    @Bind(R.id.txtSearch)
    CustomEdit mTxtSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must come before ButterKnife.bind, because the bound views come from this
        // layout.
        setContentView(R.layout.activity_generic_search, Boolean.FALSE, functionalArea);

        // Fills mRecyclerViewThumbRows and mTxtSearch, which both need to be set before the calls
        // below use them.
        ButterKnife.bind(this);

        mStopType = getIntent().getStringExtra(ARG_STOP_TYPE);

        if (getIntent().hasExtra(ARG_TITLE)) {
            setTitle(getIntent().getStringExtra(ARG_TITLE));
        }


        mRecyclerViewThumbRows.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that changes to the adapter's content do not change its own size.
        mRecyclerViewThumbRows.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewThumbRows.addItemDecoration(itemDecoration);
        // mThumbRowAdapter has no value yet on first creation; the adapter that shows rows is
        // attached in onPostExecute.
        mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);

        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An AsyncTask runs only once, so every search starts a fresh instance.
                    new PopulateThumbsTask().execute();
                    handled = true;
                }
                return handled;
            }
        });

        new PopulateThumbsTask().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                new PopulateThumbsTask().execute();
                break;
        }
        return true;
    }

    /**
     * A null thumb gives an empty row list, so getItemCount returns 0 instead of failing.
     */
    class ThumbRowAdapter extends RecyclerView.Adapter<ThumbRowAdapter.ViewHolder> {

        private Activity mActivity;
        private List<Thumb.Row> mRowList;

        public ThumbRowAdapter(Activity activity, Thumb thumb) {
            mActivity = activity;
            mRowList = thumb != null ? thumb.getRows() : new ArrayList<Thumb.Row>();
        }
        @Override
        public ThumbRowAdapter.ViewHolder onCreateViewHolder (ViewGroup parent,
                                                        int viewType){
            Context context = parent.getContext();
            View convertView = LayoutInflater.from(context).inflate(R.layout.generic_listrow, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder (ViewHolder viewHolder,
        int position){

            final Thumb.Row row = mRowList.get(position);

            // Formats standard_code and description through the colon_seperator string resource.
            viewHolder.tvText.setText(mActivity.getString(R.string.colon_seperator, row.getRowData().get("standard_code"), row.getRowData().get("description")));

            // Runs on every bind, so the listener always carries the row that currently occupies
            // this holder.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(ARG_RESULT, row.getResultField());
                    mActivity.setResult(RESULT_OK, returnIntent);
                    mActivity.finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mRowList.size();
        }

        /**
         * Its tvText is filled by ButterKnife from the row layout's listText.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.listText)
            TextView tvText;

            public ViewHolder (View view){
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }


    class PopulateThumbsTask extends AsyncTask<Void, Void, Thumb> {

        /**
         * Created when the task is constructed on the main thread and passed to the cached
         * request.
         */
        Handler mHandler = new Handler();
        /**
         * 24*60*60*1000 = 86,400,000 ms, the one-day value given to getWithCaching.
         */
        private final int millisInADay = 24*60*60*1000;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Thumb doInBackground(Void... params) {


            // With mStopType "P", the path becomes "/thumbs/DELAY_CODE?include_mobile_P=Y".
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), mHandler, "/thumbs/DELAY_CODE?include_mobile_" + mStopType + "=Y", null, null, millisInADay);

            Log.d(Util.getTag(), "body=" + body);

            // Only bodies beginning with "<thumb" or "<?xml" are parsed; a null, empty or other
            // body is logged and the task returns null.
            if (body != null && !body.isEmpty() && (body.startsWith("<thumb") || body.startsWith("<?xml"))) {
                ThumbParser parser = new ThumbParser();
                mThumbList = parser.parseDataSet(body);
                // This final local is what the click listeners capture, so clicks use the list
                // parsed by this task even if a later task replaces mThumbList.
                final List<Thumb> thumbList = mThumbList;

                // Built on the background thread but attached to the RecyclerView only in
                // onPostExecute on the main thread.
                mThumbRowAdapter = new ThumbRowAdapter(DelayCodeThumbListActivity_DPHE.this, mThumbList != null && mThumbList.size() > 0 ? mThumbList.get(0) : null) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);

                        // Replaces the listener set by super; the row is looked up from the list
                        // parsed for this adapter at click time using the holder's current
                        // adapter position.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A holder that has been removed, or is mid-layout, reports
                                // NO_POSITION; such clicks are ignored.
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra(
                                        ARG_RESULT,
                                        thumbList.get(0).getRows().get(viewHolder.getAdapterPosition()).getResultField());
                                setResult(RESULT_OK, returnIntent);
                                finish();

                            }
                        });

                    }
                };

                // The returned Thumb serves onPostExecute only as a success flag; the rows already
                // live in mThumbRowAdapter.
                return mThumbList != null && mThumbList.size() > 0 ? mThumbList.get(0) : null;
            } else {
                if (body == null) {
                    // Replaced so that the error log shows "(null)" for a missing body.
                    body = "(null)";
                }
                Log.e(Util.getTag(), "Error getting delay codes from network or cache: " + body);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Thumb rowThumb) {
            mProgressBar.setVisibility(View.GONE);
            // On failure the adapter is left unchanged and mEmptyListHandler gets message 0.
            if (rowThumb != null) {
                mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }



}
