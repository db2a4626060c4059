/*
 * Robolectric tests open the driver's message inbox from the menu as a signed-in driver and check
 * what it lists. Messages are seeded with a unit, a direction, a current flag and a send date of
 * now, and the inbox list is polled until its count settles. The filter screen is started for a
 * result, and that result is handed back to the inbox by hand. Tests cover listing and opening a
 * message, narrowing the list with the filter, and a days value too large for a number.
 */
package com.tms.android.drivers;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.mc.DriverFilterMessageActivity;
import com.tms.android.mc.DriverMessageActivity;
import com.tms.android.mc.DriverMessageListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The driver's Mobile Comm inbox, from the menu. */
public class DriverMessagesTest extends DriverTestBase {

    @Test
    public void theInboxListsTheDriversMessagesAndOpensOne() {
        // Message 501 is for unit DRV1 and 502 for DRV2; the inbox is expected to list only one of
        // them.
        store.add("mc_message", "id", "501", "mc_unit_no", "DRV1", "message_type", "O", "is_current", "Y",
                "message_text", "Call dispatch when loaded", "message_send_date", Store.format(new java.util.Date()));
        store.add("mc_message", "id", "502", "mc_unit_no", "DRV2", "message_type", "O", "is_current", "Y",
                "message_text", "Not for Dave", "message_send_date", Store.format(new java.util.Date()));
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnMobileCommunications).performClick();
        DriverMessageListActivity inbox = next(menu, DriverMessageListActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clicking the first row opens the message screen, which the test expects to be started
        // with mode 2.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DriverMessageActivity message = next(inbox, DriverMessageActivity.class);
        assertNotNull(message);
        assertEquals(2, message.getIntent().getIntExtra("mode", -1));
    }

    @Test
    public void theFilterNarrowsTheInbox() {
        String now = Store.format(new java.util.Date());
        // The three DRV1 messages each differ in one field: 501 is outbound and current, 503 is
        // outbound but not current, and 504 is inbound. All three are listed before filtering.
        store.add("mc_message", "id", "501", "mc_unit_no", "DRV1", "message_type", "O", "is_current", "Y",
                "message_text", "Call dispatch when loaded", "message_send_date", now);
        store.add("mc_message", "id", "503", "mc_unit_no", "DRV1", "message_type", "O", "is_current", "N",
                "message_text", "Already read", "message_send_date", now);
        store.add("mc_message", "id", "504", "mc_unit_no", "DRV1", "message_type", "I", "is_current", "Y",
                "message_text", "Loaded", "message_send_date", now);
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnMobileCommunications).performClick();
        DriverMessageListActivity inbox = next(menu, DriverMessageListActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(inbox).clickMenuItem(R.id.menu_filter);
        DriverFilterMessageActivity filter = next(inbox, DriverFilterMessageActivity.class);
        ((Spinner) filter.findViewById(R.id.message_type)).setSelection(2);
        ((CheckBox) filter.findViewById(R.id.isUnread)).setChecked(true);
        ((EditText) filter.findViewById(R.id.daysToShow)).setText("7");
        shadowOf(filter).clickMenuItem(R.id.menu_report_send);
        // The filter's result is returned through the intent the inbox started it with, and the
        // list then drops to one row.
        ShadowActivity.IntentForResult asked = shadowOf(inbox).getNextStartedActivityForResult();
        shadowOf(inbox).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Outbound", prefs().getString("dvrmc_msgtype", null));
    }

    @Test
    public void aDaysValueTooLargeForANumberStillLetsTheFilterOpenAgain() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnMobileCommunications).performClick();
        DriverMessageListActivity inbox = next(menu, DriverMessageListActivity.class);
        shadowOf(inbox).clickMenuItem(R.id.menu_filter);
        DriverFilterMessageActivity filter = next(inbox, DriverFilterMessageActivity.class);
        ((EditText) filter.findViewById(R.id.daysToShow)).setText("99999999999");
        // The filter is sent without its result being handed back, and is then opened again; the
        // days field must come up empty rather than holding the oversized value.
        shadowOf(filter).clickMenuItem(R.id.menu_report_send);
        shadowOf(inbox).clickMenuItem(R.id.menu_filter);
        DriverFilterMessageActivity again = next(inbox, DriverFilterMessageActivity.class);
        assertEquals("", ((EditText) again.findViewById(R.id.daysToShow)).getText().toString());
    }
}
