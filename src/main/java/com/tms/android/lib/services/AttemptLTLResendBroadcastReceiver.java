/*
 * Bridges resend requests to AttemptLTLResendService. A broadcast must carry a serialized
 * RowMovement under "current_move", or it is only logged. With "immediate" set true the service is
 * started at once; otherwise an exact alarm starts it WAIT_TIMEOUT milliseconds later with the
 * same movement. AttemptLTLResendService sends this broadcast again after each pass, which keeps
 * the resend loop going.
 */
package com.tms.android.lib.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowMovement;

public class AttemptLTLResendBroadcastReceiver extends BroadcastReceiver {

    public static final String LTL_REFRESH_BROADCAST = "com.tms.android.action.ltlBroadcast";

    /**
     * Static so the last scheduled pending intent outlives this receiver object, since Android may
     * create a new receiver for each broadcast; cancelAlarm depends on it.
     */
    private static PendingIntent mPendingIntent = null;
    private static AlarmManager sAlarmManager;
    /**
     * Set in onReceive and read by scheduleAlarm within the same broadcast.
     */
    private RowMovement mMovement = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: in onReceive().");

        if (intent.hasExtra("current_move")) {
            mMovement = (RowMovement) intent.getSerializableExtra("current_move");

            if (intent.getBooleanExtra("immediate", false)) {
                Log.i(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: starting " +
                        "AttemptLTLResendService IMMEDIATELY.");
                Intent resendIntent = new Intent(context, AttemptLTLResendService.class);
                Bundle extras = new Bundle();
                extras.putSerializable("current_move", mMovement);
                resendIntent.putExtras(extras);
                context.startService(resendIntent);
            } else {
                scheduleAlarm(context);
            }
        } else {
            Log.e(Util.getTag(), "Unable to process LTL send queue. No Movement passed.");
        }
    }

    private void scheduleAlarm(Context context) {
        if (sAlarmManager == null) {
            sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        Log.v(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: Setting " +
                "AttemptLTLResendService alarm for " + AttemptLTLResendService.WAIT_TIMEOUT + " ms.");
        Intent resendIntent = new Intent(context, AttemptLTLResendService.class);
        Bundle extras = new Bundle();
        extras.putSerializable("current_move", mMovement);
        resendIntent.putExtras(extras);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent and replaces its
        // extras, so only one delayed resend is pending, carrying the newest movement.
        mPendingIntent = PendingIntent.getService(context, 0, resendIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Elapsed time since boot plus the delay, for example 100000 ms becomes 105000 ms;
        // ELAPSED_REALTIME does not wake the device, so a due alarm fires on the next wake.
        long millisForAlarm = SystemClock.elapsedRealtime() + AttemptLTLResendService.WAIT_TIMEOUT;
        sAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME, millisForAlarm,
                mPendingIntent);
    }

    /**
     * Does nothing unless a pending intent was stored earlier in this process.
     */
    public void cancelAlarm(Context context) {
        Log.i(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: " +
                "CANCELING AttemptLTLResendService alarm.");

        if (mPendingIntent != null) {
            if (sAlarmManager == null) {
                sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            sAlarmManager.cancel(mPendingIntent);
        }
    }

}
