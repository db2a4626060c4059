/*
 * Records a driver's dispatch actions on LTL stops (arrive, start, complete, depart, service
 * failure) and sends offer accept or decline requests. The queued actions share one path. Each
 * sets the APPLIES_TO_GROUP flag on the report, stores its update XML under a "/dispatch/<encoded
 * stop id>/<action>" path with DBHelper.addLTLAction, and asks for an immediate resend. It then
 * writes the expected field values for the stop or its group with DBHelper.addLTLLog against the
 * current movement. Each action finishes by calling the caller's ResultListener and then
 * sendDisplayRefreshBroadcast, which replays the transaction log before the display reloads.
 * getStopsForStopGroup picks out the run of stops that share a member's grouping key.
 */
package com.tms.android.ltldrivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.Utility;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDriverStopReport;
import com.tms.android.lib.models.RowFreightGroup;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notes on dispatch actions:
 * - 'acceptOffer' and 'declineOffer' post to the server directly in a background task; the
 *   other actions are queued locally and resent.
 * - 'completeStop' does not have the option to 'apply to group'
 */
class LTLDispatchServices {

    /**
     * Report key holding "true" or "false". Every dispatch path sets it on the report before the
     * update XML is built, and the queued actions also pass the same boolean to addLTLAction.
     */
    private static final String APPLIES_TO_GROUP = "appliesToGroup";
    /**
     * Resolved once when the class loads and used by the async tasks; the other methods call
     * Util.getTag() at each log.
     */
    private static final String LOG_TAG = Util.getTag();

    /**
     * Outcome callback. The queued actions call it on the caller's thread and dereference it
     * without a check, so it must be non-null there; only a rejected arrive reports false. The
     * offer tasks call it from onPostExecute and skip it when it is null.
     */
    interface ResultListener {
        void onDispatchServiceResult(boolean success, String message);
    }

    /**
     * Broadcasts a request to resend the queued dispatch actions as soon as possible, together
     * with the current movement.
     *
     * @param ctx Application Context
     */
    private static void startLTLResendImmediately(Context ctx) {
        // This uses Context.sendBroadcast, limited to this app's package. The display refresh below
        // uses LocalBroadcastManager instead.
        Intent send = new Intent("com.tms.android.action.ltlBroadcast");
        send.setPackage(ctx.getPackageName());
        Bundle sendArgs = new Bundle();
        // The extras carry the immediate flag and a serialized snapshot of the current movement,
        // read when this method is called.
        sendArgs.putBoolean("immediate", true);
        RowMovement currentMove = Utility.getCurrentMovement(ctx);
        sendArgs.putSerializable("current_move", currentMove);
        send.putExtras(sendArgs);
        ctx.sendBroadcast(send);
    }

