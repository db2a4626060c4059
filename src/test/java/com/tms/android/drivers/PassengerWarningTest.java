package com.tms.android.drivers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.services.ActivityRecognitionIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassengerWarningTest extends DriverTestBase {

    /** The device moves at the given speed and the detector reports it in a vehicle. */
    private static void detectDriving(float metersPerSecond) {
        // Speed is read from a passive-provider last known location near the base fix, not from
        // the GPS fix.
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(32.9);
        fix.setLongitude(-96.9);
        fix.setSpeed(metersPerSecond);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        // The detector reports IN_VEHICLE with confidence 90.
        ActivityRecognition.ActivityRecognitionApi.deliverResult(app, new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 90), System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime()));
        Intent i;
        // Runs through the services started since the result was delivered and handles the first
        // recognition intent by hand. If the queue empties without one, the test fails.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ActivityRecognitionIntentService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildIntentService(ActivityRecognitionIntentService.class, i).create().handleIntent();
                return;
            }
        }
        throw new AssertionError("the detector's result started no recognition service");
    }

    @Test
    public void drivingWithTheAppOpenShowsTheWarningAndThePassengerConfirms() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        MoveDetailsActivity details = next(menu, MoveDetailsActivity.class);
        // A speed of 20 m/s is 72 km/h, about 44.7 mph.
        detectDriving(20f);
        DriverWarningActivity warning = next(details, DriverWarningActivity.class);
        assertTrue(details.isFinishing());
        warning.findViewById(R.id.btnImThePassenger).performClick();
        waitFor(() -> store.all("not_driving").size() == 1);
        Row confirmation = store.all("not_driving").get(0);
        assertEquals("DRV1", confirmation.get("driver_id"));
        // passengerDateTime is stored as a time later than now.
        assertTrue(prefs().getLong("passengerDateTime", 0) > System.currentTimeMillis());
    }
}
