/*
 * Tests signing in through a partner vendor in four ways: a deep link that carries the vendor
 * session and a SCAC, a session the server rejects, an expired token renewed from vendor
 * credentials saved in preferences, and a user finding the server address by SCAC from the options
 * menu. records() seeds a vendor session mapped to the office user and one known SCAC. It also
 * points scacLookupUrl at the test server, so a SCAC lookup resolves to url. Preference keys for
 * vendor data are prefixed with the vendor name.
 */
package com.tms.android.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.net.Uri;

import com.tms.android.AskSCACActivity;
import com.tms.android.CredentialChoiceActivity;
import com.tms.android.LoadMaster;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.models.RowUsers;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The partner's deep link: find the server by the SCAC, sign in with the partner's session, open the menu. */
public class VendorLoginTest extends CoreTest {

    @Before
    public void records() {
        Records.office(store);
        // deepLink and the later tests send these same vendor, database, sessionId and userName
        // values; the rejected-session test changes only sessionId.
        store.add("vendor_session", "vendor", "geotab", "database", "acme", "sessionId", "S-77", "userName",
                "jsmith@acme", "user_id", "JSMITH");
        store.add("customer_device", "scac", "ACME");
        prefs().edit().putString("scacLookupUrl", url + "/ws/customerDevices").commit();
    }

    private static Intent deepLink(String scac) {
        // The userName is URL-encoded (%40 for @), so it arrives decoded to match the stored
        // userName; only the scac varies between tests.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("mcleod2018://login?vendor=geotab&database=acme"
                + "&sessionId=S-77&userName=jsmith%40acme&scac=" + scac));
    }

    @Test
    public void deepLinkFindsTheServerBySCACAndSignsInThroughTheVendor() {
        CredentialChoiceActivity choice = start(CredentialChoiceActivity.class, deepLink("ACME"));
        AskSCACActivity scac = next(choice, AskSCACActivity.class);
        // The SCAC screen passes on to the welcome screen, and by then the lookup has saved the
        // server address under the url preference.
        WelcomeScreenActivity welcome = next(scac, WelcomeScreenActivity.class);
        assertEquals(url, prefs().getString("url", null));

        next(welcome, LoadMaster.class);
        assertEquals("JSMITH", RowUsers.getCurrentUser().getId());
        assertEquals("JSMITH", store.session(prefs().getString("deviceId", null)).userId);
        // The vendor sessionId is saved under a key prefixed with the vendor name, the same key
        // the expired-session test seeds.
        assertEquals("S-77", prefs().getString("geotab.sessionId", null));
    }

    @Test
    public void unknownSCACIsReportedAndNothingIsStored() {
        CredentialChoiceActivity choice = start(CredentialChoiceActivity.class, deepLink("NOPE"));
        AskSCACActivity scac = next(choice, AskSCACActivity.class);
        waitFor(() -> Screens.dialogText().contains("invalid SCAC [NOPE]"));
        assertEquals("", prefs().getString("url", ""));
        // No welcome screen was started from the SCAC screen, and url stays unset.
        assertNull(Screens.started(scac, WelcomeScreenActivity.class));
    }

    @Test
    public void aVendorSessionTheServerRejectsSignsNobodyIn() {
        prefs().edit().putString("url", url).commit();
        Intent i = new Intent().putExtra("vendorLogin", true).putExtra("vendor", "geotab")
                .putExtra("database", "acme").putExtra("sessionId", "EXPIRED").putExtra("userName", "jsmith@acme");
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, i);
        waitFor(() -> "Authentication with geotab failed.".equals(
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertNull(prefs().getString("deviceId", null));
        assertTrue(store.sessions().isEmpty());
    }

    @Test
    public void anExpiredSessionSignsInAgainWithTheStoredVendorCredentials() {
        // An expired deviceId sits beside saved vendor credentials. The app first reports that it
        // cannot log in, then signs in again with those credentials and reaches the menu under a
        // new deviceId.
        prefs().edit().putString("url", url).putString("deviceId", "expired-token")
                .putString("geotab.database", "acme").putString("geotab.sessionId", "S-77")
                .putString("geotab.userName", "jsmith@acme").commit();
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        waitFor(() -> "Unable to log into service.".equals(
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        next(welcome, LoadMaster.class);
        assertEquals("JSMITH", store.session(prefs().getString("deviceId", null)).userId);
    }

    @Test
    public void withoutAServerAddressTheUserFindsItByTheSCAC() {
        // With an empty url the app has no server, so the way in is the options menu, whose
        // credentials chooser leads to the SCAC dialog.
        prefs().edit().putString("url", "").commit();
        OptionsMenuActivity options = start(OptionsMenuActivity.class, null);
        CredentialChoiceActivity choice = next(options, CredentialChoiceActivity.class);
        choice.findViewById(R.id.buttonUserNamePassword).performClick();
        next(choice, AskSCACActivity.class);
        ((EditText) Screens.dialog().findViewById(R.id.editSCAC)).setText("ACME");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The lookup fills the url preference with the test server's address.
        waitFor(() -> url.equals(prefs().getString("url", "")));
    }
}
