/*
 * Checks how the carrier menu decides which buttons to show. Deny rows in the store, keyed by web
 * user type R and a screen class, hide the matching buttons. A mobile_branding row for the company
 * makes About appear, and sign-out ends the session and starts the welcome screen. Each test seeds
 * the store before signing in and starting the menu.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.view.View;

import com.tms.android.AboutUsActivity;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Which buttons the carrier's rights and the company's branding show, and sign-out. */
public class CarrierMenuRulesTest extends CarrierTest {

    @Test
    public void deniedScreensAreHiddenAndAboutNeedsBranding() {
        // An Entire screen deny on the payroll history class is expected to hide Settlements,
        // while a deny on only gridLanes still hides the preferred-lanes button.
        store.add("deny", "web_user_type", "R", "class", "com.tms.client.loadmaster.drs.EntryDrsPayrollHist", "item", "Entire screen");
        store.add("deny", "web_user_type", "R", "class", "com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "item", "gridLanes");
        signInCarrier();
        CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
        assertEquals(View.GONE, menu.findViewById(R.id.btnSettlements).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnManagePreferredLanes).getVisibility());
        // OSD has no deny row, so it stays visible; About is hidden because no branding row was
        // added.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnOSD).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_about).getVisibility());
    }

    @Test
    public void brandedCompanyOffersAboutAndSignOutReturnsToWelcome() {
        store.add("mobile_branding", "id", "1", "company_id", "TMS", "about_text", "Fast and friendly.", "about_img_uselogo", "N");
        signInCarrier();
        CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_about).getVisibility());
        click(menu, R.id.btn_about);
        next(menu, AboutUsActivity.class);

        click(menu, R.id.btn_sign_in);
        waitFor(() -> {
            Intent i = shadowOf(menu).peekNextStartedActivity();
            return i != null && WelcomeScreenActivity.class.getName().equals(i.getComponent().getClassName());
        });
        assertFalse(com.tms.android.lib.Util.isSignedIn(menu));
    }

    @Test
    public void aMenuCreatedWithoutMetadataKeepsItsButtons() {
        signInCarrier();
        // Clearing META after sign-in checks that a menu built with no metadata leaves its buttons
        // visible instead of hiding them.
        ContextWrapper.META = null;
        CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnMovements).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnEditProfile).getVisibility());
    }
}
