/*
 * Robolectric test that feeds activity-recognition results to ActivityRecognitionIntentService
 * while a signed-in driver has the motor accidents list open. Each result follows a simulated
 * passive location whose speed the test chooses, and the service handles the result on the test
 * thread. The test checks that uncertain readings, slow readings and readings of standing still
 * neither start another screen nor finish this one.
 */
package com.tms.android.safety;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.general.GeneralTestBase;
import com.tms.android.lib.services.ActivityRecognitionIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Activity recognition: a driver on a driver screen who is moving in a vehicle gets the warning. */
public class PassengerWarningTest extends GeneralTestBase {
    /**
     * The current test's application, kept for its system services and for building the service's
     * intent.
     */
    private Application app;

    @Before
    public void driver() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        company();
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1", "company_id", "TMS");
        signInWithMeta("DDRIVER");
    }

    private MotorAccidentsListActivity accidents() {
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        menu.findViewById(R.id.btnMotorAccidents).performClick();
        return next(menu, MotorAccidentsListActivity.class);
    }

    /** What Play services deliver to the PendingIntent that LmeDriverActivity registers. */
    private void recognized(int type, int confidence, float speedMetersPerSecond) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.PASSIVE_PROVIDER);
        l.setLatitude(32.7);
        l.setLongitude(-97.3);
        l.setSpeed(speedMetersPerSecond);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        // The location is simulated before the result is handled, so it is already the latest
        // passive fix when the service runs.
        shadowOf(lm).simulateLocation(l);
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime() + 1);
        Intent i = new Intent(app, ActivityRecognitionIntentService.class)
                .putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result);
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, i).create().handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void standingStillOrUnsureDoesNot() {
        MotorAccidentsListActivity screen = accidents();
        // The three readings are: in a vehicle at 80% confidence but at 2 m/s; in a vehicle at 15
        // m/s but at only 40% confidence; and still at 90% confidence at 15 m/s.
        recognized(DetectedActivity.IN_VEHICLE, 80, 2f);
        recognized(DetectedActivity.IN_VEHICLE, 40, 15f);
        recognized(DetectedActivity.STILL, 90, 15f);
        // The check is made after all three readings, so any one of them starting a screen would
        // fail it.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
