/*
 * Shows the wires recorded for one movement, which the launching intent passes as the "move"
 * extra, and lets the user start sending a new wire. onCreate binds the views and calls
 * queryForWires. That method fetches and parses the list on a worker thread, sums the check
 * amounts, and posts the new adapter and total text back through the shared static handler. The
 * menu offers wire creation only when the service and permissions allow it and the move has no
 * xfer2settle_date. A successful send returns through onActivityResult, which shows a message and
 * runs the same query again.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.parsers.WireParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity loads a list of existing wires based on movement/move id and shows totals.  Provides ability to
 * send wires.
 */
@Deprecated
public class WireListActivity extends LmeUserActivity {

    /**
     * Null until ButterKnife.bind runs in onCreate, so the layout manager and decoration can only
     * be set after that call.
     */
    @Bind(R.id.wiresList) RecyclerView mRecyclerViewWires;
    @Bind(R.id.totalWires) TextView tvTotalWires;

    private RowMovement mRowMovement;
	/**
	 * Replaced by the parser's result on the worker thread each time a query returns a body, and
	 * handed to the new adapter built from it.
	 */
	private List<TableRow> mWires = new ArrayList<TableRow>();
	private WireAdapter mWireAdapter;
	/**
	 * Static, so every instance of the activity shares one handler. It is created in onCreate on
	 * the main thread, so runnables posted to it from the worker touch the views safely.
	 */
	public static Handler mUIHandler;

    /**
     * Receives message 0 when a query returns no wires.
     */
    private EmptyListHandler mEmptyListHandler;

	private ProgressDialog mProgressDialog;
	/**
	 * Request code used when the send-wire screen is started for a result.
	 */
	static final int REQUEST_CREATE_WIRE = 0;

	/*
	 * Hides the progress dialog
	 */
	private Runnable dismissPDRunnable = new Runnable() {
		// The worker posts this after every fetch attempt: after a full update, after an empty
		// body, or after a caught request exception.
		public void run() {
			mProgressDialog.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wire_list, false);
        ButterKnife.bind(this);

		// Only the first instance creates the handler, and later instances reuse it.
		if (mUIHandler == null) {
		    mUIHandler = new Handler(); // UI thread handler
		}

		mEmptyListHandler = new EmptyListHandler();

        mRecyclerViewWires.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewWires.setHasFixedSize(true);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
        );
        mRecyclerViewWires.addItemDecoration(dividerItemDecoration);

