/*
 * Covers the driver side of mobile messaging, signed in as driver DRV1: reading an office message
 * from the list, and sending a form composed on the message screen. composeTheLoadedForm seeds
 * form 5, picks it from the form spinner and types Dallas into its input. The two sending tests
 * then either send it as is or switch back to the placeholder first. Results are checked on the
 * mc_message rows in the store.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.edi.OfficeUserTest;

import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DriverMessageTest extends OfficeUserTest {

    @Test
    public void theDriverReadsAMessageFromTheOfficeAndItIsAcknowledged() {
        signIn("DDRIVER", "D", "DRV1");
        Row m = store.add("mc_message", "id", "31", "mc_unit_no", "DRV1", "message_type", "O", "is_current", "N",
                "msg_sending_status", "0", "message_send_date", store.timestamp(), "mc_form_number", "0",
                "mc_form_definition", "CAPMessage\nFLD", "message_text", "Call dispatch");
        // Message 32 belongs to another unit, so the list must show only message 31, hence the
        // count of 1.
        store.add("mc_message", "id", "32", "mc_unit_no", "T900", "message_type", "O", "message_send_date", store.timestamp());
        // the driver menu's Mobile Comm button
        DriverMessageListActivity list = start(DriverMessageListActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        next(list, DriverMessageActivity.class);
        // Opening the message is expected to move its msg_sending_status from 0 to 100, which is
        // the acknowledgement being checked.
        waitFor(() -> "100".equals(m.get("msg_sending_status")));
    }

    /** A new message on form 5, "Loaded at", filled with Dallas. */
    private DriverMessageActivity composeTheLoadedForm() {
        signIn("DDRIVER", "D", "DRV1");
        store.add("mc_form", "id", "5", "vendor_id", "MCLEODMOBL", "form_type", "I", "title", "Loaded",
                "form_definition", "CAPLoaded at\nFLD");
        DriverMessageActivity compose = start(DriverMessageActivity.class, new Intent().putExtra("mode", 0));
        Spinner forms = (Spinner) compose.findViewById(R.id.mcForms);
        // The count of two is the placeholder at position 0 plus form 5 at position 1.
        waitFor(() -> forms.getCount() == 2);
        forms.setSelection(1);
        // idle lets the chosen form's fields be built before the layout's children are read; child
        // 1 is cast to the EditText that takes the value.
        idle();
        LinearLayout fields = (LinearLayout) compose.findViewById(R.id.dynamicFormLayout);
        ((EditText) fields.getChildAt(1)).setText("Dallas");
        return compose;
    }

    @Test
    public void theDriverSendsAFormToTheOffice() {
        DriverMessageActivity compose = composeTheLoadedForm();
        menu(compose, R.id.menu_send);
        waitFor(() -> store.all("mc_message").size() == 1);
        Row sent = store.all("mc_message").get(0);
        assertEquals("DRV1", sent.get("driver_id"));
        assertEquals("I", sent.get("message_type"));
        assertEquals("5", sent.get("mc_form_number"));
    }

    @Test
    public void aFormPickedThenPutBackToThePlaceholderIsNotSent() {
        DriverMessageActivity compose = composeTheLoadedForm();
        ((Spinner) compose.findViewById(R.id.mcForms)).setSelection(0);
        idle();
        menu(compose, R.id.menu_send);
        waitFor(() -> store.all("mc_message").size() == 1);
        Row sent = store.all("mc_message").get(0);
        // Back on the placeholder, the message goes out as form 0 and the typed Dallas is dropped.
        assertEquals("0", sent.get("mc_form_number"));
        assertFalse(String.valueOf(sent.get("message_text")).contains("Dallas"));
    }
}
