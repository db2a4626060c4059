/*
 * Exercises the office user's mobile-comm message screens: the inbox list, the message detail with
 * its confirm, forward and reply actions, the send screen reached by reply, and the list filter.
 * message() seeds an mc_message row with a fixed user, driver, form 0 and a caption. messageList()
 * reaches the list through the menu's Messages button and waits for its adapter. Each test seeds
 * its rows, walks the screens in order and then checks the store or the views, so the list is
 * opened only after its messages are added.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.edi.OfficeUserTest;
import com.tms.android.lib.models.RowMcMessage;

import org.junit.Test;

import java.util.HashMap;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class McMessageTest extends OfficeUserTest {

    /**
     * Every message gets form number 0 and the definition CAPFree form, which is where the Free
     * form prefix in the list text comes from.
     */
    private Row message(String id, String unit, String type, String current, String sent, String text) {
        return store.add("mc_message", "id", id, "mc_unit_no", unit, "mc_user_id", "JSMITH", "driver_id", "DRV1",
                "message_type", type, "is_current", current, "message_send_date", sent, "mc_form_number", "0",
                "mc_form_definition", "CAPFree form", "message_text", text);
    }

    /**
     * Seeds unit T100 of type T with driver DRV1, unit L200 of type L, and form 0, so the reply
     * screen has a unit and a form to offer.
     */
    private void unitsAndForms() {
        store.add("mc_unit", "id", "T100", "mc_control_id", "MCLEODMOBL", "unit_type", "T", "driver_id", "DRV1");
        store.add("mc_unit", "id", "L200", "mc_control_id", "MCLEODMOBL", "unit_type", "L");
        store.add("mc_form", "id", "0", "vendor_id", "MCLEODMOBL", "form_type", "B", "title", "Free form",
                "form_definition", "CAPMessage\nFLD", "version_number", "1");
    }

    private McMessageListActivity messageList() {
        McMenuActivity menu = start(McMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnMcMenuMessages).performClick();
        McMessageListActivity list = next(menu, McMessageListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    @Test
    public void theInboxListsUnconfirmedMessagesAndOneIsReadAndConfirmed() {
        signInOfficeUser();
        Row m = message("11", "T100", "I", "Y", "20261215080000-0600", "Running late");
        message("12", "T100", "I", "N", "20261215070000-0600", "Loaded");
        McMessageListActivity list = messageList();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Only message 11 has is_current Y, so the inbox count is 1 and message 12 is left out.
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("T100", text(row, R.id.unitId));
        // The row text joins the form caption and the message text with a dash.
        assertEquals("Free form - Running late", text(row, R.id.messageText));

        shadowOf(rows).performItemClick(0);
        McMessageActivity view = next(list, McMessageActivity.class);
        McMessageActivity.GeneralFragment general = fragment(view, McMessageActivity.GeneralFragment.class);
        assertEquals("11", text(general.getView(), R.id.messageNumber));
        assertEquals("Inbound", text(general.getView(), R.id.type));
        menu(view, R.id.menu_mc_message_confirm);
        // Confirming stores the signed-in user's id and clears is_current, the flag that decides
        // whether a message stays in the inbox.
        waitFor(() -> "JSMITH".equals(m.get("confirmed_user_id")));
        assertEquals("N", m.get("is_current"));
    }

    @Test
    public void theDetailsTabOpensEmptyWhenTheIntentHoldsNoMessage() {
        signInOfficeUser();
        McMessageActivity view = start(McMessageActivity.class, new Intent().putExtra("mcMessage", (RowMcMessage) null));
        McMessageActivity.GeneralFragment general = fragment(view, McMessageActivity.GeneralFragment.class);
        // A null message extra must still let the tab build, leaving the message number empty.
        assertEquals("", text(general.getView(), R.id.messageNumber));
    }

    @Test
    public void aMessageIsForwardedToAnotherUser() {
        signInOfficeUser();
        store.add("users", "id", "MJONES", "name", "Mary Jones", "web_user_type", "U");
        Row m = message("11", "T100", "I", "Y", "20261215080000-0600", "Running late");
        McMessageListActivity list = messageList();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
        McMessageActivity view = next(list, McMessageActivity.class);
        menu(view, R.id.menu_mc_message_forward);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The forward dialog's custom view holds the user id input as its first child.
        EditText user = (EditText) ((android.view.ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        user.setText("MJONES");
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends on forwarded_by, and forwarded_to is then checked against the typed user
        // id.
        waitFor(() -> "JSMITH".equals(m.get("forwarded_by")));
        assertEquals("MJONES", m.get("forwarded_to"));
    }

    @Test
    public void replyComposesToTheMessagesUnitWithAFormAndSends() {
        signInOfficeUser();
        unitsAndForms();
        message("11", "T100", "I", "Y", "20261215080000-0600", "Where to?");
        McMessageListActivity list = messageList();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
        McMessageActivity view = next(list, McMessageActivity.class);
        menu(view, R.id.menu_mc_message_reply);
        McMessageSendActivity send = next(view, McMessageSendActivity.class);
        McMessageSendGeneralFragment general = fragment(send, McMessageSendGeneralFragment.class);
        Spinner unit = (Spinner) general.getView().findViewById(R.id.unitNumber);
        Spinner form = (Spinner) general.getView().findViewById(R.id.formNumber);
        // Reply fixes the unit to the message's own unit, so the unit spinner holds just T100; the
        // form spinner fills later, hence the wait on it.
        assertEquals(1, unit.getCount());
        waitFor(() -> form.getCount() == 1);
        idle();
        McMessageSendFormFragment formTab = fragment(send, McMessageSendFormFragment.class);
        EditText field = (EditText) ((android.view.ViewGroup) formTab.getView().findViewById(R.id.formLayout)).getChildAt(1);
        field.setText("Go to Dallas");
        menu(send, R.id.menu_mc_message_send);
        // The reply is a new row, so the store holds the original message plus one, and index 1 is
        // the reply.
        waitFor(() -> store.all("mc_message").size() == 2);
        Row sent = store.all("mc_message").get(1);
        assertEquals("T100", sent.get("mc_unit_no"));
        assertEquals("O", sent.get("message_type"));
        assertEquals("JSMITH", sent.get("mc_user_id"));
        // The message text is passed as the assertion message, so a failure shows what was
        // actually sent.
        assertTrue(sent.get("message_text"), sent.get("message_text").contains("Go to Dallas"));
    }

    @Test
    public void theFilterShowsOutboundMessagesOfAUnit() {
        signInOfficeUser();
        message("11", "T100", "I", "Y", "20261215080000-0600", "In");
        message("12", "T100", "O", "N", "20261215070000-0600", "Out");
        message("13", "T300", "O", "N", "20261215060000-0600", "Other unit");
        McMessageListActivity list = messageList();
        menu(list, R.id.menu_filter);
        // The filter is started for a result; the test takes that intent, starts the filter
        // activity itself and hands its result back with receiveResult.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        McFilterMessageActivity filter = start(McFilterMessageActivity.class, request);
        ((Spinner) filter.findViewById(R.id.mcFilterMessageType)).setSelection(2);
        ((EditText) filter.findViewById(R.id.mcFilterUnitId)).setText("t100");
        menu(filter, R.id.menu_report_send);
        Intent result = shadowOf(filter).getResultIntent();
        // Type position 2 maps to message type O in the result map.
        assertEquals("O", ((HashMap<?, ?>) result.getSerializableExtra("result")).get("messageType"));
        shadowOf(list).receiveResult(request, android.app.Activity.RESULT_OK, result);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Only message 12 is outbound on T100: message 11 is inbound and message 13 is on T300.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
                && "12".equals(((RowMcMessage) rows.getAdapter().getItem(0)).getString("id")));
    }

    @Test
    public void aReusedRowShowsNoTextForAMessageWithoutACaption() {
        signInOfficeUser();
        message("11", "T100", "I", "Y", "20261215080000-0600", "Running late");
        store.add("mc_message", "id", "12", "mc_unit_no", "T100", "message_type", "I", "is_current", "Y",
                "message_send_date", "20261215070000-0600", "mc_form_definition", "FLD");
        McMessageListActivity list = messageList();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Free form - Running late", text(row, R.id.messageText));
        // Passing the first row back as the recycled view checks that the caption-less message
        // clears the old text instead of keeping it.
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("", text(row, R.id.messageText));
    }
}
