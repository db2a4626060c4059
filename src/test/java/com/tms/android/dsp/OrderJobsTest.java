/*
 * Exercises order search, viewing and editing, stops with notes and references, other charges,
 * rating and the delivery receipt under Robolectric. Robolectric records started activities as
 * intents and does not launch them, so tests go from screen to screen through next() and feed
 * results back by hand through returnResult. openOrder searches and opens the first hit, pageTo
 * moves the view pager and runs the main looper, and list finds a page's recycler view. Most tests
 * change rows in the store, drive the screens, send, and then wait for the stored rows to change.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.views.CustomCurrencyEdit;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import server.Xml;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order search, view and edit, stops with their notes, other charges, the delivery receipt. */
public class OrderJobsTest extends DspTest {

    /** Searches orders for the text and opens the first hit, as the user does from the Order button. */
    private OrderActivity openOrder(String text) {
        OrderSearchActivity search = fromMenu(R.id.btnOrders, OrderSearchActivity.class);
        CustomEdit txt = (CustomEdit) search.findViewById(R.id.txtSearch);
        txt.setText(text);
        // Firing IME_ACTION_SEARCH stands in for the keyboard's search key. Row 0 is then opened,
        // so the text should bring the wanted order up first.
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapRow((RecyclerView) search.findViewById(R.id.searchRecyclerView), 0);
        return next(search, OrderActivity.class);
    }

    /** The list of the pager's page of that fragment class. */
    static RecyclerView list(android.support.v4.app.FragmentActivity a, Class<?> page) {
        // Only fragments already added to the manager are seen, so callers move the pager to the
        // page first. The first instance of the class wins.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // getView() is null for a fragment without a view, which makes this line throw.
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    static void pageTo(Activity a, int n) {
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(n);
        // setCurrentItem leaves work queued on the main looper. Idling runs it so the page's
        // fragment and list exist before use. The tests use page 1 for stops, 2 for rating and
        // billing, and 3 for the movements or orders list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void searchOpensTheOrderItsMovementAndBackAndAnEditIsSaved() {
        signIn("JSMITH");
        OrderActivity order = openOrder("Acme Grocers");
        assertEquals("BL77", text(order, R.id.blnum));
        assertEquals("Fort Worth yard", text(order, R.id.shipperName));
        pageTo(order, 3);
        tapRow(list(order, MovementsListFragment.class), 0);
        MovementActivity move = next(order, MovementActivity.class);
        assertEquals("1001", text(move, R.id.movementId));
        pageTo(move, 3);
        tapRow(list(move, OrdersListFragment.class), 0);
        OrderActivity back = next(move, OrderActivity.class);
        assertEquals("BL77", text(back, R.id.blnum));

        // Edits the first order screen, not `back`. Both stay alive, and the wait below expects
        // order 5001 to change.
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        type(order, R.id.blnum, "BL88");
        shadowOf(order).clickMenuItem(R.id.menu_send);
        waitFor(() -> "BL88".equals(store.get("orders", "5001").get("blnum")));
    }

    @Test
    public void anOrderTappedJustBeforeTheScreenIsTurnedStillOpens() throws Exception {
        org.robolectric.android.controller.ActivityController<MovementActivity> controller = movement1001OnItsOrdersTab();
        MovementActivity move = controller.get();
        // The order request waits behind this task until the screen has been turned.
        java.util.concurrent.CountDownLatch turned = new java.util.concurrent.CountDownLatch(1);
        new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                // The interrupt flag is restored and the task then ends, which also frees whatever
                // waits behind it.
                try { turned.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return null;
            }
        }.execute();
        // The tap starts the order request while the blocking task still holds the queue.
        tapRow(list(move, OrdersListFragment.class), 0);
        // The activity is destroyed and rebuilt while the request is held back.
        controller.recreate();
        // Releasing only after recreate makes the request finish against the turned screen.
        turned.countDown();
        // The started intent is read from the first instance, `move`.
        OrderActivity order = next(move, OrderActivity.class);
        assertEquals("BL77", text(order, R.id.blnum));
    }

