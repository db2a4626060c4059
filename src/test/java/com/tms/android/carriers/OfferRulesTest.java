/*
 * Tests the rules on an offered load's details screen. A counter needs a numeric amount and sets
 * status C, and decline asks first and sets D. When legal terms are attached they open as a PDF
 * and must be confirmed before status becomes A. openOffer seeds an order with two stops and an
 * offer, then opens it from the list. Other tests cover the list with the server stopped or the
 * order missing, and two parse a fixed XML document with CarrierOfferParser.
 */
package com.tms.android.carriers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.models.RowCarrierOffer;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.CarrierOfferParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Counter, decline, the terms to accept, and what the list does when the server fails. */
public class OfferRulesTest extends CarrierTest {

    /**
     * Set by openOffer and read after the screen finishes, since the screen's writes show up on
     * this stored row.
     */
    private Row offer;

    private OfferedLoadDetailsActivity openOffer() {
        store.add("orders", "id", "5001");
        store.add("stop", "id", "S1", "order_id", "5001", "movement_sequence", "1", "stop_type", "PU",
                "city_name", "Memphis", "state", "TN");
        store.add("stop", "id", "S2", "order_id", "5001", "movement_sequence", "2", "stop_type", "SO",
                "city_name", "Dallas", "state", "TX");
        offer = store.add("carrier_offer", "id", "77", "carrier_id", CARRIER, "order_id", "5001", "amount", "1250.00");
        OfferedLoadsListActivity list = fromMenu(R.id.btnOfferedLoads, OfferedLoadsListActivity.class);
        RecyclerView rv = rows(list, 1);
        rv.getChildAt(0).performClick();
        return next(list, OfferedLoadDetailsActivity.class);
    }

    /**
     * Handles both dialog classes, then idles the main looper so work posted by the click runs
     * before the test goes on.
     */
    private static void positive(Dialog d) {
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aCounterNeedsANumberAndIsKeptOnTheOffer() {
        signInCarrier();
        OfferedLoadDetailsActivity details = openOffer();
        shadowOf(details).clickMenuItem(R.id.menu_make_offer);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The first send is made with the amount left empty, which must be refused with the toast
        // and leave counter_amount unset.
        EditText amount = findEdit(ask.getWindow().getDecorView());
        positive(ask);
        assertEquals("A numeric offer amount is required to submit an offer.", ShadowToast.getTextOfLatestToast());
        assertNull(offer.get("counter_amount"));

        shadowOf(details).clickMenuItem(R.id.menu_make_offer);
        ask = ShadowDialog.getLatestDialog();
        findEdit(ask.getWindow().getDecorView()).setText("1400");
        positive(ask);
        waitFor(details::isFinishing);
        assertEquals("1400", offer.get("counter_amount"));
        // A valid counter both stores the amount and marks the offer C.
        assertEquals("C", offer.get("status"));
    }

    /**
     * Depth-first search of the dialog's view tree; it returns the first EditText met, or null if
     * there is none.
     */
    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void declineAsksFirstThenClosesTheOffer() {
        signInCarrier();
        OfferedLoadDetailsActivity details = openOffer();
        shadowOf(details).clickMenuItem(R.id.menu_decline);
        positive(ShadowDialog.getLatestDialog());
        waitFor(details::isFinishing);
        assertEquals("D", offer.get("status"));
    }

    @Test
    public void legalTermsAreShownAndMustBeAcceptedBeforeTheOffer() {
        signInCarrier();
        OfferedLoadDetailsActivity details = openOffer();
        // The terms file is attached only now; accept opens it with ACTION_VIEW as application/pdf
        // and leaves status unset until the dialog that follows is confirmed.
        offer.setFile("legal_terms", "application/pdf", TinyPdf.bytes());
        shadowOf(details).clickMenuItem(R.id.menu_accept);
        waitFor(() -> {
            Intent viewer = shadowOf(details).peekNextStartedActivity();
            return viewer != null && Intent.ACTION_VIEW.equals(viewer.getAction());
        });
        assertEquals("application/pdf", shadowOf(details).getNextStartedActivity().getType());
        assertNull(offer.get("status"));
        positive(ShadowDialog.getLatestDialog());
        waitFor(details::isFinishing);
        assertEquals("A", offer.get("status"));
    }

    @Test
    public void aServerErrorLeavesTheOffersListEmpty() {
        signInCarrier();
        store.add("carrier_offer", "id", "77", "carrier_id", CARRIER, "order_id", "NOPE", "amount", "10");
        // With the server stopped, the list shows a count of zero and never gets an adapter.
        server.Server.stop();
        OfferedLoadsListActivity list = fromMenu(R.id.btnOfferedLoads, OfferedLoadsListActivity.class);
        waitFor(() -> "0 Offered Loads".equals(text(list, R.id.resultsBar)));
        assertNull(((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void anOfferWhoseOrderIsGoneIsListedWithoutStops() {
        signInCarrier();
        store.add("carrier_offer", "id", "77", "carrier_id", CARRIER, "order_id", "NOPE", "amount", "10");
        OfferedLoadsListActivity list = fromMenu(R.id.btnOfferedLoads, OfferedLoadsListActivity.class);
        RecyclerView rv = rows(list, 1);
        assertEquals("NOPE", rowText(rv, 0, R.id.loadId));
        // An order id with no order row still lists the offer under that id, with an empty
        // consignee.
        assertEquals("", rowText(rv, 0, R.id.consignee));
    }

    /**
     * The first offer's order holds two users and the second's holds one, so the counts and ids
     * show whether nested rows stay with their own parent.
     */
    private static final String TWO_OFFERS = "<?xml version=\"1.0\"?><list>"
            + "<carrier_offer id=\"1\"><orders id=\"5001\"><users id=\"ANN\"/><users id=\"BOB\"/></orders></carrier_offer>"
            + "<carrier_offer id=\"2\"><orders id=\"5002\"><users id=\"CAL\"/></orders></carrier_offer></list>";

    @Test
    public void eachListedOfferKeepsItsOwnOrder() {
        List<RowCarrierOffer> offers = new CarrierOfferParser(true).parseDataSet(TWO_OFFERS);
        // Child rows are stored under the key order, not orders as the XML element is named.
        assertEquals("5001", ((RowOrders) offers.get(0).getChildRows().get("order")).getString("id"));
        assertEquals("5002", ((RowOrders) offers.get(1).getChildRows().get("order")).getString("id"));
    }

    @Test
    public void anOffersOrderKeepsOnlyItsOwnUsers() {
        RowOrders order = (RowOrders) new CarrierOfferParser(true).parseDataSet(TWO_OFFERS).get(0).getChildRows().get("order");
        List<?> users = (List<?>) order.getChildRows().get("users");
        assertEquals(2, users.size());
        // Index 1 is the second users element of the first order, in document order.
        assertEquals("BOB", ((RowUsers) users.get(1)).getString("id"));
    }

    /** A tiny PDF. */
    static final class TinyPdf {
        /**
         * Only a header line and an end marker, enough for a viewer intent typed application/pdf;
         * ISO-8859-1 keeps each character one byte.
         */
        static byte[] bytes() {
            return "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
