/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services,
 * play-services-location). The fused provider here reads Android's own LocationManager, which tests set
 * (for example with Robolectric's ShadowLocationManager): the last location is the newest fix among its
 * providers, and updates are the fixes its GPS and network providers report.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused location provider's calls, reached through {@link LocationServices#FusedLocationApi}.
 */
public class FusedLocationProviderApi {

    /** One app listener and the platform listener that forwards to it. */
    private static final class Forwarder implements android.location.LocationListener {
        private final LocationManager mLocationManager;
        private final LocationListener mListener;

        Forwarder(LocationManager locationManager, LocationListener listener) {
            mLocationManager = locationManager;
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            mListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest location known to any of the device's providers, or null when none has a fix.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Hands the listener every new fix from the GPS and network providers, on the calling thread's looper
     * (or the main looper). A listener already registered is registered again with the new request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = getLocationManager(client);
        removeLocationUpdates(client, listener);

        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        List<String> providers = new ArrayList<>();
        List<String> all = locationManager.getAllProviders();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty() && all.contains(LocationManager.PASSIVE_PROVIDER)) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        }

        Forwarder forwarder = new Forwarder(locationManager, listener);
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forwarder, looper);
        }
        synchronized (mForwarders) {
            mForwarders.put(listener, forwarder);
        }
    }

    /** Stops the updates that the listener receives. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        getLocationManager(client);
        Forwarder forwarder;
        synchronized (mForwarders) {
            forwarder = mForwarders.remove(listener);
        }
        if (forwarder != null) {
            forwarder.mLocationManager.removeUpdates(forwarder);
        }
    }
}
