/*
 * Turns activity recognition results into a single event: when the system reports, with confidence
 * above 50, that the device is in a vehicle and the last passive location fix shows more than 10
 * mph, it posts the activity type onto the bus from LmeActivity. Each result arrives as an intent
 * on the IntentService worker thread, but the post is handed to the main looper. A label lookup
 * feeds the log lines. A confidence scan over all probable activities and a builder for a grouped
 * notification sit beside this path and are not called from it.
 */
package com.tms.android.lib.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;

import java.util.Date;
import java.util.List;

public class ActivityRecognitionIntentService extends IntentService {

    // Constants for use with the summary notification (so they can be updated together).
    private int m_iSummaryNotificationID = -1;
    /**
     * Group key that sendDebugNotification puts on each notification it builds.
     */
    public static String KEY_ACTIVITY_GROUP = "ACTIVITY_GROUP";

    public ActivityRecognitionIntentService(String name) {
        super(name);
    }

    /**
     * Public no-argument constructor, which Android needs to instantiate a manifest-declared
     * service.
     */
    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(Util.getTag(getApplicationContext()), "onHandleIntent called on ActivityRecognitionService");

        // If the incoming intent contains an update
        if (ActivityRecognitionResult.hasResult(intent)) {

            // Get the update
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            // Get the most probable activity
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();

            // Get the confidence percentage for the most probable activity
            int confidence = mostProbableActivity.getConfidence();
            Log.d(Util.getTag(getApplicationContext()), "Confidence level: " + confidence);

            // Get the type. Type could be BICYCLE, ON_FOOT, IN_VEHICLE, TILTING, STILL, or UNKNOWN
            final int activityType = mostProbableActivity.getType();
            Log.d(Util.getTag(getApplicationContext()), "Activity name: " + getNameFromType(activityType));

            // Defaults to zero so that a missing location fix can never pass the speed test below.
            float mphSpeed = 0.00F;
            LocationManager mLocationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // The passive provider returns the last fix any app obtained without requesting a new
            // one, so it may be old; its time is logged for that reason.
            Location loc = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (loc != null) {
                mphSpeed = Util.convertMetersPerSecToMph(loc.getSpeed());                
                Log.d(Util.getTag(getApplicationContext()), "Last measured speed in MPH: [" + mphSpeed + "] as of [" + new Date(loc.getTime()) + "]");
            } else {
                Log.d(Util.getTag(getApplicationContext()), "Unable to get location (=null). Speed set to 0.");
            }

            // All three tests must pass and each comparison is strict: confidence 75, IN_VEHICLE
            // and 12.4 mph posts; confidence exactly 50 or a 10.0 mph fix does not.
            if ((confidence > 50) && (activityType == DetectedActivity.IN_VEHICLE) && (mphSpeed > 10)) {
                // Because Otto event bus and EventListeners must run on UI thread, create
                // runnable...
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posts the boxed Integer type, so subscribers must accept an Integer
                        // event.
                        LmeActivity.getBusInstance().post(activityType);
                    }
                });
            }
        }
    }

    /**
     * Maps a detection constant to a lowercase label for logging; any constant not listed,
     * including UNKNOWN, yields "unknown".
     */
    private String getNameFromType(int activityType) {
        String nameFromType = "";

        switch (activityType) {
            case DetectedActivity.ON_BICYCLE:
                nameFromType = "on_bicycle";
                break;
            case DetectedActivity.IN_VEHICLE:
                nameFromType = "in_vehicle";
                break;
            case DetectedActivity.ON_FOOT:
                nameFromType = "on_foot";
                break;
            case DetectedActivity.TILTING:
                nameFromType = "tilting";
                break;
            case DetectedActivity.WALKING:
                nameFromType = "walking";
                break;
            case DetectedActivity.RUNNING:
                nameFromType = "running";
                break;
            case DetectedActivity.STILL:
                nameFromType = "still";
                break;
            default:
                nameFromType = "unknown";
                break;
        }
        return nameFromType;
    }

    /**
     * Keeps the first activity with the strictly highest confidence, so ties go to the earlier
     * list entry; returns null if the list is empty or every confidence is zero.
     */
    private DetectedActivity getMostProbableActivityManually(ActivityRecognitionResult result) {

        DetectedActivity resultActivity = null;
        int maxConfidence = 0;

        // for every likely activity, find the one with the highest confidence
        List<DetectedActivity> actList = result.getProbableActivities();

        for (DetectedActivity act : actList) {
            if (act.getConfidence() > maxConfidence) {
                maxConfidence = act.getConfidence();
                resultActivity = act;
            }
        }
        return resultActivity;

    }


    /**
     * Every notification is posted under one ID, so each replaces the previous one; the ID is
     * generated on first use and kept for the life of this service instance.
     */
    private void sendDebugNotification(String message, String subtext) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_alert_black_active)
                .setContentTitle(message)
                .setGroup(KEY_ACTIVITY_GROUP)
                .setVibrate(new long[]{500, 500, 500})
                .setContentText(subtext);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Set a summary notification
        if(m_iSummaryNotificationID == -1) m_iSummaryNotificationID = Util.generateViewId();
        mNotificationManager.notify(m_iSummaryNotificationID, mBuilder.build());
    }
}
