/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API, play-services-maps):
 * told when MapFragment's map can be used.
 */
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