        // The caller must supply a RowMovement under "move". Its id drives every query, and its
        // xfer2settle_date decides whether the send menu shows.
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
        queryForWires(mRowMovement.getString("id"), mRecyclerViewWires, tvTotalWires);
	}

    // queue up query on dsp for wires based on move id
    private void queryForWires(final String movementId, final RecyclerView recyclerViewWires,
                               final TextView txtWireTotals) {
        // Each call shows a new dialog and overwrites mProgressDialog, so dismissPDRunnable closes
        // the most recent one.
        mProgressDialog = ProgressDialog.show(this, "", "Getting previous wires for this order", true);
        Thread t = new Thread() {
            public void run() {
                // Gives the worker thread a looper, so Handler-based code called from it can be
                // constructed.
                Looper.prepare();

                String query;
                try {
                    // Percent-encodes the id for the URL path. For example, "12 34" becomes
                    // "12+34". If encoding throws, the raw id is used.
                    query = URLEncoder.encode(movementId, "UTF-8");
                }
                catch (Exception e) {
                    query = movementId;
                }

                try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/wires/move/" + query, null);
                // An empty body skips the whole update, leaving the previous list, adapter and
                // total on screen.
                if (!request.isBodyEmpty()) {
                    WireParser parser = new WireParser();
                    mWires = parser.parseDataSet(request.body());

                    // Adds check_amount from every wire that has one, and rows without it add
                    // nothing. For example, amounts 100.00 and 25.50 give 125.50.
                    BigDecimal total = new BigDecimal(0.0);
                    String currencyCode = "USD";
                    if (mWires.size() > 0) {
                        for (TableRow wire : mWires) {
                            if (wire.containsKey("check_amount")) {
                                total = total.add(wire.getCurrency("check_amount").getValue());
                            }
                        }
                        // The total takes the first wire's currency code. It falls back to USD
                        // when the list is empty or the first wire has no amount.
                        if (mWires.get(0).containsKey("check_amount")) {
                            currencyCode = mWires.get(0).getCurrency("check_amount").getCurrencyCode();
                        }
                    }

                    // The adapter is built on the worker thread but attached to the list only
                    // inside the posted runnable.
                    mWireAdapter = new WireAdapter(
                            WireListActivity.this,
                            mWires,
                            mRowMovement
                    );

                    final String formattedTotal = DataFormatter.getCurrencyDisplayAmount(
                            getApplicationContext(),
                            total,
                            currencyCode
                    );
                    // View updates must run on the main thread, so the total text, adapter and
                    // empty check are posted together.
                    mUIHandler.post(new Runnable() {
                        public void run() {
                            txtWireTotals.setText(getString(R.string.wires_total,
                                    mWires.size(),
                                    formattedTotal));

                            recyclerViewWires.setAdapter(mWireAdapter);

                            // An empty result also notifies the empty-list handler, besides
                            // showing a zero count and total.
                            if (mWires.size() == 0) {
                                mEmptyListHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                }
                } catch (HttpRequest.HttpRequestException e) {
                    // No response; the dialog is still dismissed below.
                }

                // done showing any error msgs that might have occurred - now dismiss the dialog
                mUIHandler.post(dismissPDRunnable);
            }
        };
        t.start();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wire_list, menu);

        // Hides the send-wire group when the service version is below 5, when the add action for
        // wire entry is not allowed, or when the move already has a transfer-to-settle date.
        if (ContextWrapper.SERVICE_VERSION < 5 || !ContextWrapper.META.isAllowed(
                "com.tms.client.loadmaster.dsp.EntryWire", "toolbar:addAction")
            || !moveOkToSendWire())
        {
            menu.setGroupVisible(R.id.menuGroup_wire_list_5, false);
        }

		return true;
	}

	private boolean moveOkToSendWire() {
		// A move can take a new wire only while its xfer2settle_date is empty.
		return Util.isEmptyString(mRowMovement.getString("xfer2settle_date"));
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = getIntent();
        // Reads the move again from the same "move" extra that onCreate used.
        RowMovement move = (RowMovement) i.getExtras().getSerializable("move");
		switch (item.getItemId()) {
		case R.id.menu_create_wire:
			Intent sendWireActivity = new Intent();
			sendWireActivity.setClass(this.getApplicationContext(), WireSendActivity.class);
			sendWireActivity.putExtra("move", move);
			// The send screen's result comes back to onActivityResult.
			startActivityForResult(sendWireActivity, REQUEST_CREATE_WIRE);
			break;
		}
        
        return true;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  

		// if a wire was sent, show the message and refresh the list
		if (resultCode == RESULT_OK) { // activity succeeded
			// Any RESULT_OK shows the message extra from the returned data and then re-runs the
			// query, which shows a fresh progress dialog.
			displayMessage(data.getStringExtra("message"));
			// refresh list
			queryForWires(mRowMovement.getString("id"), mRecyclerViewWires, tvTotalWires);
		}
	}

	// shows the message after a short delay
	private void displayMessage(final String message) {
		// Waits 500 ms before showing the toast through the shared main-thread handler.
		mUIHandler.postDelayed(new Runnable() {
			public void run() {
				Toast.makeText(WireListActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		} , 500L);
	}

    /**
     * Keeps the list reference given at construction. A fresh query therefore needs a new adapter
     * before its rows appear.
     */
    static class WireAdapter extends RecyclerView.Adapter<WireAdapter.ViewHolder> {
        private Context mContext;
        private List<TableRow> mWires;
        private RowMovement mMovement;


        public static class ViewHolder extends RecyclerView.ViewHolder{
            @Bind(R.id.moveId) TextView tvMoveId;
            @Bind(R.id.enteredDate) TextView tvEnteredByDate;
            @Bind(R.id.driverId) TextView tvDriverId;
            @Bind(R.id.amount) TextView tvAmount;
            @Bind(R.id.orderId) TextView tvOrderId;
            @Bind(R.id.payee) TextView tvPayeeId;

            public ViewHolder(View convertView){
                super(convertView);
                // Binds the six row views once per holder, and recycled holders reuse them.
                ButterKnife.bind(this,convertView);
            }
        }

        public WireAdapter(Context context, List<TableRow> wires, RowMovement move){
            mContext = context;
            mWires = wires;
            mMovement = move;
        }

        @Override
        public int getItemCount() {
            return mWires.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
           Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passes attachToRoot false because the RecyclerView adds the row itself.
            View convertView = inflater.inflate(R.layout.wire_listrow, parent, false);
            ViewHolder holder = new ViewHolder(convertView);

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position){
            // Final so the click listener captures the wire this row shows at bind time.
            final TableRow wire = mWires.get(position);

            viewHolder.tvMoveId.setText(wire.getString("movement_id"));
            viewHolder.tvEnteredByDate.setText(wire.getDateTimeAsString("trans_date_time"));
            viewHolder.tvDriverId.setText(wire.getString("driver_id"));
            viewHolder.tvPayeeId.setText(wire.getString("payee_id"));
            // Rows without check_amount show a blank amount instead of reading a missing currency.
            if (wire.containsKey("check_amount")) {
                viewHolder.tvAmount.setText(wire.getCurrency("check_amount").getDisplayAmount());
            } else {
                viewHolder.tvAmount.setText("");
            }
            viewHolder.tvOrderId.setText(wire.getString("order_id"));

            // The listener is replaced on every bind, so a recycled row opens the wire it now
            // shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is the list activity passed in by the query, so the detail screen
                    // starts from it with the wire and its move.
                    Intent wireViewActivity = new Intent(mContext, WireViewActivity.class);
                    wireViewActivity.putExtra("wire", wire);
                    wireViewActivity.putExtra("move", mMovement);
                    mContext.startActivity(wireViewActivity);
                }
            });
        }
    }

}
