/*
 * Exercises the OS&D flow for a carrier. The first test creates a header from the list's add item,
 * picks the order from a spinner filled from the carrier's active loads and sends it. It then
 * reopens the header and adds a detail from the header's second page. A second test clears the
 * disk cache and stops the stub server so the spinner cannot fill, and expects send to be refused
 * with a toast and nothing stored.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.io.DiskBasedCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;
import server.Server;

import static org.junit.Assert.assertEquals;

public class CarrierOsdTest extends CarrierTest {

    @Test
    public void reportAnOsdOnAnActiveLoadThenAddADetail() {
        signInCarrier();
        store.add("movement", "id", "9001", "status", "P", "override_payee_id", CARRIER);
        store.add("orders", "id", "7001", "curr_movement_id", "9001");
        store.add("stop", "id", "S91", "movement_id", "9001", "order_id", "7001", "movement_sequence", "1",
                "stop_type", "PU", "location_name", "Acme DC", "city_name", "Memphis", "state", "TN");

        CarrierOsdHdrListActivity list = fromMenu(R.id.btnOSD, CarrierOsdHdrListActivity.class);
        menu(list, R.id.menu_add);
        CarrierOsdHdrDetailsActivity header = next(list, CarrierOsdHdrDetailsActivity.class);
        Spinner order = header.findViewById(R.id.orderId);
        // The spinner is expected to hold two entries once loaded and enabled; index 1 is the
        // seeded order 7001, as the later order_id assertion confirms.
        waitFor(() -> order.getCount() == 2 && order.isEnabled());
        order.setSelection(1);
        ((EditText) header.findViewById(R.id.sealNumber)).setText("SEAL-1");
        ((EditText) header.findViewById(R.id.problem)).setText("Two cases crushed");
        menu(header, R.id.menu_send);
        waitFor(header::isFinishing);
        // The header's carrier_id is checked against the signed-in payee, which nothing on the
        // screen was typed into.
        Row hdr = store.all("osd_hdr").get(0);
        assertEquals("7001", hdr.get("order_id"));
        assertEquals(CARRIER, hdr.get("carrier_id"));
        assertEquals("SEAL-1", hdr.get("seal_number"));

        // The list reloads when it shows again.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        RecyclerView rv = rows(list, 1);
        rv.getChildAt(0).performClick();
        CarrierOsdHdrDetailsActivity opened = next(list, CarrierOsdHdrDetailsActivity.class);
        waitFor(() -> "Two cases crushed".equals(text(opened, R.id.problem)));
        // The pager is moved to page 1 before the add item, and add then opens the detail screen
        // rather than another header.
        android.support.v4.view.ViewPager pager = opened.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        menu(opened, R.id.menu_add);
        CarrierOsdDtlDetailsActivity detail = next(opened, CarrierOsdDtlDetailsActivity.class);
        waitFor(() -> detail.findViewById(R.id.upc).isEnabled());
        ((EditText) detail.findViewById(R.id.upc)).setText("0001234");
        ((EditText) detail.findViewById(R.id.cases)).setText("2");
        menu(detail, R.id.menu_send);
        waitFor(detail::isFinishing);
        Row dtl = store.all("osd_dtl").get(0);
        // The detail is tied to its header through osd_id holding the header row's id.
        assertEquals(hdr.id(), dtl.get("osd_id"));
        assertEquals("2", dtl.get("cases"));
    }

    @Test
    public void aNewHeaderWhoseLoadsDidNotLoadAsksForALoadOnSend() {
        signInCarrier();
        CarrierOsdHdrListActivity list = fromMenu(R.id.btnOSD, CarrierOsdHdrListActivity.class);
        // No loads cached by an earlier test either.
        DiskBasedCache.getInstance(list).clear();
        Server.stop();
        menu(list, R.id.menu_add);
        CarrierOsdHdrDetailsActivity header = next(list, CarrierOsdHdrDetailsActivity.class);
        waitFor(() -> "Unable to retrieve list of moves for this user.".equals(ShadowToast.getTextOfLatestToast()));
        menu(header, R.id.menu_send);
        assertEquals("You must pick an Load Number to save a new OS&D header record.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.all("osd_hdr").size());
    }
}