    @Test
    public void theSearchingDialogOfAnOrderTappedClosesWithTheMovementScreen() {
        org.robolectric.android.controller.ActivityController<MovementActivity> controller = movement1001OnItsOrdersTab();
        MovementActivity move = controller.get();
        tapRow(list(move, OrdersListFragment.class), 0);
        // Taken straight after the tap, so this is the dialog shown while the order is fetched.
        android.app.Dialog searching = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Takes the screen through a full teardown before the dialog's state is checked.
        controller.pause().stop().destroy();
        assertFalse(searching.isShowing());
        // After teardown the order screen is still expected to start.
        waitFor(() -> shadowOf(move).peekNextStartedActivity() != null);
    }

    /** Movement 1001, as JSMITH opens it, on its orders tab. */
    private org.robolectric.android.controller.ActivityController<MovementActivity> movement1001OnItsOrdersTab() {
        signIn("JSMITH");
        com.tms.android.lib.models.RowMovement data = new com.tms.android.lib.parsers.MovementParser(
                com.tms.android.lib.parsers.MovementParser.MOVEMENT_DETAIL).parseDataSet(com.tms.android.lib.io.TmsHttpRequest
                .get(RuntimeEnvironment.getApplication(), "/movements/1001", null).body()).get(0);
        // Built through a controller rather than start(), so tests can recreate or destroy it.
        // setup() takes it through create, start and resume.
        org.robolectric.android.controller.ActivityController<MovementActivity> controller = org.robolectric.Robolectric
                .buildActivity(MovementActivity.class, new Intent(RuntimeEnvironment.getApplication(), MovementActivity.class)
                        .putExtra("data", data)).setup();
        // Page 3 of the movement screen is its orders list.
        pageTo(controller.get(), 3);
        return controller;
    }

