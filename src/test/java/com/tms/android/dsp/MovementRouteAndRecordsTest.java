/*
 * Drives the movement screen under Robolectric. The helper fetches movement detail over
 * TmsHttpRequest, parses it with MovementParser and starts MovementActivity with the first row
 * under the "data" extra. The route test seeds a unit whose tractor matches the movement's
 * tractor, sends the route from the menu and checks the one stub.message row it leaves. The
 * records test clicks the tractor and driver fields and checks that each started screen got a row
 * carrying the expected id.
 */
package com.tms.android.dsp;

import android.content.Intent;

import com.tms.android.R;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The movement screen's route to a unit, and its tractor and driver fields opening their records. */
public class MovementRouteAndRecordsTest extends DspTest {

    private MovementActivity movement(String id) {
        // The first parsed row is used, so the movement must already be in the store before the
        // screen opens.
        RowMovement move = new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(),
                "/movements/" + id, null).body()).get(0);
        return start(MovementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovementActivity.class).putExtra("data", move));
    }

    @Test
    public void routeIsSentToTheMovementsUnit() {
        signIn("JSMITH");
        store.add("mc_unit", "id", "U100", "tractor_id", "T100");
        // The shared tractor T100 is the only tie between movement 1001 and unit U100, and the
        // assertions expect the route to reach U100 through it.
        store.get("movement", "1001").set("__tractor_id", "T100");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.menu_zmit_route);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // Polls until exactly one message row exists, so a second message would keep the wait from
        // passing this way.
        waitFor(() -> store.all("stub.message").size() == 1);
        assertEquals("U100", store.all("stub.message").get(0).get("unit_id"));
        assertEquals("route", store.all("stub.message").get(0).get("kind"));
        assertEquals("1001", store.all("stub.message").get(0).get("movement_id"));
    }

    @Test
    public void tractorAndDriverFieldsOpenTheirRecords() {
        signIn("JSMITH");
        // The ids are set before movement() reads the detail, so the screen sees them when it
        // opens.
        store.get("movement", "1001").set("__driver1_id", "DRV1").set("__tractor_id", "T100");
        MovementActivity move = movement("1001");
        move.findViewById(R.id.tractor).performClick();
        TractorActivity tractor = next(move, TractorActivity.class);
        // The null check turns a missing extra into a failed comparison instead of a
        // NullPointerException.
        assertEquals("T100", tractor.getIntent().getSerializableExtra("data") == null ? null
                : ((com.tms.android.lib.models.TableRow) tractor.getIntent().getSerializableExtra("data")).getString("id"));
        move.findViewById(R.id.driver1).performClick();
        DriverActivity driver = next(move, DriverActivity.class);
        assertEquals("DRV1", ((com.tms.android.lib.models.TableRow) driver.getIntent().getSerializableExtra("data")).getString("id"));
    }
}
