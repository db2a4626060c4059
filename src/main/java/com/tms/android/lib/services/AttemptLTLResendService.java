/*
 * Sends queued LTL actions from the ltl_action table as HTTP POSTs of their stored XML files. Each
 * start that carries a movement acquires a partial wake lock and runs one ProcessLTLActionsTask in
 * the background. The task walks the unsent rows in cursor order and stops at the first row that
 * is not yet due or that fails. A successful row is marked sent and its file deleted; a failed row
 * gets its retry count and last retry time updated. onPostExecute releases the lock, disables
 * NetworkAvailableReceiver once the queue is empty, and broadcasts back to
 * AttemptLTLResendBroadcastReceiver to request either an immediate pass or a delayed one.
 */
package com.tms.android.lib.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AttemptLTLResendService extends Service {

    /**
     * Delay in milliseconds that the broadcast receiver waits before scheduling the next pass.
     */
    public static final int WAIT_TIMEOUT = 5000;
    /** partial wake lock keeps the CPU running while the LTL queue is processed */
    private PowerManager.WakeLock mWakeLock;
    private RowMovement mMovement = null;
    /**
     * Set false in onStartCommand and true in onPostExecute, both on the main thread, so the lock
     * check sees a consistent value.
     */
    private boolean mIsProcessLTLActionsTaskFinished;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(Util.getTag(), "\nIn AttemptLTLResendService.onStartCommand()");

        PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // The lock is created once and reused by later starts. It is reference counted: it is
        // acquired once for each task started, and each task releases it once when it ends.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    Util.getTag(getApplicationContext()));
        }

        // Sticky only when a task was actually started; a start without a movement leaves the
        // service not sticky.
        int result = START_NOT_STICKY;
        // A sticky service restarted by the system receives a null intent, which falls through to
        // the error branch.
        if (intent != null && intent.hasExtra("current_move")) {
            mMovement = (RowMovement) intent.getSerializableExtra("current_move");
            mWakeLock.acquire();

            mIsProcessLTLActionsTaskFinished = false;
            new ProcessLTLActionsTask(mMovement).execute();

            result = START_STICKY;
        } else {
            Log.e(Util.getTag(), "Unable to process LTL send queue. No Movement passed.");
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void deleteXmlMessageFile(String xmlPath) {
        File xmlFile = new File(xmlPath);
        if (xmlFile.exists()) {
            if (xmlFile.delete()) {
                Log.i(Util.getTag(), "ProcessLTLActionsTask: deleted XML " +
                        "message file [" + xmlFile.getAbsolutePath() + "].");
            } else {
                Log.e(Util.getTag(), "ProcessLTLActionsTask: failed to delete " +
                        "file [" + xmlFile.getAbsolutePath() + "]!");
            }
        } else {
            Log.e(Util.getTag(), "ProcessLTLActionsTask: file " +
                    "[" + xmlFile.getAbsolutePath() + "] does not exist to delete!");
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Releases the lock only after a task has finished, once per call, matching the single acquire
     * per start. When no unsent rows remain, NetworkAvailableReceiver is disabled so it stops
     * getting broadcasts, and DONT_KILL_APP keeps the process running while the setting changes.
     */
    void checkServiceAndReleaseLock() {
        if ((mWakeLock != null) && (mWakeLock.isHeld())) {
            if (mIsProcessLTLActionsTaskFinished) {
                if (isQueueEmpty()) {
                    ComponentName receiver =
                            new ComponentName(getApplicationContext(),
                                    NetworkAvailableReceiver.class);
                    PackageManager pm = getApplicationContext().getPackageManager();

                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                mWakeLock.release();
            }
        }
    }

    /**
     * Reports empty when there is no movement, when the unsent query returns no rows, or when the
     * query throws.
     */
    private boolean isQueueEmpty() {
        boolean isEmpty = true;

        if (mMovement != null) {
            DBHelper helper = DBHelper.getInstance(getApplicationContext());
            try {
                Cursor ltlCursor = helper.getLTLUnsentActions();
                if (ltlCursor.getCount() > 0) {
                    isEmpty = false;
                }
                ltlCursor.close();
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to check queue, database likely closed.", ex);
            }
        }

        return isEmpty;
    }

    /**
     * Rebuilds the file with CRLF after every line. Returns "" for an empty file and null on any
     * read error.
     */
    private static String readFile(File file) {
        StringBuilder fileContents = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));

            String line = br.readLine();

            while (line != null) {
                fileContents.append(line);
                fileContents.append("\r\n");
                line = br.readLine();
            }
            br.close();

            if (fileContents.length() > 0) {
                return fileContents.toString();
            }
        } catch (Exception ex) {
            Log.e(Util.getTag(), ex.getMessage(), ex);
            return null;
        }
        return "";
    }

    /**
     * Its own mMovement shadows the service field, so each task keeps the movement it was created
     * with.
     */
    class ProcessLTLActionsTask extends AsyncTask<Void, Void, Void> {
        private RowMovement mMovement = null;
        /**
         * False once the queue is found empty; together with mIsInRetryInterval it decides in
         * onPostExecute whether the next pass runs immediately.
         */
        private boolean mIsCurrentWork = true;
        /**
         * True only when the walk stopped because a row's next retry time had not yet arrived.
         */
        private boolean mIsInRetryInterval = false;

        public ProcessLTLActionsTask(RowMovement movement) {
            mMovement = movement;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v(Util.getTag(getApplicationContext()), "ProcessLTLActionsTask: beginning.");
            // Early returns leave both flags at their defaults, so onPostExecute then chooses
            // between immediate and delayed by network state alone.
            if (mMovement == null) {
                Log.e(Util.getTag(), "mMovement not set. Cannot continue.");
                return null;
            }

            if (!Util.isNetworkConnected(getApplicationContext())) {
                Log.e(Util.getTag(), "Not connected to cellular or wifi. Exiting.");
                return null;
            }

            DBHelper helper = DBHelper.getInstance(getApplicationContext());
            Cursor ltlCursor;
            try {
                ltlCursor = helper.getLTLUnsentActions();
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()),
                        "Unable to access ltl_action table",
                        ex);
                return null;
            }

            ltlCursor.moveToFirst();
            // A cursor with no columns is treated as a failed query, and the pass ends.
            if (ltlCursor.getColumnCount() == 0) {
                Log.d(Util.getTag(), "No-column (uninitialized) cursor. Exiting as we are " +
                        "probably already in an error condition.");
                return null;
            }

            // check and see if cursor is empty
            if (ltlCursor.isAfterLast() || ltlCursor.getCount() == 0) {
                Log.v(Util.getTag(), "No records in ltl_action. Nothing to do!");
                mIsCurrentWork = false;
            }

            if (mIsCurrentWork) {
                // dump the queued LTL actions to the log
                while (!ltlCursor.isAfterLast()) {
                    Log.v(Util.getTag(), "Dumping LTL actions...");
                    Log.v(Util.getTag(), "ltl_action: " + ltlCursor.toString());
                    String[] columns = ltlCursor.getColumnNames();
                    for (int i = 0; i < columns.length; i++) {
                        Log.v(Util.getTag(), "  " + columns[i] + ":" +
                                ltlCursor.getString(ltlCursor.getColumnIndex(columns[i])));
                    }
                    ltlCursor.moveToNext();
                }
                ltlCursor.moveToFirst();
            }

            while (mIsCurrentWork && !ltlCursor.isAfterLast()) {
                boolean success = ltlCursor.getInt(ltlCursor.getColumnIndex("success")) == 1;
                int retries = ltlCursor.getInt(ltlCursor.getColumnIndex("retries"));
                long lastRetryDateMillis =
                        ltlCursor.getLong(ltlCursor.getColumnIndex("last_retry_date"));
                String url = ltlCursor.getString(ltlCursor.getColumnIndex("url"));
                String xmlPath = ltlCursor.getString(ltlCursor.getColumnIndex("xml_path"));
                File xmlFile = new File(xmlPath);
                // A read error yields null, which the send step below turns into a failed attempt.
                String xml = readFile(xmlFile);

                // Backoff is 5^retries seconds: 0 gives 1, 2 gives 25 and 4 gives 625 (about 10
                // minutes); from 14 retries up the int cast saturates at Integer.MAX_VALUE.
                int retryWaitSecs = (int) Math.pow(5.0, (double) retries);
                Calendar cal = new GregorianCalendar();
                cal.setTimeInMillis(lastRetryDateMillis);
                cal.add(Calendar.SECOND, retryWaitSecs);
                Date nextRetryDate = cal.getTime();

                Log.d(Util.getTag(getApplicationContext()), "retryWaitSecs = [" + retryWaitSecs +
                        "], or [" + (retryWaitSecs / 60) + "] minutes, or [" +
                        (retryWaitSecs / 3600) + "] hours.");
                Log.d(Util.getTag(getApplicationContext()),
                        "nextRetryDate for retry [" + retries + "]: " + nextRetryDate.toString());

                Date now = new Date();

                Log.i(Util.getTag(getApplicationContext()),
                        "ProcessLTLActionsTask: url=[" + url + "]");

                // If retries = 0, it's the first attempt, so do it regardless of
                // actions already processed
                if ((retries == 0) || (!success && now.after(nextRetryDate))) {
                    Log.d(Util.getTag(getApplicationContext()), "Attempting retry [" + retries +
                            "] of LTL action...");
                    mIsInRetryInterval = false;
                } else {
                    Log.e(Util.getTag(getApplicationContext()), "Retry [" +
                            retries + "] for url [" + url +
                            "] not due until after [" + nextRetryDate.toString() + "]...\n" +
                            "Aborting queue.");
                    mIsInRetryInterval = true;
                    // Stops the whole queue, not just this row, so later rows wait even if they
                    // are due and send order is kept.
                    break;
                }

                int id = ltlCursor.getInt(ltlCursor.getColumnIndex("id"));
                try {
                    if (!Util.isNetworkConnected(getApplicationContext())) {
                        // Thrown so the catch block records this as a failed attempt.
                        throw new Exception("No network connection, so unable to process.");
                    }
                    if (xml == null) {
                        throw new Exception("Unable to read XML message file.");
                    }

                    HttpRequest request =
                            TmsHttpRequest.post(getApplicationContext(), url, null, xml);

                    // Any status of 300 or more, redirects included, counts as a failure; the body
                    // goes into the message for the log.
                    if (request.code() >= 300) {
                        throw new Exception("HTTP " + request.code() + ": " + request.message() +
                                "\n  " + request.body());
                    }

                    // success
                    Log.i(Util.getTag(getApplicationContext()),
                            "ProcessLTLActionsTask: success.");
                    // Marks the row sent so clearSentRecords can remove it after the loop.
                    helper.getWritableDatabase()
                            .execSQL("update ltl_action set success = 1 where id = " + id);
                    deleteXmlMessageFile(xmlPath);
                } catch (Throwable ex) {
                    Log.e(Util.getTag(getApplicationContext()),
                            "Resend failed: " + ex.getMessage(), ex);
                    // Bumps the retry count and stamps the current time, which together set the
                    // next backoff window for this row.
                    helper.getWritableDatabase()
                            .execSQL("update ltl_action set retries = " +
                                    "retries + 1 where id = " + id);
                    helper.getWritableDatabase()
                            .execSQL("update ltl_action set last_retry_date = " +
                                    now.getTime() + " where id = " + id);

                    // Once the new count exceeds MAX_RETRIES, the XML file is deleted.
                    if ((retries + 1) > DBHelper.MAX_RETRIES) {
                        deleteXmlMessageFile(xmlPath);
                    }
                    Log.e(Util.getTag(), "Aborting queue due to " + ex.getMessage());
                    // Any failure ends the pass, so rows after a failed one wait for the next
                    // pass.
                    break;
                }
                ltlCursor.moveToNext();
            }

            // close cursor
            ltlCursor.close();

            // Runs after the cursor is closed and also after either break, removing rows marked
            // sent in this pass.
            helper.clearSentRecords("ltl_action");

            Log.v(Util.getTag(getApplicationContext()),
                    "ProcessLTLActionsTask: finished LTL action queue.");

            return null;
        }

        /**
         * Runs on the main thread once doInBackground returns, including after an early return.
         */
        @Override
        protected void onPostExecute(Void v) {
            // ProcessLTLActionsTask has already finished, mark flag
            mIsProcessLTLActionsTaskFinished = true;
            // since the AsyncTask requesting the lock is finished,
            // check and see if the wake lock should be released
            checkServiceAndReleaseLock();

            Log.v(Util.getTag(), "" +
                    "AttemptLTLResendService.ProcessLTLActionsTask.onPostExecute(): pinging " +
                    "AttemptLTLResendBroadcastReceiver");

            // setPackage limits the broadcast to receivers in this app.
            Intent intent = new Intent(AttemptLTLResendBroadcastReceiver.LTL_REFRESH_BROADCAST);
            intent.setPackage(getPackageName());
            Bundle extras = new Bundle();

            // if not retrying any actions and if there is still work to do
            if (!mIsInRetryInterval && mIsCurrentWork && Util.isNetworkConnected(getApplicationContext())) {
                extras.putBoolean("immediate", true);
            }

            extras.putSerializable("current_move", mMovement);
            intent.putExtras(extras);

            sendBroadcast(intent);
        }
    }

}
