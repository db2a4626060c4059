/*
 * Drives the customer's two order jobs through the real screens: entering a new order from the
 * customer menu, and finding an order by its shipper and consignee names. Both tests sign in as
 * the customer user seeded by DspData and reach CustomerOrderActivity through fromCustomerMenu.
 * Lookup fields are filled by pick, which answers the lookup request itself instead of opening the
 * lookup screen. Each test then checks the shared store or the screens that follow.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.view.View;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A customer enters an order and tracks orders from the customer menu. */
public class CustomerOrderJobsTest extends DspTest {

    /** On a small phone the consignee, below the first screenful, is scrolled to before it is picked. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void customerEntersAnOrder() {
        signIn("CCUSTOMER");
        CustomerOrderActivity order = fromCustomerMenu(R.id.btnEntryOrder);
        // Waits until sRowOrders is set, so the lookups below run only after the screen's own load
        // has finished.
        waitFor(() -> CustomerOrderActivity.sRowOrders != null);
        pick(order, R.id.shipperIdThumb, "FWYARD");
        // The shipper's name is filled in only after the picked id comes back, so the test waits
        // for it before scrolling on.
        waitFor(() -> "Fort Worth yard".equals(text(order, R.id.shipperName)));
        View consignee = order.findViewById(R.id.consigneeId);
        scrollsOnScreenWhole(consignee);
        pick(order, R.id.consigneeIdThumb, "ACMEDC01");
        waitFor(() -> "Acme Grocers DC".equals(text(order, R.id.consigneeName)));
        type(order, R.id.scheduledShipEarly, "12/20/2026 08:00");
        type(order, R.id.scheduledDelEarly, "12/21/2026 08:00");
        type(order, R.id.blnum, "PO-991");
        shadowOf(order).clickMenuItem(R.id.menu_send);
        // DspData seeds order 5001, so a count of two means the send created exactly one new
        // order, which is the row at index 1.
        waitFor(() -> store.all("orders").size() == 2);
        server.Row created = store.all("orders").get(1);
        // The customer id is never typed. It comes from the signed-in user's type_number in
        // DspData.
        assertEquals("ACMEGROC", created.get("customer_id"));
        assertEquals("PO-991", created.get("blnum"));
        // The new order gets two stops, one for the shipper and one for the consignee. The second,
        // in store order, is at the picked consignee location.
        assertEquals(2, store.where("stop", "order_id", created.id()).size());
        assertEquals("ACMEDC01", store.where("stop", "order_id", created.id()).get(1).get("location_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void customerTracksAnOrderFoundByItsShipperAndConsignee() {
        signIn("CCUSTOMER");
        // Both orders carry the same stop names, so only the customer id tells them apart: 5002
        // belongs to another customer and 5003 to the signed-in one.
        for (String[] o : new String[][] {{"5002", "OTHERCO"}, {"5003", "ACMEGROC"}}) {
            store.add("orders", "id", o[0], "customer_id", o[1], "status", "A");
            store.add("stop", "id", o[0] + "A", "order_id", o[0], "order_sequence", "1", "location_name", "Boise depot");
            store.add("stop", "id", o[0] + "B", "order_id", o[0], "order_sequence", "2", "location_name", "Acme Grocers DC");
        }
        CustomerOrderActivity form = fromCustomerMenu(R.id.btnTrackOrders);
        // The form always sends a status; "Available" is that of both of the customer's orders.
        ((android.widget.Spinner) form.findViewById(R.id.status)).setSelection(1);
        type(form, R.id.shipperName, "Boise depot");
        type(form, R.id.consigneeName, "Acme Grocers DC");
        shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
        CustOrderSearchActivity search = next(form, CustOrderSearchActivity.class);
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // A single hit means the search left out 5002 even though its stop names match.
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        CustomerOrderActivity order = next(search, CustomerOrderActivity.class);
        // Tapping the hit reopens the order screen, which loads the chosen order and shows id
        // 5003.
        waitFor(() -> "5003".equals(text(order, R.id.id)));
    }

    /** Presses a button of the customer menu, reached from the launcher as a signed-in customer. */
    private static CustomerOrderActivity fromCustomerMenu(int button) {
        com.tms.android.WelcomeScreenActivity welcome = start(com.tms.android.WelcomeScreenActivity.class, null);
        com.tms.android.customers.CustomerMenuActivity menu = next(welcome, com.tms.android.customers.CustomerMenuActivity.class);
        menu.findViewById(button).performClick();
        return next(menu, CustomerOrderActivity.class);
    }

    /** Taps a lookup button and hands back the chosen id, as the lookup screen does. */
    static void pick(android.app.Activity a, int thumb, String id) {
        // This click is what starts the lookup for result; without it there is no pending request
        // and lookup below would be null.
        a.findViewById(thumb).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult lookup = shadowOf(a).getNextStartedActivityForResult();
        // receiveResult answers that request with RESULT_OK and the id under the result extra, so
        // the screen handles it in onActivityResult as if a row had been chosen.
        shadowOf(a).receiveResult(lookup.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("result", id));
    }
}
