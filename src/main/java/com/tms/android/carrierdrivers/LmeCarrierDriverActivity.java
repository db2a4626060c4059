package com.tms.android.carrierdrivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowMetaData;

import java.util.Date;

/**
 * Base for the screens of a carrier driver who signed in with a PIN. It makes sure the PIN's
 * stored metadata is the current one, gives its screens the device's best known location, and
 * tells them whether the passenger check is due.
 */
public class LmeCarrierDriverActivity extends LmeActivity {

    /**
     * A fix older than this counts as old. Of two fresh fixes GPS wins; of two old ones the newer
     * wins.
     */
    private static final long FRESH_FIX_MILLIS = 2 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PINUtil reads ContextWrapper.CONTEXT once, when its class loads, so it must be set
        // before PINUtil is first touched (for example after the process was restarted).
        if (ContextWrapper.CONTEXT == null) {
            ContextWrapper.CONTEXT = getApplicationContext();
        }
        super.onCreate(savedInstanceState);

        // After a restart META may be gone; the current PIN keeps its own copy.
        if (ContextWrapper.META == null) {
            String pin = PINUtil.getCurrentPIN();
            if (!pin.isEmpty() && PINUtil.validatePINExists(pin)) {
                RowMetaData meta = PINUtil.getMetadataForPIN(pin);
                if (meta != null) {
                    ContextWrapper.META = meta;
                }
            }
        }
    }

    /**
     * Returns the provider's last fix, or null when the provider is off, unknown, has no fix, or
     * the location permission is missing. No new fix is requested.
     */
    private Location getLocationByProvider(String provider) {
        Location location = null;
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            } catch (SecurityException e) {
                Log.e(Util.getTag(), "getLocationByProvider: no location permission for provider " + provider);
            } catch (IllegalArgumentException e) {
                Log.d(Util.getTag(), "getLocationByProvider: cannot access provider " + provider);
            }
        }
        return location;
    }

    /**
     * The best of the GPS and network fixes the device already holds, or null when it has
     * neither. A fresh GPS fix wins, then a fresh network fix; when both are old the newer one
     * wins.
     */
    public Location getBestLocation() {
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        Location best;

        if (gpsLocation == null) {
            best = networkLocation;
        } else if (networkLocation == null) {
            best = gpsLocation;
        } else {
            long oldTime = System.currentTimeMillis() - FRESH_FIX_MILLIS;
            if (gpsLocation.getTime() >= oldTime) {
                best = gpsLocation;
            } else if (networkLocation.getTime() >= oldTime) {
                best = networkLocation;
            } else {
                best = gpsLocation.getTime() > networkLocation.getTime() ? gpsLocation : networkLocation;
            }
        }

        if (best == null) {
            Log.d(Util.getTag(), "getBestLocation: no GPS or network location available.");
        }
        return best;
    }

    /**
     * False while the driver's "I am a passenger" answer is still in force: DriverWarningActivity
     * stores in "passengerDateTime" the time (epoch milliseconds) until which no warning is shown.
     */
    public boolean shouldCheckActivty() {
        boolean shouldCheck = true;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPref.contains("passengerDateTime")) {
            Date currentDate = new Date();
            long nextCheckTime = sharedPref.getLong("passengerDateTime", currentDate.getTime());
            if (currentDate.before(new Date(nextCheckTime))) {
                shouldCheck = false;
            }
        }
        return shouldCheck;
    }
}
