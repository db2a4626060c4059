/*
 * Retries queued uploads that failed earlier. Each start takes a partial wake lock and launches
 * four background tasks, one each for the position, mc_message, order_post_hist and not_driving
 * tables. Each task walks the rows its table's getUnsentRecords cursor returns. It sends every row
 * whose success column is not 1 to a web service endpoint. On a 201 reply, or 200 or 201 for
 * not-driving rows, it marks the row success = 1; otherwise it raises the row's retries count. It
 * then calls clearSentRecords on the table. Each task's onPostExecute sets its own finished flag
 * and calls checkServiceAndReleaseLock, which releases the wake lock only once all four flags are
 * set.
 */
package com.tms.android.lib.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

/**
 * On network availability, this service tries to re-send any records in
 * the queue database tables (order post history, mc messages, positions
 * and not-driving confirmations) that were attempted through Web Services but failed.
 * Some simple duplicate protection is done through the success field in the db.
 */
public class AttemptResendService extends Service {

    public static final int WAIT_TIMEOUT = 5000;

    /**
     * Partial wake lock held from onStartCommand until all four tasks have reported in, so the CPU
     * keeps running while the uploads go out with the screen off.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * One flag per task. Each is reset to false at the start of every onStartCommand and set to
     * true in that task's onPostExecute. They are touched only from onStartCommand and
     * onPostExecute, which both run on the main thread.
     */
    private boolean mIsProcessMcMessagesTaskFinished;
    private boolean mIsProcessPositionsTaskFinished;
    private boolean mIsProcessOrderPostHistTaskFinished;
    private boolean mIsProcessNotDrivingTaskFinished;

    public AttemptResendService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(Util.getTag(), " ");
        Log.d(Util.getTag(), "in AttemptResendService.onStartCommand()");
        PowerManager pm;
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A second start while the previous batch is still running would otherwise overwrite the
        // field and leave the earlier lock held with no reference left to release it.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                Util.getTag(getApplicationContext()));
        // Released in checkServiceAndReleaseLock() once all tasks have finished
        mWakeLock.acquire();

        // Reset before launching the tasks so checkServiceAndReleaseLock cannot pass on flags left
        // true by the previous start.
        mIsProcessMcMessagesTaskFinished = false;
        mIsProcessPositionsTaskFinished = false;
        mIsProcessOrderPostHistTaskFinished = false;
        mIsProcessNotDrivingTaskFinished = false;

        // Four independent AsyncTasks; with the default executor they run one after another on a
        // background thread. Completion order does not matter, because the release check waits for
        // every flag.
        new ProcessPositionsTask().execute();
        new ProcessMcMessagesTask().execute();
        new ProcessOrderPostHistTask().execute();
        new ProcessNotDrivingTask().execute();

