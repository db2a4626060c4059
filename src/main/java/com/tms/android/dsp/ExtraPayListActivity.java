/*
 * Lists the extra pay entries of the movement passed in the launching intent under "move". A
 * worker thread fetches them, sums their amounts and fills a RecyclerView, whose rows open a
 * detail screen after a second request. Worker threads hand view updates to mEmptyListHandler,
 * which is created in onCreate, and every request replaces the shared mExtraPay field. A menu
 * entry, shown only when version, permissions and movement state allow, starts the create screen.
 * An OK result from that screen re-runs the query, and the back key reports to the caller whether
 * anything changed.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.parsers.DriverExtraPayParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExtraPayListActivity extends LmeActivity {
    public final String functionalArea = "D";

    @Bind(R.id.driverExtraPayList)
    RecyclerView mRecyclerViewExtraPay;

    @Bind(R.id.totalDriverExtraPay)
    TextView tvTotalDriverExtraPay;

    private DataFormatter mDataFormatter;
    private EmptyListHandler mEmptyListHandler;
    /**
     * Copied from the create screen's "result" extra and returned to this screen's caller under
     * "result" on back press; stays false until a child reports otherwise.
     */
    private boolean mValuesChanged;

    private PayAdapter mPayAdapter;
    private RowMovement mRowMovement;
    /**
     * Replaced by the parsed result of every list or detail request. The adapter keeps its own
     * reference to the list it was constructed with.
     */
    private List<TableRow> mExtraPay;
    /**
     * Request code passed when starting the create screen for a result.
     */
    static final int REQUEST_CREATE_EXTRA_PAY = 0;

    public ExtraPayListActivity() {
        mExtraPay = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_pay_list, Boolean.FALSE, "D");
        // Must follow setContentView, because the lookup searches the inflated layout; until then
        // the two bound view fields are null.
        ButterKnife.bind(this);

        mEmptyListHandler = new EmptyListHandler();
        mDataFormatter = new DataFormatter();

        mRecyclerViewExtraPay.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewExtraPay.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewExtraPay.addItemDecoration(itemDecoration);

        // Read before the first query starts; queryForExtraPay, isAllowedToAdd and the adapter all
        // depend on this movement.
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
        queryForExtraPay();
    }

    /**
     * Fetches one entry from /movements/{move id}/otherPay/{pay id} on a new thread. If the status
     * is below 400 and parsing yields at least one row, it opens the detail screen with the
     * movement and the first parsed row. Exceptions are logged and shown as a toast, and the
     * spinner is hidden in every outcome.
     */
    private void showExtraPayDetails(final TableRow pay) {
        mProgressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                // Each call creates a fresh thread, so Looper.prepare, which throws if run twice
                // on one thread, runs only once per thread here.
                Looper.prepare();
                HttpRequest request;

                try {
                    request = TmsHttpRequest.get(getApplicationContext(),
                            "/movements/" + mRowMovement.getString("id") + "/otherPay/" + pay.getString("id"), null);

                    // A status of 400 or more falls through without a message: no screen opens and
                    // only the spinner is hidden.
                    if (request.code() < 400) {
                        DriverExtraPayParser parser = new DriverExtraPayParser(DriverExtraPayParser.DRIVER_EXTRA_PAY_DETAIL);
                        mExtraPay = parser.parseDataSet(request.body());

                        if (mExtraPay.size() > 0) {
                            Intent extraPayIntent = new Intent();
                            extraPayIntent.setClass(getApplicationContext(), ExtraPayActivity.class);
                            extraPayIntent.putExtra("move", mRowMovement);
                            extraPayIntent.putExtra("extraPay", mExtraPay.get(0));
                            startActivity(extraPayIntent);
                        }
                    }
                } catch (Exception ex) {
                    String message = "Unable to get driver extra pay. " + ex.getMessage();
                    Log.e(Util.getTag(getApplicationContext()), message);
                    displayMessage(message);
                } finally {
                    // Posting from finally hides the progress bar after success, HTTP error or
                    // exception alike, and does it on the handler's thread rather than on this
                    // worker.
                    mEmptyListHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        t.start();
    }

    /**
     * Loads the whole list from /movements/{move id}/otherPay and adds up every row's "amount". It
     * then posts one runnable that shows the count and formatted total and another that attaches a
     * new PayAdapter. Called from onCreate and after each OK result, it builds a fresh adapter
     * every time.
     */
    private void queryForExtraPay(){
        mProgressBar.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                HttpRequest request;

                try {
                    request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + mRowMovement.getString("id") + "/otherPay", null);

                    // There are three outcomes. A status below 400 with a body fills the list. A
                    // status below 400 with an empty body shows the empty-list text and leaves the
                    // adapter untouched. A status of 400 or more changes only the spinner.
                    if (request.code() < 400 && !request.isBodyEmpty()) {
                        DriverExtraPayParser parser = new DriverExtraPayParser(DriverExtraPayParser.DRIVER_EXTRA_PAY_LIST);
                        mExtraPay = parser.parseDataSet(request.body());
                        // The sum starts at zero, so an empty parse shows a count of 0 and a total
                        // of 0. For example, rows of 12.50 and 7.25 give 19.75 with a count of 2,
                        // and BigDecimal keeps these amounts exact.
                        BigDecimal total = new BigDecimal(0);

                        if(mExtraPay.size() > 0) {
                            for (TableRow row : mExtraPay) {
                                total = total.add(row.getDecimal("amount"));
                            }
                        }

                        // The anonymous Runnable can capture only an effectively final local, so
                        // the running total is copied into one.
                        final BigDecimal handlerTotal = total;

                        mEmptyListHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // mExtraPay is read when the runnable runs, not when it was
                                // posted, so the count shown is the field's size at that moment.
                                tvTotalDriverExtraPay.setText(getString(R.string.extra_pay_total_list,
                                        mExtraPay.size(), mDataFormatter.currencyFormat(handlerTotal.toString())));
                            }
                        });

                        // The adapter is built on the worker thread, but it is attached to the
                        // view only inside the posted runnable below.
                        mPayAdapter = new PayAdapter(mExtraPay);
                        mPayAdapter.setMovement(mRowMovement);

                        mEmptyListHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerViewExtraPay.setAdapter(mPayAdapter);

                                if (mExtraPay.size() == 0) {
                                    // A response that parsed to zero rows sends message 0 to the
                                    // handler, after the empty adapter has been set.
                                    mEmptyListHandler.sendEmptyMessage(0);
                                }
                            }
                        });
                    } else if (request.code() < 400) {
                        mEmptyListHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvTotalDriverExtraPay.setText(getString(R.string.extra_pay_empty_list));
                            }
                        });
                    }
                } catch (Exception ex) {
                    String message = "Unable to get driver extra pay. " + ex.getMessage();
                    Log.e(Util.getTag(getApplicationContext()), message);
                    displayMessage(message);
                } finally {
                    mEmptyListHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        t.start();
    }

    /**
     * The toast is delayed 500 ms through the handler, so worker threads can call this;
     * onActivityResult passes the child's "message" extra straight in.
     */
    private void displayMessage(final String message) {
        mEmptyListHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }, 500);
    }

    /**
     * Binds each TableRow of the list it was given to an extra_pay_listrow view. setMovement must
     * be called before the first bind, because onBindViewHolder reads the movement's "brokerage"
     * flag.
     */
    class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {
        private List<TableRow> mExtraPay;

        private RowMovement mMovement;

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.moveId)
            TextView tvMoveId;

            @Bind(R.id.enteredDate)
            TextView tvEnteredByDate;

            @Bind(R.id.driverId)
            TextView tvDriverId;

            @Bind(R.id.amount)
            TextView tvAmount;

            @Bind(R.id.orderId)
            TextView tvOrderId;

            @Bind(R.id.driverLabel)
            TextView tvDriverIdLabel;

            @Bind(R.id.orderLabel)
            TextView orderIdLabel;

            /**
             * Original order label text from the layout, kept so a reused holder that showed the
             * manifest label can get it back.
             */
            CharSequence orderLabelText;

            public ViewHolder(View convertView) {
                super(convertView);

                ButterKnife.bind(this, convertView);
                orderLabelText = orderIdLabel.getText();
            }
        }

        public PayAdapter(List<TableRow> extraPay) {
            mExtraPay = extraPay;
        }

        public void setMovement(RowMovement move) {
            mMovement = move;
        }

        @Override
        public int getItemCount() {
            return mExtraPay.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View convertView = inflater.inflate(R.layout.extra_pay_listrow, parent, false);

            ViewHolder viewHolder = new ViewHolder(convertView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Holders are reused across positions, so both branches set the label. For example, a
            // holder that showed "M12" with the manifest label and is then bound to "4501" gets
            // the stored layout text back.
            final TableRow pay = mExtraPay.get(position);

            if(pay.getString("order_id").startsWith("M")) {
                viewHolder.orderIdLabel.setText(getString(R.string.extra_pay_manifest_label));
            } else {
                viewHolder.orderIdLabel.setText(viewHolder.orderLabelText);
            }

            viewHolder.tvMoveId.setText(pay.getString("movement_id"));
            viewHolder.tvEnteredByDate.setText(pay.getDateTimeAsString("transaction_date"));

            // For brokerage movements the row shows payee_id under the carrier label; otherwise it
            // shows driver_id. The driver label is set only in the brokerage branch, so in the
            // other case it keeps its layout text.
            if(!mMovement.getBoolean("brokerage")) {
                viewHolder.tvDriverId.setText(pay.getString("driver_id"));
            } else {
                viewHolder.tvDriverId.setText(pay.getString("payee_id"));
                viewHolder.tvDriverIdLabel.setText(getString(R.string.carrier_label));
            }

            viewHolder.tvAmount.setText(pay.getCurrency("amount").getDisplayAmount());
            viewHolder.tvOrderId.setText(pay.getString("order_id"));
            // Each bind sets a new listener that captures this position's row, so a tap opens the
            // details of the row currently shown.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExtraPayDetails(pay);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.extra_pay_list, menu);

        // The create group stays visible only when the service version is 6 or more and
        // isAllowedToAdd returns true. The || short-circuits, so the permission checks run only
        // from version 6 on.
        if((ContextWrapper.SERVICE_VERSION < 6) || !isAllowedToAdd()) {
            menu.setGroupVisible(R.id.menuGroup_extra_pay_list_6, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = getIntent();
        // Reads the movement from the launching intent, the same extra onCreate stored in
        // mRowMovement.
        RowMovement move = (RowMovement) i.getExtras().getSerializable("move");

        switch(item.getItemId()) {
            case R.id.menu_create_extra_pay:
                Intent createExtaPayActivity = new Intent();
                createExtaPayActivity.setClass(getApplicationContext(), ExtraPayActivity.class);
                createExtaPayActivity.putExtra("move", move);
                // The result comes back through onActivityResult, which refreshes the list on
                // RESULT_OK.
                startActivityForResult(createExtaPayActivity, REQUEST_CREATE_EXTRA_PAY);
                break;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result acts. A "result" extra overwrites mValuesChanged, so a true followed
        // by a later false leaves false; without the extra, the earlier value is kept.
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("result")) {
                mValuesChanged = data.getBooleanExtra("result", false);
            }

            displayMessage(data.getStringExtra("message"));
            queryForExtraPay();
        }
    }

    /**
     * For a brokerage load the carrier must already be selected, for a non brokerage
     * load the driver must already be selected. No extra pay can be added after delivery
     * or after transfer to settlements without the matching permission, and the add action
     * of the carrier or driver extra pay panel must be allowed.
     */
    private boolean isAllowedToAdd() {
        boolean allowed = false;
        boolean isBrokerage = mRowMovement.getBoolean("brokerage");

        if(!isBrokerage || (mRowMovement.getCarrier() != null)) {
            if(isBrokerage || (mRowMovement.getDriver1() != null)) {
                if (!cantUpdateAfterDelivered() && !cantUpdateAfterTransfer()) {
                    if(isBrokerage && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.PanelCarrierExtraPay", "toolbar:addAction")) {
                        allowed = true;
                    } else if(!isBrokerage && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.PanelDriverExtraPay", "toolbar:addAction")) {
                        allowed = true;
                    }
                }
            }
        }

        return allowed;
    }

    /**
     * True when the status is exactly "D" and the user lacks the update-after-delivery action.
     * Either condition failing allows the add.
     */
    private boolean cantUpdateAfterDelivered() {
        return mRowMovement.getString("status").equals("D") &&
                !ContextWrapper.META.isAllowed("Action", "Dispatch.Update movements after delivery");
    }

    /**
     * Any non-empty xfer2settle_date counts as transferred, and it blocks the add unless the
     * update-after-settled action is allowed.
     */
    private boolean cantUpdateAfterTransfer() {
        return !Util.isEmptyString(mRowMovement.getString("xfer2settle_date")) &&
                !ContextWrapper.META.isAllowed("Action", "Dispatch.Update move after settled");
    }

    /**
     * Always returns RESULT_OK with mValuesChanged under "result", so the caller gets false when
     * no child reported a change.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", mValuesChanged);
        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
    }
}
