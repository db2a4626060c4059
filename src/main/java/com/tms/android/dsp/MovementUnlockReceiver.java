package com.tms.android.dsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;

/**
 * Unlocks a movement when the lock taken in MovementActivity.lockMovement expires. That method
 * sets an AlarmManager broadcast to this receiver at the unlock time, with the extra "movementId"
 * and the numeric movement id as request code; MovementActivity.unlockMovement cancels it when
 * the user unlocks first.
 * <p>
 * Posts /carrierDispatch/unlock/{movementId}, the same call as the manual unlock, off the main
 * thread.
 */
public class MovementUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String movementId = intent.getStringExtra("movementId");
        if (Util.isEmptyString(movementId)) {
            Log.e(Util.getTag(), "MovementUnlockReceiver: no movementId passed; nothing to unlock.");
            return;
        }

        final Context appContext = context.getApplicationContext();
        // Keeps the broadcast alive while the request runs on its own thread.
        final PendingResult pendingResult = goAsync();
        Thread t = new Thread() {
            public void run() {
                try {
                    unlock(appContext, movementId);
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Returns true when the server accepted the unlock.
     */
    static boolean unlock(Context context, String movementId) {
        try {
            HttpRequest request = TmsHttpRequest.post(context, "/carrierDispatch/unlock/" + movementId, null);
            int code = request.code();
            if (code < 400) {
                Log.d(Util.getTag(), "MovementUnlockReceiver: movement [" + movementId + "] unlocked at lock expiry.");
                return true;
            }
            Log.e(Util.getTag(), "MovementUnlockReceiver: unable to unlock movement [" + movementId + "]: HTTP " + code);
        } catch (Exception e) {
            Log.e(Util.getTag(), "MovementUnlockReceiver: unable to unlock movement [" + movementId + "]", e);
        }
        return false;
    }
}
