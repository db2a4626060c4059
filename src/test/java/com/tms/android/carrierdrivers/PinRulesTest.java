/*
 * Closes every server session after a PIN sign-in, then refreshes the welcome screen. Checks that
 * the refresh passes through AskPINActivity, returns to the welcome screen, and leaves a new auth
 * token stored for the same PIN.
 */
package com.tms.android.carrierdrivers;

import android.content.Intent;

import com.tms.android.AskPINActivity;
import com.tms.android.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** A token the server no longer takes. */
public class PinRulesTest extends PinDriverTest {

    @Test
    public void aRejectedTokenSignsInAgainWithTheSamePin() {
        pinRecords();
        CarrierDriverWelcome home = redeem(PIN);
        waitFor(() -> text(home, R.id.cdwOrigin).length() > 0);
        // The token from the first redeem, kept to compare with the one after signing in again.
        String oldToken = PINUtil.getAuthTokenForPIN(PIN);
        // Closing every session means the server now rejects the saved token.
        for (server.Store.Session s : store.sessions()) {
            store.closeSession(s.token);
        }
        // refreshMoveSilently makes the welcome screen reload the move. The rejected token sends
        // it to AskPINActivity, which signs in again and starts the welcome screen.
        CarrierDriverWelcome refreshed = start(CarrierDriverWelcome.class, new Intent().putExtra("refreshMoveSilently", true));
        AskPINActivity relogin = next(refreshed, AskPINActivity.class);
        CarrierDriverWelcome back = next(relogin, CarrierDriverWelcome.class);
        waitFor(() -> text(back, R.id.cdwOrigin).length() > 0);
        // A different token shows a new session was opened instead of the closed one being reused.
        assertTrue(!oldToken.equals(PINUtil.getAuthTokenForPIN(PIN)));
    }
}
