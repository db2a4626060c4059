/*
 * Stand-in for com.google.android.gms.location.ActivityRecognitionResult (Google Play services,
 * play-services-location): the detected activities that activity recognition puts into the Intent it sends
 * to the registered PendingIntent.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activities detected at one moment, most probable first.
 */
public class ActivityRecognitionResult implements Parcelable {

    /** Stand-in hook: the Intent extra under which the result travels. */
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final List<DetectedActivity> mProbableActivities;
    /**
     * The library class returns these times through getTime() and getElapsedRealtimeMillis(). This
     * stub has no such getters, so the times reach only toString and the parcel.
     */
    private final long mTime;
    private final long mElapsedRealtimeMillis;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
        this(Collections.singletonList(mostProbableActivity), time, elapsedRealtimeMillis);
    }

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        if (probableActivities == null || probableActivities.isEmpty()) {
            throw new IllegalArgumentException("Must have at least 1 detected activity");
        }
        if (time <= 0 || elapsedRealtimeMillis <= 0) {
            throw new IllegalArgumentException("Must set times");
        }
        mProbableActivities = Collections.unmodifiableList(new ArrayList<>(probableActivities));
        mTime = time;
        mElapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
    }

    /** The result carried by the Intent, or null when it carries none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        Object extra = intent.getExtras().get(EXTRA_ACTIVITY_RESULT);
        return extra instanceof ActivityRecognitionResult ? (ActivityRecognitionResult) extra : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mProbableActivities.get(0);
    }

    public List<DetectedActivity> getProbableActivities() {
        return mProbableActivities;
    }

    @Override
    public String toString() {
        return "ActivityRecognitionResult [probableActivities=" + mProbableActivities + ", timeMillis=" + mTime
                + ", elapsedRealtimeMillis=" + mElapsedRealtimeMillis + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout here is the stub's own. It writes the activity count, then the type
        // and confidence of each activity, then the two times. The CREATOR below reads it back in
        // exactly that order. It is not the safe-parcel format that the library class writes.
        dest.writeInt(mProbableActivities.size());
        for (DetectedActivity activity : mProbableActivities) {
            dest.writeInt(activity.getType());
            dest.writeInt(activity.getConfidence());
        }
        dest.writeLong(mTime);
        dest.writeLong(mElapsedRealtimeMillis);
    }

    public static final Creator<ActivityRecognitionResult> CREATOR = new Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel source) {
            int count = source.readInt();
            List<DetectedActivity> activities = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int type = source.readInt();
                int confidence = source.readInt();
                activities.add(new DetectedActivity(type, confidence));
            }
            long time = source.readLong();
            long elapsed = source.readLong();
            return new ActivityRecognitionResult(activities, time, elapsed);
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
            return new ActivityRecognitionResult[size];
        }
    };
}
