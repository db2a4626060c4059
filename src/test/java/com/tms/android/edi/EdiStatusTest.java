/*
 * Exercises the EDI status screens against seeded store rows. It covers searching statuses by
 * order or partner, opening one with its order data and raw data, advanced search on a status
 * field, the map of found statuses, and retransmitting chosen batches of a partner. The statuses
 * helper seeds a customer, an order with two stops and three statuses. Two of those statuses
 * belong to ACMEGROC's order 1001 and have coordinates, so searches for 1001 or ACMEGROC expect
 * two hits. The search helper goes through the status menu, submits the query with the keyboard's
 * search action and lays out the list so its rows can be tapped.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EdiStatusTest extends OfficeUserTest {

    private void statuses() {
        // This row supplies the customer name the status view shows for ACMEGROC.
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers", "city_name", "Atlanta", "state_id", "GA");
        store.add("orders", "id", "1001", "customer_id", "ACMEGROC", "status", "P");
        store.add("stop", "id", "1", "order_id", "1001", "order_sequence", "1", "location_name", "Acme DC");
        store.add("stop", "id", "2", "order_id", "1001", "order_sequence", "2", "location_name", "Big Box");
        // Status 71 is the one opened in the first test; its map error is a child row named
        // ediMapErrors, which the raw data screen lists.
        Row st = store.add("edistatus", "id", "71", "partner_id", "ACMEGROC", "order_id", "1001", "customer_id", "ACMEGROC",
                "status_code", "X1", "__statusCodeDescr", "Arrived", "curr_city_name", "Dallas", "curr_state", "TX",
                "curr_latitude", "32.78", "curr_longitude", "-96.80", "raw_data", "ST*214*0001~B10*1001~");
        st.add(Row.of("edi_map_error", "__name", "ediMapErrors", "error", "Unknown city"));
        store.add("edistatus", "id", "72", "partner_id", "ACMEGROC", "order_id", "1001", "customer_id", "ACMEGROC",
                "status_code", "D1", "curr_city_name", "Austin", "curr_latitude", "30.27", "curr_longitude", "-97.74");
        // Status 73 has another partner, another order and no coordinates, so neither search
        // should count it.
        store.add("edistatus", "id", "73", "partner_id", "BIGBOX", "order_id", "2002", "status_code", "X1");
    }

    private EdiStatusSearchActivity search(String text) {
        EdiStatusMenuActivity menu = start(EdiStatusMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnSearchStatus).performClick();
        EdiStatusSearchActivity search = next(menu, EdiStatusSearchActivity.class);
        CustomEdit query = (CustomEdit) search.findViewById(R.id.txtSearch);
        query.setText(text);
        // Submits the query through the keyboard's search action, as a user pressing search would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // A RecyclerView has no child views before a measure and layout pass, and getChildAt would
        // return null without one.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return search;
    }

    @Test
    public void statusSearchOpensAStatusWithItsOrderAndRawData() {
        signInOfficeUser();
        statuses();
        EdiStatusSearchActivity search = search("1001");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        // Only statuses 71 and 72 belong to order 1001.
        assertEquals(2, list.getAdapter().getItemCount());
        // The first row is status 71, whose X1 code, customer name and state the status fragment
        // must show.
        list.getChildAt(0).performClick();
        EdiStatusActivity view = next(search, EdiStatusActivity.class);
        EdiStatusFragment status = fragment(view, EdiStatusFragment.class);
        assertEquals("X1", text(status.getView(), R.id.ediStatusCode));
        assertEquals("Acme Grocers", text(status.getView(), R.id.ediStatusCustomerName));
        assertEquals("TX", text(status.getView(), R.id.ediStatusState));
        menu(view, R.id.menu_rawdata);
        EdiRawDataActivity raw = next(view, EdiRawDataActivity.class);
        assertEquals("ST*214*0001~B10*1001~", text(raw, R.id.ediRawData));
        // The one map error stored under status 71 shows as one list entry.
        assertEquals(1, ((ListView) raw.findViewById(R.id.ediMapErrors)).getAdapter().getCount());
    }

    @Test
    public void advancedSearchFindsStatusesByTheirFields() {
        signInOfficeUser();
        statuses();
        EdiStatusMenuActivity menu = start(EdiStatusMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnSearchStatus).performClick();
        EdiStatusSearchActivity search = next(menu, EdiStatusSearchActivity.class);
        // Advanced search opens the status screen as a form whose fields become the search
        // criteria.
        menu(search, R.id.menu_advanced_search);
        EdiStatusActivity form = next(search, EdiStatusActivity.class);
        EdiStatusFragment fields = fragment(form, EdiStatusFragment.class);
        ((CustomEdit) fields.getView().findViewById(R.id.ediStatusCode)).setText("D1");
        menu(form, R.id.menu_search);
        EdiStatusSearchActivity results = next(form, EdiStatusSearchActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // Of the three statuses, only 72 has code D1.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theMapShowsTheFoundStatusesWhereTheyAre() {
        signInOfficeUser();
        statuses();
        EdiStatusSearchActivity search = search("ACMEGROC");
        menu(search, R.id.menu_map);
        EdiStatusMapActivity map = next(search, EdiStatusMapActivity.class);
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the map back.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        // Statuses 71 and 72 both match ACMEGROC and have coordinates, so two markers are
        // expected.
        waitFor(() -> googleMap[0] != null && googleMap[0].getMarkers().size() == 2);
    }

    @Test
    public void retransmitSendsTheChosenBatchesOfAPartnerAgain() {
        signInOfficeUser();
        store.add("edistatus_profile", "id", "P1", "partner_name", "Acme Grocers");
        store.add("edistatus_profile", "id", "P2", "partner_name", "Big Box");
        // The thumb row describes the partner picker's list: its source table, the field a pick
        // returns and the two columns it shows.
        Row thumb = store.add("thumb", "kind", "EDI_STATUS_PROFILE", "stub.source", "edistatus_profile", "resultField", "id");
        thumb.add(Row.of("col", "name", "id", "title", "Profile"));
        thumb.add(Row.of("col", "name", "partner_name", "title", "Partner"));
        // more batches than a phone's screen shows
        Row[] p1 = new Row[40];
        // Forty batches with ids 100 to 139, all for profile P1; batch 140 belongs to P2 and must
        // not be listed once P1 is chosen.
        for (int i = 0; i < p1.length; i++) {
            p1[i] = store.add("edi_batch", "id", String.valueOf(100 + i), "profile_id", "P1", "customer_id", "ACMEGROC", "record_count", "4");
        }
        store.add("edi_batch", "id", "140", "profile_id", "P2", "customer_id", "BIGBOX", "record_count", "1");

        EdiStatusMenuActivity menu = start(EdiStatusMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnRetransmitStatus).performClick();
        EdiTransmitActivity criteria = next(menu, EdiTransmitActivity.class);
        criteria.findViewById(R.id.btnEdiStatusPartnerId).performClick();
        // The partner picker is started for a result; the test starts it from the same intent and
        // later passes its result back.
        Intent pick = shadowOf(criteria).getNextStartedActivityForResult().intent;
        EdiPartnerThumbListActivity partners = start(EdiPartnerThumbListActivity.class, pick);
        ListView rows = (ListView) partners.findViewById(R.id.searchListView);
        menu(partners, R.id.menu_search);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        shadowOf(rows).performItemClick(0);
        // Passing the picker's result to the criteria screen fills the partner field with the
        // chosen profile's name.
        shadowOf(criteria).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(partners).getResultIntent());
        assertEquals("Acme Grocers", text(criteria, R.id.editEdiTransmitPartnerId));

        menu(criteria, R.id.menu_search);
        EdiTransmitActivity batches = next(criteria, EdiTransmitActivity.class);
        ListView list = (ListView) batches.findViewById(R.id.searchListView);
        assertEquals(40, list.getAdapter().getCount());
        // a phone's screen: the list holds views only for the rows on it
        Runnable phone = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        };
        phone.run();
        // Laid out at phone size, the list has views for fewer than forty rows, so the last batch
        // can only be checked after scrolling.
        assertTrue(list.getChildCount() < 40);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkTransmitEdiBatches)).setChecked(true);
        // After scrolling to the last row and laying out again, batch 139 has a view; its child
        // index is its position minus the first visible position.
        list.setSelection(39);
        phone.run();
        ((CheckBox) list.getChildAt(39 - list.getFirstVisiblePosition()).findViewById(R.id.checkTransmitEdiBatches)).setChecked(true);
        menu(batches, R.id.menu_send);
        // Batch 139 being counted as transmitted shows the send reached the server.
        waitFor(() -> "1".equals(p1[39].get("transmit_count")));
        afterTask(batches);
        assertEquals("2 batches were queued for transmission.", dialogMessage());
        // Only the first and last batches were checked, so only they are transmitted; the first
        // row's check has to last after its view scrolled away.
        assertEquals("1", p1[0].get("transmit_count"));
        assertEquals(null, p1[1].get("transmit_count"));
    }
}
