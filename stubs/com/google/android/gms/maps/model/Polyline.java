/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API, play-services-maps):
 * a line drawn on a map, which keeps its points, width, colour and z-index.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A line that GoogleMap.addPolyline drew on the map.
 */
public final class Polyline {

    /** Told when a line is removed from its map. */
    public interface OnRemoveListener {
        void onRemove(Polyline polyline);
    }

    private final String mId;
    private final OnRemoveListener mOnRemove;
    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;
    private final float mZIndex;
    private final boolean mGeodesic;

    public Polyline(String id, PolylineOptions options, OnRemoveListener onRemove) {
        mId = id;
        mOnRemove = onRemove;
        mPoints = new ArrayList<>(options.getPoints());
        mWidth = options.getWidth();
        mColor = options.getColor();
        mZIndex = options.getZIndex();
        mGeodesic = options.isGeodesic();
    }

    public String getId() {
        return mId;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(mPoints);
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isGeodesic() {
        return mGeodesic;
    }

    /** Takes the line off its map. */
    public void remove() {
        if (mOnRemove != null) {
            mOnRemove.onRemove(this);
        }
    }

    @Override
    public String toString() {
        return "Polyline{id=" + mId + ", points=" + mPoints.size() + ", color=#" + Integer.toHexString(mColor)
                + ", width=" + mWidth + "}";
    }
}
