/*
 * Sends a call-in from the current load's details after redeeming the seeded PIN. An empty send is
 * refused; a filled-in send then creates one call-in row carrying the load, the remark and the
 * device position.
 */
package com.tms.android.carrierdrivers;

import android.widget.EditText;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarrierDriverCallinTest extends PinDriverTest {

    @Test
    public void callInFromTheCurrentLoadSendsThePosition() {
        pinRecords();
        CarrierDriverMyLoadsTest.deviceAt(34.5, -93.1);
        CarrierDriverWelcome home = redeem(PIN);
        // Waits until the current-move button is enabled and the origin is filled, meaning the
        // load has been read.
        waitFor(() -> home.findViewById(R.id.cdwBtnCurrentMove).isEnabled() && text(home, R.id.cdwOrigin).length() > 0);
        home.findViewById(R.id.cdwBtnCurrentMove).performClick();
        CarrierDriverMoveDetailsActivity details = next(home, CarrierDriverMoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.btnAddCallin) != null);
        details.findViewById(R.id.btnAddCallin).performClick();
        CarrierDriverCallinCreateActivity callin = next(details, CarrierDriverCallinCreateActivity.class);

        shadowOf(callin).clickMenuItem(R.id.menu_report_send);
        // A send without remarks is refused with this toast.
        assertEquals("Comments are required. Please add some before sending.", ShadowToast.getTextOfLatestToast());
        ((EditText) callin.findViewById(R.id.remarksText)).setText("Running 30 minutes late");
        ((EditText) callin.findViewById(R.id.temperature)).setText("34");
        shadowOf(callin).clickMenuItem(R.id.menu_report_send);
        waitFor(callin::isFinishing);

        Row c = store.all("callin").get(0);
        assertEquals("1001", c.get("movement_id"));
        assertEquals("4001", c.get("order_id"));
        assertEquals("Running 30 minutes late", c.get("remark"));
        // 34.5 is the latitude given to deviceAt; call_date_time only needs to be present.
        assertEquals("34.5", c.get("latitude"));
        assertTrue(c.has("call_date_time"));
    }
}