        return START_STICKY; // since we hold onto and release the WakeLock,
        // treat service as sticky so it is restarted if killed
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported, so null is returned.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Check to make sure that all threads are done, then release the wakelock
     */
    void checkServiceAndReleaseLock() {
        // Each task calls this from its onPostExecute. The first three calls fall through because
        // some flag is still false, and only the call from the last task to finish passes. The
        // isHeld check also prevents a second release if the method is reached again after the
        // lock was let go.
        if (mWakeLock != null && mWakeLock.isHeld() && mIsProcessPositionsTaskFinished
                && mIsProcessMcMessagesTaskFinished && mIsProcessOrderPostHistTaskFinished
                && mIsProcessNotDrivingTaskFinished) {

            // When any row is still queued, for example one whose send failed and only had retries
            // incremented, NetworkAvailableReceiver is left enabled.
            if (isQueueEmpty()) {
                // Only stop listening for network availability once nothing is left to send
                ComponentName receiver = new ComponentName(getApplicationContext(), NetworkAvailableReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                // DONT_KILL_APP keeps the running process alive while the component's enabled
                // state changes.
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }

            mWakeLock.release();
        }
    }

    /**
     * Each cursor is closed before moving on or returning. An empty DBHelper.sTABLENAMES array
     * makes the loop do nothing and yields true.
     */
    private boolean isQueueEmpty() {
        DBHelper d = new DBHelper(getApplicationContext());
        // Check the entire queue, if there's ANYTHING in
        // the queue on any table, return false.
        Cursor resultU;
        for (int i = 0; i < DBHelper.sTABLENAMES.length; i++) {
            resultU = d.getUnsentRecords(DBHelper.sTABLENAMES[i]);
            if (resultU.getCount() > 0) {
                resultU.close();
                return false;
            }
            resultU.close();
        }
        return true;
    }

    /**
     * Resends order post history rows by PUT to /orders/orderPostHist/create. A 201 marks the row
     * sent; any other response or an exception counts one retry.
     */
    class ProcessOrderPostHistTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper d = new DBHelper(getApplicationContext());
            Cursor resultO = d.getUnsentRecords("order_post_hist");
            String ws_xml;
            int id;
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and the task goes straight to clearSentRecords.
            resultO.moveToFirst();
            while (!resultO.isAfterLast()) {
                int success = resultO
                        .getInt(resultO
                                .getColumnIndex("success"));
                // Rows already marked success = 1 are skipped, so a row that went through earlier
                // in the table's life is not sent again.
                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()),
                            "Attempting resend of order history record...");
                    id = resultO.getInt(resultO
                            .getColumnIndex("id"));
                    try {
                        ws_xml = resultO.getString(resultO
                                .getColumnIndex("xml"));
                        HttpRequest res = TmsHttpRequest.put(
                                getApplicationContext(),
                                "/orders/orderPostHist/create",
                                ws_xml);
                        // Only 201 Created counts as delivered; a 200 reply and a 500 reply both
                        // fall to the retry branch.
                        if (res.code() == HttpURLConnection.HTTP_CREATED) {
                            d.getWritableDatabase()
                                    .execSQL(
                                            "update order_post_hist set success = 1 where id = "
                                                    + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + res.body());
                            d.getWritableDatabase().execSQL(
                                    "update order_post_hist set retries = retries + 1 where id = "
                                            + id);
                        }
                    } catch (Exception ex) {
                        // A network or read failure is treated like a rejected reply: the row
                        // stays in the table with retries raised by one.
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        d.getWritableDatabase().execSQL(
                                "update order_post_hist set retries = retries + 1 where id = "
                                        + id);
                    }
                }
                resultO.moveToNext();
            }

            resultO.close();
            // Runs only after every row has had its one attempt and the cursor is closed.
            d.clearSentRecords("order_post_hist");
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Runs on the main thread after doInBackground returns, even when every send failed.
            mIsProcessOrderPostHistTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }

    /**
     * Same flow as ProcessOrderPostHistTask, but for the mc_message table, sent by POST to
     * /mcmessages/inbound.
     */
    class ProcessMcMessagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper d = new DBHelper(getApplicationContext());
            Cursor resultU = d.getUnsentRecords("mc_message");
            String ws_xml;
            int id;
            resultU.moveToFirst();
            while (!resultU.isAfterLast()) {
                int success = resultU
                        .getInt(resultU
                                .getColumnIndex("success"));
                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()),
                            "Attempting resend of mc message...");
                    id = resultU.getInt(resultU
                            .getColumnIndex("id"));
                    try {
                        ws_xml = resultU
                                .getString(resultU
                                        .getColumnIndex("xml"));
                        HttpRequest res = TmsHttpRequest.post(
                                getApplicationContext(),
                                "/mcmessages/inbound",
                                ws_xml);
                        if (res.code() == HttpURLConnection.HTTP_CREATED) {
                            d.getWritableDatabase().execSQL(
                                    "update mc_message set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + res.body());
                            d.getWritableDatabase().execSQL(
                                    "update mc_message set retries = retries + 1 where id = "
                                            + id);
                        }
                    } catch (Exception ex) {
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        d.getWritableDatabase().execSQL(
                                "update mc_message set retries = retries + 1 where id = " + id);
                    }
                }
                resultU.moveToNext();
            }

            resultU.close();
            d.clearSentRecords("mc_message");
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            mIsProcessMcMessagesTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }

    /**
     * Same flow for the position table: each row's xml goes by POST to /mcmessages/inbound with a
     * null query-parameter map.
     */
    private class ProcessPositionsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper d = new DBHelper(getApplicationContext());
            Cursor resultU = d.getUnsentRecords("position");
            String ws_xml;
            int id;
            resultU.moveToFirst();
            while (!resultU.isAfterLast()) {
                // xml and id are read for every row, including ones later skipped because success
                // is already 1.
                ws_xml = resultU
                        .getString(resultU
                                .getColumnIndex("xml"));
                id = resultU
                        .getInt(resultU
                                .getColumnIndex("id"));
                int success = resultU
                        .getInt(resultU
                                .getColumnIndex("success"));
                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()),
                            "Attempting resend of position...");
                    try {
                        HttpRequest res = TmsHttpRequest.post(
                                getApplicationContext(),
                                "/mcmessages/inbound",
                                null, ws_xml);
                        if (res.code() == HttpURLConnection.HTTP_CREATED) {
                            d.getWritableDatabase().execSQL(
                                    "update position set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + res.body());
                            d.getWritableDatabase().execSQL(
                                    "update position set retries = retries + 1 where id = "
                                            + id);
                        }
                    } catch (Exception ex) {
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        d.getWritableDatabase().execSQL(
                                "update position set retries = retries + 1 where id = " + id);
                    }
                }
                resultU.moveToNext();
            }

            resultU.close();
            d.clearSentRecords("position");
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            mIsProcessPositionsTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }

    /**
     * Rebuilds each not-driving confirmation from its stored columns and POSTs it as query
     * parameters, with no body, to /drivers/{userId}/confirmNotDriving.
     */
    private class ProcessNotDrivingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper d = new DBHelper(getApplicationContext());
            Cursor resultU = d.getUnsentRecords("not_driving");
            Double latitude;
            Double longitude;
            Date date;
            Integer speed;
            Double bearing;
            int id;
            String userId;

            resultU.moveToFirst();
            while (!resultU.isAfterLast()) {
                latitude = resultU
                        .getDouble(resultU
                                .getColumnIndex("latitude"));
                longitude = resultU
                        .getDouble(resultU
                                .getColumnIndex("longitude"));
                // pos_date holds epoch milliseconds. The stored time, not the time of this retry,
                // is what gets formatted into the date parameter.
                date = new Date();
                date.setTime(resultU
                        .getLong(resultU
                                .getColumnIndex("pos_date")));
                speed = resultU
                        .getInt(resultU
                                .getColumnIndex("speed"));
                bearing = resultU
                        .getDouble(resultU
                                .getColumnIndex("bearing"));
                id = resultU
                        .getInt(resultU
                                .getColumnIndex("id"));
                int success = resultU
                        .getInt(resultU
                                .getColumnIndex("success"));
                userId = resultU.getString(resultU.getColumnIndex("userId"));

                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()),
                            "Attempting resend of position...");
                    try {
                        HashMap<String, String> queryParams = new HashMap<>();
                        queryParams.put("latitude", String.valueOf(latitude));
                        // longitude is sent to the server negated
                        queryParams.put("longitude", String.valueOf(longitude * -1));
                        // speed is read from the cursor as an int and then multiplied by
                        // PositionTrackerService.MPS2MPH before being turned into a string.
                        queryParams.put("speed", String.valueOf(speed * PositionTrackerService.MPS2MPH)); // m/s to mph
                        queryParams.put("course", String.valueOf(bearing));
                        queryParams.put("date", DataFormatter.DATETIME_FORMATTER.format(date));

                        HttpRequest res = TmsHttpRequest.post(
                                getApplicationContext(),
                                "/drivers/" + userId + "/confirmNotDriving",
                                queryParams,
                                null);
                        // The live call (PositionTrackerService) takes 200 as success.
                        if (res.code() == HttpURLConnection.HTTP_OK || res.code() == HttpURLConnection.HTTP_CREATED) {
                            d.getWritableDatabase().execSQL(
                                    "update not_driving set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + res.body());
                            d.getWritableDatabase().execSQL(
                                    "update not_driving set retries = retries + 1 where id = "
                                            + id);
                        }
                    } catch (Exception ex) {
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        d.getWritableDatabase().execSQL(
                                "update not_driving set retries = retries + 1 where id = " + id);
                    }
                }
                resultU.moveToNext();
            }

            resultU.close();
            d.clearSentRecords("not_driving");
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Set whatever the outcome of the sends, so the wake lock is not held back by rows
            // that failed again.
            mIsProcessNotDrivingTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }
}
