/*
 * Shows one wire record read-only and lets the user jump from its driver, user, order and movement
 * fields to the matching detail screens. onCreate takes the record from the launching intent,
 * fills and locks the bound fields, and attaches click handlers only for ids that are present.
 * Each handler shows a progress dialog, fetches the detail on a new thread and parses it. It then
 * posts the screen launch for the first row back through the shared static handler, which also
 * dismisses the dialog held in mProgressDialog. The options menu adds a zmit action that sends a
 * PUT for the wire and toasts the server's reply.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.net.URLEncoder;
import java.util.List;

public class WireViewActivity extends LmeUserActivity {

    /**
     * Created on the first onCreate, which runs on the main thread, so worker threads can post
     * dialog dismissals, activity launches and toasts back to the UI. It is static, so every
     * instance shares it.
     */
    static Handler sUIHandler;

    @Bind(R.id.mainLayout) ViewGroup mViewGroup;
    @Bind(R.id.driverId) CustomEdit editDriver;
    @Bind(R.id.payeeId) CustomEdit editPayee;
    @Bind(R.id.wireCode) CustomEdit editWireCode;
    @Bind(R.id.description) CustomEdit editDescription;
    @Bind(R.id.checkCode) CustomEdit editCheckCode;
    @Bind(R.id.checkNumber) CustomEdit editCheckNumber;
    @Bind(R.id.date) CustomDateEdit editDate;
    @Bind(R.id.enteredBy) CustomEdit editEnteredBy;
    @Bind(R.id.orderId) CustomEdit editOrder;
    @Bind(R.id.movementId) CustomEdit editMovement;
    @Bind(R.id.manifestId) CustomEdit editManifest;
    @Bind(R.id.amount) CustomCurrencyEdit editAmount;
    @Bind(R.id.amountThumb) Button btnAmountThumb;

    /**
     * Holds the dialog for whichever request was started last; starting a new request replaces it,
     * so an older request's dismissal closes the newer dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Optional movement from the move extra; it stays null when that extra is absent, and then the
     * menu check depends only on the service version and the screen permission.
     */
    private RowMovement mRowMovement;

    /**
     * The wire record from the wire extra; every displayed value and every lookup id on this
     * screen is read from it.
     */
    private TableRow mWire;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wire_view, false);

        // Must come before the field accesses below, which all assume the bound views are
        // non-null.
        ButterKnife.bind(this);

        if (sUIHandler == null) {
            sUIHandler = new Handler();
        }

        Intent i = getIntent();
        // The wire extra is required here: getExtras() and the cast assume the launching intent
        // always supplies it.
        mWire = (TableRow)i.getExtras().getSerializable("wire");
        if (i.hasExtra("move")) {
            mRowMovement = (RowMovement)i.getSerializableExtra("move");
        }

        // Gives the amount field its companion button before the amount value is set.
        editAmount.setThumbBox(btnAmountThumb);

        editDriver.setText(mWire.getString("driver_id"));
        editPayee.setText(mWire.getString("payee_id"));
        editWireCode.setText(mWire.getString("wirecode_id"));
        editDescription.setText(mWire.getString("descr"));
        editCheckCode.setText(mWire.getString("check_code"));
        editCheckNumber.setText(mWire.getString("check_number"));
        // The date and the amount use the typed getters that match their custom edit views; every
        // other field is a plain string.
        editDate.setText(mWire.getDateTimeAsString("trans_date_time"));
        editEnteredBy.setText(mWire.getString("user_id"));
        editOrder.setText(mWire.getString("order_id"));
        editMovement.setText(mWire.getString("movement_id"));
        editManifest.setText(mWire.getString("manifest_id"));
        editAmount.setCurrency(mWire.getCurrency("check_amount"));

        // All twelve input fields are switched to display mode, so the wire cannot be edited from
        // this screen.
        editDriver.setDisplayMode();
        editPayee.setDisplayMode();
        editWireCode.setDisplayMode();
        editDescription.setDisplayMode();
        editCheckCode.setDisplayMode();
        editCheckNumber.setDisplayMode();
        editDate.setDisplayMode();
        editEnteredBy.setDisplayMode();
        editOrder.setDisplayMode();
        editMovement.setDisplayMode();
        editManifest.setDisplayMode();
        editAmount.setDisplayMode();

        // Handlers are attached only when the id is non-empty, so a wire without a driver, user,
        // order or movement offers no lookup for that field. Payee, wire code and manifest never
        // get one.
        if (!Util.isEmptyString(mWire.getString("driver_id"))) {
            editDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchDriverActivity(mWire.getString("driver_id"));
                }
            });
        }

        if (!Util.isEmptyString(mWire.getString("user_id"))) {
            editEnteredBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchUserActivity(mWire.getString("user_id"));
                }
            });
        }

        if (!Util.isEmptyString(mWire.getString("order_id"))) {
            editOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchOrderActivity(mWire.getString("order_id"));
                }
            });
        }

        if (!Util.isEmptyString(mWire.getString("movement_id"))) {
            editMovement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMovementActivity(mWire.getString("movement_id"));
                }
            });
        }

        // Applied for both wire table names, after the fields are filled and locked.
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "unposted_wire");
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "posted_wire");
    }

    /**
     * Looks up the driver by id and opens DriverActivity with the first parsed row. The network
     * call and the parsing run on a new thread; only the launch and the dialog dismissal run
     * through the UI handler.
     */
    private void launchDriverActivity(final String driverId) {
        mProgressDialog = ProgressDialog.show(this, "", "Searching", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                HttpRequest request;
                String query;

                try {
                    try {
                        // If encoding throws, the raw id is used as the path segment instead. For
                        // example, a space in the id becomes a plus sign when encoding succeeds
                        // but stays a space on this fallback.
                        query = URLEncoder.encode(driverId, "UTF-8");
                    } catch (Exception e) {
                        query = driverId;
                    }

                    request = TmsHttpRequest.get(getApplicationContext(), "/drivers/" + query, null);

                    // An empty body or an empty parsed list starts nothing, and the dismissal
                    // posted after the try still closes the dialog.
                    if (!request.isBodyEmpty()) {
                        DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL, "");
                        final List<RowDriver> driver = parser.parseDataSet(request.body());

                        if (!driver.isEmpty()) sUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent driverActivity = new Intent();
                                driverActivity.setClass(getApplicationContext(), DriverActivity.class);
                                driverActivity.putExtra("data", driver.get(0));
                                // The dismissal is posted rather than called, so it runs after
                                // this launch runnable has finished.
                                sUIHandler.post(dismissProgressRunnable);
                                startActivity(driverActivity);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                }

                // Posted whether the request succeeded, returned nothing or threw, so the dialog
                // is closed in each case. On success it is queued before the launch runnable's own
                // dismissal.
                sUIHandler.post(dismissProgressRunnable);
            }
        };
        t.start();
    }

    /**
     * Follows the same flow as the driver lookup, against the users path. An encoding failure here
     * goes to the catch and is logged, instead of falling back to the raw id.
     */
    private void launchUserActivity(final String userId) {
        mProgressDialog = ProgressDialog.show(this, "", "Searching", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                HttpRequest request;

                try {
                    request = TmsHttpRequest.get(getApplicationContext(), "/users/" + URLEncoder.encode(userId, "UTF-8"), null);

                    if (!request.isBodyEmpty()) {
                        UserParser parser = new UserParser(UserParser.USER_DETAIL);
                        final List<RowUsers> users = parser.parseDataSet(request.body());

                        if (!users.isEmpty()) sUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent userActivity = new Intent();
                                userActivity.setClass(getApplicationContext(), UserActivity.class);
                                userActivity.putExtra("data", users.get(0));
                                sUIHandler.post(dismissProgressRunnable);
                                startActivity(userActivity);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to display user activity.");
                }

                sUIHandler.post(dismissProgressRunnable);
            }
        };
        t.start();
    }

    /**
     * Follows the same flow for orders. The id is appended to the path without URL encoding, and
     * the launch runnable dismisses the dialog directly instead of posting the dismissal.
     */
    public void launchOrderActivity(final String orderId) {
        mProgressDialog = ProgressDialog.show(this, "", "Searching", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                HttpRequest request;

                try {
                    request = TmsHttpRequest.get(getApplicationContext(), "/orders/" + orderId, null);

                    if (!request.isBodyEmpty()) {
                        OrderParser parser = new OrderParser(OrderParser.ORDER_DETAIL);
                        final List<RowOrders> orders = parser.parseDataSet(request.body());

                        if (!orders.isEmpty()) sUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent orderActivity = new Intent();
                                orderActivity.setClass(getApplicationContext(), OrderActivity.class);
                                orderActivity.putExtra("data", orders.get(0));
                                mProgressDialog.dismiss();
                                startActivity(orderActivity);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to display order activity.");
                }

                sUIHandler.post(dismissProgressRunnable);
            }
        };
        t.start();
    }

    /**
     * Follows the same flow as the order lookup, against the movements path, and opens
     * MovementActivity with the first parsed row.
     */
    public void launchMovementActivity(final String moveId) {
        mProgressDialog = ProgressDialog.show(this, "", "Searching", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                HttpRequest request;

                try {
                    request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + moveId, null);

                    if (!request.isBodyEmpty()) {
                        MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                        final List<RowMovement> moves = parser.parseDataSet(request.body());

                        if (!moves.isEmpty()) sUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent moveActivity = new Intent();
                                moveActivity.setClass(getApplicationContext(), MovementActivity.class);
                                moveActivity.putExtra("data", moves.get(0));
                                mProgressDialog.dismiss();
                                startActivity(moveActivity);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to display move activity.");
                }

                sUIHandler.post(dismissProgressRunnable);
            }
        };
        t.start();
    }

    /**
     * Reads mProgressDialog when it runs, not when it is posted, so it closes the latest dialog. A
     * single successful driver or user lookup runs it twice on the same dialog.
     */
    Runnable dismissProgressRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wire, menu);

        // The wire_5 menu group is hidden if any condition holds: the service version is below 5,
        // or a movement exists and is flagged brokerage, or the named screen is not allowed. For
        // example, version 4 hides it whatever the movement; version 5 with no movement hides it
        // only when the screen is disallowed.
        if (ContextWrapper.SERVICE_VERSION < 5 || (mRowMovement != null && mRowMovement.getBoolean("brokerage")) ||
                !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")) {
            menu.setGroupVisible(R.id.menuGroup_wire_5, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_zmit_wire:
                // Built from the wire id and prefixed with /wires at the call: an id of 123 gives
                // /123/zmit here and the request path /wires/123/zmit.
                final String url = "/" + mWire.getString("id") + "/zmit";
                mProgressDialog = ProgressDialog.show(this, "", "Sending load info...", true);
                Thread t = new Thread() {
                    public void run() {
                        Looper.prepare(); //For Preparing Message Pool for the child Thread
                        // Stays empty if the PUT throws, so the toast then shows no text.
                        String result = "";
                        HttpRequest request;

                        try {
                            request = TmsHttpRequest.put(getApplicationContext(), "/wires" + url, null);
                            result = request.body();
                        } catch (Exception e) {
                            Log.e(Util.getTag(getApplicationContext()), "Unable to zmit wire info.");
                        }
                        // The dismissal is posted first, and the toast follows 1000 ms later on
                        // the same handler.
                        sUIHandler.post(dismissProgressRunnable);

                        final String returnMessage = result;

                        sUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), returnMessage, Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    }
                };
                t.start();

                break;
        }

        // Returns true for every item, including any the switch does not handle.
        return true;
    }
}
