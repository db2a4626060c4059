/*
 * Redeems the PIN, then checks that the welcome screen shows the load's broker, its origin and
 * next stop, and one load under My Loads. It also checks that redeeming stamped consumed_date on
 * the PIN's row.
 */
package com.tms.android.carrierdrivers;

import com.tms.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarrierDriverWelcomeTest extends PinDriverTest {

    @Test
    public void redeemedPinShowsItsLoadAndMyLoadsListsIt() {
        pinRecords();
        CarrierDriverWelcome home = redeem(PIN);
        // Waiting on this text gates the other assertions. The next stop named is ST2, the drop,
        // because the pickup ST1 already has its arrival and departure.
        waitFor(() -> text(home, R.id.cdwNextStop).startsWith("Next stop: Drop Dallas, TX 75201"));
        assertEquals("Load for Acme Logistics", text(home, R.id.cdwBroker));
        assertEquals("From: Memphis, TN 38103", text(home, R.id.cdwOrigin));
        assertEquals("My Loads (1)", text(home, R.id.cdwBtnMyLoads));
        assertTrue(store.where("mobile_move_pin", "pin", PIN).get(0).has("consumed_date"));
    }
}
