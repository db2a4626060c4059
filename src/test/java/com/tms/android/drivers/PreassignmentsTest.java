/*
 * Move 1005 has no driver on its movement row, only a preassignment naming DRV1 with tractor T9
 * and trailer L9. That single list row must open the move's details.
 */
package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The driver's preassignments (no screen of the app opens this list: it is started after the menu). */
public class PreassignmentsTest extends DriverTestBase {

    @Test
    public void aPreassignmentOpensItsMovement() {
        store.add("movement", "id", "1005", "status", "A", "movement_type", "TKLD", "loaded", "L", "move_distance", "90");
        store.add("stop", "id", "P1", "movement_id", "1005", "movement_sequence", "1", "stop_type", "PU",
                "location_name", "Omega Farms", "city_name", "Tyler", "state", "TX");
        store.add("preassignment", "id", "1", "movement_id", "1005", "tractor_id", "T9", "driver1_id", "DRV1",
                "trailer1_id", "L9");
        signedInDriver();
        // The menu is started first so that ContextWrapper.META is loaded before the list opens.
        start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        DriverPreassignmentListActivity list = start(DriverPreassignmentListActivity.class, null);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The fixed 480 by 2000 layout creates the holder at position 0, so it can be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        MoveDetailsActivity details = next(list, MoveDetailsActivity.class);
        assertEquals("Move 1005", details.getTitle().toString());
    }
}
