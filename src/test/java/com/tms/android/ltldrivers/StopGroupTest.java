package com.tms.android.ltldrivers;

import com.tms.android.R;

import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StopGroupTest extends LtlTestBase {

    @Test
    public void arriveIsQueuedThenSentByTheResendService() {
        GroupedStopsDetailActivity group = openGroup(0);
        waitFor(() -> "Gamma Supply".equals(text(group, R.id.tvLocationName)));
        shadowOf(group).clickMenuItem(R.id.action_mark_arrived);
        waitFor(() -> {
            runStartedServices();
            return store.all("driver_stop_report").size() == 1;
        });
        Row report = store.all("driver_stop_report").get(0);
        assertEquals("arrive", report.get("action"));
        assertEquals("L1", report.get("stopId"));
        assertEquals("true", store.get("stop", "L1").get("__hasArrived"));
        assertEquals("P", store.get("movement", "3001").get("status"));
    }
}
