/*
 * Stand-in for com.google.android.gms.location.DetectedActivity (Google Play services, play-services-location):
 * one activity that activity recognition detected, with its confidence.
 */
package com.google.android.gms.location;

/**
 * An activity type and how sure the detector is of it (0-100).
 */
public class DetectedActivity {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private final int mType;
    private final int mConfidence;

    public DetectedActivity(int activityType, int confidence) {
        mType = activityType;
        mConfidence = confidence;
    }

    public int getType() {
        return mType;
    }

    public int getConfidence() {
        return mConfidence;
    }

    @Override
    public String toString() {
        return "DetectedActivity [type=" + mType + ", confidence=" + mConfidence + "]";
    }
}
