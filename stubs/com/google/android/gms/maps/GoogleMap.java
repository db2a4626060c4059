/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API, play-services-maps).
 * Nothing is drawn: the map keeps its markers, lines, camera and listeners. Tests read them and tap a
 * marker or its info window through the hooks marked below, which do what a tap on a device does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map that MapFragment hands to OnMapReadyCallback.
 */
public final class GoogleMap {

    /** Supplies the views of marker info windows. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        /** Returns true when it handled the tap, which skips the default camera move and info window. */
        boolean onMarkerClick(Marker marker);
    }

    private final Context mContext;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private int mNextMarkerId;
    private int mNextPolylineId;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0f, 0f);
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    GoogleMap(Context context) {
        mContext = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + mNextPolylineId++, options, new Polyline.OnRemoveListener() {
            @Override
            public void onRemove(Polyline removed) {
                mPolylines.remove(removed);
            }
        });
        mPolylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition, getDensity());
    }

    /** Ends where moveCamera would; there is no animation to watch. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    private float getDensity() {
        return mContext != null ? mContext.getResources().getDisplayMetrics().density : 1f;
    }

    /** Stand-in hook: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** Stand-in hook: the lines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(mPolylines));
    }

    /**
     * Stand-in hook: a tap on the marker. The marker click listener runs first; unless it returns true, the
     * camera centres on the marker and, when the marker has a title, its info window opens. Returns whether
     * the listener handled the tap.
     */
    public boolean clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        mCameraPosition = new CameraPosition(marker.getPosition(), mCameraPosition.zoom,
                mCameraPosition.tilt, mCameraPosition.bearing);
        if (marker.getTitle() != null) {
            showInfoWindow(marker);
        }
        return false;
    }

    /** Stand-in hook: a tap on the marker's info window, which the info window click listener hears. */
    public void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Stand-in hook: the marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /**
     * Stand-in hook: the open info window's view: the adapter's window, else the adapter's contents, else a
     * default view with the title and snippet.
     */
    public View getInfoWindowView() {
        return mInfoWindowView;
    }

    private void showInfoWindow(Marker marker) {
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && mContext != null) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(mContext);
            title.setGravity(Gravity.CENTER);
            title.setTypeface(null, Typeface.BOLD);
            title.setText(marker.getTitle());
            layout.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(mContext);
                snippet.setText(marker.getSnippet());
                layout.addView(snippet);
            }
            view = layout;
        }
        mInfoWindowMarker = marker;
        mInfoWindowView = view;
    }
}
