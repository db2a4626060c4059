/*
 * Shows one brokerage movement, passed in as the "move" intent extra, together with its next
 * uncleared stop, and offers menu actions to clear a stop or the whole movement, cancel it, assign
 * or clear a carrier, assign or clear a trailer, and split or unsplit it. Each action first passes
 * through a check or prompt method on the UI thread. It then posts to a server path with
 * TmsHttpRequest on a worker thread and sends UI updates, toasts and progress-dialog dismissal
 * back through the static sHandler. When EDI logistics is enabled, carrier changes continue into
 * sendTenderInfo, which auto-sends a tender or opens the tender screen before finishing. Whether
 * anything changed goes back to the caller as the "result" extra.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.CustomerParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BrokerageDispatchActivity extends LmeActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate through the matching ViewBinder,
     * which assigns them directly. They are null before that call and after unbind.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.movementId)
    CustomEdit editMovementId;
    @Bind(R.id.movementStatus)
    Spinner spinMovementStatus;
    /**
     * The carrier lookup field. Its button launches the intent the field builds, and the chosen
     * carrier ID comes back in onActivityResult under CARRIER_REQUEST_CODE.
     */
    @Bind(R.id.carrierId)
    CustomThumbEdit editCarrierId;
    @Bind(R.id.carrierIdThumb)
    ImageButton carrierIdThumb;
    @Bind(R.id.trailerId)
    CustomThumbEdit editTrailerId;
    @Bind(R.id.trailerIdThumb)
    ImageButton trailerIdThumb;
    @Bind(R.id.stopStatus)
    Spinner spinStopStatus;
    @Bind(R.id.stopType)
    CustomEdit editStopType;
    @Bind(R.id.locationId)
    CustomEdit editLocationId;
    @Bind(R.id.locationName)
    CustomEdit editLocationName;
    @Bind(R.id.locationAddress)
    GeocodedEdit editLocationAddress;
    @Bind(R.id.locationCsz)
    CustomEdit editLocationCsz;
    @Bind(R.id.scheduledArrivalEarly)
    CustomDateEdit editScheduledArrivalEarly;
    @Bind(R.id.scheduledArrivalLate)
    CustomDateEdit editScheduledArrivalLate;
    @Bind(R.id.actualArrival)
    CustomDateEdit editActualArrival;
    @Bind(R.id.actualDeparture)
    CustomDateEdit editActualDeparture;

    /**
     * Set to true after any server change succeeds: a clear, cancel, carrier or trailer change, or
     * an unsplit. onBackPressed and finishOk return it as the "result" extra, so the caller can
     * tell whether the movement was modified.
     */
    private boolean mIsMovementChanged;
    /**
     * Written only through TrailerPromptRunnable.setValue, and read by cancelMovement for its
     * leaveTrailerAssigned parameter. When the movement has no trailer, the prompt is skipped and
     * the field keeps its previous value, which starts out false.
     */
    private boolean mLeaveTrailerAssigned;
    /**
     * Loaded on a background thread by getCustomerForStop. It stays null until that request
     * succeeds, and for good if it fails, in which case isServiceFailure uses only the dispatch
     * control settings.
     */
    private RowCustomer mRowCustomer;
    /**
     * Filled from the unassignment prompt and read by cancelMovement, clearCarrierAssignment and
     * assignCarrier. Each of those replaces it with its URL-encoded form before putting it in the
     * request. Only clearCarrierFields resets it to empty.
     */
    private String mUnassignmentReason = "";
    /**
     * Set when this screen itself moves the stop status spinner, and cleared by the selection that
     * follows. It keeps the "set times to now" prompt from appearing when the spinner selection is
     * changed in code rather than by the user.
     */
    private boolean mIsCompletedClearing;
    /**
     * Obtained from RowDispatchControl.getInstance in onCreate. While it is null,
     * onOptionsItemSelected runs no menu action at all and only shows a toast.
     */
    private TableRow mDispatchControl;
    private DataFormatter mDataFormatter;
    /**
     * Static, so every instance of this activity shares it. It is created on the first onCreate,
     * which runs on the main thread, so the Handler binds to the main looper. Worker threads post
     * all view changes, toasts and dialog work through it.
     */
    private static Handler sHandler;
    /**
     * Delay code and comments returned by ServiceFailureActivity. They are sent with the clearStop
     * request only when they are non-empty.
     */
    private String mDelayCode;
    private String mDelayComments;
    private RowMovement mRowMovement;
    /**
     * The stop this screen edits: the next uncleared stop, or the destination stop when every stop
     * is already cleared. It stays null if the movement yields neither.
     */
    private RowStop mRowStop;
    /**
     * Set by getCustomerForStop to the order whose ID matches the stop's order_id. It is used for
     * the on-hold check and for the shipper-stop exemption in isServiceFailure.
     */
    private RowOrders mRowOrders;    
    /**
     * Shared by every action. Each new ProgressDialog.show replaces the reference, and
     * dismissPDRunnable dismisses whichever dialog the field holds at the moment it runs, not the
     * one that was current when it was posted.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct so each result is routed to the right case.
     */
    public static final int CARRIER_REQUEST_CODE = 0;
    public static final int SERVICE_FAILURE_REQUEST_CODE = 1;
    public static final int TRAILER_REQUEST_CODE = 3;
    public static final int SPLIT_REQUEST_CODE = 4;
    public static final int SPLIT_STOP_SELECTION_CODE = 5;
    public static final int EDI_REQUEST = 6;

    /**
     * Passed to the three-argument setContentView of LmeActivity in onCreate.
     */
    public final String functionalArea = "D";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the main content xml
        setContentView(R.layout.activity_brokerage_dispatch, false, functionalArea);
        // Binding must come after setContentView, because the binder looks up views in the
        // inflated layout. Every field used below depends on it.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        // The handler is created only once. Because it is static, later instances reuse the one
        // built by the first onCreate.
        if (sHandler == null) {
            sHandler = new Handler();
        }

        // Later methods read this instance and update it locally, for example its status and
        // override_payee_id, and also hand it to the split and tender screens.
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
        mDataFormatter = new DataFormatter();

        // The movement status spinner only displays the status. Status changes happen through the
        // server actions in the menu.
        spinMovementStatus.setEnabled(false);

        // Links the carrier field to its thumb button and sets its lookup kind. A click starts the
        // lookup for a result under CARRIER_REQUEST_CODE.
        editCarrierId.setThumbBox(carrierIdThumb);
        editCarrierId.setThumbKind("CARRIER_DISPATCH", "Carriers");
        editCarrierId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivityForResult(editCarrierId.getIntent(), CARRIER_REQUEST_CODE);
            }
        });

        editTrailerId.setThumbBox(trailerIdThumb);
        editTrailerId.setThumbKind("TRAILER", "Trailers");
        editTrailerId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editTrailerId.getIntent(), TRAILER_REQUEST_CODE);
            }
        });

        // A stop's status can't be changed while the movement has no carrier. assignCarrier
        // enables the spinner again after a successful assignment, and clearCarrierFields disables
        // it.
        if (mRowMovement.getCarrier() == null) {
            spinStopStatus.setEnabled(false);
        }
        spinStopStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String tmp = parent.getSelectedItem().toString();
                // The set-times prompt appears only when "Cleared" is picked, the movement's
                // status is not "D", and this screen did not move the spinner itself.
                if (("Cleared").equals(tmp) && !mIsCompletedClearing && !"D".equals(mRowMovement.getString("status"))) {
                    new AlertDialog.Builder(BrokerageDispatchActivity.this)
                    .setMessage(
                            "Would you like to set the actual arrival and departure times to now?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
                // Reset after every selection, so the flag set by updateStatusToCleared or
                // updateStatusToAvailable suppresses exactly one selection event.
                mIsCompletedClearing = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing happens
            }
        });

        if (mRowMovement != null) {
            editMovementId.setText(mRowMovement.getString("id"));
            // getStatusIndex turns the movement's status into a spinner position, using the app
            // resources.
            spinMovementStatus.setSelection(mRowMovement.getStatusIndex(getResources()));

            editCarrierId.setText(mRowMovement.getString("override_payee_id"));

            if (mRowMovement.getTrailer1() != null) {
                editTrailerId.setText(mRowMovement.getTrailer1().getId());
            }

            // A movement whose stops are all cleared has no next uncleared stop, so the
            // destination stop is shown instead.
            mRowStop = mRowMovement.getNextUnclearedStop();
            if (mRowStop == null) {
                mRowStop = mRowMovement.getDestinationStop();
            }
            if (mRowStop != null) {
                editLocationId.setText(mRowStop.getString("location_id"));
                editLocationName.setText(mRowStop.getString("location_name"));
                editLocationAddress.setText(mRowStop.getAddr1());
                editLocationCsz.setText(mRowStop.getCityStateZip());
                editScheduledArrivalEarly.setText(mRowStop
                        .getDateTimeAsString("sched_arrive_early"));
                editScheduledArrivalLate.setText(mRowStop
                        .getDateTimeAsString("sched_arrive_late"));
                editActualArrival.setDate(mRowStop.getDate("actual_arrival"));
                editActualDeparture.setDate(mRowStop.getDate("actual_departure"));
                // Finds the position of the stop's status description in the stop_status_no_null
                // array. indexOf gives -1 when the description is not in that array.
                List<String> statusArray = Arrays.asList(getResources().getStringArray(
                        R.array.stop_status_no_null));
                int i = statusArray.indexOf(mRowStop.getString("__statusDescr"));
                spinStopStatus.setSelection(i);
                // A stop whose status is "D" keeps its status spinner locked.
                if ("D".equals(mRowStop.getString("status"))) {
                    spinStopStatus.setEnabled(false);
                }

                editStopType.setText(mRowStop.getString("__typeDescr"));
            }
        }

        // For a movement with status "D", the actual arrival and departure fields switch to
        // display mode so they can't be edited.
        if ("D".equals(mRowMovement.getString("status"))) {
            enableDates(false);
        }

        // The dispatch control settings are read right away. The customer is fetched on a
        // background thread, so an action started before that fetch ends runs without mRowOrders
        // and mRowCustomer.
        getDispatchControlSettings();

        getCustomerForStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Visibility is worked out from the "move" extra's status, carrier and trailer each time
        // the menu is built. ActivityCompat.invalidateOptionsMenu, called after actions, makes it
        // rebuild.
        RowMovement move = (RowMovement) getIntent().getSerializableExtra("move");
        String status = move.getString("status");
        getMenuInflater().inflate(R.menu.brokerage_dispatch, menu);
        // When ContextWrapper.SERVICE_VERSION is below 6, the whole release-6 menu group is
        // hidden.
        if (ContextWrapper.SERVICE_VERSION < 6) {
            menu.setGroupVisible(R.id.menuGroup_brokerage_dispatch_release6, false);
        }
        // Each case hides an item the movement's state rules out. For example, with status "A" and
        // no override_payee_id, Clear movement, Clear stop, Cancel and Clear carrier are hidden,
        // while Update carrier and Update trailer stay visible. Clear trailer stays visible only
        // if a trailer is assigned.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menuClearMovement:
                case R.id.menuClearStop:
                    if ("D".equals(status) || Util.isEmptyString(move.getString("override_payee_id"))) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menuCancelMovement:
                    if (Util.isEmptyString(move.getString("override_payee_id"))) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menuUpdateCarrier:
                    if (!"A".equals(status)) {
                        menu.getItem(i).setVisible(false);
                    };
                    break;
                case R.id.menuClearCarrierAssignment:
                    if (Util.isEmptyString(move.getString("override_payee_id")) || (!"A".equals(status) && !"C".equals(status))) {
                        menu.getItem(i).setVisible(false);
                    };
                    break;
                case R.id.menuUpdateTrailer:
                    if (!"A".equals(status)) {
                        menu.getItem(i).setVisible(false);
                    };
                    break;
                case R.id.menuClearTrailer:
                    if (move.getTrailer1() == null || !"A".equals(status)) {
                        menu.getItem(i).setVisible(false);
                    };
                    break;
                case R.id.menuUnsplitMovement:
                    // Unsplit is offered only when the destination stop's stop_type is "SD".
                    if (!"SD".equals(move.getDestinationStop().getString("stop_type"))) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu action needs the dispatch control settings, so none runs while they are
        // missing.
        if (mDispatchControl == null) {
            showMessageToast("Unable to retrieve dispatch control settings. Please reload this screen to try again.");
        } else {
            switch (item.getItemId()) {
	            case R.id.menuClearMovement:
                    verifyAndClearMovement();
                    break;
	            case R.id.menuClearStop:
	                verifyAndDispatch();
	                break;
	            case R.id.menuCancelMovement:
	                checkAndCancelMovement();
	                break;
	            case R.id.menuUpdateCarrier:
	                checkAndUpdateCarrierAssignment();
	                break;
                case R.id.menuClearCarrierAssignment:
                    checkAndClearCarrierAssignment();
                    break;
	            case R.id.menuUpdateTrailer:
	                assignCompanyTrailer();
	                break;
	            case R.id.menuClearTrailer:
	                clearTrailer();
	                break;
                case R.id.menuSplitMovement:
                    splitMovement();
                    break;
                case R.id.menuUnsplitMovement:
                    unsplitMovement();
                    break;
            }
        }
        return true;
	}

    private void getDispatchControlSettings() {
        mDispatchControl = RowDispatchControl.getInstance();
        if (mDispatchControl == null) {
            Toast.makeText(this, "Unable to get dispatch control settings.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order, and the first failure stops with a toast: order hold, then arrival
     * after departure, then missing carrier. If the stop counts as a service failure,
     * ServiceFailureActivity collects a delay code first, and its RESULT_OK reply calls
     * dispatchMovement from onActivityResult. Otherwise the stop is cleared right away.
     */
    private void verifyAndDispatch() {
        if (isOrderOnHold()) {
            showMessageToast("This order is on hold due to " + mRowOrders.getString("hold_reason"));
        } else {
            // Focus is taken off both date fields before their dates are read by the checks below
            // and by dispatchMovement.
            if (editActualArrival.hasFocus()) {
                editActualArrival.clearFocus();
            }
            if (editActualDeparture.hasFocus()) {
                editActualDeparture.clearFocus();
            }
            if (!isArrivalBeforeDeparture()) {
                showMessageToast("Actual arrival must be before actual departure.");
            } else if (Util.isEmptyString(editCarrierId.getText().toString())) {
                showMessageToast("Carrier ID is required to dispatch this movement.");
            } else {
                if (isServiceFailure()) {
                    Intent serviceFailureIntent = new Intent();
                    serviceFailureIntent
                            .setClass(getApplicationContext(), ServiceFailureActivity.class);
                    // The service failure screen receives the ID of the stop being cleared.
                    serviceFailureIntent.putExtra("stopId", mRowStop.getString("id"));
                    startActivityForResult(serviceFailureIntent, SERVICE_FAILURE_REQUEST_CODE);
                } else {
                    dispatchMovement();
                }
            }
        }
    }

    /**
     * True only when dispatch control has prevent_dsp_hold set and the matching order is on_hold.
     * It is false while mRowOrders has not been loaded yet.
     */
    private boolean isOrderOnHold() {
        return mDispatchControl != null && mRowOrders != null && mDispatchControl.getBoolean("prevent_dsp_hold") && mRowOrders.getBoolean("on_hold");
    }

	/**
	 * Runs the same hold and carrier checks as a stop clear, then asks for confirmation. Only the
	 * Yes button of clearMovementListener goes on to clearMovement.
	 */
	private void verifyAndClearMovement() {
        if (isOrderOnHold()) {
            showMessageToast("This order is on hold due to " + mRowOrders.getString("hold_reason"));
        } else if (Util.isEmptyString(editCarrierId.getText().toString())) {
            showMessageToast("Carrier ID is required to dispatch this movement.");
        } else {
            new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
            .setMessage(
                    "This will clear the entire movement (all stops) with the current date and time. Are you sure you want to continue?")
                    .setPositiveButton("Yes", clearMovementListener)
                    .setNegativeButton("No", clearMovementListener).show();
        }
	}

    /**
     * Posts to the deliver path for the whole movement on a worker thread. Success needs a
     * non-empty body and a code below 400. The UI updates it posts run on the main thread in the
     * order they were posted: status and spinner, then both dates set to now, then the finish
     * through onBackPressed.
     */
    private void clearMovement() {
        mProgressDialog = ProgressDialog.show(this, "", "Clearing the current movement...");
        Thread t = new Thread() {
            public void run() {
                // Gives the worker thread a Looper. loop() is never called, so nothing is
                // dispatched on it.
                Looper.prepare();
                try {
                    HttpRequest request =
                            TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/deliver/"
                                    + mRowMovement.getString("id"), null);
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        updateStatusToCleared();
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                editActualArrival.setDate(new Date());
                                editActualDeparture.setDate(new Date());
                            }
                        });
                        // showMessageToast uses the application context and a 500 ms delay, so
                        // this toast can still appear after the activity has finished.
                        showMessageToast("Movement successfully cleared.");                            
                        mIsMovementChanged = true;
                        sHandler.post(new FinishedActivityRunnable());
                    } else if (!request.isBodyEmpty()){
                        showMessageToast("Unable to clear movement. " + request.body());
                    } else {
                        showMessageToast("Unable to clear movement for unknown reason.");
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to clear movement", e);
                    showMessageToast("Unable to clear movement.");                            
                } finally {
                    // Runs after success, failure or an exception alike, so the progress dialog is
                    // always dismissed.
                    sHandler.post(dismissPDRunnable);
                }
            };
        };
        t.start();
    }

    /**
     * Sends the actual departure and arrival dates, converted with DataFormatter.dateXmlConvert,
     * to the clearStop path for mRowStop. Any delay code and comments set from the service failure
     * screen go along too.
     */
    private void dispatchMovement() {
        mProgressDialog =
                ProgressDialog.show(this, "", "Clearing the current stop...", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("departureDate",
                            DataFormatter.dateXmlConvert(editActualDeparture.getDate()));
                    params.put("arrivalDate",
                            DataFormatter.dateXmlConvert(editActualArrival.getDate()));
                    // The delay fields are added only when they are non-empty, so a stop that was
                    // not a service failure sends just the two dates.
                    if (!Util.isEmptyString(mDelayCode)) {
                        params.put("delayCode", mDelayCode);
                    }
                    if (!Util.isEmptyString(mDelayComments)) {
                        // URLEncoder turns spaces into "+", so these are rewritten as "%20".
                        // Example: "late truck" is sent as "late%20truck".
                        params.put("delayComments", URLEncoder.encode(mDelayComments, "UTF-8")
                                .replace("+", "%20"));
                    }
                    HttpRequest request =
                            TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/clearStop/"
                                    + mRowStop.getString("id"), params, null);
                    // On success the movement is marked "D" through updateStatusToCleared and the
                    // screen then closes through FinishedActivityRunnable, both posted in that
                    // order.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        updateStatusToCleared();
                        showMessageToast("Stop successfully cleared.");    
                        mIsMovementChanged = true;
                        sHandler.post(new FinishedActivityRunnable());
                    } else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        String errorString = request.body();
                        Log.e(Util.getTag(), "Unable to clear stop: " + errorString);
                        showMessageToast("Unable to clear stop. " + errorString);                    
                    } else {
                        showMessageToast("Unable to clear stop for unknown reason.");
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to clear stop", e);
                    showMessageToast("Unable to clear stop.");
                } finally {
                    sHandler.post(dismissPDRunnable);
                }
            };
        };
        t.start();
    }

    /**
     * Asks for free text in an EditText dialog. Ok passes the text, which may be empty, to postrun
     * and runs it on the UI thread. Cancel dismisses the dialog without running postrun, which
     * abandons the whole cancel or carrier action.
     */
    private void promptForUnassignmentReason(final PromptRunnable postrun) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        alert.setTitle("");
        alert.setMessage("Reason for unassignment?");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                dialog.dismiss();
                postrun.setValue(value);
                postrun.run();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
                dialog.dismiss();
            }
        });

        alert.show();
    }

	/**
	 * Can be called from any thread, because the toast is posted to sHandler. The 500 ms delay
	 * lets UI updates posted just before it, such as clearing fields, run first.
	 */
	private void showMessageToast(final String msg) {
        sHandler.postDelayed(new Runnable() {

            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }, 500);
    }

	/**
	 * Only RESULT_OK replies are handled. Backing out of the service failure screen, for instance,
	 * leaves the stop uncleared and mDelayCode unchanged.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CARRIER_REQUEST_CODE:
                    editCarrierId.setText(data.getStringExtra("result"));
                    break;
                // The delay details are stored before dispatchMovement reads them on its worker
                // thread.
                case SERVICE_FAILURE_REQUEST_CODE:
                    mDelayCode = data.getStringExtra("code");
                    mDelayComments = data.getStringExtra("comments");
                    dispatchMovement();
                    break;
                case TRAILER_REQUEST_CODE:
                    editTrailerId.setText(data.getStringExtra("result"));
                    break;
                // A finished split closes this screen as well. It passes up result=true and any
                // "msg" text returned by the split screen.
                case SPLIT_REQUEST_CODE: {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", true);
                    if (data.hasExtra("msg")) {
                        returnIntent.putExtra("msg", data.getStringExtra("msg"));
                    }
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    break;
                }
                // With more than two stops, the user first picks the stop to split before. The
                // split itself then follows through CreateSplitStopActivity under
                // SPLIT_REQUEST_CODE.
                case SPLIT_STOP_SELECTION_CODE: {
                    RowStop stop = (RowStop) data.getSerializableExtra("stop");
                    Intent splitIntent = new Intent();
                    splitIntent.setClass(getApplicationContext(),
                            CreateSplitStopActivity.class);
                    splitIntent.putExtra("splitBeforeStop", stop);
                    splitIntent.putExtra("move", mRowMovement);
                    startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
                    break;
                }
                // After the manual EDI tender screen returns OK, this screen closes with an empty
                // message.
                case EDI_REQUEST:
                    finishOk("");
                    break;
            }
        }
    }

    /**
     * True when either date is missing or departure is not earlier than arrival, so equal times
     * pass. Example: arrival 10:00 and departure 09:30 gives compareTo < 0, so the result is false
     * and the clear is blocked.
     */
    private boolean isArrivalBeforeDeparture() {
        return editActualDeparture.getDate() == null || editActualArrival.getDate() == null || editActualDeparture.getDate().compareTo(editActualArrival.getDate()) >= 0;
    }

    /**
     * Refuses a movement that is available ("A") with no carrier. Otherwise the steps run in a
     * chain: an optional reason prompt when unassign_reason is set, then the trailer prompt, then
     * cancelMovement, each started by the previous step's callback.
     */
    private void checkAndCancelMovement() {
        if ("A".equals(mRowMovement.getString("status"))
                && Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
            showMessageToast("Cannot cancel an available movement.");
            return;
        }
        if (mDispatchControl != null && mDispatchControl.getBoolean("unassign_reason")) {
            promptForUnassignmentReason(new PromptRunnable() {
                @Override
                public void run() {
                    mUnassignmentReason = getValue();
                    promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
                }
            });
        } else {
            promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
        }
    }

    /**
     * Without a trailer, the question is skipped and cancelMovement runs directly. With a trailer,
     * both Yes and No go on to cancel, recording the answer first. Dismissing the dialog without
     * choosing a button starts nothing.
     */
    private void promptForLeavingTrailerAssigned(final TrailerPromptRunnable trailerPromptRunnable) {
        if (mRowMovement.getTrailer1() != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            alert.setTitle("");
            alert.setMessage("Leave trailer assigned to this movement?");

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    trailerPromptRunnable.setValue(true);
                    trailerPromptRunnable.run();
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    trailerPromptRunnable.setValue(false);
                    trailerPromptRunnable.run();
                }
            });

            alert.show();                
        } else {
            cancelMovement();
        }
    }

    /**
     * Posts to the cancel path with leaveTrailerAssigned and an optional encoded reason. On
     * success it resets the screen to available. With EDI logistics it then sends a cancel tender
     * to the carrier that was shown.
     */
    private void cancelMovement() {
        mProgressDialog =
                ProgressDialog.show(this, "", "Canceling movement...", true);
        // A local copy, so that the finally block dismisses this cancel dialog even though
        // sendTenderInfo, posted earlier, replaces mProgressDialog with its own dialog.
        final ProgressDialog progressDialog = mProgressDialog;
        // Read before the request, because updateStatusToAvailable empties the carrier field.
        final String oldCarrierId = editCarrierId.getText().toString();
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("leaveTrailerAssigned", mLeaveTrailerAssigned ? "true" : "false");
                    if (!Util.isEmptyString(mUnassignmentReason)) {
                        // URLEncoder writes spaces as "+", so they are rewritten to "%20". If
                        // encoding throws, the raw text is sent.
                        try {
                            mUnassignmentReason =
                                    URLEncoder.encode(mUnassignmentReason, "UTF-8").replace("+", "%20");
                        } catch (Exception ex) {
                            // encoding failed - just send it as is
                        }
                        params.put("reason", mUnassignmentReason);
                    }
                    HttpRequest request =
                            TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/cancel/"
                                    + mRowMovement.getString("id"), params, null);
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        // updateStatusToAvailable only posts its changes. The carrier text it
                        // empties is already held in oldCarrierId, so the tender still goes to the
                        // right carrier.
                        updateStatusToAvailable();
                        showMessageToast("Movement successfully canceled.");
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        // With EDI logistics, a cancel tender goes to the carrier that was shown
                        // in the field when the cancel started. It is posted to the main thread
                        // because sendTenderInfo shows a ProgressDialog directly.
                        if (ContextWrapper.META.getBoolean("hasEDILogistics")) {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CANCEL, oldCarrierId);
                                }
                            });
                        }
                    } else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        showMessageToast("Unable to cancel movement. " + request.body());
                    } else {
                        showMessageToast("Unable to cancel movement for unknown reason.");
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to cancel movement", ex);
                    showMessageToast("Unable to cancel movement.");
                } finally {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            };
        };
        t.start();
    }

    /**
     * The toast for a missing carrier does not stop the method. The reason prompt or the clear
     * request still follows.
     */
    private void checkAndClearCarrierAssignment() {
        if (Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
            showMessageToast("No carrier ID was previously assigned to this movement.");
        }
        if (mDispatchControl != null && mDispatchControl.getBoolean("unassign_reason")) {
            promptForUnassignmentReason(new PromptRunnable() {
                @Override
                public void run() {
                    mUnassignmentReason = getValue();
                    clearCarrierAssignment();
                }
            });
        } else {
            clearCarrierAssignment();
        }
    }

    /**
     * Captures the current carrier before the request, because clearCarrierFields removes
     * override_payee_id on success and a later cancel tender needs the old ID.
     */
    private void clearCarrierAssignment() {
        final String oldCarrierId = mRowMovement.getString("override_payee_id");
        mProgressDialog = ProgressDialog.show(this, "", "Clearing previous carrier assignment...", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (!Util.isEmptyString(mUnassignmentReason)) {
                        try {
                            mUnassignmentReason = URLEncoder.encode(mUnassignmentReason, "UTF-8").replace("+", "%20");
                        } catch (Exception ex) {
                        }
                        params.put("reason", mUnassignmentReason);
                    }
                    HttpRequest request =
                            TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/clearCarrier/"
                                    + mRowMovement.getString("id"), params, null);
                    // A failure with a body adds the server text to the message. An empty body
                    // adds nothing.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        showMessageToast("Carrier successfully cleared from movement.");
                        clearCarrierFields();
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        if (ContextWrapper.META.getBoolean("hasEDILogistics")) {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The clear dialog is dismissed here, before sendTenderInfo
                                    // assigns its own dialog to mProgressDialog.
                                    mProgressDialog.dismiss();
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CANCEL, oldCarrierId);
                                }
                            });
                        }
                    } else {
                        showMessageToast("Unable to clear carrier from movement." + (request.isBodyEmpty() ? "" : request.body()));
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to clear carrier", e);
                    showMessageToast("Unable to clear carrier from movement.");
                } finally {
                    sHandler.post(dismissPDRunnable);
                }
            };
        };
        t.start();
    }

    /**
     * Chooses the path from the current and entered carrier. With no entry, it shows a toast. When
     * the entry equals override_payee_id, it shows "not changed". When a different carrier
     * replaces an existing one and unassign_reason is set, it prompts for a reason first.
     * Otherwise it assigns directly. Example: assigned "C1", entered "C2", reason setting on, so
     * the prompt appears and assignCarrier runs after Ok.
     */
    private void checkAndUpdateCarrierAssignment() {
        if (Util.isEmptyString(editCarrierId.getText().toString())) {
            showMessageToast("You must select a carrier to assign.");
        } else if (!Util.isEmptyString(mRowMovement.getString("override_payee_id"))
                && mRowMovement.getString("override_payee_id").equals(
                        editCarrierId.getText().toString())) {
            showMessageToast("Carrier assignment was not changed.");
        } else if (!Util.isEmptyString(mRowMovement.getString("override_payee_id"))
                && !mRowMovement.getString("override_payee_id").equals(
                        editCarrierId.getText().toString()) && mDispatchControl != null
                && mDispatchControl.getBoolean("unassign_reason")) {
            promptForUnassignmentReason(new PromptRunnable() {
                @Override
                public void run() {
                    mUnassignmentReason = getValue();
                    assignCarrier();
                }
            });
        } else {
            assignCarrier();
        }
    }

    /**
     * Posted to the UI thread. It drops the carrier child row and override_payee_id from the local
     * movement, empties the field and the stored reason, and locks the stop status spinner again.
     */
    private void clearCarrierFields() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                mRowMovement.getChildRows().remove("carrier");
                mRowMovement.remove("override_payee_id");
                editCarrierId.setText("");
                mUnassignmentReason = "";
                mIsMovementChanged = true;
                spinStopStatus.setEnabled(false);
            }
        });
    }

    /**
     * Only the trailer text and the change flag are reset. The local movement's trailer data is
     * left as it was.
     */
    private void clearTrailerFields() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                editTrailerId.setText("");
                mIsMovementChanged = true;
            }
        });
    }

    /**
     * Marks the local movement "D", moves the stop status to position 1, and locks the date
     * fields. All of this runs on the UI thread.
     */
    private void updateStatusToCleared() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                mRowMovement.put("status", "D");
                // The flag is set only when the selection actually changes, because setSelection
                // to the current position does not fire onItemSelected and a lingering flag would
                // swallow the user's next pick. Example: position 3 sets the flag, setSelection(1)
                // fires the listener, the prompt is skipped, and the flag is cleared.
                mIsCompletedClearing = spinStopStatus.getSelectedItemPosition() != 1;
                spinStopStatus.setSelection(1);
                mIsMovementChanged = true;
                enableDates(false);
            }
        });
    }

    /**
     * setEditMode makes the actual arrival and departure fields editable, and setDisplayMode makes
     * them read-only.
     */
    private void enableDates(boolean enabled) {
        if (enabled) {
            editActualArrival.setEditMode();
            editActualDeparture.setEditMode();
        } else {
            editActualArrival.setDisplayMode();
            editActualDeparture.setDisplayMode();
        }
    }

    /**
     * Undoes the clear state locally: status "A", stop status position 0 (with the same one-shot
     * flag rule as for clearing), both actual dates emptied, the carrier field blanked, dates
     * editable again, and the menu rebuilt.
     */
    private void updateStatusToAvailable() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                mRowMovement.put("status", "A");
                mIsCompletedClearing = spinStopStatus.getSelectedItemPosition() != 0;
                spinStopStatus.setSelection(0);
                mIsMovementChanged = true;
                editActualArrival.setDate(null);
                editActualDeparture.setDate(null);
                editCarrierId.setText("");
                enableDates(true);
                ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
            }
        });
    }

    /**
     * Posts the entered carrier ID and an optional encoded reason to the assign path. The previous
     * carrier is captured first, because a successful assignment overwrites override_payee_id and
     * the EDI cancel tender must go to the old one.
     */
    private void assignCarrier() {
        mProgressDialog = ProgressDialog.show(this, "", "Updating carrier assignment...", true);
        final String oldCarrierId = mRowMovement.getString("override_payee_id");
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("carrierId", editCarrierId.getText().toString());
                    if (!Util.isEmptyString(mUnassignmentReason)) {
                        try {
                            mUnassignmentReason = URLEncoder.encode(mUnassignmentReason, "UTF-8").replace("+", "%20");
                        } catch (Exception ex) {
                        }
                        params.put("reason", mUnassignmentReason);
                    }
                    HttpRequest request =
                            TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/assign/"
                                    + mRowMovement.getString("id"), params, null);
                    // The dialog is dismissed early, because sendCancelTender may show further
                    // dialogs through the same mProgressDialog field.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                            }
                        });
                        // Written on the worker thread, before the menu is rebuilt, so the menu's
                        // carrier checks can see the new carrier.
                        mRowMovement.put("override_payee_id", editCarrierId.getText().toString());
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                spinStopStatus.setEnabled(true);
                            }
                        });

                        showMessageToast("Carrier successfully assigned to movement.");
                        mIsMovementChanged = true;
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        // With EDI logistics, a cancel tender for any previous carrier runs
                        // synchronously on this thread. Only after that is the original tender for
                        // the new carrier posted to the UI thread.
                        if (ContextWrapper.META.getBoolean("hasEDILogistics")) {
                            if (!Util.isEmptyString(oldCarrierId)) {
                                sendCancelTender(oldCarrierId);
                            }
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL, editCarrierId.getText().toString());
                                }
                            });
                        }
                    } else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        String message = request.body();
                        showMessageToast(message);
                    } else {
                        showMessageToast("Unable to assign carrier for unknown reason.");
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to assign carrier", e);
                    showMessageToast("Unable to assign carrier.");
                } finally {
                    sHandler.post(dismissPDRunnable);
                }
            };
            
            // Runs on the worker thread and uses posted runnables only to show and hide dialogs.
            // It sends a cancel tender to the old carrier only when tender info loads with no
            // error and is set to auto-send; otherwise nothing is sent for the old carrier.
            private void sendCancelTender(final String oldCarrierId) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Getting previous carrier tender information...");
                    }
                }); 
                EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), mRowMovement, oldCarrierId);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
                if (info != null && Util.isEmptyString(info.getError()) && info.isAutoSendTender()) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Sending cancel tender...");
                        }
                    });
                    HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendCancelTender/" + info.getAutoSendQueryString(mRowMovement, EdiLogisticsTenderInfo.PURPOSE_CANCEL, true), null);
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                    String message = request.body();
                    showMessageToast(message);
                }
            }
        };
        t.start();
    }
    
    /**
     * Always returns RESULT_OK, with mIsMovementChanged as "result", before the default back
     * handling finishes the activity. FinishedActivityRunnable uses the same path.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", mIsMovementChanged);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Decides whether clearing the stop needs a delay code. Dispatch control supplies the option
     * and grace minutes, and a customer with a non-empty service_failures overrides both. The
     * option "N" never counts. Stop types SP, SD, R or V* are exempt. Option "A" exempts the
     * order's shipper stop, "P" exempts deliveries and "D" exempts pickups.
     */
    private boolean isServiceFailure() {
        boolean overdue = false;
        String serviceFailureOption = "N";
        int gracePeriod = 0;
        String stopType = mRowStop.getString("stop_type");
        if (mDispatchControl != null) {
            serviceFailureOption = mDispatchControl.getString("service_failures");
            gracePeriod = mDispatchControl.getInt("grace_period");
        }
        if (mRowCustomer != null && !Util.isEmptyString(mRowCustomer.getString("service_failures"))) {
            serviceFailureOption = mRowCustomer.getString("service_failures");
            gracePeriod = mRowCustomer.getInt("grace_period");
        }
        if ("N".equals(serviceFailureOption)) {
            return false;
        }
        if ("SP".equals(stopType) || "SD".equals(stopType) || "R".equals(stopType) || stopType.startsWith("V")) {
            return false;
        }
        if ("A".equals(serviceFailureOption) && mRowOrders != null && mRowStop.getString("id").equals(mRowOrders.getString("shipper_stop_id"))) {
            return false;
        }
        if ("P".equals(serviceFailureOption) && mRowStop.isDelivery()) {
            return false;
        }
        if ("D".equals(serviceFailureOption) && mRowStop.isPickup()) {
            return false;
        }
        // The late scheduled time is used, or the early one when the late field is empty.
        Date scheduledArrival;
        if (!Util.isEmptyString(editScheduledArrivalLate.getText().toString())) {
            scheduledArrival = mDataFormatter.dateFromDateTimeString(editScheduledArrivalLate.getText().toString());
        } else {
            scheduledArrival = mDataFormatter.dateFromDateTimeString(editScheduledArrivalEarly.getText().toString());
        }
        
        // The deadline is the scheduled time plus the grace minutes. Example: late 08:00 with
        // grace 30 gives 08:30. An arrival at 08:31 is a failure, while exactly 08:30 is not,
        // because only compareTo > 0 counts.
        Calendar cal = Calendar.getInstance();
        cal.setTime(scheduledArrival);
        cal.add(Calendar.MINUTE, gracePeriod);
        Date scheduledArrivalLate = cal.getTime();
        Date actualArrival = editActualArrival.getDate();
        // With no actual arrival, the actual departure is compared instead. With neither, the stop
        // is not overdue.
        if (actualArrival == null) {
            actualArrival = editActualDeparture.getDate();
        }
        if (actualArrival != null && actualArrival.compareTo(scheduledArrivalLate) > 0) {
            overdue = true;
        }
        return overdue;
    }

    /**
     * On a worker thread, finds the movement's order that matches the stop's order_id and stores
     * it in mRowOrders. It then GETs that order's customer and keeps the first parsed row. A reply
     * other than 200 leaves mRowCustomer null without a message, while an empty parse or an
     * exception shows the override warning.
     */
    private void getCustomerForStop() {
        Thread t = new Thread() {
            public void run() {
                try {
                    String orderId = mRowStop.getString("order_id");
                    if (!Util.isEmptyString(orderId)) {
                        String customerId = "";
                        for (RowOrders tmpOrder : mRowMovement.getOrders()) {
                            if (orderId.equals(tmpOrder.getString("id"))) {
                                mRowOrders = tmpOrder;
                                customerId = tmpOrder.getString("customer_id");
                                break;
                            }
                        }
                        if (!Util.isEmptyString(customerId)) {
                            HttpRequest request =
                                    TmsHttpRequest.get(getApplicationContext(), "/customers/"
                                            + customerId, null);
                            if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
                                CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                                List<RowCustomer> customers = parser.parseDataSet(request.body());
                                if (customers != null && customers.size() > 0) {
                                    mRowCustomer = customers.get(0);
                                } else {
                                    showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()),
                            "Unable to get customer details", ex);
                    showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
                }
            };
        };
        t.start();
    }

    /**
     * Requires a trailer ID, then posts it with equipmentType "L" to changeEquipment for this
     * movement. Failures show the server body, or a generic message when the body is empty.
     */
    private void assignCompanyTrailer() {
        if (Util.isEmptyString(editTrailerId.getText().toString())) {
            showMessageToast("You must select a trailer to be assigned.");
        } else {
            mProgressDialog = ProgressDialog.show(this, "", "Updating trailer assignment...", true);
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("equipmentId", editTrailerId.getText().toString());
                        params.put("equipmentType", "L");
                        HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/changeEquipment/" + mRowMovement.getString("id"), params, null);
                        if (!request.isBodyEmpty() && request.code() < 400) {
                            showMessageToast("Trailer sucessfully assigned to movement.");
                            mIsMovementChanged = true;
                            ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                        } else if (!request.isBodyEmpty()) {
                            String message = request.body();
                            showMessageToast(message);
                        } else {
                            showMessageToast("Unable to assign trailer for unknown reason.");
                        }
                    } catch (Exception e) {
                        Log.e(Util.getTag(getApplicationContext()), "Unable to assign trailer due to: " + e.getMessage());
                        showMessageToast("Unable to assign trailer.");
                    } finally {
                        sHandler.post(dismissPDRunnable);
                    }
                };
            };
            t.start();
        }
    }

    /**
     * Posts to clearPreassignments for this movement. On success it empties the trailer field
     * through clearTrailerFields and rebuilds the menu.
     */
    private void clearTrailer() {
        mProgressDialog = ProgressDialog.show(this, "", "Clearing trailer assignment...", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/clearPreassignments/" + mRowMovement.getString("id"), null);
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        showMessageToast("Trailer sucessfully cleared from movement.");
                        clearTrailerFields();
                        ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
                    } else if (!request.isBodyEmpty()) {
                        String message = request.body();
                        showMessageToast(message);
                    } else {
                        showMessageToast("Unable to clear trailer for unknown reason.");
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to clear trailer", e);
                    showMessageToast("Unable to clear trailer.");
                } finally {
                    sHandler.post(dismissPDRunnable);
                }
            };
        };
        t.start();
    }

    /**
     * A movement with exactly two stops can only be split before its destination, so the split
     * screen opens directly. With more stops, SplitStopSelectionActivity asks which stop first.
     */
    private void splitMovement() {
        if (mRowMovement.getStops().size() == 2) {
            Intent splitIntent = new Intent();
            splitIntent.setClass(getApplicationContext(), CreateSplitStopActivity.class);
            splitIntent.putExtra("splitBeforeStop", mRowMovement.getDestinationStop());
            splitIntent.putExtra("move", mRowMovement);
            startActivityForResult(splitIntent, SPLIT_REQUEST_CODE);
        } else {
            Intent stopSelectionIntent = new Intent();
            stopSelectionIntent.setClass(getApplicationContext(), SplitStopSelectionActivity.class);
            stopSelectionIntent.putExtra("move", mRowMovement);
            startActivityForResult(stopSelectionIntent, SPLIT_STOP_SELECTION_CODE);
        }
    }

    /**
     * Posts to the unsplit path. On success with a carrier and EDI logistics, it sends a change
     * tender and the tender flow finishes the screen; otherwise it finishes right away. A failure
     * with an empty body shows no message.
     */
    private void unsplitMovement() {
        mProgressDialog = ProgressDialog.show(this, "", "Unsplitting the movement...", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HttpRequest request =
                            TmsHttpRequest.post(getApplicationContext(),
                                    "/dispatch/unsplit/" + mRowMovement.getString("id"), null);
                    // The dialog is dismissed before the result is handled, so it is gone before
                    // sendTenderInfo shows its own dialog.
                    sHandler.post(dismissPDRunnable);
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        showMessageToast("Movement successfully unsplit.");    
                        mIsMovementChanged = true;
                        if (!Util.isEmptyString(mRowMovement.getString("override_payee_id")) &&
                                ContextWrapper.META.getBoolean("hasEDILogistics")) {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CHANGE, mRowMovement.getString("override_payee_id"));
                                }
                            });
                        } else {
                            sHandler.post(new FinishedActivityRunnable());
                        }
                    } else if (!request.isBodyEmpty()) {
                        String message = request.body();
                        showMessageToast(message);
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to unsplit movement", e);
                    showMessageToast("Unable to unsplit movement. " + e.getMessage());
                } finally {
                    sHandler.post(dismissPDRunnable);
                }
            }
        };
        t.start();
    }
    
    /**
     * Must be called on the UI thread, because it shows a dialog first. A worker then loads the
     * next tender info for carrierId. An error finishes with an empty message, and null info stops
     * here. Auto-send posts the tender and finishes with the reply text. Otherwise a non-cancel
     * purpose opens OutboundLoadTenderActivity, whose OK finishes through EDI_REQUEST.
     */
    private void sendTenderInfo(final String purpose, final String carrierId) {
        mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Getting carrier tender information...");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), mRowMovement, carrierId);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
                if (info != null) {
                    if (!Util.isEmptyString(info.getError())) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishOk("");
                            }
                        });    
                    } else {
                        // An original tender first records the new carrier from the field on the
                        // local movement and sets its purpose description.
                        if (EdiLogisticsTenderInfo.PURPOSE_ORIGINAL.equals(purpose)) {
                            mRowMovement.put("override_payee_id", editCarrierId.getText().toString());
                            info.setPurposeDescr(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL);
                        }
                        if (info.isAutoSendTender()) {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Sending EDI tender...");
                                }
                            });
                            HttpRequest request;
                            if (purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CHANGE) || purpose.equals(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL)) {
                                request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" + info.getAutoSendQueryString(mRowMovement, purpose, true), null);                                    
                            } else {
                                // For a cancel, the old carrier is set on the movement before the
                                // query string is built, then blanked after the request. The sent
                                // tender names the old carrier, and the local movement ends up
                                // with no carrier.
                                mRowMovement.put("override_payee_id", carrierId);
                                request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendCancelTender/" + info.getAutoSendQueryString(mRowMovement, purpose, true), null);
                            }
                            if (purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CANCEL)) {
                                mRowMovement.put("override_payee_id", "");
                            }
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                }
                            });
                            // The server's reply becomes the "msg" text returned to the caller. An
                            // empty reply is replaced by a hint to retry from the movement screen.
                            if (!request.isBodyEmpty()) {
                                String msg = request.body();
                                finishOk(msg);
                            } else {
                                finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
                            }
                        } else if (!purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CANCEL)) {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent();
                                    i.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
                                    i.putExtra("move", mRowMovement);
                                    i.putExtra("info", info);
                                    startActivityForResult(i, EDI_REQUEST);
                                }
                            });
                        }
                    }
                }
            }
        });
        t.start();
    }


    /**
     * Returns RESULT_OK with the change flag and a message, then finishes. Callers use it after
     * tender and split outcomes.
     */
    private void finishOk(String msg) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", mIsMovementChanged);
        returnIntent.putExtra("msg", msg);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

	/**
	 * Yes fills only the empty date fields with the current time. Example: an arrival already at
	 * 09:00 is kept, while an empty departure becomes now. No leaves both fields unchanged.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Yes button clicked
                    if (Util.isEmptyString(editActualArrival.getText().toString())) {
                        editActualArrival.setDate(new Date());
                    }
                    if (Util.isEmptyString(editActualDeparture.getText().toString())) {
                        editActualDeparture.setDate(new Date());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only the positive button starts clearMovement. Any other choice just closes the
     * confirmation.
     */
    private DialogInterface.OnClickListener clearMovementListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    clearMovement();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Carries the text from the unassignment prompt. setValue is called before run, so getValue
     * inside run returns what was typed.
     */
    abstract class PromptRunnable implements Runnable {
        private String mValue;

        void setValue(String value) {
            mValue = value;
        }

        String getValue() {
            return mValue;
        }
    };

    /**
     * Posted after a successful clear so that the screen closes through onBackPressed, which sets
     * the result intent before finishing.
     */
    private class FinishedActivityRunnable implements Runnable {
        @Override
        public void run() {
            BrokerageDispatchActivity.this.onBackPressed();
        }
    }

    /**
     * setValue also writes mLeaveTrailerAssigned, which cancelMovement reads when it runs right
     * after.
     */
    private class TrailerPromptRunnable implements Runnable {
        private boolean mValue;

        void setValue(boolean value) {
            mValue = value;
            mLeaveTrailerAssigned = value;
        }

        boolean getValue() {
            return mValue;
        }

        @Override
        public void run() {
            cancelMovement();
        }
    };

    /**
     * Dismisses whichever dialog mProgressDialog refers to when this runs. A dialog shown after
     * this runnable was posted but before it ran is the one that gets dismissed.
     */
    private Runnable dismissPDRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    };
}
