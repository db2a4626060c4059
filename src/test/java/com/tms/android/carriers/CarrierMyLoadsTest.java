/*
 * Checks that My Loads lists only the signed-in carrier's movements with status P and that a row
 * opens the driver move details. The move helper seeds a movement with its order and two stops: a
 * Memphis pickup with a departure time, then a final stop in the given city.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CarrierMyLoadsTest extends CarrierTest {

    private void move(String id, String vendor, String city) {
        store.add("movement", "id", id, "status", "P", "override_payee_id", CARRIER, "br_vendor", vendor, "loaded", "L",
                "move_distance", "450", "override_driver_nm", "Carl Wheels", "override_drvr_cell", "9015550111");
        store.add("orders", "id", "O" + id, "curr_movement_id", id);
        store.add("stop", "id", id + "-1", "movement_id", id, "order_id", "O" + id, "movement_sequence", "1",
                "stop_type", "PU", "city_name", "Memphis", "state", "TN", "actual_departure", "20240301090000-0600");
        store.add("stop", "id", id + "-2", "movement_id", id, "order_id", "O" + id, "movement_sequence", "2",
                "stop_type", "SO", "city_name", city, "state", "TX");
    }

    @Test
    public void myLoadsListsTheCarriersActiveMovesAndOpensTheOneManBandDetails() {
        signInCarrier();
        move("8001", "C", "Dallas");
        move("8002", "C", "Houston");
        // A movement with status D and one paid to another payee are both expected to stay off the
        // list, which is why exactly two rows are awaited.
        store.add("movement", "id", "8003", "status", "D", "override_payee_id", CARRIER);
        store.add("movement", "id", "8004", "status", "P", "override_payee_id", "OTHER");
        MovementsListActivity list = fromMenu(R.id.btnMovements, MovementsListActivity.class);
        RecyclerView rv = rows(list, 2);
        // Row order is not assumed: if row 0's destination starts with Houston it is clicked,
        // otherwise row 1.
        int houston = rowText(rv, 0, R.id.destination).startsWith("Houston") ? 0 : 1;
        rv.getChildAt(houston).performClick();
        CarrierDriverMoveDetailsActivity details = next(list, CarrierDriverMoveDetailsActivity.class);
        // The details fill in asynchronously, so the wait polls until the stop field shows the
        // second stop's city and state.
        waitFor(() -> details.findViewById(R.id.tvStopCSZ) != null && "Houston, TX".equals(text(details, R.id.tvStopCSZ).trim()));
        assertEquals("Carl Wheels", text(details, R.id.tvCarrierDriverName));
    }
}
