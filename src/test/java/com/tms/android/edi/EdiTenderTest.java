/*
 * Covers inbound tenders reached from the EDI menu. It tests express, manual and advanced
 * searches, opening a tender with its stops and map errors, making an order from it, following its
 * order id and replying to it. The tender helper stores an inbound edi_order with two stops.
 * openFromList, openTender501 and replyToTender501 build on each other to reach a tender or its
 * reply screen the way a user would. The opened tender is read back through EdiOrderActivity's
 * static sRowEdiOrder. One test leaves the tender while the order lookup's background thread still
 * runs, and checks that no uncaught exception reaches the default handler.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Row;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EdiTenderTest extends OfficeUserTest {

    private Row tender(String id, String partner, String requiresReply) {
        // Each tender is an inbound original for customer ACMEGROC, with shipment id T followed by
        // its id; requiresReply is stored as the given string.
        Row t = store.add("edi_order", "id", id, "partner_id", partner, "direction", "I", "customer_id", "ACMEGROC",
                "__requiresReply", requiresReply, "original_order", "Y", "shipment_id", "T" + id, "purpose", "00",
                "__purposeDescr", "Original");
        // Stop ids are the tender id with 1 or 2 appended: a PU stop at Acme DC and an SO stop at
        // Big Box.
        t.add(Row.of("edi_stop", "id", id + "1", "location_name", "Acme DC", "city_name", "Dallas", "state", "TX",
                "stop_type", "PU"));
        t.add(Row.of("edi_stop", "id", id + "2", "location_name", "Big Box", "city_name", "Austin", "state", "TX",
                "stop_type", "SO"));
        return t;
    }

    /** Opens a tender as the search list does: the row's tap fetches it and starts the tender view. */
    private EdiOrderActivity openFromList(EdiSearchActivity search) {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // Laid out so that row 0 has a view that can be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        return next(search, EdiOrderActivity.class);
    }

    @Test
    public void expressSearchShowsTheProfilesOpenTendersAndOpensOneWithItsEdiInfo() {
        signInOfficeUser();
        tender("501", "ACMEGROC", "true").add(Row.of("edi_map_error", "error_descr", "Unknown location ACME01"));
        tender("502", "BIGBOX", "false");
        // JSMITH's express profile names only ACMEGROC, so only tender 501 is listed even though
        // 502 is stored.
        store.add("ltx_profile", "user_id", "JSMITH", "partner_id", "ACMEGROC");
        EdiMenuActivity menu = start(EdiMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnUseExpressProfile).performClick();
        EdiSearchActivity search = next(menu, EdiSearchActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());

        EdiOrderActivity view = openFromList(search);
        assertEquals("501", EdiOrderActivity.sRowEdiOrder.getString("id"));
        assertEquals(2, EdiOrderActivity.sRowEdiOrder.getStops().size());
        ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(3);
        EdiInfoFragment info = fragment(view, EdiInfoFragment.class);
        assertEquals("ACMEGROC", text(info.getView(), R.id.partnerId));
        assertEquals("T501", text(info.getView(), R.id.shipmentId));
        assertEquals(1, ((Spinner) info.getView().findViewById(R.id.direction)).getSelectedItemPosition());

        // The map error child row makes the info page show Yes, and tapping it lists that one
        // error.
        assertEquals("Yes", text(info.getView(), R.id.mapErrors));
        info.getView().findViewById(R.id.mapErrors).performClick();
        EdiMapErrorListActivity errors = next(view, EdiMapErrorListActivity.class);
        assertEquals(1, ((RecyclerView) errors.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void advancedSearchFindsTendersByTheEdiInfoFields() {
        signInOfficeUser();
        tender("501", "ACMEGROC", "true");
        tender("502", "BIGBOX", "false");
        // Two of the three tenders are BIGBOX, one needing a reply and one not, and both must be
        // found.
        tender("503", "BIGBOX", "true");
        EdiMenuActivity menu = start(EdiMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnSearchManually).performClick();
        EdiSearchActivity search = next(menu, EdiSearchActivity.class);
        menu(search, R.id.menu_advanced_search);
        EdiOrderActivity form = next(search, EdiOrderActivity.class);
        ((ViewPager) form.findViewById(R.id.view_pager)).setCurrentItem(2);
        EdiInfoFragment info = fragment(form, EdiInfoFragment.class);
        ((CustomEdit) info.getView().findViewById(R.id.partnerId)).setText("BIGBOX");
        menu(form, R.id.menu_advanced_search);
        EdiSearchActivity results = next(form, EdiSearchActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void manualSearchFindsATenderAndMakesItsOrder() {
        signInOfficeUser();
        tender("501", "ACMEGROC", "true");
        Row tender = tender("502", "BIGBOX", "false");
        EdiMenuActivity menu = start(EdiMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnSearchManually).performClick();
        EdiSearchActivity search = next(menu, EdiSearchActivity.class);
        CustomEdit query = (CustomEdit) search.findViewById(R.id.txtSearch);
        query.setText("BIGBOX");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        EdiOrderActivity view = openFromList(search);
        assertEquals("502", EdiOrderActivity.sRowEdiOrder.getString("id"));

        menu(view, R.id.menu_make_order);
        // Making the order writes the new order's id back to the tender row, so waiting on it
        // means the order exists.
        waitFor(() -> tender.has("order_id"));
        assertEquals(1, store.all("orders").size());
        Row order = store.all("orders").get(0);
        assertEquals(order.id(), tender.get("order_id"));
        // The result dialog is posted with a delay after the task, so afterTask runs it before the
        // message is read.
        afterTask(view);
        assertTrue(dialogMessage().contains("Order " + order.id()));
        assertEquals("ACMEGROC", order.get("customer_id"));
        // Both tender stops become stops of the new order.
        assertEquals(2, store.where("stop", "order_id", order.id()).size());
    }

    @Test
    public void leavingATenderWhileItsOrderIsFetchedClosesTheDialogWithoutACrash() throws Exception {
        signInOfficeUser();
        // Tender 501 points at order 1001, which exists here, so the lookup started by tapping the
        // order id has something to return.
        tender("501", "ACMEGROC", "true").set("order_id", "1001");
        store.add("orders", "id", "1001", "customer_id", "ACMEGROC", "status", "A");
        Intent tender = openTender501().getIntent();
        Throwable[] crash = new Throwable[1];
        // An exception on the background thread would not fail the test by itself, so a default
        // handler records it, and the earlier handler is restored afterwards.
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            leaveWhileTheOrderIsFetched(tender, false); // the order arrives after the tender is gone
            leaveWhileTheOrderIsFetched(tender, true); // the connection drops after the tender is gone
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void aTendersOrderThatIsGoneOpensNothing() {
        signInOfficeUser();
        // Order 1001 is not stored in this test, so tapping the order id must close the dialog and
        // start no activity.
        tender("501", "ACMEGROC", "true").set("order_id", "1001");
        EdiOrderActivity view = openTender501();
        ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(3);
        fragment(view, EdiInfoFragment.class).getView().findViewById(R.id.orderId).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(org.robolectric.Shadows.shadowOf(view).getNextStartedActivity());
    }

    /** Taps the tender's order id and leaves the tender before the server answers (or, connectionLost, stops). */
    private void leaveWhileTheOrderIsFetched(Intent tender, boolean connectionLost) throws InterruptedException {
        Thread request;
        // The screen's setup, the tap and the teardown all run while holding the store's monitor,
        // and the request thread is joined only after the monitor is released.
        synchronized (store) {
            ActivityController<EdiOrderActivity> view = Robolectric.buildActivity(EdiOrderActivity.class, tender).setup();
            ((ViewPager) view.get().findViewById(R.id.view_pager)).setCurrentItem(3);
            fragment(view.get(), EdiInfoFragment.class).getView().findViewById(R.id.orderId).performClick();
            // The request thread is found among live threads by a class name that starts with
            // EdiInfoFragment's; get fails the test if no such thread is running.
            request = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getClass().getName().startsWith(EdiInfoFragment.class.getName())).findFirst().get();
            // Destroying the screen must dismiss the progress dialog, which the next line checks.
            view.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            if (connectionLost) {
                // With the server stopped before the monitor is released, the pending request
                // fails instead of returning the order.
                Server.stop();
            }
        }
        // Waits up to ten seconds for the request, then runs whatever it posted to the main
        // looper.
        request.join(10000);
        idle();
    }

    /** Searches tender 501 from the EDI menu and opens it. */
    private EdiOrderActivity openTender501() {
        EdiMenuActivity menu = start(EdiMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnSearchManually).performClick();
        EdiSearchActivity search = next(menu, EdiSearchActivity.class);
        CustomEdit query = (CustomEdit) search.findViewById(R.id.txtSearch);
        query.setText("501");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return openFromList(search);
    }

    /** Searches tender 501 from the EDI menu, opens it and chooses Reply. */
    private EdiOrderReplyActivity replyToTender501() {
        EdiOrderActivity view = openTender501();
        menu(view, R.id.menu_reply);
        return next(view, EdiOrderReplyActivity.class);
    }

    @Test
    public void replyFromTheTenderDeclinesItWithAReason() {
        signInOfficeUser();
        Row tender = tender("501", "ACMEGROC", "true");
        store.add("edi_reply_reason", "code", "CAP", "description", "No capacity");
        EdiOrderReplyActivity reply = replyToTender501();
        Spinner reason = (Spinner) reply.findViewById(R.id.reason);
        // The count of two is the one stored reason plus one other entry.
        waitFor(() -> reason.getCount() == 2);
        ((Spinner) reply.findViewById(R.id.action)).setSelection(1);
        // Position 1 is CAP, the only stored reason, which the stored reply must carry.
        reason.setSelection(1);
        idle();
        menu(reply, R.id.menu_report_send);
        waitFor(() -> "false".equals(tender.get("__requiresReply"))); // the reply's last write
        assertEquals("D", tender.get("replyAction"));
        assertEquals("CAP", tender.get("reply_reason"));
        assertEquals("false", tender.get("__requiresReply"));
    }

    @Test
    public void aReplyReasonWithoutADescriptionDoesNotShowTheEarlierOnes() {
        signInOfficeUser();
        tender("501", "ACMEGROC", "true");
        store.add("edi_reply_reason", "code", "CAP", "description", "No capacity");
        // OTH has no description but must still be listed, after CAP.
        store.add("edi_reply_reason", "code", "OTH");
        EdiOrderReplyActivity reply = replyToTender501();
        Spinner reason = (Spinner) reply.findViewById(R.id.reason);
        waitFor(() -> reason.getCount() == 3);
        // The third entry must show its own code OTH rather than text carried over from CAP.
        assertEquals("OTH", reason.getItemAtPosition(2).toString());
    }
}
