/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService (Google Play services, play-services-iid).
 * On a device Play services start it with the action com.google.android.gms.iid.InstanceID when the tokens
 * must be refreshed; here a test starts it with that Intent, and it calls onTokenRefresh.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base for the app's service that hears instance id token refreshes.
 */
public class InstanceIDListenerService extends Service {

    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    /** Called when the instance id's tokens must be fetched again and sent to the app server. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
