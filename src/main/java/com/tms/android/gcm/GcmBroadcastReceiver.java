package com.tms.android.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.tms.android.lib.Util;

/**
 * Receives a GCM push and hands it, with its extras, to {@link GcmIntentService}. The partial wake
 * lock taken here keeps the device awake until the service calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it has handled the push.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(Util.getTag(context), "GcmBroadcastReceiver: push received, starting GcmIntentService.");

        // Explicitly name the service to handle the intent; the push's action and extras are kept.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));

        // GCM delivers pushes as ordered broadcasts; a result can only be set on one of those.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
