/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API, play-services-maps):
 * a marker on a map, with the id, position and texts it was added with.
 */
package com.google.android.gms.maps.model;

/**
 * A marker that GoogleMap.addMarker placed on the map.
 */
public final class Marker {

    private final String mId;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private String mTitle;
    private final String mSnippet;

    public Marker(String id, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker needs a position");
        }
        mId = id;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Stand-in hook: the image the marker was added with. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).mId.equals(mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public String toString() {
        return "Marker{id=" + mId + ", position=" + mPosition + ", title=" + mTitle + "}";
    }
}
