package com.tms.android.ltldrivers;

import android.support.v7.widget.RecyclerView;

import com.tms.android.R;

import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmDeliveryTest extends LtlTestBase {

    /** Opens the bill of lading of the delivery L2, which the driver has reached. */
    private BillOfLadingActivity openDeliveryBol() {
        store.get("stop", "L2").set("__hasArrived", "true").set("actual_arrival", at(-1));
        GroupedStopsDetailActivity group = openGroup(1);
        RecyclerView bols = (RecyclerView) group.findViewById(R.id.stopList);
        waitFor(() -> bols.getAdapter() != null && bols.getAdapter().getItemCount() == 1);
        tapRow(bols, 0);
        return next(group, BillOfLadingActivity.class);
    }

    private Row sentReport() {
        waitFor(() -> {
            runStartedServices();
            return !store.all("driver_stop_report").isEmpty();
        });
        return store.all("driver_stop_report").get(0);
    }

    @Test
    public void startDeliveryFromTheBillOfLading() {
        BillOfLadingActivity bol = openDeliveryBol();
        waitFor(() -> "2".equals(text(bol, R.id.pieces)));
        assertEquals("500", text(bol, R.id.weight));
        shadowOf(bol).clickMenuItem(R.id.action_start_delivery);
        ConfirmationActivity confirm = next(bol, ConfirmationActivity.class);
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row report = sentReport();
        assertEquals("start", report.get("action"));
        assertEquals("true", store.get("stop", "L2").get("__hasStarted"));
    }

    @Test
    public void completeDeliveryFromTheBillOfLading() {
        store.get("stop", "L2").set("__hasStarted", "true").set("__startedDate", at(0));
        BillOfLadingActivity bol = openDeliveryBol();
        shadowOf(bol).clickMenuItem(R.id.action_complete_delivery);
        ConfirmationActivity confirm = next(bol, ConfirmationActivity.class);
        sign(confirm, "Dana Receiver");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row report = sentReport();
        assertEquals("complete", report.get("action"));
        Row signature = report.children("signature").get(0);
        assertEquals("Dana Receiver", signature.get("name"));
        assertEquals(1, signature.children("image").size());
        assertEquals("true", store.get("stop", "L2").get("__hasCompleted"));
    }
}
