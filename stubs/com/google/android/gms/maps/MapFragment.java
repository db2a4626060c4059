/*
 * Stand-in for com.google.android.gms.maps.MapFragment (Google Maps Android API, play-services-maps).
 * Its view is an empty frame; getMapAsync hands every callback, on the main thread, the one GoogleMap of
 * this fragment, which keeps its markers and camera.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A framework fragment that shows a map, declared in layouts as
 * {@code <fragment android:name="com.google.android.gms.maps.MapFragment" />}.
 */
public class MapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setContentDescription("Google Map");
        return view;
    }

    /** The map of this fragment, made on first use. */
    private GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(getActivity() != null ? getActivity().getApplicationContext() : null);
        }
        return mMap;
    }

    /**
     * Hands the callback this fragment's map on the main thread, after the current message. Must be called
     * on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }
}
