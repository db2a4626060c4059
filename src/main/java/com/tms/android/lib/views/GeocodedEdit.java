/*
 * An edit field that holds a Geocodable and, when tapped outside edit and search mode, passes it
 * to Util.launchMap. setGeocodable must be called before the tap, or mGeocodable is still null
 * when passed.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.Geocodable;

/**
 * Ui element class that reflects a latitude/longitude edit text
 */

public class GeocodedEdit extends CustomEdit {

    private Geocodable mGeocodable;

    public GeocodedEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMap();
                }
            });
        }
    }

    public void setGeocodable(Geocodable geo) {
        mGeocodable = geo;
    }

    /**
     * Launches the map
     */
    private void launchMap() {
        // Both flags are inherited from CustomEdit; while either is set, taps do nothing.
        if (!mEditMode && !mSearchMode) {
            Util.launchMap(getContext(), mGeocodable);
        }
    }
}
