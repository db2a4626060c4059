/*
 * Covers the driver's loads list, reached from the menu's My Assignments button. With only the
 * base records, the list holds one row, move 1001. A row opens that move's details. The
 * loaded-only filter, set on its own screen, narrows the list and saves the choice in preferences.
 * A row's distance shows with one unit.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyLoadsTest extends DriverTestBase {

    /**
     * Signs in, waits until the menu has loaded ContextWrapper.META, then follows My Assignments
     * to the list.
     */
    private DriverMyLoadsListActivity openMyLoads() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnMyAssignments).performClick();
        return next(menu, DriverMyLoadsListActivity.class);
    }

    private static RecyclerView list(DriverMyLoadsListActivity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    @Test
    public void myLoadsListsTheRecentMovesAndOpensOne() {
        DriverMyLoadsListActivity loads = openMyLoads();
        waitFor(() -> list(loads).getAdapter() != null && list(loads).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(loads);
        // A measure spec of 0 is UNSPECIFIED with size 0. The layout to 480 by 800 then creates
        // the child views, so getChildAt(0) returns the first row.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(0).performClick();
        MoveDetailsActivity details = next(loads, MoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.tvLocationName) != null);
        assertEquals("Move 1001", details.getTitle().toString());
        assertEquals("Acme Warehouse", text(details, R.id.tvLocationName));
    }

    @Test
    public void theFilterKeepsOnlyLoadedMoves() {
        // Move 1002 is empty ("E"), which brings the list to two rows. The filter must then drop
        // it, leaving one.
        store.add("movement", "id", "1002", "status", "A", "movement_type", "TKLD", "loaded", "E",
                "__driver1_id", "DRV1", "move_distance", "12");
        store.add("stop", "id", "S9", "movement_id", "1002", "movement_sequence", "1", "stop_type", "PU",
                "location_name", "Yard", "sched_arrive_early", Store.format(new Date(System.currentTimeMillis() + 2 * DAY)));
        DriverMyLoadsListActivity loads = openMyLoads();
        waitFor(() -> list(loads).getAdapter() != null && list(loads).getAdapter().getItemCount() == 2);
        shadowOf(loads).clickMenuItem(R.id.menu_filter);
        DriverMyLoadsListFilterActivity filter = next(loads, DriverMyLoadsListFilterActivity.class);
        ((Switch) filter.findViewById(R.id.isLoadedOnly)).setChecked(true);
        // Send finishes the filter screen with a result.
        shadowOf(filter).clickMenuItem(R.id.menu_report_send);
        assertTrue(filter.isFinishing());
        // The filter's result code and intent are given back to the list by hand, against the
        // request the list made.
        ShadowActivity.IntentForResult asked = shadowOf(loads).getNextStartedActivityForResult();
        shadowOf(loads).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> list(loads).getAdapter().getItemCount() == 1);
        // The loaded-only choice is saved in preferences as "Y".
        assertEquals("Y", prefs().getString("MyLoads.loadedOnly", null));
    }

    @Test
    public void aLoadShowsItsDistanceWithOneUnit() {
        DriverMyLoadsListActivity loads = openMyLoads();
        waitFor(() -> list(loads).getAdapter() != null && list(loads).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(loads);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // A move_distance of 250 reads "250 MI", with a single unit.
        assertEquals("250 MI", ((TextView) rv.getChildAt(0).findViewById(R.id.loadedDistance)).getText().toString());
    }
}
