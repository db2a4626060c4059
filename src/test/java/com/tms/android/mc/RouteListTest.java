/*
 * Checks that the route screen, opened with one movement id, lists only that movement's legs and
 * puts a heading row above each leg group. It does this by reading cells off the laid-out
 * RecyclerView.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.edi.OfficeUserTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RouteListTest extends OfficeUserTest {

    @Test
    public void theRouteOfTheDriversMoveListsItsLegsUnderTheirHeadings() {
        signInOfficeUser();
        store.add("route_leg", "movement_id", "5001", "seq", "1", "leg_group", "To Acme DC, Dallas TX",
                "distance", "2.1", "direction", "N", "highway", "Main St", "destinationLocation", "I-35E");
        store.add("route_leg", "movement_id", "5001", "seq", "2", "leg_group", "To Acme DC, Dallas TX",
                "distance", "30.4", "direction", "N", "highway", "I-35E", "destinationLocation", "Dallas");
        store.add("route_leg", "movement_id", "5001", "seq", "3", "leg_group", "To Big Box, Austin TX",
                "distance", "195", "direction", "S", "highway", "I-35", "destinationLocation", "Austin");
        // A leg of another movement, which must stay out of the list.
        store.add("route_leg", "movement_id", "5002", "seq", "1", "leg_group", "Elsewhere", "distance", "1");
        // NextStopFragment's route button
        RouteListActivity route = start(RouteListActivity.class, new Intent().putExtra("move_id", "5001"));
        RecyclerView legs = (RecyclerView) route.findViewById(R.id.recyclerView);
        waitFor(() -> legs.getAdapter() != null);
        // Movement 5001 has three legs in two groups, so the count is 3 legs plus 2 headings,
        // which makes 5.
        assertEquals(5, legs.getAdapter().getItemCount());
        // The RecyclerView creates its child views only after it is measured and laid out. Row 0
        // is the first group's heading, rows 1 and 2 are that group's legs, row 3 is the second
        // heading and row 4 is the third leg.
        legs.measure(0, 0);
        legs.layout(0, 0, 1000, 4000);
        assertEquals("To Acme DC, Dallas TX", text(legs.getChildAt(0), R.id.subhead_text));
        assertEquals("I-35E", text(legs.getChildAt(2), R.id.highway));
        assertEquals("Austin", text(legs.getChildAt(4), R.id.destination));
    }
}
