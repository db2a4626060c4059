/*
 * Walks an offer from the carrier menu to acceptance. The list must show only the signed-in
 * carrier's offer, and the details show the pickup and the order's operations contact. A carrier
 * driver is then picked by name, and accept records the offer as A with that driver and gives the
 * movement to the carrier. openOffer waits for and lays out the list itself, checking the results
 * bar and the first row's load and company before clicking it.
 */
package com.tms.android.carriers;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferedLoadsTest extends CarrierTest {

    private void offer() {
        store.add("users", "id", "OPS1", "name", "Olive Ops", "email_address", "olive@acme.example", "web_user_type", "U");
        store.add("movement", "id", "2001", "status", "A");
        store.add("orders", "id", "5001", "curr_movement_id", "2001", "operations_user", "OPS1",
                "commodity_id", "FAK", "commodity", "Freight", "weight", "40000", "weight_um", "LB");
        store.add("stop", "id", "S1", "order_id", "5001", "movement_id", "2001", "movement_sequence", "1",
                "stop_type", "PU", "city_name", "Memphis", "state", "TN", "zip_code", "38103");
        store.add("stop", "id", "S2", "order_id", "5001", "movement_id", "2001", "movement_sequence", "2",
                "stop_type", "SO", "city_name", "Dallas", "state", "TX", "zip_code", "75201");
        store.add("carrier_offer", "id", "77", "carrier_id", CARRIER, "order_id", "5001", "company_id", "TMS",
                "amount", "1250.00", "status", "O");
        // An offer to another carrier on the same order, expected not to appear, which is why the
        // list waits for exactly one row.
        store.add("carrier_offer", "id", "78", "carrier_id", "OTHER", "order_id", "5001", "amount", "999", "status", "O");
        store.add("carrier_driver", "id", "CD1", "carrier_id", CARRIER, "driver_name", "Carl Wheels");
    }

    private OfferedLoadDetailsActivity openOffer() {
        CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
        click(menu, R.id.btnOfferedLoads);
        OfferedLoadsListActivity list = next(menu, OfferedLoadsListActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals("1 Offered Load", text(list, R.id.resultsBar));
        rv.measure(0, 0);
        // The list must be laid out before getChildAt returns a row view.
        rv.layout(0, 0, 1000, 2000);
        assertEquals("5001", ((android.widget.TextView) rv.getChildAt(0).findViewById(R.id.loadId)).getText().toString());
        // The company name comes from the company row added by signInCarrier, matched through
        // company_id TMS.
        assertEquals("Acme Logistics", ((android.widget.TextView) rv.getChildAt(0).findViewById(R.id.companyName)).getText().toString());
        rv.getChildAt(0).performClick();
        return next(list, OfferedLoadDetailsActivity.class);
    }

    @Test
    public void acceptOfferWithACarrierDriver() {
        signInCarrier();
        offer();
        OfferedLoadDetailsActivity details = openOffer();
        // Shipper location joins the pickup stop's city, state and zip.
        assertEquals("Memphis, TN 38103", text(details, R.id.shipperLocation));
        assertEquals("Olive Ops", text(details, R.id.contactName));

        // The driver picker answers with a name; the screen looks the driver up.
        click(details, R.id.carrierDriverThumb);
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        // The picker returns only part of the name; the screen is expected to resolve it to the
        // carrier_driver row, which the wait checks through the full name shown.
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", "Carl"));
        waitFor(() -> "Carl Wheels".equals(text(details, R.id.carrierDriver)));

        shadowOf(details).clickMenuItem(R.id.menu_accept);
        waitFor(details::isFinishing);
        Row offer = store.get("carrier_offer", "77");
        assertEquals("A", offer.get("status"));
        assertEquals("CD1", offer.get("carrier_driver_id"));
        // Accepting also writes the carrier into the movement's override_payee_id.
        assertEquals(CARRIER, store.get("movement", "2001").get("override_payee_id"));
    }
}
