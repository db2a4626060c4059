/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API, play-services-maps):
 * a marker image. Here it remembers the drawable resource it came from.
 */
package com.google.android.gms.maps.model;

/**
 * An image for a marker.
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** Stand-in hook: the drawable resource the image was made from. */
    public int getResourceId() {
        return mResourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).mResourceId == mResourceId;
    }

    @Override
    public int hashCode() {
        return mResourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource=0x" + Integer.toHexString(mResourceId) + "}";
    }
}
