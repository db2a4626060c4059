/*
 * Lists wires fetched from the server, either by a free-text search or, when started with a
 * movement, for that one movement with a running total. A search from the keyboard, the menu, an
 * intent params map or the movement id is packed into a map and handed to GetWireListTask. That
 * task picks the endpoint and parses the body into mListWires on a background thread, then on the
 * UI thread swaps in a new WireAdapter and updates the counts. mRowMovement is the shared switch
 * between the two modes: it hides search controls and menu items, chooses the /wires/move path and
 * enables the total.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.parsers.WireParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WireSearchActivity extends LmeUserActivity {

    @Bind(R.id.resultsBar)      TextView mResultsBar;
    @Bind(R.id.txtSearch)       CustomEdit mTxtSearch;
    @Bind(R.id.wiresList)       RecyclerView mRecyclerViewWires;
    @Bind(R.id.totalWires)      TextView mTVTotalWires;

    private WireAdapter         mWireAdapter;
    public final String functionalArea = "D";
    /**
     * True once a movement arrived in the intent; read by onCreateOptionsMenu to hide both search
     * items.
     */
    private boolean mIsFromMove;
    /**
     * Movement this screen was opened for, or null for free search; when non-null it selects the
     * movement endpoint in GetWireListTask and the total in onPostExecute.
     */
    private RowMovement mRowMovement;

    /**
     * Replaced wholesale by each GetWireListTask run, written on the background thread and read in
     * onPostExecute; starts empty so it is never null.
     */
    private List<TableRow> mListWires = new ArrayList<>();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wire_search, Boolean.FALSE, functionalArea);
        ButterKnife.bind(this);

        mRecyclerViewWires.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewWires.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewWires.addItemDecoration(itemDecoration);
        mRecyclerViewWires.setAdapter(mWireAdapter);

        // A movement extra switches the screen into movement mode: search box and results bar
        // hidden, total shown, and the menu rebuilt so onCreateOptionsMenu sees mIsFromMove.
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
        mTVTotalWires.setVisibility(View.GONE);
        if(mRowMovement !=null){
            mResultsBar.setVisibility(View.GONE);
            mTxtSearch.setVisibility(View.GONE);
            mTVTotalWires.setVisibility(View.VISIBLE);
            mIsFromMove = true;
            invalidateOptionsMenu();
            queryForWires(mRowMovement.getString("id"));
        }

        mTxtSearch.setHint("Try Payee, Driver, Movement or Order");
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs the query and is consumed; any other
                // action returns false and keeps its default handling.
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    ret = true;
                }
                return ret;
            }
        });

        // A params map from the intent is run straight away, and a map without a q key goes to
        // /wires/search in doInBackground; without one, the keyboard is raised for typing.
        if(getIntent().hasExtra("params")) {
            new GetWireListTask().execute((HashMap<String, String>)getIntent().getSerializableExtra("params"));
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Movement mode runs the movement query again on every resume, so the list is fetched anew
        // each time the screen returns to the front.
        if(mRowMovement !=null){
            queryForWires(mRowMovement.getString("id"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);

        MenuItem addButton = menu.findItem(R.id.menu_add);

        // The add item stays visible when META is null; it is hidden only when META exists and
        // denies the toolbar add action for wire entry.
        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryWire", "toolbar:addAction")) {
            addButton.setVisible(Boolean.FALSE);
        }

        // Movement mode lists a fixed set, so both search items are hidden and only add can
        // remain.
        if(mIsFromMove) {
            menu.findItem(R.id.menu_search).setVisible(false);
            menu.findItem(R.id.menu_advanced_search).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_add:
                // Add opens WireActivity in mode 0, passing the current movement, if any, under
                // the move extra.
                Intent i = new Intent(this, WireActivity.class);
                i.putExtra("mode", 0);
                if(mRowMovement != null) {
                    i.putExtra("move", mRowMovement);
                    Log.i(Util.getTag(getApplicationContext()),
                            "Passing move to editor. id=[" + mRowMovement.getString("id") + "]");
                }
                startActivity(i);
                break;
            case R.id.menu_search:
                runSearch();
                break;
            case R.id.menu_advanced_search:
                // Advanced search reuses the same Intent variable and opens WireActivity in mode
                // 3, with no movement attached.
                i = new Intent(this, WireActivity.class);
                i.putExtra("mode", 3);
                startActivity(i);
                break;
            default:
                break;
        }
        return true;
    }

    private void runSearch(){
        String query;
        try {
            // The typed text is URL-encoded as UTF-8, with the raw text as fallback if that
            // encoding is unavailable; for example "a b&c" becomes "a+b%26c".
            query = URLEncoder.encode(mTxtSearch.getText().toString(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            query = mTxtSearch.getText().toString();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("q", query);

        // The q key routes this request to /wires in doInBackground; the soft keyboard is then
        // hidden while the task runs.
        new GetWireListTask().execute(params);
        InputMethodManager in =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The encoded id is sent as q, but since mRowMovement is non-null at every call,
     * doInBackground puts it in the /wires/move/ path rather than a query.
     */
    private void queryForWires(String movementId) {
        String query;
        try {
            query = URLEncoder.encode(movementId, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            query = movementId;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("q", query);

        new GetWireListTask().execute(params);
    }

    /**
     * Shows the list it was built with; onPostExecute creates a fresh adapter per result instead
     * of updating this one.
     */
    public class WireAdapter extends RecyclerView.Adapter<WireAdapter.ViewHolder> {

        private List<TableRow> mWiresList;

        public WireAdapter(List<TableRow> wires) {
            mWiresList = wires;
        }

        @Override
        public int getItemCount() {
            return mWiresList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View convertView = inflater.inflate(R.layout.wire_listrow, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final TableRow wire = mWiresList.get(position);
            viewHolder.tvMoveId.setText(wire.getString("movement_id"));
            viewHolder.tvEnteredByDate.setText(wire.getDateTimeAsString("trans_date_time"));
            viewHolder.tvDriverId.setText(wire.getString("driver_id"));
            viewHolder.tvPayeeId.setText(wire.getString("payee_id"));

            // Rows without check_amount show an empty amount instead of a formatted currency.
            viewHolder.tvAmount.setText(wire.containsKey("check_amount") ? wire.getCurrency("check_amount").getDisplayAmount() : "");
            viewHolder.tvOrderId.setText(wire.getString("order_id"));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() { // opens an activity which shows details of the wire
                @Override
                public void onClick(View v) {
                    Intent wireActivity = new Intent(getApplicationContext(), WireActivity.class);
                    wireActivity.putExtra("data", wire);
                    wireActivity.putExtra("mode", 2);
                    startActivity(wireActivity);
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.moveId)
            TextView tvMoveId;
            @Bind(R.id.orderId)
            TextView tvOrderId;
            @Bind(R.id.enteredDate)
            TextView tvEnteredByDate;
            @Bind(R.id.driverId)
            TextView tvDriverId;
            @Bind(R.id.payee)
            TextView tvPayeeId;
            @Bind(R.id.amount)
            TextView tvAmount;

            /**
             * Binds the six fields from the inflated row view on creation, so onBindViewHolder can
             * use them directly.
             */
            public ViewHolder(View convertView) {
                super(convertView);
                ButterKnife.bind(this, convertView);
            }
        }
    }

    /**
     * Runs one wire query: the map passed to execute chooses the endpoint, the parsed rows replace
     * mListWires off the UI thread, and onPostExecute shows them.
     */
    private class GetWireListTask extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected void onPreExecute() { mProgressBar.setVisibility(View.VISIBLE); }

        @SafeVarargs
        @Override
        protected final Void doInBackground(HashMap<String, String>... params) {
            try {
                // Only the first map is read; each caller passes exactly one.
                HashMap<String, String> qParams = params[0];
                HttpRequest request;
                if(mRowMovement != null) {
                    // queryForWires has already encoded the id.
                    request = TmsHttpRequest.get(getApplicationContext(), "/wires/move/" + qParams.get("q"), null);
                } else {
                    // A q key means a plain text search on /wires; a map without q, possible only
                    // through the intent params extra, is sent to /wires/search.
                    if(qParams.containsKey("q")) {
                        request = TmsHttpRequest.get(getApplicationContext(), "/wires", qParams);
                    } else {
                        request = TmsHttpRequest.get(getApplicationContext(), "/wires/search", qParams, null);
                    }
                }

                // An empty body gives an empty list.
                if(!request.isBodyEmpty()) {
                    WireParser parser = new WireParser();
                    mListWires = parser.parseDataSet(request.body());
                } else {
                    mListWires = new ArrayList<TableRow>();
                }

            } catch (Exception ex) {
                // Any failure in the request or parsing is logged and shown as an empty result, so
                // onPostExecute always has a list.
                Log.e(Util.getTag(getApplicationContext()), "Unable to get wires list", ex);
                mListWires = new ArrayList<TableRow>();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            mWireAdapter = new WireAdapter(mListWires);
            mRecyclerViewWires.setAdapter(mWireAdapter);

            // An empty result also signals the empty-list handler with message 0.
            if (mListWires.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            if(mRowMovement != null) {
                // The total sums check_amount over the rows that have one and takes its currency
                // from the first row, defaulting to USD. For example, rows of 10.00 and 5.50 give
                // 15.50 in the first row's currency; if the first row lacks an amount, USD is used
                // even when later rows have one.
                BigDecimal total = new BigDecimal(0);
                String currencyCode = "USD";

                if(mListWires.size() > 0) {
                    for(TableRow wire : mListWires) {
                        if(wire.containsKey("check_amount")) {
                            total = total.add(wire.getCurrency("check_amount").getValue());
                        }
                    }

                    if(mListWires.get(0).containsKey("check_amount")) {
                        currencyCode = mListWires.get(0).getCurrency("check_amount").getCurrencyCode();
                    }
                }

                String formattedTotal = DataFormatter.getCurrencyDisplayAmount(getApplicationContext(), total, currencyCode);

                // The wires_total string gets the row count and the formatted total, e.g. 2 and
                // the 15.50 amount.
                mTVTotalWires.setText(getString(R.string.wires_total, mListWires.size(), formattedTotal));
            }

            // The results bar is updated in both modes, though it is hidden in movement mode.
            Util.updateSearchResultCount(mResultsBar, mListWires.size(), "Wire");
            Util.hideSoftKeyboard(WireSearchActivity.this);
        }
    }
}
