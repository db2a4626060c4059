/*
 * Shows the delay codes for one stop as a searchable list and hands the chosen row's result field
 * back to the activity that launched it. onCreate reads kind, stopId and title from the launching
 * intent, wires the search key and the row click, then loads once. Both the search key and the
 * menu search item call populateThumbList. That method fetches and parses on a worker thread, then
 * posts the adapter swap and the progress-bar hiding to the main thread through uiHandler. Only
 * the rows of the first parsed Thumb are displayed.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Thumb;
import com.tms.android.lib.parsers.ThumbParser;

import java.util.HashMap;
import java.util.List;

public class DelayCodeThumbListActivity extends LmeActivity {


    /**
     * Replaced on each successful load from the worker thread; it reaches the ListView only
     * through the runnable posted to uiHandler.
     */
    ThumbRowAdapter adapter;
    ListView listViewThumbRows;
    ProgressBar pb;
    List<Thumb> thumbs;
    EditText txtSearch;
    String resultField;

    String kind;
    /**
     * Sent as the stopId query parameter of every delay-code request.
     */
    String stopId;
    String title;

    Intent intent;

    /**
     * Signalled with message 0 when a non-empty response parses to no thumbs.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    /**
     * Created during field initialisation on the main thread, so runnables posted here run where
     * views may be touched.
     */
    Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        kind = intent.getStringExtra("kind");
        stopId = intent.getStringExtra("stopId");
        title = intent.getStringExtra("title");

        // A missing or empty title leaves the activity's default title in place.
        if (title != null && !Util.isEmptyString(title)) {
            setTitle(title);
        }

        setContentView(R.layout.activity_generic_search_listview);

        pb = (ProgressBar) findViewById(R.id.progressBar);
        // Kept hidden until populateThumbList starts a load.
        pb.setVisibility(View.GONE);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        listViewThumbRows = (ListView) findViewById(R.id.searchListView);
        listViewThumbRows.setAdapter(adapter);
        listViewThumbRows.setClickable(true);

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action reloads; returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    populateThumbList();
                    handled = true;
                }
                return handled;
            }
        });

        
        listViewThumbRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The tapped row's result field goes back under "result" with RESULT_OK, and the
                // activity closes, so the caller receives it in onActivityResult.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(
                        "result",
                        ((Thumb.Row) listViewThumbRows.getItemAtPosition(pos))
                                .getResultField());
                setResult(RESULT_OK, returnIntent);
                finish();
    
            }
        });
        populateThumbList();
    }
    
    /**
     * Each call shows the spinner and starts a new thread that requests /thumbs/DELAY_CODE for
     * stopId. A non-empty body is parsed; an empty parse result triggers emptyListHandler,
     * otherwise an adapter over the first thumb is posted to the list.
     */
    private void populateThumbList() {
        pb.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                HashMap<String,String> paramMap = new HashMap<>();
                paramMap.put("stopId",stopId);
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/thumbs/DELAY_CODE", paramMap);

                if (!request.isBodyEmpty()){
                    ThumbParser parser = new ThumbParser();
                    String body = request.body();
                    thumbs = parser.parseDataSet(body);
                    
                    if (thumbs.size() == 0) {
                        emptyListHandler.sendEmptyMessage(0);
                    } else {
                        // The adapter is built off the main thread but attached only inside the
                        // posted runnable below.
                        adapter = new ThumbRowAdapter(DelayCodeThumbListActivity.this, thumbs.get(0));
                        resultField = thumbs.get(0).getResultField();

                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                listViewThumbRows.setAdapter(adapter);
                            }
                        });
                    }
                }
                // Posted whether the body was empty, the list was empty or rows were found, so the
                // spinner clears once the request returns.
                uiHandler.post(new DissmissProgressBarRunnable());
            }
        };
        t.start();
    }
    

    class DissmissProgressBarRunnable implements Runnable {
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_search does anything; every item still reports as handled.
        switch (item.getItemId()) {
            case R.id.menu_search:
                populateThumbList();
                break;
        }
        return true;
    }

    /**
     * Adapts the rows of a single Thumb, inflating generic_listrow for each visible row.
     */
    static class ThumbRowAdapter extends BaseAdapter {

        Context context;
        Thumb thumb;
        List<Thumb.Row> rows;

        public ThumbRowAdapter(Context context, Thumb thumb) {
            this.context = context;
            this.thumb = thumb;
            this.rows = thumb.getRows();
        }

        @Override
        public int getCount() {
            return this.rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not survive a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Thumb.Row row = rows.get(position);

            ViewHolder holder;
            // A new row view is inflated and its holder stored in the tag; a recycled view reuses
            // the holder from its tag and skips the findViewById lookup.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.generic_listrow, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows the row's standard_code and description joined by " : ", e.g. 17 and Weather
            // become "17 : Weather".
            holder.tvText.setText(
                    row.getRowData().get("standard_code")
                    + " : "
                    + row.getRowData().get("description"));
            
            return convertView;
        }


        /**
         * Caches the row's listText view so that recycled rows need no lookup.
         */
        public static class ViewHolder {
            public final TextView tvText;

            public ViewHolder(View view) {
                tvText = (TextView) view.findViewById(R.id.listText);
            }
        }
    }

}
