/*
 * Schedules and cancels the periodic check-call job run by CarrierDriverAutoCheckCallJobService. A
 * broadcast carrying kill_because_delivered cancels the job. One carrying a current_move movement
 * stores it and its br_track_interval in static fields, then schedules job JOB_ID unless a
 * periodic job with that id is already pending. The movement reaches the job as a serialized
 * string extra, which the job service deserializes.
 */
package com.tms.android.lib.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;

import java.io.IOException;

public class CarrierDriverAutoCheckCallReceiver extends BroadcastReceiver {

    public CarrierDriverAutoCheckCallReceiver() {
    }

    /**
     * Static, so the last movement received lasts between broadcasts while the process lives. It
     * is replaced by every broadcast that carries current_move.
     */
    private static RowMovement mMovement = null;

    private static int mIntervalMinutes;

    private static final int MILLIS_PER_MINUTE = 60000;

    public static final String CHECKCALL_REFRESH_BROADCAST = "com.tms.android.action.checkCallBroadcast";

    public static final int JOB_ID = 1;

    // Hold a reference to the JobScheduler
    private static JobScheduler mCheckCallScheduler;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(Util.getTag(context), "CarrierDriverAutoCheckCallReceiver: in onReceive().");

        if (intent.getBooleanExtra("kill_because_delivered", false)) {
            cancelJobScheduler(context);
            return;
        }

        if (intent.hasExtra("current_move")) {
            mMovement = (RowMovement) intent.getSerializableExtra("current_move");
            // Defaults to 30 minutes when the movement has no br_track_interval, giving a period
            // of 30 * 60000 = 1,800,000 ms.
            mIntervalMinutes = mMovement.getInt("br_track_interval", 30);
            initializeJobScheduler(context);
        } else {
            Log.e(Util.getTag(), "Unable to process check call queue. No Movement passed.");
        }
    }

    /**
     * Leverage the {@link JobScheduler} to allow the OS to handle the scheduling of the check calls using the Online
     * checkcall interval, based on {@link RowMovement}.br_track_interval
     */
    private void initializeJobScheduler(Context context) {
        try {
            mCheckCallScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // An existing periodic job keeps its original interval and extras. A later movement
            // with a different br_track_interval does not replace it until the job is cancelled.
            for (JobInfo info : mCheckCallScheduler.getAllPendingJobs()) {
                if (info.getId() == JOB_ID && info.isPeriodic()) {
                    Log.d(Util.getTag(), "initializeJobScheduler: check call job already active for every ["
                            + info.getIntervalMillis() / (long) MILLIS_PER_MINUTE + "] minutes; exiting");
                    return;
                }
            }

            ComponentName serviceName = new ComponentName(context, CarrierDriverAutoCheckCallJobService.class);
            int intervalMillis = MILLIS_PER_MINUTE * mIntervalMinutes;
            // PersistableBundle accepts only simple types, so the movement is serialized to a
            // string here. If that throws IOException, nothing is scheduled.
            String currentMoveString = Util.serializeToString(mMovement);

            PersistableBundle extras = new PersistableBundle();
            extras.putString("current_move", currentMoveString);

            // setPeriodic repeats the job every intervalMillis. The backoff starts at 30 seconds
            // and grows linearly when a run asks to be rescheduled.
            JobInfo.Builder jobBuilder = new JobInfo.Builder(JOB_ID, serviceName)
                    .setExtras(extras)
                    .setPeriodic(intervalMillis)
                    .setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR);  // 30 second initial backoff

            mCheckCallScheduler.schedule(jobBuilder.build());

            Log.d(Util.getTag(), "initializeJobScheduler: scheduled check call job for every [" +
                    intervalMillis / MILLIS_PER_MINUTE + "] minutes.");

        } catch (IOException ex) {
            Log.e(Util.getTag(), "initializeJobScheduler: Unable to serialize movement for check call", ex);
        }

    }


    /**
     * Looks up the scheduler when the static reference is unset, for example in a process that
     * never ran initializeJobScheduler. cancel has no effect when job JOB_ID is not scheduled.
     */
    private void cancelJobScheduler(Context context) {

        // this really shouldn't happen, but it doesn't hurt to have this null handling
        if (mCheckCallScheduler == null) {
            mCheckCallScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }

        Log.d(Util.getTag(), "cancelJobScheduler: about to kill check call job");
        // cancel the check call job; at any given time we should only have one active
        mCheckCallScheduler.cancel(JOB_ID);
    }
}
