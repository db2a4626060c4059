/*
 * Stand-in for com.google.android.gms.location.LocationServices (Google Play services, play-services-location):
 * the entry point to the fused location provider.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The location API token and the fused location provider.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
