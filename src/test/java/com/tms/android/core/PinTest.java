/*
 * Drives the add-a-load-with-PIN flow from the welcome screen through the PIN dialog, then checks
 * the result against the seeded store and the state PINUtil keeps. records() seeds one uppercase
 * PIN row and points the ws_url preference at the test server url, so each test's enterPin reaches
 * the same server. enterPin returns the AskPINActivity so a test can wait for the screen it starts
 * next. pinDialog is looked up afresh on each use because other dialogs may be shown over it.
 */
package com.tms.android.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.tms.android.AskPINActivity;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.ContextWrapper;

import org.junit.Before;
import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A carrier driver adds a load with the PIN the broker sent: redeem it, sign in with it, go to the driver's welcome. */
public class PinTest extends CoreTest {

    @Before
    public void records() {
        Records.office(store);
        // The stored PIN is uppercase while the first test types it in lowercase, so that test
        // passes only if the lowercase entry is matched to this row.
        store.add("mobile_move_pin", "id", "1", "pin", "A1B2C3", "movement_id", "1001", "payee_id", "FASTFR",
                "cust_company_id", "TMS", "cust_company_name", "Acme Logistics");
        prefs().edit().putString("ws_url", url).commit();
    }

    private AskPINActivity enterPin(String pin) {
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        // The button is clicked only once ContextWrapper.META has been filled with the service
        // metadata.
        waitFor(() -> ContextWrapper.META != null);
        welcome.findViewById(R.id.btn_add_load_with_pin).performClick();
        AskPINActivity ask = next(welcome, AskPINActivity.class);
        // The dialog is polled for, since it may not be up right after the click.
        waitFor(() -> pinDialog() != null);
        ((EditText) pinDialog().findViewById(R.id.editPIN)).setText(pin);
        pinDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ask;
    }

    /** The PIN dialog on screen: the welcome screen's own dialogs may have been shown after it. */
    private static android.support.v7.app.AlertDialog pinDialog() {
        // Scans every dialog shown so far rather than only the latest, returning the first that is
        // still showing and holds the editPIN field, or null if none does.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.editPIN) != null) {
                return (android.support.v7.app.AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void pinIsRedeemedAndSignsTheDriverIn() {
        AskPINActivity ask = enterPin("a1b2c3");
        Intent welcome = awaitStarted(ask, CarrierDriverWelcome.class);
        assertTrue(welcome.getBooleanExtra("justLoggedIn", false));

        // The row is found by its uppercase PIN; a set consumed_date shows the server marked it
        // redeemed.
        Row pin = store.where("mobile_move_pin", "pin", "A1B2C3").get(0);
        assertNotNull(pin.get("consumed_date"));
        assertTrue(PINUtil.validatePINExists("A1B2C3"));
        assertEquals("A1B2C3", PINUtil.getCurrentPIN());
        assertEquals(url, PINUtil.getUrlForPIN("A1B2C3"));
        // The auth token saved for the PIN must name a server session whose pin is this PIN, which
        // ties the saved token to the redeemed row.
        assertEquals("A1B2C3", store.session(PINUtil.getAuthTokenForPIN("A1B2C3")).pin);
    }

    @Test
    public void unknownPinIsReportedAndNotKept() {
        enterPin("ZZZ999");
        waitFor(() -> Screens.dialogText().contains("PIN [ZZZ999] was not found"));
        assertFalse(PINUtil.validatePINExists("ZZZ999"));
        // An empty session list shows the unknown PIN signed nobody in.
        assertTrue(store.sessions().isEmpty());
    }

    @Test
    public void emptyPinAsksAgain() {
        enterPin("");
        waitFor(() -> "Sorry, no pin was entered.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The PIN dialog is still showing after the empty entry, so the user can try again.
        assertNotNull(pinDialog());
        assertTrue(store.sessions().isEmpty());
    }
}