    /**
     * Replays the local transaction log first, then sends a local broadcast with resultCode
     * RESULT_OK; the offer tasks send RESULT_CANCELED on this same action string when they fail.
     */
    private static void sendDisplayRefreshBroadcast(Context ctx) {
        Utility.replayTransactionLog(ctx);
        Intent i = new Intent ("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
        i.putExtra ("resultCode", Activity.RESULT_OK);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
    }

    /**
     * Encodes a stop ID for use as a path segment; for example, "A 12/3" becomes "A+12%2F3". If
     * UTF-8 encoding throws, the error is logged and the raw value is returned unchanged.
     */
    private static String safeURLEncode(String valToEncode) {
        String encodedVal = valToEncode;
        try {
            // The value goes into the URL path, so characters that aren't URL-safe must be encoded.
            encodedVal = URLEncoder.encode(valToEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(Util.getTag(), "Unable to URLEncode [" + valToEncode + "] using UTF-8", e);
        }
        return encodedVal;
    }

    /**
     * Marks arrival at a stop, optionally for its whole group. Unlike the other queued actions it
     * validates first: when validOperation rejects, nothing is queued or logged and the listener
     * receives false. The report date must be non-null, since getTime() is called on it before
     * validation.
     */
    static void arrive(Context ctx, RowDriverStopReport reportRow, ResultListener listener,
                       boolean applyToAll) {
        reportRow.put(APPLIES_TO_GROUP, applyToAll ? "true" : "false");

        // Arrival time as epoch milliseconds in a string; for example, a Date of 1500 ms gives
        // "1500". The same value is logged for every stop touched.
        String thisStopArriveTime = String.valueOf(reportRow.getDateValue().getTime());
        DBHelper dbHelper = DBHelper.getInstance(ctx);
        RowMovement mv = Utility.getCurrentMovement(ctx);

        // Null when the report's stop ID is not in the current movement; validOperation then
        // accepts, so the action is still queued and success is reported, but no local entries are
        // written.
        RowStop reportStopRow = getMoveStopForStopReport(mv, reportRow);
        if (validOperation(mv, reportStopRow, applyToAll)) {
            String updateXml = reportRow.getUpdateXml();

            // Queue the action for the server and record the expected result locally so the UI
            // updates right away.
            DBHelper.getInstance(ctx).addLTLAction(new Date(),
                    "/dispatch/" + safeURLEncode(reportRow.getStopId()) + "/arrive", updateXml, applyToAll);
            startLTLResendImmediately(ctx);

            if (reportStopRow != null) {
                // Now persist some local updates that reflect the operation being marked.
                if (applyToAll) {
                    // Apply to all, mark the actual arrival AND the hasArrived in the whole group.
                    List<RowStop> stopsInGroup = getStopsForStopGroup(mv, reportStopRow);
                    // Every stop in the group gets the same arrival time plus the __hasArrived
                    // flag; for example, a group of three stops produces six log entries.
                    for (int i = 0; i < stopsInGroup.size(); i++) {
                        RowStop thisStop = stopsInGroup.get(i);
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(),
                                "actual_arrival",
                                thisStopArriveTime);
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(),
                                "__hasArrived", "true");
                    }
                }
                else {
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "actual_arrival",
                            thisStopArriveTime);
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "__hasArrived",
                            "true");
                }
            }

