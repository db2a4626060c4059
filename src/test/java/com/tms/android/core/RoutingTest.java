/*
 * Checks that the welcome screen routes a signed-in user to the menu for the user's web_user_type:
 * D to the driver menu, R to the carrier menu and C to the customer menu. records() adds one user
 * of each type, together with the driver, payee or customer row that user's type_number points at.
 * routes() signs in as one of them, starts the welcome screen and waits until the expected menu
 * activity is started.
 */
package com.tms.android.core;

import android.provider.Settings;

import com.tms.android.WelcomeScreenActivity;
import com.tms.android.carriers.CarrierMenuActivity;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.drivers.DriverMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** The welcome screen sends a signed-in user to the menu of the user's type (U is in SignInTest). */
public class RoutingTest extends CoreTest {

    @Before
    public void records() {
        Records.office(store);
        store.add("driver", "id", "DRV1", "name", "Dave Driver");
        store.add("payee", "id", "FASTFR", "name", "Fast Freight LLC");
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers");
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1");
        store.add("users", "id", "RCARRIER", "name", "Ray Carrier", "web_user_type", "R", "type_number", "FASTFR");
        store.add("users", "id", "CCUSTOMER", "name", "Carla", "web_user_type", "C", "type_number", "ACMEGROC");
    }

    private void routes(String user, Class<?> menu) {
        signedInAs(user);
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        assertNotNull(awaitStarted(welcome, menu));
    }

    @Test
    public void eachUserTypeReachesItsMenu() {
        // This is set once, before the first sign-in, so each of the three routes below runs with
        // location mode on high accuracy.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        routes("DDRIVER", DriverMenuActivity.class);
        routes("RCARRIER", CarrierMenuActivity.class);
        routes("CCUSTOMER", CustomerMenuActivity.class);
    }
}
