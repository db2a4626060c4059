/*
 * Robolectric tests of the driver menu run as a signed-in driver and wait for the menu to load the
 * company or metadata statics before touching it. They cover switching company from the logo
 * dialog and signing out. They check how location permission decides which buttons show, and the
 * current-movement button when no movement exists. They also cover launching the Geotab Drive app
 * with the device token and server address, drawer navigation from a move screen, and a branded
 * about page.
 */
package com.tms.android.drivers;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.tms.android.AboutUsActivity;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverMenuTest extends DriverTestBase {

    @Test
    public void tappingTheLogoSwitchesTheCompany() {
        // The second company is added before sign-in, so the logo dialog's spinner lists two.
        store.add("company", "id", "TMS2", "name", "Acme West");
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.CURRENT_COMPANY != null && !menu.isFinishing());
        menu.findViewById(R.id.textLogo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner companies = (Spinner) dialog.findViewById(R.id.company);
        assertEquals(2, companies.getCount());
        // Picking position 1 and confirming is expected to switch to TMS2. The wait needs both the
        // saved companyId preference and the CURRENT_COMPANY static to show it before the name is
        // checked.
        companies.setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "TMS2".equals(prefs().getString("companyId", null))
                && ContextWrapper.CURRENT_COMPANY != null && "TMS2".equals(ContextWrapper.CURRENT_COMPANY.getString("id")));
        assertEquals("Acme West", ContextWrapper.CURRENT_COMPANY.getString("name"));
    }

    @Test
    public void signingOutReturnsToTheWelcomeScreen() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        // with location permission the whole menu shows, and the settings button does not
        assertEquals(View.GONE, menu.findViewById(R.id.btnLocationSettings).getVisibility());
        menu.findViewById(R.id.btnSignIn).performClick();
        // Uses peek, which leaves the intent queued, and polls until the next started screen is
        // the welcome screen.
        waitFor(() -> {
            Intent i = shadowOf(menu).peekNextStartedActivity();
            return i != null && i.getComponent() != null
                    && WelcomeScreenActivity.class.getName().equals(i.getComponent().getClassName());
        });
        // Signing out clears the stored deviceId and the current movement.
        assertNull(prefs().getString("deviceId", null));
        assertNull(Utility.getCurrentMovement(menu));
    }

    @Test
    public void withoutLocationPermissionOnlyTheSettingsButtonShows() {
        // Both location permissions are denied before the menu starts, and the test expects the
        // restricted layout and the denial flag saved in preferences.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        assertEquals(View.GONE, menu.findViewById(R.id.btnCurrentMovement).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnMyAssignments).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnLocationSettings).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnSignIn).getVisibility());
        assertTrue(prefs().getBoolean("locationPermsDenied", false));
    }

    @Test
    public void approximateLocationAloneIsEnoughForADriverScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signedInDriver();
        ActivityController<DriverPreassignmentListActivity> screen =
                Robolectric.buildActivity(DriverPreassignmentListActivity.class, null).setup();
        // Waits for the screen to ask for permission, then answers that request by hand: coarse is
        // granted in the application and in the result, and fine is denied.
        waitFor(() -> shadowOf(screen.get()).getLastRequestedPermission() != null);
        // the driver allows approximate location and refuses precise location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.get().onRequestPermissionsResult(LmeDriverActivity.REQUEST_LOCATION_PERMS_ONCONNECT,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Pausing and resuming makes the screen check again; with coarse location alone, the
        // denial flag stays false and no dialog appears.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("locationPermsDenied", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoCurrentMovementTheButtonOpensNothing() {
        // Movements 1001 and 900 are set to status D and the driver's current equipment group is
        // cleared, so the menu finds no current movement.
        store.get("movement", "1001").set("status", "D");
        store.get("movement", "900").set("status", "D");
        store.get("driver", "DRV1").set("currenteqpgrpid", null);
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started; a toast gives the reason instead.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("No current movement could be found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void geotabDriveOpensWithTheTokenAndServer() throws Exception {
        // The allowsGeoTab metadata flag is set so that the menu shows the Geotab button.
        store.add("metadata", "allowsGeoTab", "true");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.geotab.drive";
        app.activityInfo.name = "DriveActivity";
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse("geotabdrive://login?token=" + prefs().getString("deviceId", "")
                        + "&endpoint=" + URLEncoder.encode(url, "utf-8"))), app);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnGeotab).getVisibility());
        menu.findViewById(R.id.btnGeotab).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals("geotabdrive", started.getData().getScheme());
        assertEquals(prefs().getString("deviceId", null), started.getData().getQueryParameter("token"));
        assertEquals(url, started.getData().getQueryParameter("endpoint"));
    }

    @Test
    public void theDrawerOfAMovesScreenOpensMyLoads() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        MoveDetailsActivity details = next(menu, MoveDetailsActivity.class);
        // The move details screen's drawer marks currentMovements as checked, and triggering
        // myLoads from its menu opens the my loads list.
        DriverNavigationDrawer drawer = (DriverNavigationDrawer) details.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.currentMovements).isChecked());
        drawer.getMenu().performIdentifierAction(R.id.myLoads, 0);
        assertNotNull(next(details, DriverMyLoadsListActivity.class));
    }

    @Test
    public void aBrandedCompanyShowsItsAboutPage() {
        // A branding row for company TMS with about text is what the wait expects to turn the
        // about button visible.
        store.add("mobile_branding", "id", "B1", "company_id", "TMS", "about_text", "Acme Logistics since 1990");
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null && menu.findViewById(R.id.btnAbout).getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.btnAbout).performClick();
        assertNotNull(next(menu, AboutUsActivity.class));
    }
}