            // The listener hears of success before the transaction log is replayed for the display
            // refresh.
            listener.onDispatchServiceResult(true, "Marked arrived");
            sendDisplayRefreshBroadcast(ctx);
        }
        else {
            listener.onDispatchServiceResult(false, "Cannot Arrive this stop due to not having"
                    + " Departed previous!");
            // Nothing was recorded, but the display is still reloaded from the local database.
            sendDisplayRefreshBroadcast(ctx);
        }
    }

    /**
     * Marks a stop completed, with no group option and no validation. previousStop may be null; it
     * is only used to record __prevStopId for a pickup whose stop ID contains a dash.
     */
    static void completeStop(Context ctx, RowDriverStopReport reportRow, ResultListener listener,
                             RowStop previousStop) {
        reportRow.put(APPLIES_TO_GROUP, "false");
        String updateXml = reportRow.getUpdateXml();
        // Queued with the stop ID as received, so a new BOL is posted to "/dispatch/new/complete";
        // only the local entries below use the generated ID.
        DBHelper.getInstance(ctx).addLTLAction(new Date(),
                "/dispatch/" + safeURLEncode(reportRow.getStopId()) + "/complete", updateXml,
                false);
        startLTLResendImmediately(ctx);

        // A brand-new BOL report carries the literal ID "new". It is replaced here, so the lookup
        // and local entries below key on the ID from createStopIDForNewBOL.
        if (reportRow.getStopId().equals("new")) {
            reportRow.setStopId(reportRow.createStopIDForNewBOL());
        }

        DBHelper dbHelper = DBHelper.getInstance(ctx);
        RowMovement mv = Utility.getCurrentMovement(ctx);

        RowStop reportStopRow = getMoveStopForStopReport(mv, reportRow);
        String originalStopId;
        String orderID;
        String destinationZIP;
        Boolean stopIsDelivery;
        Boolean stopIsPickup;
        // For a stop in the movement, the freight group's order ID keys the freight_group entries
        // and the ZIP comes from the stop's own __destinationZIP field. getFreightGroup must
        // return non-null here, since getOrderIdStr is called on its result directly.
        if (reportStopRow != null) {
            originalStopId = reportStopRow.getId();
            RowFreightGroup freightGroup = reportStopRow.getFreightGroup(mv);
            orderID = freightGroup.getOrderIdStr();
            destinationZIP = reportStopRow.getString("__destinationZIP");

            stopIsDelivery = reportStopRow.isDelivery();
            stopIsPickup = reportStopRow.isPickup();
        }
        else {
            // Stop not in the movement (new BOL): treat it as a pickup keyed by its own ID.
            originalStopId = reportRow.getStopId();
            // Keying the freight_group entries by the stop ID gives a new BOL its own freight
            // record; its ZIP is the BOL map's "zip" entry.
            orderID = originalStopId;
            destinationZIP = reportRow.getBOLMap().get("zip");

            stopIsDelivery = false;
            stopIsPickup = true;
        }

        // A stop that is neither a delivery nor a pickup gets no local entries, yet the listener
        // still receives success.
        if (stopIsDelivery) {
            dbHelper.addLTLLog(mv, "stop", originalStopId, "__hasCompleted", "true");
            dbHelper.addLTLLog(mv, "stop", originalStopId, "__completedDate",
                    String.valueOf(reportRow.getDateValue().getTime()));
        }
        else if (stopIsPickup) {
            // Both a '-' in the stop ID and a known previous stop are needed; otherwise no link is
            // stored.
            if (reportRow.getStopId().contains("-") && null != previousStop) {
                // Remember which stop this new BOL stop follows.
                dbHelper.addLTLLog(mv, "stop", originalStopId, "__prevStopId",
                        previousStop.getId());
            }
            dbHelper.addLTLLog(mv, "stop", originalStopId, "__hasCompleted", "true");
            dbHelper.addLTLLog(mv, "stop", originalStopId, "__completedDate",
                    String.valueOf(reportRow.getDateValue().getTime()));

            // The BOL map's "pro", "pieces", "weight" and "spots" values are copied into the
            // freight group's fields, keyed by the order ID chosen above.
            dbHelper.addLTLLog(mv, "freight_group", orderID, "pro_nbr",
                    reportRow.getBOLMap().get("pro"));
            dbHelper.addLTLLog(mv, "freight_group", orderID, "total_pieces",
                    reportRow.getBOLMap().get("pieces"));
            dbHelper.addLTLLog(mv, "freight_group", orderID, "total_weight",
                    reportRow.getBOLMap().get("weight"));
            dbHelper.addLTLLog(mv, "freight_group", orderID, "total_req_spots",
                    reportRow.getBOLMap().get("spots"));

            // Store the destination ZIP for the stop locally.
            dbHelper.addLTLLog(mv, "stop", originalStopId, "__destinationZIP", destinationZIP);
        }

        listener.onDispatchServiceResult(true, "Marked as completed");
        sendDisplayRefreshBroadcast(ctx);
    }

    /**
     * Marks departure without validation. The action is queued and success is reported even when
     * the stop is not in the movement and nothing is logged locally.
     */
    static void depart(Context ctx, RowDriverStopReport reportRow, ResultListener listener,
                       boolean applyToAll) {
        reportRow.put(APPLIES_TO_GROUP, applyToAll ? "true" : "false");
        String updateXml = reportRow.getUpdateXml();
        DBHelper.getInstance(ctx).addLTLAction(new Date(),
                "/dispatch/" + safeURLEncode(reportRow.getStopId()) + "/depart", updateXml,
                applyToAll);
        startLTLResendImmediately(ctx);

        String thisStopDepartTime = String.valueOf(reportRow.getDateValue().getTime());
        DBHelper dbHelper = DBHelper.getInstance(ctx);
        RowMovement mv = Utility.getCurrentMovement(ctx);
        RowStop stopRow = getMoveStopForStopReport(mv, reportRow);
        if (stopRow != null) {
            if (applyToAll) {
                // Apply to all, mark the actual departure AND the status in the whole group.
                List<RowStop> stopsInGroup = getStopsForStopGroup(mv, stopRow);
                for (int i = 0; i < stopsInGroup.size(); i++) {
                    RowStop thisStop = stopsInGroup.get(i);
                    dbHelper.addLTLLog(mv, "stop", thisStop.getId(),
                            "actual_departure",
                            thisStopDepartTime);
                    dbHelper.addLTLLog(mv, "stop", thisStop.getId(),
                            "__hasDeparted", "true");
                    // Departed stops get status "D", and operational_status "P" for a pickup or
                    // "D" otherwise, so a departed delivery ends with both fields set to "D".
                    dbHelper.addLTLLog(mv, "stop", thisStop.getId(),
                            "status", "D");
                    dbHelper.addLTLLog(mv, "stop", thisStop.getId(),
                            "operational_status", thisStop.isPickup() ? "P" : "D");
                }
            }
            else {
                dbHelper.addLTLLog(mv, "stop", stopRow.getId(),
                        "actual_departure",
                        thisStopDepartTime);
                dbHelper.addLTLLog(mv, "stop", stopRow.getId(),
                        "__hasDeparted", "true");
                dbHelper.addLTLLog(mv, "stop", stopRow.getId(),
                        "status", "D");
                dbHelper.addLTLLog(mv, "stop", stopRow.getId(),
                        "operational_status", stopRow.isPickup() ? "P" : "D");
            }
        }

        listener.onDispatchServiceResult(true, "Marked as departed");
        sendDisplayRefreshBroadcast(ctx);
    }

    /** Driver marks a stop as started.
     */
    static void startDelivery(Context ctx, RowDriverStopReport reportRow, ResultListener listener) {
        // Start is never group-wide: the report flag is fixed to "false" and the action is queued
        // with applyToAll false.
        reportRow.put(APPLIES_TO_GROUP, "false");
        String updateXml = reportRow.getUpdateXml();
        DBHelper.getInstance(ctx).addLTLAction(new Date(),
                "/dispatch/" + safeURLEncode(reportRow.getStopId()) + "/start", updateXml, false);
        startLTLResendImmediately(ctx);

        DBHelper dbHelper = DBHelper.getInstance(ctx);
        RowMovement mv = Utility.getCurrentMovement(ctx);
        RowStop reportRowStop = getMoveStopForStopReport(mv, reportRow);
        if (reportRowStop != null) {
            dbHelper.addLTLLog(mv, "stop", reportRowStop.getId(), "__hasStarted", "true");
            // getDateMillisString writes an empty string for a missing report date, where arrive
            // and depart call getTime() directly.
            dbHelper.addLTLLog(mv, "stop", reportRowStop.getId(), "__startedDate",
                    getDateMillisString(reportRow.getDateValue()));
        }

        listener.onDispatchServiceResult(true, "Marked as started");
        sendDisplayRefreshBroadcast(ctx);
    }

    /**
     * Epoch milliseconds as text, or "" for a null date; for example, new Date(0) gives "0".
     */
    private static String getDateMillisString(Date date) {
        return date == null ? "" : String.valueOf(date.getTime());
    }

    /**
     * Records a service failure on a stop or its whole group. Each affected stop is flagged
     * __hasFailed; deliveries are converted, pickups are reset, and stops of any other type get
     * only the flag.
     */
    static void createServiceFailure(Context ctx, RowDriverStopReport reportRow,
                                     ResultListener listener, boolean applyToAll) {
        reportRow.put(APPLIES_TO_GROUP, applyToAll ? "true" : "false");
        String updateXml = reportRow.getUpdateXml();
        DBHelper.getInstance(ctx).addLTLAction(new Date(),
                "/dispatch/" + safeURLEncode(reportRow.getStopId()) + "/createServiceFailure",
                updateXml, applyToAll);
        startLTLResendImmediately(ctx);

        DBHelper dbHelper = DBHelper.getInstance(ctx);
        RowMovement mv = Utility.getCurrentMovement(ctx);
        RowStop reportStopRow = getMoveStopForStopReport(mv, reportRow);
        if (reportStopRow != null) {
            if (applyToAll) {
                List<RowStop> stopsInGroup = getStopsForStopGroup(mv, reportStopRow);
                for (int i = 0; i < stopsInGroup.size(); i++) {
                    RowStop thisStop = stopsInGroup.get(i);

                    // The timestamp falls back from the stop's recorded arrival to the report's
                    // date and then to the current time. For example, a delivery with no arrival
                    // and a report dated 5000 ms logs "5000" as both its arrival and its
                    // departure.
                    Date actDate = thisStop.getDate("actual_arrival");
                    if (actDate == null) {
                        actDate = reportRow.getDateValue();
                    }
                    if (actDate == null) {
                        actDate = new Date();
                    }

                    dbHelper.addLTLLog(mv, "stop", thisStop.getId(), "__hasFailed", "true");

                    // Local Update:
                    if (thisStop.isDelivery()) {
                        // Deliveries become return-to-shipper ("RF") stops.
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(), "stop_type", "RF");
                        // Arrival and departure are both set to the arrival time.
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(), "actual_arrival",
                                getDateMillisString(actDate));
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(),
                                "actual_departure", getDateMillisString(actDate));
                    }
                    else if (thisStop.isPickup()) {
                        // Pickups are reset so they can be worked again later.
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(), "actual_arrival", "");
                        // status "A" and operational_status "N" are the values written for a reset
                        // pickup; its actual_departure is left as it was.
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(), "status", "A");
                        dbHelper.addLTLLog(mv, "stop", thisStop.getId(), "operational_status",
                                "N");
                    }
                }
            }
            else {
                // Same fallback order as the group branch, but the arrival is read through
                // getActualArrival instead of getDate("actual_arrival").
                Date actDate = reportStopRow.getActualArrival();
                if (actDate == null) {
                    actDate = reportRow.getDateValue();
                }
                if (actDate == null) {
                    actDate = new Date();
                }

                dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "__hasFailed", "true");

                // Local Update:
                if (reportStopRow.isDelivery()) {
                    // Deliveries become return-to-shipper ("RF") stops.
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "stop_type", "RF");
                    // Arrival and departure are both set to the arrival time.
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "actual_arrival",
                            getDateMillisString(actDate));
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "actual_departure",
                            getDateMillisString(actDate));
                }
                else if (reportStopRow.isPickup()) {
                    // Pickups are reset so they can be worked again later.
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "actual_arrival", "");
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "status", "A");
                    dbHelper.addLTLLog(mv, "stop", reportStopRow.getId(), "operational_status",
                            "N");
                }

            }
        }

        listener.onDispatchServiceResult(true, "Service failure created");
        sendDisplayRefreshBroadcast(ctx);
    }

    /**
     * Returns at once. The post runs on a background thread, and the listener hears back from
     * onPostExecute on the main thread. AsyncTask requires execute() to be called from the main
     * thread.
     */
    static void acceptOffer(Context ctx, RowDriverStopReport reportRow, ResultListener listener,
                            boolean applyToAll) {
        new AcceptOfferTask(ctx, reportRow, listener, applyToAll).execute();
    }

    /**
     * Same flow as acceptOffer, posting to the declineOffer path instead.
     */
    static void declineOffer(Context ctx, RowDriverStopReport reportRow, ResultListener listener,
                             boolean applyToAll) {
        new DeclineOfferTask(ctx, reportRow, listener, applyToAll).execute();
    }

    /**
     * Linear search for the first movement stop whose ID equals the report's stop ID; returns null
     * when none match. The movement must be non-null with a stop list, because getStops() is
     * called on every pass.
     */
    private static RowStop getMoveStopForStopReport(RowMovement mv,
                                                    RowDriverStopReport reportRow) {
        RowStop stopRow = null;
        for (int i = 0; i < mv.getStops().size(); i++) {
            RowStop thisStop = mv.getStops().get(i);
            if (thisStop.getId().equals(reportRow.getStopId())) {
                stopRow = thisStop;
                break;
            }
        }
        return stopRow;
    }

    /**
     * Returns, in list order, the member plus the stops that share its grouping key and run
     * consecutively by movement_sequence. Before the member is reached, a non-matching stop clears
     * the run and a non-consecutive match restarts it. After the member, a match joins only when
     * its sequence is exactly one more than the last stop added. For example, keys A,A,A,B,A at
     * sequences 1 to 5 with the member at 2 give the stops at 1, 2 and 3.
     */
    static List<RowStop> getStopsForStopGroup(RowMovement move, RowStop member) {
        Log.d(Util.getTag(), "getStopsForStopGroup: member=" + member);
        Log.d(Util.getTag(), "getStopsForStopGroup: move=" + move);

        List<RowStop> stops = move.getStops();
        Log.d(Util.getTag(), "getStopsForStopGroup: stops=" + stops);

        int prevIndex = -1;
        boolean foundMember = false;

        String memberGroupingKey = member.buildGroupingKey();
        List<RowStop> group = new ArrayList<>();

        for (RowStop stop : stops) {
            Log.d(Util.getTag(), "getStopsForStopGroup: memberGroupingKey=" + memberGroupingKey + ", stop.buildGroupingKey()=" + stop.buildGroupingKey());
            // Grouping keys are rebuilt with buildGroupingKey for every stop on each call.
            if (memberGroupingKey.equals(stop.buildGroupingKey())) {
                Log.d(Util.getTag(), "getStopsForStopGroup: found match on grouping key for stop=" + stop);

                // A stop without a movement_sequence reads as -1.
                int thisIndex = stop.getInt("movement_sequence", -1);

                if (member.getId().equals(stop.getId())) {
                    Log.d(Util.getTag(), "getStopsForStopGroup: stop was the original member");
                    foundMember = true;
                    group.add(stop);
                    prevIndex = thisIndex;
                } else if (thisIndex == prevIndex + 1) {
                    Log.d(Util.getTag(), "getStopsForStopGroup: stop not the member, but directly follows another stop in the group");
                    group.add(stop);
                    prevIndex = thisIndex;
                } else if (!foundMember) {
                    Log.d(Util.getTag(), "getStopsForStopGroup: haven't found the member yet, so we'll start the group over with the stop");
                    group.clear();
                    group.add(stop);
                    prevIndex = thisIndex;
                }
            } else if (!foundMember && !group.isEmpty()) {
                // we didn't find a match for this stop and the previously added stop wasn't the member, so clear it out
                group.clear();
            }
        }

        // If the member's ID never appears, the result is either the run of matching stops that
        // reaches the end of the list or empty.
        return group;
    }

    /**
     * Returns false when any pickup or delivery in the movement has an actual arrival but no
     * actual departure; for group actions, stops sharing the report stop's grouping key don't
     * count. A null report stop always passes. For example, with stop 1 arrived but not departed,
     * a single-stop arrive is rejected anywhere, including at stop 1 itself.
     */
    private static boolean validOperation(RowMovement mv, RowStop reportStopRow, boolean appliesToGroup) {
        boolean operationIsValid = true;
        if (reportStopRow != null) {
            List<RowStop> allStops = mv.getStops();
            if (appliesToGroup) {
                // check the other groups for any stop with an arrival but no departure
                for (RowStop stopp : allStops) {
                    // This check compares getGroupingKey values, whereas getStopsForStopGroup
                    // compares buildGroupingKey values.
                    if ((stopp.isPickup() || stopp.isDelivery()) && !stopp.getGroupingKey().equals(reportStopRow.getGroupingKey()) && null == stopp.getActualDeparture() && null != stopp.getActualArrival()) {
                        operationIsValid = false;
                        break;
                    }
                }
            } else {
                // check the whole movement for any stop with an arrival but no departure
                for (RowStop stopp : allStops) {
                    if ((stopp.isPickup() || stopp.isDelivery()) && null == stopp.getActualDeparture() && null != stopp.getActualArrival()) {
                        operationIsValid = false;
                        break;
                    }
                }
            }
        }
        return operationIsValid;
    }

    /** AsyncTask that declines an offer.
     */
    private static class DeclineOfferTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Fields are set in the constructor and read by both doInBackground and onPostExecute.
         */
        private Context mContext;
        private ResultListener mListener;
        private RowDriverStopReport mStopReport;
        /**
         * Set in doInBackground to the response body, a sign-in notice or a communications
         * message; used as the failure text in onPostExecute.
         */
        private String mResultStr;
        private HttpRequest mRequest;

        /**
         * Copied into the report's APPLIES_TO_GROUP entry before the request body is built.
         */
        private boolean mAppliesToGroup;

        DeclineOfferTask(Context ctx, RowDriverStopReport reportRow, ResultListener listener,
                         boolean applyToAll) {
            mContext = ctx;
            mStopReport = reportRow;
            mListener = listener;
            mAppliesToGroup = applyToAll;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread; the update XML is built twice, once for the debug log
            // and once for the request body.
            mStopReport.put(APPLIES_TO_GROUP, mAppliesToGroup ? "true" : "false");

            Log.d(LOG_TAG, mStopReport.getUpdateXml());

            try {
                mRequest = TmsHttpRequest.post(mContext,
                        "/dispatch/" + safeURLEncode(mStopReport.getStopId()) + "/declineOffer",
                        null, mStopReport.getUpdateXml());
                // Any status below 400 counts as success. A 401 or 403 replaces the body with a
                // sign-in notice, and other errors keep the server's body; for example, a 500 with
                // body "x" yields "Could not mark declined: x".
                int code = mRequest.code();
                mResultStr = mRequest.body();
                Log.d(LOG_TAG, "code=" + code + ", message=" + mRequest.message());
                Log.d(LOG_TAG, "body=" + mResultStr);
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                    mResultStr = "Unauthorized action. Are you signed in?";
                }
                return code < 400;
            }
            catch (HttpRequest.HttpRequestException e) {
                // Connection failures from the HTTP library arrive as HttpRequestException and are
                // reported as a communications problem.
                Log.e(Util.getTag(), "Unable to decline offer", e);
                mResultStr = "Communications problem while declining offer.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure, a RESULT_CANCELED broadcast with a no-connection message goes out first.
            // The RESULT_OK refresh at the end is sent in every case, so receivers see both
            // broadcasts, in that order.
            if (!success) {
                Log.e (LOG_TAG, "result=false; NOT refreshing move!");
                Intent i = new Intent ("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
                i.putExtra("resultCode", Activity.RESULT_CANCELED);
                i.putExtra("message", "Failed to refresh data. No internet connection available.");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
            }

            if (success) {
                // Only a successful post marks the movement for refresh.
                Utility.setRefreshMovement(mContext);
            }
            if (mListener != null) {
                mListener.onDispatchServiceResult(success,
                        success ? "Marked declined" : "Could not mark declined: " + mResultStr);
            }
            sendDisplayRefreshBroadcast(mContext);
        }

    }

    /** AsyncTask that accepts an offer.
     */
    private static class AcceptOfferTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Same fields and roles as in DeclineOfferTask.
         */
        private Context mContext;
        private ResultListener mListener;
        private RowDriverStopReport mStopReport;
        private String mResultStr;
        private HttpRequest mRequest;

        private boolean mAppliesToGroup;

        AcceptOfferTask(Context ctx, RowDriverStopReport reportRow, ResultListener listener,
                         boolean applyToAll) {
            mContext = ctx;
            mStopReport = reportRow;
            mListener = listener;
            mAppliesToGroup = applyToAll;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            mStopReport.put(APPLIES_TO_GROUP, mAppliesToGroup ? "true" : "false");

            Log.d(LOG_TAG, mStopReport.getUpdateXml());

            try {
                // Posts to the acceptOffer path; status handling is the same as in
                // DeclineOfferTask, where a status below 400 succeeds and 401 or 403 become a
                // sign-in notice.
                mRequest = TmsHttpRequest.post(mContext,
                        "/dispatch/" + safeURLEncode(mStopReport.getStopId()) + "/acceptOffer",
                        null, mStopReport.getUpdateXml());
                int code = mRequest.code();
                mResultStr = mRequest.body();
                Log.d(LOG_TAG, "code=" + code + ", message=" + mRequest.message());
                Log.d(LOG_TAG, "body=" + mResultStr);
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                    mResultStr = "Unauthorized action. Are you signed in?";
                }
                return code < 400;
            }
            catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Unable to accept offer", e);
                mResultStr = "Communications problem while accepting offer.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Failure and success handling match DeclineOfferTask, with "accepted" wording in the
            // listener text.
            if (!success) {
                Log.e (LOG_TAG, "result=false; NOT refreshing move!");
                Intent i = new Intent ("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
                i.putExtra("resultCode", Activity.RESULT_CANCELED);
                i.putExtra("message", "Failed to refresh data. No internet connection available.");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
            }

            if (success) {
                Utility.setRefreshMovement(mContext);
            }
            if (mListener != null) {
                mListener.onDispatchServiceResult(success,
                        success ? "Marked accepted" : "Could not mark accepted: " + mResultStr);
            }
            sendDisplayRefreshBroadcast(mContext);
        }


    }


}
