/*
 * Opens a second LTL manifest, movement 3002 (MAN2), from My Loads instead of as the current
 * movement. The tests check that a pull-to-refresh on its assignment list picks up a stop added
 * afterwards, and that a refresh with no active network keeps the stop already shown.
 * manifestFromMyLoads adds the movement and its stop M1 before sign-in, so My Loads lists them
 * when it loads.
 */
package com.tms.android.ltldrivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.DriverMyLoadsListActivity;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A manifest that is not the current one, opened from My Loads and refreshed by a pull. */
public class OtherManifestTest extends LtlTestBase {

    /** Opens manifest MAN2, with its one stop, from My Loads, which lists 1001, 3001, 3002 in the server's order. */
    private LTLAssignmentActivity manifestFromMyLoads() {
        store.add("movement", "id", "3002", "status", "A", "movement_type", "LTL", "manifest_id", "MAN2",
                "equipment_group_id", "EG9", "__driver1_id", "DRV1");
        store.add("stop", "id", "M1", "movement_id", "3002", "movement_sequence", "1", "stop_type", "PU",
                "status", "A", "__operationalStatusDescr", "Assigned", "location_name", "Zeta Mill",
                "address", "1 Mill Rd", "city_name", "Waco", "state", "TX", "zip_code", "76701",
                "sched_arrive_early", at(30), "sched_arrive_late", at(31));
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnMyAssignments).performClick();
        DriverMyLoadsListActivity loads = next(menu, DriverMyLoadsListActivity.class);
        RecyclerView rows = (RecyclerView) loads.findViewById(R.id.recyclerView);
        // Waits for exactly three rows; index 2 is the last of them, which is 3002 in that order.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        tapRow(rows, 2);
        LTLAssignmentActivity manifest = next(loads, LTLAssignmentActivity.class);
        RecyclerView assigned = (RecyclerView) manifest.findViewById(R.id.recyclerView);
        // One assigned row means M1 alone, since the current manifest 3001 would show two.
        waitFor(() -> assigned.getAdapter() != null && assigned.getAdapter().getItemCount() == 1);
        return manifest;
    }

    @Test
    public void aManifestFromMyLoadsIsRefreshedByAPull() {
        LTLAssignmentActivity manifest = manifestFromMyLoads();
        assertEquals("MAN2", manifest.getSupportActionBar().getTitle().toString());
        RecyclerView assigned = (RecyclerView) manifest.findViewById(R.id.recyclerView);

        // M2 is stored only after the screen has loaded, so it can appear only if onRefresh
        // fetches the manifest again.
        store.add("stop", "id", "M2", "movement_id", "3002", "movement_sequence", "2", "stop_type", "SO",
                "status", "A", "__operationalStatusDescr", "Assigned", "location_name", "Eta Market",
                "address", "9 Main", "city_name", "Temple", "state", "TX", "zip_code", "76501",
                "sched_arrive_early", at(33), "sched_arrive_late", at(34));
        ((AssignmentListFragment) manifest.getFragmentManager().findFragmentById(R.id.fragment_assignment_list)).onRefresh();
        waitFor(() -> assigned.getAdapter().getItemCount() == 2);
    }

    @Test
    public void anOfflinePullKeepsTheManifestFromMyLoads() {
        LTLAssignmentActivity manifest = manifestFromMyLoads();
        RecyclerView assigned = (RecyclerView) manifest.findViewById(R.id.recyclerView);

        ConnectivityManager cm = (ConnectivityManager) manifest.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes getActiveNetworkInfo return null, the offline
        // state.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((AssignmentListFragment) manifest.getFragmentManager().findFragmentById(R.id.fragment_assignment_list)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one row: the offline pull must neither clear nor replace the list already shown.
        assertEquals(1, assigned.getAdapter().getItemCount());
    }
}
