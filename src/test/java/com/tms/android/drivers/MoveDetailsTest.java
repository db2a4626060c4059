package com.tms.android.drivers;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoveDetailsTest extends DriverTestBase {

    private MoveDetailsActivity openCurrentMove() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        MoveDetailsActivity details = next(menu, MoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.tvLocationName) != null);
        return details;
    }

    @Test
    public void nextStopShowsTheFirstUnclearedStopAndItsDistance() {
        MoveDetailsActivity details = openCurrentMove();
        assertEquals("Move 1001", details.getTitle().toString());
        assertEquals("Acme Warehouse", text(details, R.id.tvLocationName));
        waitFor(() -> text(details, R.id.tvDistanceToStop).endsWith("mi"));
        assertEquals("250", text(details, R.id.tvMoveDistance));
    }

    @Test
    public void updatePositionSendsTheDriversPosition() {
        MoveDetailsActivity details = openCurrentMove();
        details.findViewById(R.id.btnPositionUpdate).performClick();
        waitFor(() -> store.all("mc_inbound").size() == 1);
        Row packet = store.all("mc_inbound").get(0);
        assertEquals("position", packet.get("type"));
        assertEquals("DRV1", packet.get("unit"));
        assertTrue(packet.get("latitude").startsWith("32.9"));
    }
}
