/*
 * Drives the grouped-stops detail screen through its menu actions and checks the rows left in the
 * store. The actions covered are marking arrival, accepting an offer, declining one, and accepting
 * one that dispatch has meanwhile given to another movement. Arrival uses the first group from
 * openGroup. The offer tests go through openOffer, which waits for the manifest's offer list to
 * hold exactly one row and taps it. Each test waits on store state, so it passes only once the
 * action's effect has been written.
 */
package com.tms.android.ltldrivers;

import android.support.v7.widget.RecyclerView;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StopGroupTest extends LtlTestBase {

    @Test
    public void arriveIsQueuedThenSentByTheResendService() {
        GroupedStopsDetailActivity group = openGroup(0);
        waitFor(() -> "Gamma Supply".equals(text(group, R.id.tvLocationName)));
        shadowOf(group).clickMenuItem(R.id.action_mark_arrived);
        // runStartedServices sits inside the wait, so a service started after the click still runs
        // on a later check; the wait ends once exactly one report row exists.
        waitFor(() -> {
            runStartedServices();
            return store.all("driver_stop_report").size() == 1;
        });
        Row report = store.all("driver_stop_report").get(0);
        assertEquals("arrive", report.get("action"));
        assertEquals("L1", report.get("stopId"));
        // Arrival is recorded on the stop and the movement as well as in the queued report.
        assertEquals("true", store.get("stop", "L1").get("__hasArrived"));
        assertEquals("P", store.get("movement", "3001").get("status"));
    }

    private GroupedStopsDetailActivity openOffer() {
        LTLAssignmentActivity manifest = openManifest();
        RecyclerView offers = (RecyclerView) manifest.findViewById(R.id.offersList);
        // Exactly one offer is expected in the seeded data, and row 0 is that offer.
        waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
        tapRow(offers, 0);
        return next(manifest, GroupedStopsDetailActivity.class);
    }

    @Test
    public void acceptingAnOfferIsSentAtOnce() {
        GroupedStopsDetailActivity offer = openOffer();
        waitFor(() -> "Epsilon Parts".equals(text(offer, R.id.tvLocationName)));
        shadowOf(offer).clickMenuItem(R.id.action_accept_offer);
        waitFor(() -> "Assigned".equals(store.get("stop", "L3").get("__operationalStatusDescr")));
        assertEquals("acceptOffer", store.all("driver_stop_report").get(0).get("action"));
    }

    @Test
    public void decliningAnOfferTakesTheStopOffTheManifest() {
        GroupedStopsDetailActivity offer = openOffer();
        waitFor(() -> "Epsilon Parts".equals(text(offer, R.id.tvLocationName)));
        shadowOf(offer).clickMenuItem(R.id.action_decline_offer);
        // Declining detaches L3 from any movement by clearing its movement_id.
        waitFor(() -> store.get("stop", "L3").get("movement_id") == null);
        assertEquals("Declined", store.get("stop", "L3").get("__operationalStatusDescr"));
    }

    @Test
    public void anOfferTakenMeanwhileIsRefusedAndTheDriverIsTold() {
        GroupedStopsDetailActivity offer = openOffer();
        waitFor(() -> "Epsilon Parts".equals(text(offer, R.id.tvLocationName)));
        // Dispatch gave the offer to someone else after the manifest was fetched.
        store.get("stop", "L3").set("__operationalStatusDescr", "Assigned").set("movement_id", "3009");
        shadowOf(offer).clickMenuItem(R.id.action_accept_offer);
        // The refusal shows a dialog and leaves the activity open, with the stop still on movement
        // 3009 and no report queued.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(offer.isFinishing());
        assertEquals("3009", store.get("stop", "L3").get("movement_id"));
        assertTrue(store.all("driver_stop_report").isEmpty());
    }
}
