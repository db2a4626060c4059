/*
 * Lets a user enter the location, status and dates for a new stop that splits a movement before a
 * chosen stop, then posts it to the server. onCreate reads the chosen stop and the movement from
 * the intent, wires the location and city lookups, and derives date limits from the neighbouring
 * stops. The send menu item validates the input. When the movement status is D, it first collects
 * equipment and then an empty-to-correct movement through two chained screens before posting.
 * Network calls run on worker threads behind a progress dialog, and UI work comes back through a
 * shared static Handler. A successful post may be followed by an EDI tender step before the screen
 * finishes with RESULT_OK.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The bound view fields are package-visible so the generated binder can assign them. The
 * m-prefixed fields carry state across the chain of activity results that ends in a post.
 */
public class CreateSplitStopActivity extends LmeActivity {

    /**
     * Passed with the layout to setContentView in onCreate.
     */
    public final String functionalArea = "D";

    /**
     * Static, so the Handler made on the first onCreate is shared by every later instance. It is
     * created on the thread running onCreate, so Runnables posted to it run there, which lets
     * worker threads hand UI work back.
     */
    private static Handler sHandler;
    /**
     * Request codes that onActivityResult switches on. Each startActivityForResult call in this
     * class passes one of these five.
     */
    private static final int LOCATION_REQUEST = 0;
    private static final int CITY_REQUEST = 1;
    private static final int EQUIPMENT_REQUEST = 2;
    private static final int EMPTY_TO_CORRECT_REQUEST = 3;
    private static final int EDI_REQUEST = 4;

    @Bind(R.id.mainLayout) ViewGroup mViewGroup;
    @Bind(R.id.locationId) CustomThumbEdit editLocationId;
    @Bind(R.id.locationIdThumb) ImageButton locationIdThumb;
    @Bind(R.id.locationName) CustomEdit editLocationName;
    @Bind(R.id.locationAddress) CustomEdit editLocationAddress;
    @Bind(R.id.locationCsz) CustomCityEdit editLocationCsz;
    @Bind(R.id.locationCszThumb) ImageButton locationCszThumb;
    @Bind(R.id.contactName) CustomEdit editContactName;
    @Bind(R.id.contactPhone) PhoneNumberEdit editContactPhone;

    @Bind(R.id.status) Spinner spinStatus;
    @Bind(R.id.scheduledArrivalEarly) CustomDateEdit editSchedArriveEarly;
    @Bind(R.id.scheduledArrivalLate) CustomDateEdit editSchedArriveLate;
    @Bind(R.id.actualArrival) CustomDateEdit editActualArrival;
    @Bind(R.id.actualDeparture) CustomDateEdit editActualDeparture;

    /**
     * Used only to format the limit dates shown in validation messages.
     */
    private DataFormatter mDataFormatter;
    private ProgressDialog mProgressDialog;

    /**
     * Choices returned by the equipment and empty-to-correct screens. checkAndCreateSplitPoint
     * resets all four to null before each attempt, so picks from an earlier attempt are never
     * posted.
     */
    private String mEmptyToCorrectMovementId;
    private String mTractorId;
    private String mDriver1Id;
    private String mDriver2Id;

    private Resources mResources;
    private RowMovement mRowMovement;
    /**
     * The stop that the new split goes before, read from the intent. Its id forms the POST path
     * and is used to find the neighbouring stops in setDateLimits.
     */
    private RowStop mSplitBeforeStop;
    /**
     * Limits set by setDateLimits. A bound left null means that side is not checked in
     * checkDatesAreValid.
     */
    private Date mEarliestAllowedActualDate = null;
    private Date mLatestAllowedActualDate = null;
    private Date mEarliestAllowedScheduledArrival = null;
    private Date mLatestAllowedScheduledArrival = null;

