/*
 * Shows one alert message, passed in the launching Intent, as read-only fields, and offers menu
 * actions to confirm it, mark it read or open the record it belongs to. onCreate reads the
 * "message" extra into mMessage and fills the bound views. The menu callbacks read the same extra
 * from the Intent again. Network calls run on new threads, and results that touch the UI are
 * posted through mUiHandler. Opening the parent record maps parent_row_type to a screen class and
 * a web-service path, checks the screen permission, fetches and parses the record, marks the alert
 * read and then starts that screen.
 */
package com.tms.android.rapidalert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.parsers.PayeeParser;
import com.tms.android.lib.parsers.TractorParser;
import com.tms.android.lib.parsers.TrailerParser;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.parsers.XmlParseable;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.EdiOrderParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class RapidAlertActivity extends LmeUserActivity {
    /**
     * Passed to setContentView together with the layout.
     */
    public final String functionalArea = "R";
    /**
     * These paths are the cases in getParser's switch, so the literal wsType strings set in
     * viewParentRecord must match them exactly.
     */
    public static final String ORDER = "/orders/";
    public static final String MOVEMENT = "/movements/";
    public static final String EDI = "/ediOrder/";
    public static final String DRIVER = "/drivers/";
    public static final String TRAILER = "/trailers/";
    public static final String TRACTOR = "/tractors/";
    public static final String CARRIER = "/payees/";
    public static final String CUSTOMER = "/customers/";
    public static final String USER = "/users/";
    /**
     * ButterKnife.bind in onCreate fills these fields through the view binder, which assigns them
     * directly, so they stay non-private.
     */
    @Bind(R.id.alertDescription) CustomEdit editAlertDescription;
    @Bind(R.id.enteredBy) CustomEdit editEnteredBy;
    @Bind(R.id.createdDate) CustomDateEdit editCreatedDate;
    @Bind(R.id.isRead) YesNoToggle isRead;
    @Bind(R.id.isNotRead) YesNoToggle isNotRead;
    @Bind(R.id.isConfirmed) YesNoToggle isConfirmed;
    @Bind(R.id.isNotConfirmed) YesNoToggle isNotConfirmed;
    @Bind(R.id.alertText) CustomEdit editMesssage;
    /**
     * The alert row taken from the Intent; viewParentRecord later reads its "id" to mark the alert
     * read.
     */
    private TableRow mMessage;
    /**
     * A no-argument Handler attaches to the Looper of the thread that creates it, so runnables
     * posted from worker threads run on that thread.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Receives message 0 when loading the parent record fails.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Must run before ButterKnife.bind, because bind looks up views in the layout that this
        // call inflates.
        setContentView(R.layout.activity_rapid_alert, false, functionalArea);
        ButterKnife.bind(this);

        Intent i = getIntent();
        // The activity expects extras holding a serializable TableRow under the key "message".
        mMessage = (TableRow) i.getExtras().getSerializable("message");
        RowUsers user = null;
        if(mMessage != null) {
            // The entered-by user is a child row stored under "enteredByUser"; the click listener
            // below opens it.
            user = (RowUsers)mMessage.getChildRows().get("enteredByUser");
        }

        // Registered in both directions, so each toggle in the read pair and in the confirm pair
        // has its counterpart.
        isRead.addCompanionToggle(isNotRead);
        isNotRead.addCompanionToggle(isRead);
        isConfirmed.addCompanionToggle(isNotConfirmed);
        isNotConfirmed.addCompanionToggle(isConfirmed);

        editAlertDescription.setText(mMessage.getString("alert_id"));
        editCreatedDate.setText(mMessage.getDateTimeAsString("created_date"));
        // Only isRead and isConfirmed are set from the row; their companions are not set here.
        isRead.setChecked(mMessage.getBoolean("is_read"));
        isConfirmed.setChecked(mMessage.getBoolean("is_confirmed"));
        editMesssage.setText(mMessage.getString("msg"));

        // Display mode and disabled toggles make the screen read-only, so read and confirm state
        // can change only through the menu actions.
        editAlertDescription.setDisplayMode();
        editEnteredBy.setDisplayMode();
        editCreatedDate.setDisplayMode();
        isRead.setEnabled(false);
        isNotRead.setEnabled(false);
        isConfirmed.setEnabled(false);
        isNotConfirmed.setEnabled(false);

        // The name is filled in only when entered_by_userid is non-empty, and it defaults to ""
        // when the child row has no name. Tapping it opens the user screen only when that screen
        // is allowed, passing the child row as "data".
        if (!Util.isEmptyString(mMessage.getString("entered_by_userid"))) {
            editEnteredBy.setText(((RowUsers) mMessage.getChildRows().get("enteredByUser")).getString("name", ""));
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                // Copied into a final local so the anonymous listener can capture it.
                final RowUsers finalUser = user;
                editEnteredBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent userActivity = new Intent();
                        userActivity.setClass(getApplicationContext(), UserActivity.class);
                        userActivity.putExtra("data", finalUser);
                        startActivity(userActivity);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rapid_alert, menu);

        Intent i = getIntent();
        TableRow message = (TableRow) i.getExtras().getSerializable("message");
        // Returning false keeps the menu from being shown.
        if (message == null) {
            return false;
        } else {
            for (int x = 0; x < menu.size(); x++) {
                // Gives the label for the parent record item. For example, parent_row_type
                // "order_id" gives the title "View Order", while an empty or unknown type gives
                // null, and the item is then hidden.
                String payLoadName = getPayloadName(message.getString("parent_row_type"));
                if (menu.getItem(x).getItemId() == R.id.menu_parent_record) {
                    if (!Util.isEmptyString(payLoadName)) {
                        menu.getItem(x).setTitle("View " + payLoadName);
                    } else {
                        menu.getItem(x).setVisible(false);
                    }
                }
            }

            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = getIntent();
        TableRow message = (TableRow) i.getExtras().getSerializable("message");
        if (message == null) {
            return false;
        } else {
            // The alert's id, which the confirm and read requests use in their paths.
            final String id = message.getString("id");

            switch(item.getItemId()) {
                case R.id.menu_parent_record:
                    // Marking the alert read runs on a worker thread, so opening the parent record
                    // does not wait for the server.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            // Gives the worker thread a Looper, which Android requires before code
                            // on that thread creates a Handler.
                            Looper.prepare();
                            try {
                                markAlertRead(id);
                            } catch (Exception e) {
                                Log.e("LoadMaster", "Unable to mark record read.");
                            }
                        }
                    };
                    t.start();

                    // The local row and the toggle are updated right away, without waiting for the
                    // server's reply.
                    message.put("is_read", "Y");
                    isRead.setChecked(true);

                    // After a successful load, viewParentRecord also marks the alert read on its
                    // own.
                    viewParentRecord(message.getString("parent_row_type"), message.getString("parent_row_id"));
                    break;

                case R.id.menu_rapid_alert_confirm:
                    confirmAlert(id);
                    break;

                case R.id.menu_rapid_alert_read:
                    // markAlertRead starts its own thread, so this call does not block the menu
                    // callback.
                    markAlertRead(id);
                    break;
            }

            // Returns true for every item id once a message is present, including ids that no case
            // handles.
            return true;
        }
    }

    /**
     * Sends a PUT to /alerts/messages/{id}/confirm with no parameters on a new thread, then shows
     * the response body as a toast through mUiHandler. The id is URL-encoded first; for example,
     * "A 1/2" becomes "A+1%2F2". If encoding throws, the raw id is used instead.
     */
    private void confirmAlert(final String id) {
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                String itemId;
                try {
                    itemId = URLEncoder.encode(id, "UTF-8");
                } catch (Exception e) {
                    itemId = id;
                }

                try {
                    HttpRequest r = TmsHttpRequest.put(getApplicationContext(), "/alerts/messages/" + itemId + "/confirm", null);
                    // Reading the body here happens off the main thread. Any exception from the
                    // request or from reading the body is logged, and no toast is shown.
                    final String message = r.body();
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RapidAlertActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to confirm RapidAlert", e);
                }
            }
        };
        t.start();
    }

    /**
     * Sends the same read PUT as markAlertRead but discards the returned request. It does not read
     * the body, does not show a toast and does not prepare a Looper.
     */
    private void markAlertReadInBackgroud(final String id) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String itemId;
                    try {
                        itemId = URLEncoder.encode(id, "UTF-8");
                    } catch (Exception e) {
                        itemId = id;
                    }

                    TmsHttpRequest.put(getApplicationContext(), "/alerts/messages/" + itemId + "/read", null);
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to mark RapidAlert as read", e);
                }
            }
        };
        t.start();
    }

    /**
     * Marks the alert read on a new thread and shows the server's response body as a toast, posted
     * to mUiHandler's thread. Failures are only logged.
     */
    private void markAlertRead(final String id) {
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                String itemId;
                try {
                    itemId = URLEncoder.encode(id, "UTF-8");
                } catch (Exception e) {
                    itemId = id;
                }

                try {
                    HttpRequest r = TmsHttpRequest.put(getApplicationContext(), "/alerts/messages/" + itemId + "/read", null);
                    final String message = r.body();
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RapidAlertActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to mark RapidAlert read", e);
                }
            }
        };
        t.start();
    }

    private void showPermissionsNotAllowedToast(String screenName) {
        // For example, screenName "order" gives "You do not have permissions to access the order
        // screen."
        Toast.makeText(getApplicationContext(), "You do not have permissions to access the " + screenName + " screen.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each matching branch sets the target activity class and the web-service path. When the user
     * may not open that screen, the branch shows a toast and returns before any request is made.
     * EDI tenders also need the hasEDI flag to be true.
     */
    private void viewParentRecord(final String parentRowType, String parentRowId) {
        final Intent i = new Intent();

        // Stays null when parentRowType matches none of the branches below.
        String wsType = null;
        if (parentRowType.equalsIgnoreCase("order_id")) {
            i.setClass(getApplicationContext(), OrderActivity.class);
            wsType = "/orders/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
                showPermissionsNotAllowedToast("order");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("movement_id")) {
            i.setClass(getApplicationContext(), MovementActivity.class);
            wsType = "/movements/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                showPermissionsNotAllowedToast("movement");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("driver_id")) {
            i.setClass(getApplicationContext(), DriverActivity.class);
            wsType = "/drivers/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                showPermissionsNotAllowedToast("driver");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("trailer_id")) {
            i.setClass(getApplicationContext(), TrailerActivity.class);
            wsType = "/trailers/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
                showPermissionsNotAllowedToast("trailer");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("tractor_id")) {
            i.setClass(getApplicationContext(), TractorActivity.class);
            wsType = "/tractors/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
                showPermissionsNotAllowedToast("tractor");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("drs_payee_id")) {
            i.setClass(getApplicationContext(), CarrierActivity.class);
            wsType = "/payees/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee")) {
                showPermissionsNotAllowedToast("carrier");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("customer_id")) {
            i.setClass(getApplicationContext(), CustomerActivity.class);
            wsType = "/customers/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
                showPermissionsNotAllowedToast("customer");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("users_id")) {
            i.setClass(getApplicationContext(), UserActivity.class);
            wsType = "/users/";
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                showPermissionsNotAllowedToast("user");
                return;
            }
        } else if (parentRowType.equalsIgnoreCase("edi_order_id")) {
            i.setClass(getApplicationContext(), EdiOrderActivity.class);
            wsType = "/ediOrder/";
            if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder")) {
                showPermissionsNotAllowedToast("load tender");
                return;
            }
        }

        // Encoded in the same way as the alert ids, with the raw value used as a fallback if
        // encoding throws.
        String parentRowString;
        try {
            parentRowString = URLEncoder.encode(parentRowId, "UTF-8");
        } catch (Exception e) {
            parentRowString = parentRowId;
        }

        // Asks the service to include the record's comments and contacts.
        HashMap<String, String> params = new HashMap<>();
        params.put("includeComments", "true");
        params.put("includeContacts", "true");
        // The request object is built on the calling thread, but its body is read on the worker
        // thread below.
        final HttpRequest request = TmsHttpRequest.get(getApplicationContext(), wsType + parentRowString, params);
        final XmlParseable parser = getParser(wsType);

        // The progress bar is shown here and hidden by the post at the end of the worker thread,
        // on every path.
        mProgressBar.setVisibility(View.VISIBLE);

        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // An empty body or a null parser skips opening the screen without any message,
                    // but the progress bar is still hidden.
                    if (!request.isBodyEmpty() && parser != null) {
                        List<?> resultSet = parser.parseDataSet(request.body());
                        // Only the first parsed row is passed to the screen as "data". An empty
                        // result throws, which the catch below handles by notifying
                        // mEmptyListHandler.
                        i.putExtra("data", (Serializable) resultSet.get(0));
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });

                        // Marks the alert read on the server only after the record has parsed,
                        // using mMessage rather than the menu's copy of the row.
                        markAlertReadInBackgroud(mMessage.getString("id"));

                        startActivity(i);
                    }
                } catch (Exception e) {
                    Log.d(Util.getTag(getApplicationContext()), "Unable to display the rapid alert's parent record.");
                    mEmptyListHandler.sendEmptyMessage(0);
                }

                // Runs after both success and failure, so the progress bar always ends up hidden.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Maps a path constant to a parser built for that record's detail view. The string switch
     * compares with equals, so the path must match exactly. An unknown path is logged and gives
     * null, which viewParentRecord treats as nothing to open.
     */
    private XmlParseable getParser(String wsType) {
        XmlParseable parser;
        switch (wsType) {
            case ORDER:
                parser = new OrderParser(OrderParser.ORDER_DETAIL);
                break;
            case MOVEMENT:
                parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                break;
            case DRIVER:
                parser = new DriverParser(DriverParser.DRIVER_DETAIL);
                break;
            case TRACTOR:
                parser = new TractorParser(TractorParser.TRACTOR_DETAIL);
                break;
            case TRAILER:
                parser = new TrailerParser(TrailerParser.TRAILER_DETAIL);
                break;
            case CARRIER:
                parser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
                break;
            case CUSTOMER:
                parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                break;
            case USER:
                parser = new UserParser(UserParser.USER_DETAIL);
                break;
            case EDI:
                parser = new EdiOrderParser(EdiOrderParser.EDI_ORDER_DETAIL);
                break;
            default:
                Log.e(Util.getTag(getApplicationContext()), "Unable to determine which parser is needed.");
                return null;
        }

        return parser;
    }

    /**
     * Gives the display name for a parent row type, matched without regard to case. It returns
     * null for an empty or unknown type, and onCreateOptionsMenu hides the parent record item in
     * that case.
     */
    private String getPayloadName(String parentRowType) {
        if (!Util.isEmptyString(parentRowType)) {
            if (parentRowType.equalsIgnoreCase("order_id")) {
                return "Order";
            } else if (parentRowType.equalsIgnoreCase("movement_id")) {
                return "Movement";
            } else if (parentRowType.equalsIgnoreCase("driver_id")) {
                return "Driver";
            } else if (parentRowType.equalsIgnoreCase("trailer_id")) {
                return "Trailer";
            } else if (parentRowType.equalsIgnoreCase("tractor_id")) {
                return "Tractor";
            } else if (parentRowType.equalsIgnoreCase("drs_payee_id")) {
                return "Carrier";
            } else if (parentRowType.equalsIgnoreCase("customer_id")) {
                return "Customer";
            } else if (parentRowType.equalsIgnoreCase("users_id")) {
                return "User";
            } else if (parentRowType.equalsIgnoreCase("edi_order_id")) {
                return "Tender";
            }
        }
        return null;
    }
}
