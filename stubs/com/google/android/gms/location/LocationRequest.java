/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Google Play services, play-services-location):
 * the interval and priority of a fused location request.
 */
package com.google.android.gms.location;

/**
 * How often, and how precisely, a caller wants location updates.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 60L * 60L * 1000L;
    private long mFastestInterval = mInterval / 6;
    private int mPriority = 102;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        // Unlike the library, which resets the fastest interval to a sixth of the new interval
        // unless it was set explicitly, this stub leaves it unchanged.
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public String toString() {
        return "LocationRequest[priority=" + mPriority + " interval=" + mInterval + "ms fastest=" + mFastestInterval + "ms]";
    }
}
