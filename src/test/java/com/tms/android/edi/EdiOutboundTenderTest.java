/*
 * Drives the outbound load tender flow against the stubbed server store. A movement row is stored
 * and mirrored in a RowMovement. The next tender's info is worked out the way the movement screens
 * would work it out. The tender screen is then started with the movement and the info as intent
 * extras. The first test sends an original tender and then checks that the next tender for that
 * movement is a change. The second test checks that a carrier with no tender profile gets an
 * error.
 */
package com.tms.android.edi;

import android.content.Intent;

import com.tms.android.R;
import com.tms.android.lib.models.RowMovement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EdiOutboundTenderTest extends OfficeUserTest {

    /**
     * The store row and the RowMovement carry the same id and carrier, so the screen's model and
     * what the server finds agree.
     */
    private RowMovement move(String id, String carrier) {
        store.add("movement", "id", id, "status", "A", "override_payee_id", carrier);
        RowMovement move = new RowMovement();
        move.put("id", id);
        move.put("override_payee_id", carrier);
        return move;
    }

    /** What the movement and dispatch screens do before opening the tender screen. */
    private static EdiLogisticsTenderInfo nextTender(RowMovement move) {
        // The carrier passed in is the movement's override payee, so the tender info is looked up
        // for whichever carrier the movement was given.
        return EdiLogisticsTenderInfo.getNextTenderInfo(RuntimeEnvironment.getApplication(), move,
                move.getString("override_payee_id"));
    }

    @Test
    public void anOriginalTenderIsSentToTheCarrierAndTheNextOneIsAChange() {
        signInOfficeUser();
        // The tender profile for FASTFR is what makes that carrier take tenders; SLOWCO, which has
        // none, gets the error in the second test.
        store.add("edi_tender_profile", "payee_id", "FASTFR", "respond_hours", "4");
        RowMovement move = move("5001", "FASTFR");
        EdiLogisticsTenderInfo info = nextTender(move);
        assertNull(info.getError());
        assertEquals("ORIGINAL", info.getPurposeDescr());

        Intent i = new Intent().putExtra("move", move).putExtra("info", info);
        OutboundLoadTenderActivity screen = start(OutboundLoadTenderActivity.class, i);
        assertEquals("FASTFR", text(screen, R.id.carrierId));
        assertEquals("ORIGINAL", text(screen, R.id.purpose));
        ((com.tms.android.lib.views.CustomEdit) screen.findViewById(R.id.additionalContacts)).setText("ops@fastfreight.example");
        menu(screen, R.id.menu_report_send);
        // Sending runs in the background, so the test polls the store until the tender row
        // appears.
        waitFor(() -> !store.all("edi_logistics_tender").isEmpty());
        Row sent = store.all("edi_logistics_tender").get(0);
        assertEquals("5001", sent.get("movement_id"));
        assertEquals("ORIGINAL", sent.get("purpose"));
        assertEquals("ops@fastfreight.example", sent.get("addl_contacts"));
        // Each poll first idles the main looper, so the dialog that replaces the progress dialog
        // can be shown before it is checked.
        waitFor(() -> {
            idle();
            return !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        });
        assertTrue(dialogMessage().contains("sent to carrier FASTFR"));

        // Once an original tender for movement 5001 is stored, the next info worked out for that
        // movement reports a change.
        assertEquals("CHANGE", nextTender(move).getPurposeDescr());
    }

    @Test
    public void aCarrierWithoutEdiTendersNeedsNoTender() {
        signInOfficeUser();
        EdiLogisticsTenderInfo info = nextTender(move("5002", "SLOWCO"));
        assertEquals("Carrier SLOWCO does not receive EDI load tenders.", info.getError());
    }
}
