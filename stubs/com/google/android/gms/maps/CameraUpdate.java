/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API, play-services-maps):
 * a camera move that GoogleMap.moveCamera or animateCamera applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory.
 */
public final class CameraUpdate {

    /**
     * These zoom limits are fixed for every map here, unlike the library, where
     * GoogleMap.getMinZoomLevel and getMaxZoomLevel depend on the map type and location.
     */
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    private static final double TILE_SIZE_DP = 256.0;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    private CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    static CameraUpdate toLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null, 0, 0, 0);
    }

    static CameraUpdate toBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(null, 0f, bounds, width, height, padding);
    }

    /**
     * The camera position after this move, on a map whose screen has the given density. A bounds move
     * centres the rectangle and takes the largest zoom at which it fits the given size less the padding.
     */
    CameraPosition applyTo(CameraPosition current, float density) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, clampZoom(mZoom), current.tilt, current.bearing);
        }
        double width = mWidth - 2.0 * mPadding;
        double height = mHeight - 2.0 * mPadding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): "
                    + "View size is too small after padding is applied.");
        }
        double south = mercatorY(mBounds.southwest.latitude);
        double north = mercatorY(mBounds.northeast.latitude);
        double lngSpan = mBounds.northeast.longitude - mBounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double xFraction = lngSpan / 360.0;
        double yFraction = (north - south) / (2.0 * Math.PI);
        double worldAtZoom0 = TILE_SIZE_DP * (density > 0 ? density : 1f);
        double zoom = MAX_ZOOM;
        if (xFraction > 0) {
            zoom = Math.min(zoom, log2(width / (worldAtZoom0 * xFraction)));
        }
        if (yFraction > 0) {
            zoom = Math.min(zoom, log2(height / (worldAtZoom0 * yFraction)));
        }
        double centreLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2.0)));
        LatLng target = new LatLng(centreLat, mBounds.getCenter().longitude);
        return new CameraPosition(target, clampZoom((float) zoom), current.tilt, current.bearing);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double rad = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4.0 + rad / 2.0));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
