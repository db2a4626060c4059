/*
 * Exercises the rapid alert list and detail screens for the signed-in office user. alertList seeds
 * messages for that user and for another user, opens and lays out the list, and keeps the user's
 * two unconfirmed rows in a1 and a2 so tests can read back the flags the screens write. The
 * screens finish their work asynchronously, so tests drive menu items and rows, then wait on a
 * toast or a row value before asserting.
 */
package com.tms.android.rapidalert;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.edi.OfficeUserTest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.models.RowEdiOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RapidAlertTest extends OfficeUserTest {

    /**
     * a1 is the user's unread, unconfirmed alert with an edi_order parent; a2 is read but
     * unconfirmed and was entered by another user.
     */
    private Row a1;
    private Row a2;

    /**
     * Must run after sign-in. Of the four messages seeded, only a1 and a2 belong to the user and
     * are unconfirmed. The list is returned once its adapter is set and its rows are laid out.
     */
    private RapidAlertListActivity alertList() {
        a1 = store.add("rapid_alert_msg", "id", "1", "user_id", "JSMITH", "alert_id", "LATE", "msg", "Load 501 is late",
                "created_date", "20261215080000-0600", "is_read", "N", "is_confirmed", "N",
                "parent_row_type", "edi_order_id", "parent_row_id", "501", "entered_by_userid", "JSMITH");
        a2 = store.add("rapid_alert_msg", "id", "2", "user_id", "JSMITH", "alert_id", "CREDIT", "msg", "Over limit",
                "created_date", "20261215070000-0600", "is_read", "Y", "is_confirmed", "N", "entered_by_userid", "MJONES");
        // Lets a2's entered_by_userid resolve to a display name on the detail screen.
        store.add("users", "id", "MJONES", "name", "Mary Jones", "company_id", "TMS");
        store.add("rapid_alert_msg", "id", "3", "user_id", "JSMITH", "alert_id", "OLD", "msg", "Done",
                "created_date", "20261214070000-0600", "is_read", "Y", "is_confirmed", "Y");
        store.add("rapid_alert_msg", "id", "4", "user_id", "MJONES", "alert_id", "LATE", "msg", "Not mine",
                "created_date", "20261215090000-0600", "is_read", "N", "is_confirmed", "N");
        RapidAlertListActivity list = start(RapidAlertListActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void theListShowsTheUsersUnconfirmedAlertsAndMarksAllRead() {
        signInOfficeUser();
        RapidAlertListActivity list = alertList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        // Message 3 is already confirmed and message 4 belongs to another user, which leaves 2.
        // The later-created a1 is row 0.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Load 501 is late", text(rows.getChildAt(0), R.id.alertMessageText));
        menu(list, R.id.menu_all_read);
        // Only a1 was unread, so the read count is 1. Both a1 and a2 were unconfirmed, so the
        // confirm count that follows is 2.
        waitFor(() -> "1 alert marked read.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Y", a1.get("is_read"));
        menu(list, R.id.menu_all_confirmed);
        waitFor(() -> "2 alerts confirmed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Y", a2.get("is_confirmed"));
    }

    @Test
    public void anAlertOpensAndIsConfirmedAndShowsItsParentTender() {
        signInOfficeUser();
        // The record a1 points at through parent_row_type and parent_row_id, so the parent menu
        // item has something to open.
        store.add("edi_order", "id", "501", "partner_id", "ACMEGROC", "direction", "I");
        RapidAlertListActivity list = alertList();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        RapidAlertActivity alert = next(list, RapidAlertActivity.class);
        assertEquals("Load 501 is late", text(alert, R.id.alertText));
        // a1's entered_by_userid is the signed-in office user, so that user's name is shown.
        assertEquals("John Smith", text(alert, R.id.enteredBy));
        menu(alert, R.id.menu_rapid_alert_confirm);
        waitFor(() -> a1.isTrue("is_confirmed"));

        menu(alert, R.id.menu_parent_record);
        // The parent record opens in a new activity; waiting for its intent first avoids reading
        // null.
        waitFor(() -> shadowOf(alert).peekNextStartedActivity() != null);
        Intent parent = shadowOf(alert).getNextStartedActivity();
        assertEquals(EdiOrderActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals("501", ((RowEdiOrder) parent.getSerializableExtra("data")).getString("id"));
    }

    @Test
    public void eachAlertShowsTheUserWhoEnteredIt() {
        signInOfficeUser();
        RapidAlertListActivity list = alertList();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        // Row 1 is a2, whose enterer's name comes from the users row that alertList adds.
        assertEquals("Mary Jones", text(next(list, RapidAlertActivity.class), R.id.enteredBy));
    }

    @Test
    public void anotherUsersAlertCannotBeMarkedRead() {
        signInOfficeUser();
        // The message belongs to another user. The screen is started directly with a TableRow
        // extra, so the list's filter is bypassed and only the read action can refuse it.
        Row theirs = store.add("rapid_alert_msg", "id", "9", "user_id", "MJONES", "alert_id", "LATE", "msg", "Not mine",
                "is_read", "N", "is_confirmed", "N");
        TableRow message = new TableRow();
        message.put("id", "9");
        message.put("alert_id", "LATE");
        message.put("msg", "Not mine");
        RapidAlertActivity alert = start(RapidAlertActivity.class, new Intent().putExtra("message", message));
        menu(alert, R.id.menu_rapid_alert_read);
        waitFor(() -> "No rapid alert 9".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("N", theirs.get("is_read"));
    }
}
