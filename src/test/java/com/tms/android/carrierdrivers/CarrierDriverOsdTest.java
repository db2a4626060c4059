/*
 * Signs a driver in by PIN, walks from the welcome screen to the move details, then the OSD header
 * list, then a new header form, fills the form and sends it. It then checks the osd_hdr row
 * written to the store. Each screen is reached by a click, and the activity it starts is taken
 * with next. waitFor holds each step until the data loaded in the background is on screen.
 */
package com.tms.android.carrierdrivers;

import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CarrierDriverOsdTest extends PinDriverTest {

    @Test
    public void reportAnOsdOnTheCurrentLoad() {
        pinRecords();
        CarrierDriverWelcome home = redeem(PIN);
        // The enabled button and a filled origin together show the move has loaded, so the details
        // screen has a movement to open.
        waitFor(() -> home.findViewById(R.id.cdwBtnCurrentMove).isEnabled() && text(home, R.id.cdwOrigin).length() > 0);
        home.findViewById(R.id.cdwBtnCurrentMove).performClick();
        CarrierDriverMoveDetailsActivity details = next(home, CarrierDriverMoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.btnOSnD) != null);
        details.findViewById(R.id.btnOSnD).performClick();
        CarrierDriverOsdHdrListActivity list = next(details, CarrierDriverOsdHdrListActivity.class);
        shadowOf(list).clickMenuItem(R.id.menu_add);
        CarrierDriverOsdHdrDetailsActivity header = next(list, CarrierDriverOsdHdrDetailsActivity.class);
        Spinner order = header.findViewById(R.id.orderId);
        // The spinner must hold at least two entries before index 1 exists. The pick is made only
        // when the spinner is enabled, and order 4001 is the only order on movement 1001.
        waitFor(() -> order.getCount() >= 2);
        if (order.isEnabled()) {
            order.setSelection(1);
        }
        ((EditText) header.findViewById(R.id.problem)).setText("Pallet wrap torn");
        shadowOf(header).clickMenuItem(R.id.menu_send);
        // isFinishing turns true once the send has completed and the form closes, so the store
        // read below sees the new row.
        waitFor(header::isFinishing);
        // pinRecords adds no osd_hdr rows, so the first row is the one the form sent.
        Row hdr = store.all("osd_hdr").get(0);
        assertEquals("1001", hdr.get("movement_id"));
        assertEquals("4001", hdr.get("order_id"));
        assertEquals("FASTFR", hdr.get("carrier_id"));
        assertEquals("Pallet wrap torn", hdr.get("problem"));
    }
}
