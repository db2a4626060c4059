/*
 * Drives WelcomeScreenActivity through its launch. One test seeds the company and metadata rows,
 * waits for both to load, then checks the buttons, the company-name logo and the screen the
 * driver-application button starts. The other checks that accepting the phone explanation dialog
 * ends in a CALL_PHONE request.
 */
package com.tms.android;

import android.view.View;

import com.tms.android.drivers.DriverApplicationActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.testing.StandInTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app: the launcher shows the welcome screen with the server's company and its buttons. */
public class WelcomeScreenStartTest extends StandInTest {

    @Test
    public void launcherShowsTheWelcomeScreenWithItsButtons() {
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("metadata", "hasCarrierDriverApp", "true");
        WelcomeScreenActivity a = start(WelcomeScreenActivity.class, null);
        // Waits for META and the company-name title together, so the button and logo checks below
        // run against a screen that has loaded the seeded rows.
        waitFor(() -> ContextWrapper.META != null && "Acme Logistics".equals(String.valueOf(a.getTitle())));
        assertEquals("Sign In", text(a, R.id.btnSignIn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add_load_with_pin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnReturnToMenu).getVisibility());
        // no branding for the company: its name is the logo
        assertEquals("Acme Logistics", text(a, R.id.textLogo));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textLogo).getVisibility());

        a.findViewById(R.id.btnDriverApplication).performClick();
        // getNextStartedActivity takes the intent the click recorded; its component's class name
        // identifies the screen that was asked for.
        assertEquals(DriverApplicationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phonePermissionIsAskedUnlessThePhoneWasDenied() {
        // Sets the contacts deny flag before the screen starts; the rest of the test then expects
        // the phone explanation and the CALL_PHONE request.
        com.tms.android.lib.Util.setContactsPermissionDenyFlag(org.robolectric.RuntimeEnvironment.getApplication());
        WelcomeScreenActivity a = start(WelcomeScreenActivity.class, null);
        // the explanations come one dialog per permission group, the phone's last
        waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && ((android.widget.TextView) d.findViewById(android.R.id.message))
                    .getText().toString().contains("Phone permissions");
        });
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The runtime request arrives after the click, so it is waited for; the first permission
        // it asks for must be CALL_PHONE.
        waitFor(() -> shadowOf(a).getLastRequestedPermission() != null);
        assertEquals(android.Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }
}
