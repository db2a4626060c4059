/*
 * Stand-in for com.google.android.gms.location.LocationListener (Google Play services, play-services-location):
 * the listener that the fused location provider hands new locations to.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives locations from the fused location provider.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
