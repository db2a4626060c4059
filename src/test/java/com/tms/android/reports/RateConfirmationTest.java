/*
 * Drives the rate confirmation send screen for one movement. The @Before records link the
 * movement, through its override payee, to a payee and to that payee's contact, and the screen
 * fills that contact in as its default. Each send is then checked through the stored
 * rate_confirmation row, the opened PDF, or a validation toast with nothing stored.
 */
package com.tms.android.reports;

import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.dsp.report.RateConfirmationSendActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rate confirmation. The screen is started with the extra that MovementActivity's "send confirmation"
 * menu item sends (movementId); MovementActivity belongs to the dsp part.
 */
public class RateConfirmationTest extends ReportTestBase {

    @Before
    public void records() {
        officeUserSignedIn();
        store.add("payee", "id", "FASTFR", "name", "Fast Freight LLC", "email_address", "dispatch@fastfreight.example");
        // Tied to the payee by parent_row_id; its name and email are the defaults that
        // screenWithDefaults waits for.
        store.add("contact", "id", "C7", "parent_row_id", "FASTFR", "name", "Rita Rates", "email", "rita@fastfreight.example",
                "fax", "9015550199");
        store.add("movement", "id", "1001", "override_payee_id", "FASTFR");
        store.add("orders", "id", "O1", "curr_movement_id", "1001", "total_charge", "1800");
    }

    /**
     * Waits on the contact name because the defaults arrive asynchronously after the screen
     * starts.
     */
    private RateConfirmationSendActivity screenWithDefaults() {
        RateConfirmationSendActivity a = start(RateConfirmationSendActivity.class, extras("movementId", "1001"));
        waitFor(() -> "Rita Rates".equals(text(a, R.id.contactName)));
        assertEquals("rita@fastfreight.example", text(a, R.id.contactEmail));
        return a;
    }

    @Test
    public void defaultsThenSendByEmail() {
        RateConfirmationSendActivity a = screenWithDefaults();
        // With display off and email on, no PDF viewer opens. The screen finishes once the row is
        // saved, so the test waits for finishing before reading the row.
        a.findViewById(R.id.isNotDisplay).performClick();
        a.findViewById(R.id.isEmail).performClick();
        ((EditText) a.findViewById(R.id.comments)).setText("Load at door 4");
        send(a);
        waitFor(a::isFinishing);
        Row sent = store.first("rate_confirmation");
        assertEquals("1001", sent.get("movementId"));
        assertEquals("C7", sent.get("contactId"));
        // The flag is stored as the string "true", not as a boolean.
        assertEquals("true", sent.get("sendEmail"));
        assertEquals("Load at door 4", sent.get("memo"));
    }

    @Test
    public void displayOpensTheConfirmationPdf() throws Exception {
        RateConfirmationSendActivity a = screenWithDefaults();
        // The default options display the report, so a PDF is opened; the order total of 1800
        // prints with two decimals.
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("Rate confirmation") && pdf.contains("Carrier: FASTFR Fast Freight LLC"));
        assertTrue(pdf, pdf.contains("Order O1  1800.00"));
    }

    @Test
    public void emailWithoutAnAddressOrNoContactIsRefused() {
        RateConfirmationSendActivity a = screenWithDefaults();
        a.findViewById(R.id.isEmail).performClick();
        ((EditText) a.findViewById(R.id.contactEmail)).setText("");
        send(a);
        assertEquals("An email address is required if choosing to email the rate confirmation.",
                ShadowToast.getTextOfLatestToast());
        // With email off, the empty address no longer blocks the send, so the contact name rule is
        // checked next.
        a.findViewById(R.id.isNotEmail).performClick();
        ((EditText) a.findViewById(R.id.contactName)).setText("");
        send(a);
        assertEquals("You must supply a contact name to send a confirmation.", ShadowToast.getTextOfLatestToast());
        // Neither refused send stored a row.
        assertTrue(store.all("rate_confirmation").isEmpty());
    }
}