    /**
     * The location id as it stood when the id field last lost focus or a lookup finished. It
     * serves as the baseline for noticing that the user has emptied the field.
     */
    private String mOldLocationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_stop_details, false, functionalArea);
        // Must follow setContentView, because the binder finds the fields' views in the layout
        // that call inflates.
        ButterKnife.bind(this);

        if (sHandler == null) {
            sHandler = new Handler();
        }

        mResources = getResources();
        mDataFormatter = new DataFormatter();
        // Both extras are needed. mRowMovement and mSplitBeforeStop are dereferenced without a
        // null check here and in setDateLimits.
        mSplitBeforeStop = (RowStop) getIntent().getSerializableExtra("splitBeforeStop");
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");

        // Ties the id field to its thumb button. A press opens the lookup screen the field
        // supplies, and the pick comes back as LOCATION_REQUEST.
        editLocationId.setThumbBox(locationIdThumb);
        editLocationId.setThumbKind("LOCATION", "Locations");
        editLocationId.setButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                startActivityForResult(editLocationId.getIntent(), LOCATION_REQUEST);
            }
        });
        editLocationId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus. If the field is now empty but held an id
                // before, every location field is cleared so that stale details are not sent.
                // Example: id ABC is loaded, the user deletes it and leaves the field, the fields
                // clear, and mOldLocationId becomes empty.
                if(Util.isEmptyString(((EditText)v).getText().toString()) && !Util.isEmptyString(mOldLocationId)) {
                    clearLocationFields();
                }
                if(!hasFocus) {
                    mOldLocationId = ((EditText)v).getText().toString();
                }
            }
        });

        // Name and address start read-only because they are filled from the location lookup.
        editLocationName.setDisplayMode();
        editLocationAddress.setDisplayMode();

        editLocationCsz.setThumbBox(locationCszThumb);
        editLocationCsz.setDisplayMode();
        editLocationCsz.setButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(editLocationCsz.getIntent(), CITY_REQUEST);
            }
        });

        editContactName.setDisplayMode();
        editContactPhone.setDisplayMode();

        // Status and actual arrival/departure are read-only when the movement status is "A"
        if ("A".equals(mRowMovement.getString("status"))) {
            spinStatus.setEnabled(false);
            editActualArrival.setDisplayMode();
            editActualDeparture.setDisplayMode();
        }

        // Work out the allowed date ranges
        setDateLimits();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored. Backing out of the equipment or empty-to-correct screen
        // therefore abandons the attempt without posting.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case LOCATION_REQUEST:
                // Starts the asynchronous detail fetch, takes the picked id as the new focus
                // baseline, and locks the location fields so the values are sent as loaded.
                updateLocationFields(data.getStringExtra("result"));
                mOldLocationId = editLocationId.getText().toString();
                setLocationFieldsEnabled(false);

                break;
            case CITY_REQUEST:
                editLocationCsz.setCity((RowCity) data.getSerializableExtra("CITY"));

                break;
            case EQUIPMENT_REQUEST:
                // Reached only through the status-D path. It stores the tractor and drivers, then
                // chains to the empty-to-correct screen for that tractor. Driver 2 stays null when
                // it is absent, because the ids were reset before the chain began.
                mTractorId = data.getStringExtra("tractorId");
                mDriver1Id = data.getStringExtra("driver1Id");
                if (data.hasExtra("driver2Id")) {
                    mDriver2Id = data.getStringExtra("driver2Id");
                }

                Intent emptyIntent = new Intent();
                emptyIntent.putExtra("move", mRowMovement);
                emptyIntent.putExtra("tractorId", mTractorId);
                emptyIntent.setClass(getApplicationContext(), SplitEmptyToCorrectSelectionActivity.class);
                startActivityForResult(emptyIntent, EMPTY_TO_CORRECT_REQUEST);

                break;
            case EMPTY_TO_CORRECT_REQUEST:
                // Last link of the chain. The screen may return OK without a result, in which case
                // the split is posted with no empty-to-correct id.
                if (data != null && data.hasExtra("result")) {
                    mEmptyToCorrectMovementId = data.getStringExtra("result");
                }
                createSplitPoint();

                break;

            case EDI_REQUEST:
                // Any OK return from the tender screen closes this screen with an empty message.
                finishOk("");
                break;
        }
    }

    /**
     * Shows a progress dialog, clears the fields, then fetches the location record on a worker
     * thread. On HTTP 200 with a body, the first parsed location fills the id, name, address, city
     * and first contact back on the handler's thread. Any exception is logged and a toast asks for
     * manual entry. The dialog is dismissed in finally on every path.
     */
    private void updateLocationFields(final String locationId) {
        mProgressDialog = ProgressDialog.show(this, "", "Getting location details...");
        clearLocationFields();

        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/locations/" + locationId, null);

                    if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
                        LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
                        final List<RowLocation> locs = parser.parseDataSet(request.body());
                        final RowLocation loc = locs.get(0);

                        // This has to happen inside a Handler, as we are modifying the UI from a separate Thread.
                        if (locs.size() > 0) {
                            sHandler.post(new Runnable() {
                                public void run() {
                                    editLocationId.setText(loc.getId());
                                    editLocationName.setText(loc.getString("name"));
                                    editLocationAddress.setText(loc.getAddr1());

                                    // The city view takes a RowCity, so one is assembled from the
                                    // location's city, state and zip columns.
                                    RowCity city = new RowCity();
                                    city.put("id", loc.getString("city_id"));
                                    city.put("name", loc.getCity());
                                    city.put("state_id", loc.getState());
                                    city.put("zip_code", loc.getZip());
                                    editLocationCsz.setCity(city);

                                    // Only the first contact is used. With no contacts, the
                                    // contact fields stay as cleared at the start of the lookup.
                                    if (loc.getContacts() != null && loc.getContacts().size() > 0) {
                                        editContactName.setText(loc.getContacts().get(0).getString("name"));
                                        editContactPhone.setText(loc.getContacts().get(0).getString("phone"));
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Could not get location details. " + e.getMessage());
                    showMessageToast("Unable to get location details. Please enter location details manually.");
                } finally {
                    // Posted rather than called directly so the dismissal happens on the handler's
                    // thread.
                    sHandler.post(dismissPDRunnable);
                }
            }
        };

        t.start();
    }

    /**
     * Called from the main thread before each lookup and when the user empties the id. It changes
     * only the text, not edit or display mode.
     */
    private void clearLocationFields() {
        editLocationId.setText("");
        editLocationName.setText("");
        editLocationAddress.setText("");
        editLocationCsz.setText("");
        editContactName.setText("");
        editContactPhone.setText("");
    }

    /**
     * Switches all six location views together between editable and display mode. Within this
     * class it is only called with false.
     */
    private void setLocationFieldsEnabled(boolean enabled) {
        if(enabled) {
            editLocationId.setEditMode();
            editLocationName.setEditMode();
            editLocationAddress.setEditMode();
            editLocationCsz.setEditMode();
            editContactName.setEditMode();
            editContactPhone.setEditMode();
        } else {
            editLocationId.setDisplayMode();
            editLocationName.setDisplayMode();
            editLocationAddress.setDisplayMode();
            editLocationCsz.setDisplayMode();
            editContactName.setDisplayMode();
            editContactPhone.setDisplayMode();
        }
    }

    /**
     * Worker threads can call this, because the toast is built inside the posted Runnable on the
     * handler's thread. The toast appears 500 ms after the call.
     */
    private void showMessageToast(final String msg) {
        // Show the toast on the UI thread after a short delay
        sHandler.postDelayed(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, 500);
    }

    /**
     * Posts the stop XML to the split endpoint for the split-before stop on a worker thread.
     * Equipment parameters are added only when a tractor was chosen; driver 2 and the
     * empty-to-correct id are added only when non-empty. A status below 400 with a body counts as
     * success. Any other body is shown verbatim as the toast, and an empty one gets a generic
     * message.
     */
    private void createSplitPoint() {
        mProgressDialog = ProgressDialog.show(this, "", "Creating split point in " + editLocationCsz.getText() + "...");

        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    final String requestBody = getRequestBody();
                    HashMap<String, String> params = new HashMap<>();
                    if (!Util.isEmptyString(mTractorId)) {
                        params.put("tractorId", mTractorId);
                        params.put("driver1Id", mDriver1Id);
                        if (!Util.isEmptyString(mDriver2Id)) {
                            params.put("driver2Id", mDriver2Id);
                        }
                        if (!Util.isEmptyString(mEmptyToCorrectMovementId)) {
                            params.put("emptyToCorrectMovementId", mEmptyToCorrectMovementId);
                        }
                    }
                    HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/split/" + mSplitBeforeStop.getString("id"), params, requestBody);

                    if (!request.isBodyEmpty() && request.code() < 400) {
                        // A success on a movement with an override payee, when EDI logistics is
                        // enabled, hands off to sendTenderInfo through the handler, since that
                        // method opens a dialog. Any other success finishes at once.
                        if (!Util.isEmptyString(mRowMovement.getString("override_payee_id")) &&
                                ContextWrapper.META.getBoolean("hasEDILogistics")) {
                            sHandler.post(new Runnable() {
                                public void run() {
                                    sendTenderInfo();
                                }
                            });
                        } else {
                            finishOk("");
                        }
                    } else if (!request.isBodyEmpty()) {
                        String message = request.body();
                        showMessageToast(message);
                    } else {
                        showMessageToast("Could not create split point.");
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Could not create split point. " + ex.getMessage());
                    showMessageToast("Could not create split point. " + ex.getMessage());
                } finally {
                    // The dialog dismissal is posted on every path, including failures.
                    sHandler.post(dismissPDRunnable);
                }
            }
        };

        t.start();
    }

    /**
     * Collects the layout's field values keyed by field name. It then replaces each date key
     * already in the map with that picker's date in XML form, so date keys absent from the map
     * stay absent.
     */
    private String getRequestBody() {
        // Get the set values from the UI and perform any necessary transformations
        HashMap<String, String> map = new HashMap<>();
        map.putAll(LmeUtil.getSearchValuesAsMap(mViewGroup));

        if (map.containsKey("actual_arrival")) {
            map.put("actual_arrival", DataFormatter.dateXmlConvert(editActualArrival.getDate()));
        }
        if (map.containsKey("actual_departure")) {
            map.put("actual_departure", DataFormatter.dateXmlConvert(editActualDeparture.getDate()));
        }
        if (map.containsKey("sched_arrive_early")) {
            map.put("sched_arrive_early", DataFormatter.dateXmlConvert(editSchedArriveEarly.getDate()));
        }
        if (map.containsKey("sched_arrive_late")) {
            map.put("sched_arrive_late", DataFormatter.dateXmlConvert(editSchedArriveLate.getDate()));
        }

        String xml = buildRequestXml(map);
        Log.d(Util.getTag(getApplicationContext()), xml);

        return xml;
    }

    /**
     * Builds one self-closing stop element with one attribute per map entry, in the map's
     * iteration order. Status is translated from its display label to the database value at the
     * same index in two parallel arrays. For example, the label at index 2 of stop_status_no_null
     * is sent as entry 2 of the db-values array, so the two arrays must stay in step. Other values
     * go through XML escaping; the status value does not.
     */
    private String buildRequestXml(HashMap<String, String> map) {

        List<String> statusValues = Arrays.asList(mResources.getStringArray(R.array.stop_status_no_null));
        List<String> statusDbValues = Arrays.asList(mResources.getStringArray(R.array.stop_status_no_null_db_values));

        StringBuilder xml = new StringBuilder("<stop ");

        for (String key : map.keySet()) {
            if (key.equals("status")) {
                xml.append("status").append("=\"").append(statusDbValues.get(statusValues.indexOf(map.get(key)))).append("\" ");
                continue;
            }

            xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(map.get(key))).append("\" ");
        }

        xml.append("/>");

        return xml.toString();
    }

    /**
     * Entry point from the send menu item. A chosen city and valid dates are required before
     * anything is sent. A movement with status D goes through equipment selection first, and any
     * other status posts directly.
     */
    private void checkAndCreateSplitPoint() {

        mEmptyToCorrectMovementId = null;
        mTractorId = null;
        mDriver1Id = null;
        mDriver2Id = null;

        if (editLocationCsz.getCity() == null) {
            showMessageToast("A valid city is required to create a split point.");
        } else if (checkDatesAreValid()) {
            if ("D".equals(mRowMovement.getString("status"))) {
                Intent equipIntent = new Intent();
                equipIntent.setClass(getApplicationContext(), SplitEquipmentSelectionActivity.class);
                startActivityForResult(equipIntent, EQUIPMENT_REQUEST);
            } else {
                createSplitPoint();
            }
        }
    }

    /**
     * Gathers every failed rule into one message shown as a single toast, rather than stopping at
     * the first. The early scheduled arrival is required and must fall within both scheduled
     * bounds. The late one is optional but checked against the same bounds. Comparisons are
     * strict, so a date equal to a bound passes.
     */
    private boolean checkDatesAreValid() {
        StringBuilder msg = new StringBuilder();
        boolean result = true;

        if (editSchedArriveEarly.getDate() != null) {
            // Check that the scheduled arrival early is inside the allowed bounds
            if (mEarliestAllowedScheduledArrival != null && editSchedArriveEarly.getDate().compareTo(mEarliestAllowedScheduledArrival) < 0) {
                msg.append("Scheduled arrive early date must be after ")
                        .append(mDataFormatter.dateOutConvert(mEarliestAllowedScheduledArrival, false))
                        .append("\n");
                result = false;
            }
            if (mLatestAllowedScheduledArrival != null && editSchedArriveEarly.getDate().compareTo(mLatestAllowedScheduledArrival) > 0) {
                msg.append("Scheduled arrive early date must be before ")
                        .append(mDataFormatter.dateOutConvert(mLatestAllowedScheduledArrival, false))
                        .append("\n");
                result = false;
            }
        } else {
            msg.append("Scheduled arrive early date cannot be null.\n");
            result = false;
        }

        if (editSchedArriveLate.getDate() != null) {
            // Check that the scheduled arrive late is before the latest date
            if (mLatestAllowedScheduledArrival != null && editSchedArriveLate.getDate().compareTo(mLatestAllowedScheduledArrival) > 0) {
                msg.append("Scheduled arrive late date must be before ")
                        .append(mDataFormatter.dateOutConvert(mLatestAllowedScheduledArrival, false))
                        .append("\n");
                result = false;
            }
            // Just a sanity check to make sure the scheduled arrive late is after the earliest date
            if (mEarliestAllowedScheduledArrival != null && editSchedArriveLate.getDate().compareTo(mEarliestAllowedScheduledArrival) < 0) {
                msg.append("Scheduled arrive late date must be after ")
                        .append(mDataFormatter.dateOutConvert(mEarliestAllowedScheduledArrival, false))
                        .append("\n");
                result = false;
            }
        }

        // Treats spinner position 1 as the delivered status, so this check depends on the order of
        // the spinner's entries. Each actual date reports at most one bound failure because of the
        // else-if.
        if (spinStatus.getSelectedItemPosition() == 1) {
            // For a delivered split stop, actual arrival and actual departure are required.
            if (editActualArrival.getDate() != null) {
                if (mEarliestAllowedActualDate != null && editActualArrival.getDate().compareTo(mEarliestAllowedActualDate) < 0) {
                    msg.append("Actual arrival date must be after ")
                            .append(mDataFormatter.dateOutConvert(mEarliestAllowedActualDate, false))
                            .append("\n");
                    result = false;
                } else if (mLatestAllowedActualDate != null && editActualArrival.getDate().compareTo(mLatestAllowedActualDate) > 0) {
                    msg.append("Actual arrival date must be before ")
                            .append(mDataFormatter.dateOutConvert(mLatestAllowedActualDate, false))
                            .append("\n");
                    result = false;
                }
            } else {
                msg.append("Actual arrival is required for creation of a delivered split stop.\n");
                result = false;
            }

            if (editActualDeparture.getDate() != null) {
                if (mEarliestAllowedActualDate != null && editActualDeparture.getDate().compareTo(mEarliestAllowedActualDate) < 0) {
                    msg.append("Actual departure date must be after ")
                            .append(mDataFormatter.dateOutConvert(mEarliestAllowedActualDate, false))
                            .append("\n");
                    result = false;
                } else if (mLatestAllowedActualDate != null && editActualDeparture.getDate().compareTo(mLatestAllowedActualDate) > 0) {
                    msg.append("Actual departure date must be before ")
                            .append(mDataFormatter.dateOutConvert(mLatestAllowedActualDate, false))
                            .append("\n");
                    result = false;
                }
            } else {
                msg.append("Actual departure is required for creation of a delivered split stop.\n");
                result = false;
            }
        }

        if (!result) {
            showMessageToast(msg.toString());
        }

        return result;
    }

    private void setDateLimits() {
        // Iterate through the stops in the movement until we find the next stop after the selected
        // stop. We will use the previous stop and the next stop to set some limits on what the
        // user is allowed to specify as the scheduled arrival early/late and actual arrival/departure
        // time.
        RowStop nextStop = null;
        // Example: with stops S1, S2, S3 and S3 as the split-before stop, the loop ends with
        // previousStop S2 and nextStop S3. If the split-before stop is first, previousStop stays
        // null and no lower bound is set. If no id matches, the loop ends on the last two stops.
        RowStop previousStop = null;
        String nextStopId = mSplitBeforeStop.getString("id");
        for (final RowStop stop : mRowMovement.getStops()) {
            previousStop = nextStop;
            nextStop = stop;
            if (stop.getString("id").equals(nextStopId)) {
                break;
            }
        }

        // The lower bound prefers the previous stop's actual departure, then its actual arrival.
        // Either of those bounds both actual and scheduled dates. The scheduled early time, used
        // only when neither actual time exists, bounds scheduled arrival only.
        if (previousStop != null) {
            if (previousStop.getDate("actual_departure") != null) {
                mEarliestAllowedActualDate =  previousStop.getDate("actual_departure");
                mEarliestAllowedScheduledArrival = mEarliestAllowedActualDate;
            } else if (previousStop.getDate("actual_arrival") != null) {
                mEarliestAllowedActualDate =  previousStop.getDate("actual_arrival");
                mEarliestAllowedScheduledArrival = mEarliestAllowedActualDate;
            } else if (previousStop.getDate("sched_arrive_early") != null) {
                mEarliestAllowedScheduledArrival = previousStop.getDate("sched_arrive_early");
            }
        }

        // Mirrors the lower bound using the next stop, but prefers actual arrival over actual
        // departure.
        if (nextStop != null) {
            if (nextStop.getDate("actual_arrival") != null) {
                mLatestAllowedActualDate =  nextStop.getDate("actual_arrival");
                mLatestAllowedScheduledArrival = mLatestAllowedActualDate;
            } else if (nextStop.getDate("actual_departure") != null) {
                mLatestAllowedActualDate =  nextStop.getDate("actual_departure");
                mLatestAllowedScheduledArrival = mLatestAllowedActualDate;
            } else if (nextStop.getDate("sched_arrive_early") != null) {
                mLatestAllowedScheduledArrival = nextStop.getDate("sched_arrive_early");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    /**
     * Reports the selection as handled even for item ids it does not recognise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                checkAndCreateSplitPoint();
                break;
        }
        return true;
    }

    /**
     * Dismisses whichever dialog mProgressDialog holds when it runs, so it must be posted after
     * the dialog it targets has been assigned.
     */
    private final Runnable dismissPDRunnable = new Runnable() {
        public void run() {
            mProgressDialog.dismiss();
        }
    };

    /**
     * Gets the next tender info for the override payee on a worker thread. An error in the info
     * finishes without sending. Auto-send issues a change-purpose non-cancel tender and finishes
     * with the server's reply as the message. Otherwise the outbound load tender screen is opened
     * and its result returns as EDI_REQUEST. No tender info, or a request that fails on the
     * network, finishes with a message to send the tender from the movement screen, since the
     * split point already exists.
     */
    private void sendTenderInfo() {

        mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // The tender lookup is a network call, which is why it runs off the main
                    // thread. The first dialog is dismissed as soon as the lookup returns, before
                    // any branch.
                    final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), mRowMovement, mRowMovement.getString("override_payee_id"));
                    sHandler.post(dismissPDRunnable);

                    if (info != null) {
                        if (!Util.isEmptyString(info.getError())) {
                            sHandler.post(new Runnable() {
                                public void run() {
                                    finishOk("");
                                }
                            });
                        }
                        else if (info.isAutoSendTender()) {
                            // if no error and autoSend, then send the non cancel tender,
                            // make sure to close this dialog after sending

                            sHandler.post(new Runnable() {
                                public void run() {
                                    mProgressDialog = ProgressDialog.show(CreateSplitStopActivity.this, "", "Sending EDI tender...");
                                }
                            });

                            // The query string is built for this movement with the change purpose
                            // and a true flag. The reply body becomes the finish message.
                            HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" + info.getAutoSendQueryString(mRowMovement, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true), null);
                            sHandler.post(dismissPDRunnable);

                            if (!request.isBodyEmpty()) {
                                finishOk(request.body());
                            }
                            else {
                                finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
                            }
                        }
                        else {
                            // launch screen for user to send EDI

                            sHandler.post(new Runnable() {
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
                    else {
                        finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
                    }
                } catch (HttpRequest.HttpRequestException e) {
                    // The split point already exists, so the screen closes and the tender is left
                    // to be sent from the movement screen.
                    sHandler.post(dismissPDRunnable);
                    finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
                }
            }
        });

        t.start();
    }

    /**
     * Returns result=true with the message and closes the screen. Every caller runs after the
     * split point was created, including the EDI failure paths, so the caller always sees success
     * here.
     */
    private void finishOk(String msg) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", true);
        returnIntent.putExtra("msg", msg);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
