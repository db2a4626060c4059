/*
 * Stand-in for com.google.android.gms.location.ActivityRecognitionApi (Google Play services,
 * play-services-location). There is no motion sensor service here: the stand-in keeps the registered
 * PendingIntents, and a test delivers a detected activity to them with deliverResult.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity recognition calls, reached through {@link ActivityRecognition#ActivityRecognitionApi}.
 */
public class ActivityRecognitionApi {

    private final Map<PendingIntent, Long> mRequests = new LinkedHashMap<>();

    ActivityRecognitionApi() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** Registers the PendingIntent to receive results about every detectionIntervalMillis. */
    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        checkConnected(client);
        synchronized (mRequests) {
            mRequests.put(callbackIntent, detectionIntervalMillis);
        }
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        checkConnected(client);
        synchronized (mRequests) {
            mRequests.remove(callbackIntent);
        }
    }

    /**
     * Stand-in hook: sends the result to every registered PendingIntent, as the detector does, and returns how
     * many there were.
     */
    public int deliverResult(Context context, ActivityRecognitionResult result) {
        List<PendingIntent> targets;
        synchronized (mRequests) {
            targets = new ArrayList<>(mRequests.keySet());
        }
        int sent = 0;
        for (PendingIntent target : targets) {
            Intent fillIn = new Intent();
            fillIn.putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result);
            try {
                target.send(context, 0, fillIn);
                sent++;
            } catch (PendingIntent.CanceledException e) {
                synchronized (mRequests) {
                    mRequests.remove(target);
                }
            }
        }
        return sent;
    }
}
