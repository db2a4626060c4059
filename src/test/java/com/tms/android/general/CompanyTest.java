/*
 * Drives the company screen reached from the About screen, checks the fields it shows, and checks
 * that tapping the address starts a geo: view intent. companyScreen seeds a company row and a
 * matching city row with coordinates, signs an office user in, sets the company preference and
 * installs a maps package. It then opens About and follows the company link. The test reads the
 * fields and taps the address twice; both taps must start the map with the city's coordinates, and
 * the second must start it only once.
 */
package com.tms.android.general;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tms.android.AboutActivity;
import com.tms.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company screen, from the company link of the About screen; its address opens a map. */
public class CompanyTest extends GeneralTestBase {

    private CompanyActivity companyScreen() {
        store.add("company", "id", "TMS", "name", "Acme Logistics", "address1", "100 Commerce St", "city", "Dallas",
                "state", "TX", "zip", "75201", "phone", "2145550100", "type", "A", "scac", "ACME");
        // The city row shares the company's city, state and zip, and its latitude and longitude
        // are the values the map intent must carry.
        store.add("city", "name", "Dallas", "state_id", "TX", "zip_code", "75201", "latitude", "32.78", "longitude", "-96.80");
        officeUser("JSMITH", "John Smith");
        signInWithMeta("JSMITH");
        // The preference points at the seeded company id; commit() writes synchronously, so the
        // value is in place before any activity starts.
        prefs().edit().putString("companyId", "TMS").commit();
        // Registering a package with the shadow package manager makes the app see a maps
        // application as installed.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);

        AboutActivity about = start(AboutActivity.class, null); // from the options menu
        about.findViewById(R.id.companyID).performClick();
        return next(about, CompanyActivity.class);
    }

    @Test
    public void showTheCompanyAndMapItsAddress() {
        CompanyActivity company = companyScreen();
        assertEquals("Acme Logistics", text(company, R.id.companyName));
        assertTrue(text(company, R.id.companyAddress).contains("100 Commerce St"));
        // The stored type "A" is expected to display as "Asset".
        assertEquals("Asset", text(company, R.id.companyType));
        assertEquals("ACME", text(company, R.id.companyScac));

        company.findViewById(R.id.companyAddress).performClick();
        // The first tap does not start the map at once, so the test polls until an intent is
        // queued.
        waitFor(() -> shadowOf(company).peekNextStartedActivity() != null);
        Intent map = shadowOf(company).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo:0,0 query carries the city row's 32.78 and -96.80. The message argument prints
        // the actual URI if the check fails.
        assertTrue(map.getData().toString(), map.getData().toString().startsWith("geo:0,0?q=32.78,-96.80"));

        // Now that the position is known, a second tap opens the map once, without asking again.
        company.findViewById(R.id.companyAddress).performClick();
        // Running the main looper's posted work makes sure any intent the second tap causes is
        // queued before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(company).getNextStartedActivity().getData().toString().contains("32.78"));
        // getNextStartedActivity consumes each intent it returns, so null here means the second
        // tap started exactly one.
        assertNull(shadowOf(company).getNextStartedActivity());
    }
}
