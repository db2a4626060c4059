package com.tms.android.carrierdrivers;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.tms.android.AskPINActivity;
import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A PIN the server does not know, an expired one, and a token the server no longer takes. */
public class PinRulesTest extends PinDriverTest {

    private static String typePin(AskPINActivity ask, String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPIN)).setText(pin);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void unknownAndExpiredPinsAreRefused() {
        pinRecords();
        store.add("mobile_move_pin", "pin", "EXP999", "movement_id", "1001", "expiration_date", "20200101000000-0600");
        AskPINActivity ask = start(AskPINActivity.class, null);
        assertEquals("PIN [ZZZ123] was not found. Please contact your broker.", typePin(ask, "ZZZ123"));
        assertFalse(PINUtil.hasAnyPINs());
        AskPINActivity again = start(AskPINActivity.class, null);
        assertEquals("PIN [EXP999] was not found. Please contact your broker.", typePin(again, "EXP999"));
        assertFalse(PINUtil.hasAnyPINs());
    }

    @Test
    public void aRejectedTokenSignsInAgainWithTheSamePin() {
        pinRecords();
        CarrierDriverWelcome home = redeem(PIN);
        waitFor(() -> text(home, R.id.cdwOrigin).length() > 0);
        String oldToken = PINUtil.getAuthTokenForPIN(PIN);
        for (server.Store.Session s : store.sessions()) {
            store.closeSession(s.token);
        }
        CarrierDriverWelcome refreshed = start(CarrierDriverWelcome.class, new Intent().putExtra("refreshMoveSilently", true));
        AskPINActivity relogin = next(refreshed, AskPINActivity.class);
        CarrierDriverWelcome back = next(relogin, CarrierDriverWelcome.class);
        waitFor(() -> text(back, R.id.cdwOrigin).length() > 0);
        assertTrue(!oldToken.equals(PINUtil.getAuthTokenForPIN(PIN)));
    }
}
