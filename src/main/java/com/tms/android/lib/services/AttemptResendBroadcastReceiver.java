/*
 * Reacts to any broadcast by setting an inexact repeating wakeup alarm that starts
 * AttemptResendService, first at 15 minutes of elapsed time since boot and then about hourly. The
 * trigger time is absolute since boot, so on a device that has been up longer than that, the first
 * alarm is already due when it is set.
 */
package com.tms.android.lib.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tms.android.lib.Util;

public class AttemptResendBroadcastReceiver extends BroadcastReceiver {

    /**
     * An instance field, so cancelAlarm sees only a pending intent stored by this same receiver
     * object.
     */
    private PendingIntent mPendingIntent = null;
    private static AlarmManager sAlarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleAlarm(context);
    }

    private void scheduleAlarm(Context context) {
        Log.e(Util.getTag(context), "AttemptResendBroadcastReceiver: Setting alarm");
        if (sAlarmManager == null) {
            sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        Intent resendIntent = new Intent(context, AttemptResendService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent each time, so
        // setting the alarm again replaces the existing repeating alarm instead of adding another.
        mPendingIntent = PendingIntent.getService(context, 0, resendIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // First trigger at 15 minutes of elapsed realtime, then repeating roughly every hour
        sAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                15 * 60 * 1000L, 60 * 60 * 1000L, mPendingIntent);
    }

    private void cancelAlarm(Context context) {
        if (mPendingIntent != null) {
            if (sAlarmManager == null) {
                sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            sAlarmManager.cancel(mPendingIntent);
        }
    }

}