    /** Runs the advanced search of the form and checks that it lists that one order alone. */
    private static void searchListsOnly(OrderActivity form, String orderId) {
        shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
        OrderSearchActivity results = next(form, OrderSearchActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchRecyclerView);
        // The results adapter is set after the search returns, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // Moves the main looper clock 100 ms to run pending layout.
        // findViewHolderForAdapterPosition(0) is null for a row not yet laid out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(orderId, ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.orderId)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void advancedSearchHidesDeniedFieldsAndListsOnlyTheOrderOfTheShipperAndCustomer() {
        signIn("JSMITH");
        // The deny row takes effect once metadata is fetched again below. The form then hides
        // consigneeRefno while blnum stays visible.
        store.add("deny", "class", "orders", "type", "V", "item", "consignee_refno");
        com.tms.android.testing.SignIn.metadata();
        store.add("customer", "id", "OTHERCO", "name", "Other Co");
        // Both orders share the shipper stop "Boise depot" and differ only by customer. The
        // shipper name matches both, and only the customer name narrows the result to 5003.
        for (String[] o : new String[][] {{"5003", "ACMEGROC"}, {"5004", "OTHERCO"}}) {
            store.add("orders", "id", o[0], "customer_id", o[1], "status", "A", "company_id", "TMS");
            store.add("stop", "id", "S" + o[0], "order_id", o[0], "order_sequence", "1", "location_name", "Boise depot");
        }
        OrderSearchActivity search = fromMenu(R.id.btnOrders, OrderSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
        OrderActivity form = next(search, OrderActivity.class);
        assertEquals(android.view.View.GONE, form.findViewById(R.id.consigneeRefno).getVisibility());
        assertEquals(android.view.View.VISIBLE, form.findViewById(R.id.blnum).getVisibility());
        // The form always sends a status; "Available" is that of every order.
        ((Spinner) form.findViewById(R.id.status)).setSelection(1);
        type(form, R.id.shipperName, "Boise depot");
        type(form, R.id.customerName, "Acme Grocers");
        searchListsOnly(form, "5003");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void advancedSearchByAPickedShipperCityAndADateListsOnlyTheOrderOfBoth() {
        signIn("JSMITH");
        // The three orders split the two criteria: 5003 is Salt Lake City on day 12, 5004 is Boise
        // on day 12, and 5005 is Salt Lake City on day 13. The city alone gives 5003 and 5005, the
        // day alone gives 5003 and 5004, and only 5003 has both.
        for (String[] o : new String[][] {{"5003", "Salt Lake City", "UT", "12"}, {"5004", "Boise", "ID", "12"},
                {"5005", "Salt Lake City", "UT", "13"}}) {
            store.add("orders", "id", o[0], "customer_id", "ACMEGROC", "status", "A", "company_id", "TMS");
            store.add("stop", "id", "S" + o[0], "order_id", o[0], "order_sequence", "1", "city_name", o[1],
                    "state", o[2], "sched_arrive_early", "202701" + o[3] + "070000-0700");
        }
        OrderSearchActivity search = fromMenu(R.id.btnOrders, OrderSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
        OrderActivity form = next(search, OrderActivity.class);
        ((Spinner) form.findViewById(R.id.status)).setSelection(1);
        // Built by hand as the row the city picker would return.
        com.tms.android.lib.models.RowCity city = new com.tms.android.lib.models.RowCity();
        city.put("id", "7"); city.put("name", "Salt Lake City"); city.put("state_id", "UT");
        form.findViewById(R.id.shipperCszThumb).performClick();
        // The picker is never run. Its result, the city under "CITY", is handed to the form with
        // the very intent the thumb click started.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("CITY", city));
        type(form, R.id.scheduledShipEarly, "01/12/2027");
        searchListsOnly(form, "5003");
    }

    @Test
    public void newOrderIsEnteredFromTheSearchScreen() {
        signIn("JSMITH");
        OrderSearchActivity search = fromMenu(R.id.btnOrders, OrderSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        OrderActivity order = next(search, OrderActivity.class);
        // The form's row is loaded after the screen opens, so the picks wait for it.
        waitFor(() -> OrderActivity.sRowOrders != null);
        CustomerOrderJobsTest.pick(order, R.id.shipperIdThumb, "FWYARD");
        waitFor(() -> "Fort Worth yard".equals(text(order, R.id.shipperName)));
        CustomerOrderJobsTest.pick(order, R.id.consigneeIdThumb, "ACMEDC01");
        waitFor(() -> "Acme Grocers DC".equals(text(order, R.id.consigneeName)));
        type(order, R.id.scheduledShipEarly, "12/20/2026 08:00");
        type(order, R.id.scheduledDelEarly, "12/21/2026 08:00");
        pageTo(order, 2);
        type(order, R.id.billTo, "ACMEGROC");
        waitFor(() -> "Acme Grocers".equals(text(order, R.id.customerName)));
        ((Spinner) order.findViewById(R.id.billMethod)).setSelection(1);
        shadowOf(order).clickMenuItem(R.id.menu_send);
        // The store held one order before the send, so a second row means one was created.
        waitFor(() -> store.all("orders").size() == 2);
        // Index 1 is taken as the new order, as rows follow insertion order.
        server.Row created = store.all("orders").get(1);
        assertEquals("ACMEGROC", created.get("customer_id"));
        // Bill method item 1 is saved as collection method "P".
        assertEquals("P", created.get("collection_method"));
        // One stop each for the picked shipper and consignee.
        assertEquals(2, store.where("stop", "order_id", created.id()).size());
        // Exactly one movement is created alongside the order.
        assertEquals(1, store.all("movement").size() - 1);
    }

    @Test
    public void stopIsEditedWithANoteAndAReferenceAndSavedWithTheOrder() {
        signIn("JSMITH");
        OrderActivity order = openOrder("BL77");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        pageTo(order, 1);
        tapRow((RecyclerView) order.mStopsListFragment.getView().findViewById(R.id.recyclerView), 0);
        StopActivity stop = next(order, StopActivity.class);
        type(stop, R.id.contactName, "Pat Loader");

        shadowOf(stop).clickMenuItem(R.id.menu_note);
        StopNoteListActivity notes = next(stop, StopNoteListActivity.class);
        shadowOf(notes).clickMenuItem(R.id.menu_add);
        StopNoteActivity note = next(notes, StopNoteActivity.class);
        ((Spinner) note.findViewById(R.id.noteType)).setSelection(1);
        type(note, R.id.stopNote, "Call ahead");
        shadowOf(note).clickMenuItem(R.id.menu_send);
        // Each finished screen passes its result back one level. Nothing is expected in the store
        // until the order itself is sent.
        returnResult(notes, note);
        shadowOf(notes).clickMenuItem(R.id.menu_send);
        returnResult(stop, notes);

        shadowOf(stop).clickMenuItem(R.id.menu_refno);
        ReferenceNumberListActivity refs = next(stop, ReferenceNumberListActivity.class);
        shadowOf(refs).clickMenuItem(R.id.menu_add);
        ReferenceNumberActivity ref = next(refs, ReferenceNumberActivity.class);
        CustomerOrderJobsTest.pick(ref, R.id.qualifierThumb, "PO");
        type(ref, R.id.referenceNumber, "PO-1234");
        shadowOf(ref).clickMenuItem(R.id.menu_send);
        returnResult(refs, ref);
        shadowOf(refs).clickMenuItem(R.id.menu_send);
        returnResult(stop, refs);

        shadowOf(stop).clickMenuItem(R.id.menu_send);
        // The stop was started from the stops fragment, so the fragment overload returns its
        // result.
        returnResult(order.mStopsListFragment, stop);
        shadowOf(order).clickMenuItem(R.id.menu_send);
        // S1 is the stop being edited, and the note and reference are read back under it.
        waitFor(() -> "Pat Loader".equals(store.get("stop", "S1").get("contact_name")));
        assertEquals("Call ahead", store.where("stop_note", "stop_id", "S1").get(0).get("comments"));
        assertEquals("PO-1234", store.where("reference_number", "stop_id", "S1").get(0).get("reference_number"));
    }

    @Test
    public void onlyAMovementsCallinListOffersCreateAndAShownOrdersStopNotesAreViewOnly() {
        signIn("JSMITH");
        store.get("movement", "1001").set("__driver1_id", "DRV1").set("__tractor_id", "T100");
        OrderActivity order = openOrder("BL77");
        shadowOf(order).clickMenuItem(R.id.menu_callins);
        // From an order, the callin list hides create.
        assertFalse(shown(next(order, CallinListActivity.class), R.id.menu_create_callin));

        pageTo(order, 1);
        tapRow((RecyclerView) order.mStopsListFragment.getView().findViewById(R.id.recyclerView), 0);
        StopActivity stop = next(order, StopActivity.class);
        shadowOf(stop).clickMenuItem(R.id.menu_note);
        // From an order being viewed, the stop note list hides add.
        assertFalse(shown(next(stop, StopNoteListActivity.class), R.id.menu_add));

        pageTo(order, 3);
        tapRow(list(order, MovementsListFragment.class), 0);
        MovementActivity move = next(order, MovementActivity.class);
        shadowOf(move).clickMenuItem(R.id.menu_callins);
        // Reached through the movement, the callin list offers create.
        assertTrue(shown(next(move, CallinListActivity.class), R.id.menu_create_callin));
    }

    @Test
    public void otherChargesAreAddedAndEditedAndSavedWithTheOrder() {
        signIn("JSMITH");
        store.get("orders", "5001").add(server.Row.of("other_charge", "charge_id", "DET", "descr", "Detention",
                "calc_method", "F", "units", "1", "rate", "60", "amount", "60", "amount_n", "60", "amount_c", "USD", "amount_r", "1"));
        // The lookup lists LUMP, and the charge_code row supplies its flat amount of 75.
        store.add(server.Xml.parse("<thumb kind=\"OTHER_CHARGE\" minSearchChars=\"0\" resultField=\"id\">"
                + "<col name=\"id\" title=\"Code\"/><row id=\"LUMP\" descr=\"Lumper\" charge_rate_method=\"F\"/></thumb>"));
        store.add("charge_code", "id", "LUMP", "descr", "Lumper", "charge_rate_method", "F", "amount", "75");
        OrderActivity order = openOrder("BL77");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        shadowOf(order).clickMenuItem(R.id.menu_other_charges);
        OrderOtherChargeListActivity list = next(order, OrderOtherChargeListActivity.class);
        shadowOf(list).clickMenuItem(R.id.menu_add);
        OrderOtherChargeActivity charge = next(list, OrderOtherChargeActivity.class);
        type(charge, R.id.chargeId, "LUMP");
        com.tms.android.lib.views.CustomCurrencyEdit amount =
                (com.tms.android.lib.views.CustomCurrencyEdit) charge.findViewById(R.id.amount);
        // The amount is filled after the code is looked up. compareTo ignores scale, so 75 and
        // 75.00 both pass.
        waitFor(() -> amount.getCurrency() != null && amount.getCurrency().getValue() != null
                && amount.getCurrency().getValue().compareTo(new java.math.BigDecimal("75")) == 0);
        shadowOf(charge).clickMenuItem(R.id.menu_send);
        returnResult(list, charge);
        // Row 0 is the existing DET charge, and only its rate is changed.
        tapRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        OrderOtherChargeActivity existing = next(list, OrderOtherChargeActivity.class);
        type(existing, R.id.rate, "75");
        shadowOf(existing).clickMenuItem(R.id.menu_send);
        returnResult(list, existing);
        shadowOf(list).clickMenuItem(R.id.menu_send);
        returnResult(order, list);
        shadowOf(order).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.get("orders", "5001").children("other_charge").size() == 2);
        // Index 0 is the edited DET charge, and index 1 the added LUMP.
        server.Row edited = store.get("orders", "5001").children("other_charge").get(0);
        assertEquals("75", edited.get("rate"));
        // The code and customer shown ("DET: Detention", no customer) are kept as they were.
        assertEquals("DET", edited.get("charge_id"));
        assertNull(edited.get("customer_id"));
        assertEquals("LUMP", store.get("orders", "5001").children("other_charge").get(1).get("charge_id"));
    }

    @Test
    public void eachOtherChargeShowsItsOwnCustomer() {
        signIn("JSMITH");
        server.Row orders = store.get("orders", "5001");
        // Each charge holds its own customer row, so the second should not show the first's
        // customer.
        orders.add(server.Row.of("other_charge", "charge_id", "DET", "descr", "Detention", "amount", "60", "amount_n", "60",
                "amount_c", "USD", "amount_r", "1").add(server.Row.of("customer", "id", "ACMEGROC", "name", "Acme Grocers")));
        orders.add(server.Row.of("other_charge", "charge_id", "LUMP", "descr", "Lumper", "amount", "75", "amount_n", "75",
                "amount_c", "USD", "amount_r", "1").add(server.Row.of("customer", "id", "BETAMART", "name", "Beta Mart")));
        OrderActivity order = openOrder("BL77");
        shadowOf(order).clickMenuItem(R.id.menu_other_charges);
        OrderOtherChargeListActivity list = next(order, OrderOtherChargeListActivity.class);
        // Row 1 is the LUMP charge with Beta Mart.
        tapRow((RecyclerView) list.findViewById(R.id.recyclerView), 1);
        OrderOtherChargeActivity charge = next(list, OrderOtherChargeActivity.class);
        assertEquals("Customer BETAMART Beta Mart", text(charge, R.id.customerId));
    }

    @Test
    public void clearedCommodityIsSavedWithoutTheOldOne() {
        signIn("JSMITH");
        store.add(Xml.parse("<thumb kind=\"COMMODITY\" minSearchChars=\"0\" resultField=\"id\">"
                + "<col name=\"id\" title=\"Code\"/><row id=\"GROC\" descr=\"Groceries\" hazmat=\"N\"/></thumb>"));
        OrderActivity order = openOrder("BL77");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        assertEquals("GROC", text(order, R.id.commodity));
        type(order, R.id.commodity, "");
        // Clearing the field empties commodity_id in the shared order row before sending.
        waitFor(() -> "".equals(OrderActivity.sRowOrders.getString("commodity_id")));
        shadowOf(order).clickMenuItem(R.id.menu_send);
        // Passes once the stored value is anything but GROC, empty or absent alike.
        waitFor(() -> !"GROC".equals(store.get("orders", "5001").get("commodity_id")));
    }

    @Test
    public void weightChangeOfAWeightRatedOrderRatesItOnTheNewUnits() {
        signIn("JSMITH");
        OrderActivity order = openOrder("BL77");
        pageTo(order, 2);
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        // CWT: the 20000 lb give 200 units at the rate of 1000.
        ((Spinner) order.findViewById(R.id.rateMethod)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // 30000 lb at 100 lb a unit is 300 units, and 300 × 1000 is a freight charge of 300000.
        type(order, R.id.weight, "30000");
        assertEquals("300.00", text(order, R.id.rateUnits));
        CustomCurrencyEdit freight =
                (CustomCurrencyEdit) order.findViewById(R.id.freightCharge);
        assertEquals(0, freight.getCurrency().getValue().compareTo(new BigDecimal("300000")));
        shadowOf(order).clickMenuItem(R.id.menu_send);
        waitFor(() -> "30000".equals(store.get("orders", "5001").get("weight")));
        // Stored with two decimals.
        assertEquals("300000.00", store.get("orders", "5001").get("freight_charge"));
    }

    @Test
    public void percentOtherChargeIsThatPercentOfTheFreightCharge() {
        signIn("JSMITH");
        // Method P takes the rate 10 as a percent, so the stored amount of 100 is expected to be
        // recalculated.
        store.get("orders", "5001").add(server.Row.of("other_charge", "charge_id", "FSC", "descr", "Fuel",
                "calc_method", "P", "units", "100", "rate", "10", "amount", "100", "amount_n", "100", "amount_c", "USD", "amount_r", "1"));
        OrderActivity order = openOrder("BL77");
        pageTo(order, 2);
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        // CWT rates the 20000 lb at 1000 to a freight charge of 200000.00; the charge is 10% of it.
        ((Spinner) order.findViewById(R.id.rateMethod)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        CustomCurrencyEdit total = (CustomCurrencyEdit) order.findViewById(R.id.otherChargeTotal);
        // 10% of 200000 gives an other-charge total of 20000.
        assertEquals(0, total.getCurrency().getValue().compareTo(new BigDecimal("20000")));
    }

    @Test
    public void otherChargeRateTypedBeforeItsCodeIsTaken() {
        signIn("JSMITH");
        store.add(Xml.parse("<thumb kind=\"OTHER_CHARGE\" minSearchChars=\"0\" resultField=\"id\">"
                + "<col name=\"id\" title=\"Code\"/><row id=\"LUMP\" descr=\"Lumper\" charge_rate_method=\"F\"/></thumb>"));
        store.add("charge_code", "id", "LUMP", "descr", "Lumper", "charge_rate_method", "F", "amount", "75");
        OrderActivity order = openOrder("BL77");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        shadowOf(order).clickMenuItem(R.id.menu_other_charges);
        OrderOtherChargeListActivity list = next(order, OrderOtherChargeListActivity.class);
        shadowOf(list).clickMenuItem(R.id.menu_add);
        OrderOtherChargeActivity charge = next(list, OrderOtherChargeActivity.class);
        // No code yet, so no units: the amount waits for the code.
        type(charge, R.id.rate, "50");
        // With the code known, the amount becomes the code's flat 75 rather than anything built
        // from the typed 50.
        type(charge, R.id.chargeId, "LUMP");
        CustomCurrencyEdit amount =
                (CustomCurrencyEdit) charge.findViewById(R.id.amount);
        waitFor(() -> amount.getCurrency() != null && amount.getCurrency().getValue() != null
                && amount.getCurrency().getValue().compareTo(new BigDecimal("75")) == 0);
    }

    @Test
    public void deliveryReceiptOpensAsAPdf() {
        signIn("JSMITH");
        OrderActivity order = openOrder("BL77");
        shadowOf(order).clickMenuItem(R.id.menu_del_receipt);
        // Fetching the receipt takes time, so the test waits for a view intent. peek leaves it in
        // place, so the next line reads the same intent.
        waitFor(() -> {
            Intent i = shadowOf(order).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        assertEquals("application/pdf", shadowOf(order).getNextStartedActivity().getType());
    }

    /** Hands the result a finished screen set to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        // The finished screen must have called finish, or its result would not be set.
        assertTrue(finished.isFinishing());
        // Pops the caller's next for-result intent. Calls must come in the order the screens were
        // started.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void returnResult(android.support.v4.app.Fragment caller, Activity finished) {
        assertTrue(finished.isFinishing());
        Activity host = caller.getActivity();
        // A fragment's request is recorded on its host activity, so the result is delivered
        // through the host with the intent recorded there.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
