package com.tms.android.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.tms.android.AboutActivity;
import com.tms.android.LoadMaster;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.general.CompanyActivity;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.io.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "I'm the passenger" on the driving warning, and showing an address on the map. */
public class DriverAndMapTest extends CoreTest {

    @Before
    public void records() {
        Records.office(store);
        store.add("driver", "id", "DRV1", "name", "Dave Driver");
        // The user's web_user_type D, together with type_number pointing at driver DRV1, links the
        // sign-in to the driver row.
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1");
    }

    /** A driver signed in (the welcome screen loads the driver's metadata) whose phone knows where it is. */
    private void driverOnTheRoad() {
        Context app = RuntimeEnvironment.getApplication();
        // High-accuracy location mode, an enabled GPS provider and a simulated fix of 20 m/s
        // (Location speeds are in metres per second) give the phone a position and a speed.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.75);
        here.setLongitude(-97.33);
        here.setSpeed(20f);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        signedInAs("DDRIVER");
        // awaitStarted waits only for the intent to the driver menu and does not create that
        // screen.
        awaitStarted(start(WelcomeScreenActivity.class, null), DriverMenuActivity.class);
    }

    private static String toast() {
        // String.valueOf turns "no toast yet" (null) into the text "null", so the assertion
        // compares two strings.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmationIsQueuedWhenTheServerCannotBeReached() {
        driverOnTheRoad();
        DriverWarningActivity warning = start(DriverWarningActivity.class, new Intent());
        // The server stops only after the warning screen is up, so the confirmation request is the
        // call that fails.
        Server.stop();
        warning.findViewById(R.id.btnImThePassenger).performClick();
        waitFor(() -> warning.isFinishing());
        assertEquals("Could not send confirmation update. The system will attempt to resend later.", toast());
        // Exactly one unsent confirmation must be kept in the local database for a later resend.
        assertEquals(1, DatabaseUtils.queryNumEntries(
                DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "not_driving"));
    }

    @Test
    public void companyAddressIsGeocodedAndShownOnTheMap() {
        // The address and the city row share Dallas/TX, and the expected geo intent carries
        // exactly this city row's coordinates.
        store.first("company").set("address1", "100 Commerce St").set("city", "Dallas").set("state", "TX")
                .set("zip", "75201");
        store.add("city", "id", "1", "name", "Dallas", "state_id", "TX", "latitude", "32.7767", "longitude", "-96.797");
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Registers a package with this name with the shadow package manager before the map link
        // is tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        signedInAs("JSMITH");
        LoadMaster menu = next(start(WelcomeScreenActivity.class, null), LoadMaster.class);
        waitFor(() -> "Acme Logistics".equals(String.valueOf(menu.getTitle())));
        menu.findViewById(R.id.btnOptions).performClick();
        OptionsMenuActivity options = next(menu, OptionsMenuActivity.class);
        options.findViewById(R.id.btnSysInfo).performClick();
        AboutActivity about = next(options, AboutActivity.class);
        about.findViewById(R.id.companyID).performClick();
        CompanyActivity company = next(about, CompanyActivity.class);

        company.findViewById(R.id.companyAddress).performClick();
        // Polls until an activity start has been recorded, and only then takes the intent off the
        // queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The URI has the form geo:0,0?q=latitude,longitude(label), with the city row's
        // 32.7767,-96.797 and the company name as the label.
        assertEquals("geo:0,0?q=32.7767,-96.797(Acme Logistics)", map.getDataString());
    }
}
