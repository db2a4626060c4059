/*
 * Walks the CRM screens end to end against the seeded store: searching and editing a prospect, its
 * upcoming and past actions, adding a prospect and an action, the call list with a saved and an
 * edited profile, and dialing a contact. prospects() seeds one prospect with two actions, and
 * openProspect searches from the CRM menu and opens the single hit. Each saving test polls the
 * store until the row changes, then calls settled() before its further asserts. findRow and text
 * read back what the screens show.
 */
package com.tms.android.crm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ar.OfficeTest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;

import java.util.Date;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrmJobsTest extends OfficeTest {

    /**
     * Prospect ZED, of type P and salesperson SAM, has action 1 (status P, due in 2030), which the
     * tests find among upcoming actions, and action 2 (status C), which they find in history.
     */
    private void prospects() {
        store.add("salesperson", "id", "SAM", "name", "Sam Seller");
        store.add("customer", "id", "ZED", "name", "Zed Hardware", "type_of", "P", "address1", "9 Main St", "city", "Tulsa", "state_id", "OK",
                "salesperson_id", "SAM", "operations_user", "JSMITH", "main_phone", "9185550100");
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers");
        store.add("prospect_action", "id", "1", "customer_id", "ZED", "activity_id", "CALL", "descr", "Intro call",
                "status", "P", "priority", "H", "due_date", "20300101090000", "contact_name", "Zoe", "salesperson_id", "SAM");
        store.add("prospect_action", "id", "2", "customer_id", "ZED", "activity_id", "MAIL", "descr", "Brochure",
                "status", "C", "priority", "L");
    }

    private ProspectActivity openProspect(String text) {
        CRMMenuActivity menu = fromMenu(CRMMenuActivity.class);
        menu.findViewById(R.id.btnProspects).performClick();
        ProspectSearchActivity search = next(menu, ProspectSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText(text);
        // Firing the search IME action on the field is what starts the search here.
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        // This waits for exactly one row, so a search that also matched another customer would
        // time out.
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        return next(search, ProspectActivity.class);
    }

    @Test
    public void searchOpenEditAndSaveProspect() {
        office();
        prospects();
        ProspectActivity p = openProspect("zed");
        assertEquals("Zed Hardware", text(p, R.id.name));
        // Position 2 of the type spinner matches type_of P; adding a prospect below selects the
        // same position and expects P saved.
        assertEquals(2, ((Spinner) p.findViewById(R.id.typeOf)).getSelectedItemPosition());
        // The salesperson field shows id and name joined by " : ", the same form
        // Util.getFirstToken splits in RulesTest.
        assertEquals("SAM : Sam Seller", text(p, R.id.salesperson));

        // Edit mode is entered through the menu before typing, and menu_send then sends the
        // change.
        shadowOf(p).clickMenuItem(R.id.menu_edit);
        ((TextView) p.findViewById(R.id.website)).setText("zed.example");
        shadowOf(p).clickMenuItem(R.id.menu_send);
        // The store row is polled until website holds the new value.
        waitFor(() -> "zed.example".equals(store.get("customer", "ZED").get("website")));
        settled();
    }

    @Test
    public void upcomingActionOpensAndSaves() {
        office();
        prospects();
        ProspectActivity p = openProspect("zed");
        shadowOf(p).clickMenuItem(R.id.upcoming_activities);
        UpcomingActionsListActivity up = next(p, UpcomingActionsListActivity.class);
        RecyclerView list = up.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        ProspectActionActivity a = next(up, ProspectActionActivity.class);
        assertEquals("Intro call", text(a, R.id.description));
        // Priority H is shown at spinner position 2.
        assertEquals(2, ((Spinner) a.findViewById(R.id.priority)).getSelectedItemPosition());

        shadowOf(a).clickMenuItem(R.id.menu_edit);
        ((Spinner) a.findViewById(R.id.status)).setSelection(0);
        ((TextView) a.findViewById(R.id.description)).setText("Intro call done");
        ((TextView) a.findViewById(R.id.remarks)).setText("Wants a quote");
        shadowOf(a).clickMenuItem(R.id.menu_send);
        waitFor(() -> "C".equals(store.get("prospect_action", "1").get("status")));
        settled();
        assertEquals("Intro call done", store.get("prospect_action", "1").get("descr"));
        assertEquals("Wants a quote", store.get("prospect_action", "1").get("remarks"));
    }

    @Test
    public void historyListsTheDoneActions() {
        office();
        prospects();
        ProspectActivity p = openProspect("zed");
        // History opens the same list activity as upcoming actions; here its one row is the done
        // action 2.
        shadowOf(p).clickMenuItem(R.id.history);
        UpcomingActionsListActivity hist = next(p, UpcomingActionsListActivity.class);
        RecyclerView list = hist.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        ProspectActionActivity a = next(hist, ProspectActionActivity.class);
        assertEquals("Brochure", text(a, R.id.description));
    }

    @Test
    public void addProspect() {
        office();
        store.add("salesperson", "id", "SAM", "name", "Sam Seller");
        ProspectSearchActivity search = fromMenu(ProspectSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        ProspectActivity p = next(search, ProspectActivity.class);
        // Typing waits until the new screen's intent carries a data extra.
        waitFor(() -> p.getIntent().hasExtra("data"));
        ((TextView) p.findViewById(R.id.id)).setText("NEWP");
        ((TextView) p.findViewById(R.id.name)).setText("New Prospect");
        ((TextView) p.findViewById(R.id.address1)).setText("1 Elm St");
        ((TextView) p.findViewById(R.id.salesperson)).setText("SAM");
        ((Spinner) p.findViewById(R.id.typeOf)).setSelection(2);
        // The city thumb starts an activity for a result, and the test answers it directly with a
        // Tulsa RowCity under the CITY extra instead of running that activity.
        p.findViewById(R.id.cszThumb).performClick();
        Intent pick = shadowOf(p).peekNextStartedActivityForResult().intent;
        RowCity tulsa = new RowCity();
        tulsa.setString("id", "7");
        tulsa.setString("name", "Tulsa");
        tulsa.setString("state_id", "OK");
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CITY", tulsa));
        shadowOf(p).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.get("customer", "NEWP") != null);
        settled();
        // Spinner position 2 is saved as type_of P, and the picked city's name is saved as city.
        assertEquals("P", store.get("customer", "NEWP").get("type_of"));
        assertEquals("Tulsa", store.get("customer", "NEWP").get("city"));
        assertEquals("Prospect added successfully.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callListFromSavedProfileAndFilterForm() {
        office("call_list_profile", "MINE");
        prospects();
        store.add("customer", "id", "QUIET", "name", "Quiet Co", "type_of", "P", "salesperson_id", "PAT");
        store.add("call_list_profile", "id", "MINE", "descr", "Sam's prospects", "salesperson_id", "SAM");
        // With the saved callListProfile preference, the call list opens on profile MINE at
        // spinner position 1 and lists only SAM's open action.
        prefs().edit().putString("callListProfile", "MINE").commit();
        CRMMenuActivity menu = fromMenu(CRMMenuActivity.class);
        menu.findViewById(R.id.btnCallList).performClick();
        CallListActivity calls = next(menu, CallListActivity.class);
        RecyclerView list = calls.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        assertEquals(1, ((Spinner) calls.findViewById(R.id.profile)).getSelectedItemPosition());
        tapRow(list, 0);
        ProspectActionActivity a = next(calls, ProspectActionActivity.class);
        assertEquals("Intro call", text(a, R.id.description));

        calls.findViewById(R.id.btnProfile).performClick();
        CallListProfileActivity form = next(calls, CallListProfileActivity.class);
        ((TextView) form.findViewById(R.id.salespersonId)).setText("PAT");
        shadowOf(form).clickMenuItem(R.id.menu_report_send);
        // The profile form's result is handed back to the call list by hand, since Robolectric
        // does not deliver results between activities on its own.
        shadowOf(calls).receiveResult(shadowOf(calls).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // This waits until the single row shown is QUIET, the only prospect of salesperson PAT;
        // findRow lays out the list first so that the row exists as a child view.
        waitFor(() -> count(list) == 1 && list.getAdapter() != null
                && "QUIET".equals(text(findRow(list), R.id.contactName)));
        // Quiet Co has no open action: the row is one to create, opened straight in add mode.
        tapRow(list, 0);
        ProspectActionActivity add = next(calls, ProspectActionActivity.class);
        // The mode extra is 0 and the prospect id comes over from the tapped row.
        assertEquals(0, add.getIntent().getIntExtra("mode", -1));
        assertEquals("QUIET", text(add, R.id.prospectId));
    }

    @Test
    public void addAnActionAfterViewingAnother() {
        office();
        prospects();
        ProspectActivity p = openProspect("zed");
        shadowOf(p).clickMenuItem(R.id.upcoming_activities);
        UpcomingActionsListActivity up = next(p, UpcomingActionsListActivity.class);
        RecyclerView list = up.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        // Opening action 1 first checks that a later add from the same list starts blank rather
        // than from the last action viewed.
        next(up, ProspectActionActivity.class);
        shadowOf(up).clickMenuItem(R.id.menu_add);
        ProspectActionActivity a = next(up, ProspectActionActivity.class);
        waitFor(() -> a.getIntent().hasExtra("data"));
        assertEquals("", text(a, R.id.description));
        // The new action is blank but already filled with the prospect it was added from.
        assertEquals("ZED", text(a, R.id.prospectId));
        ((TextView) a.findViewById(R.id.description)).setText("Follow-up visit");
        ((Spinner) a.findViewById(R.id.status)).setSelection(2);
        ((com.tms.android.lib.views.CustomDateEdit) a.findViewById(R.id.dateDue)).setDate(new java.util.Date());
        shadowOf(a).clickMenuItem(R.id.menu_send);
        // A third prospect_action row marks the save; it is read at index 2 as the row just added.
        waitFor(() -> store.all("prospect_action").size() == 3);
        settled();
        server.Row made = store.all("prospect_action").get(2);
        assertEquals("Follow-up visit", made.get("descr"));
        assertEquals("ZED", made.get("customer_id"));
        // The salesperson comes from the prospect, not from any field the test filled.
        assertEquals("SAM", made.get("salesperson_id"));
    }

    @Test
    public void aSavedNewActionIsShownAndCannotBeSentTwice() {
        office();
        prospects();
        ProspectActivity p = openProspect("zed");
        shadowOf(p).clickMenuItem(R.id.upcoming_activities);
        UpcomingActionsListActivity up = next(p, UpcomingActionsListActivity.class);
        shadowOf(up).clickMenuItem(R.id.menu_add);
        ProspectActionActivity a = next(up, ProspectActionActivity.class);
        waitFor(() -> a.getIntent().hasExtra("data"));
        ((TextView) a.findViewById(R.id.description)).setText("Site visit");
        ((Spinner) a.findViewById(R.id.status)).setSelection(2);
        ((CustomDateEdit) a.findViewById(R.id.dateDue)).setDate(new Date());
        shadowOf(a).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.all("prospect_action").size() == 3);
        settled();
        // After saving, send is hidden and edit is shown, so the same new action cannot be sent a
        // second time.
        assertFalse(shown(a, R.id.menu_send));
        assertTrue(shown(a, R.id.menu_edit));
    }

    @Test
    public void dialTheContactAndTimeTheCall() {
        office();
        prospects();
        // A phone is set on action 1 so that its phone field has a number to dial.
        store.get("prospect_action", "1").set("phone", "9185550100");
        ProspectActivity p = openProspect("zed");
        shadowOf(p).clickMenuItem(R.id.upcoming_activities);
        UpcomingActionsListActivity up = next(p, UpcomingActionsListActivity.class);
        RecyclerView list = up.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        ProspectActionActivity a = next(up, ProspectActionActivity.class);
        a.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the stored 10 digits formatted as (918) 555-0100.
        assertEquals("tel:(918) 555-0100", dial.getDataString());
        // Returning from the dialer fills callLength, and the test expects the display form of 1
        // minute.
        shadowOf(a).receiveResult(dial, Activity.RESULT_OK, null);
        assertEquals(com.tms.android.lib.Util.getTimeDisplayValue(1), text(a, R.id.callLength));
    }

    private static android.view.View findRow(RecyclerView list) {
        // measure and layout give the RecyclerView a 1000 by 4000 size so it creates its child
        // views; without a layout, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(0);
    }

    private static String text(android.view.View v, int id) {
        // The view is cast to TextView, so the id must name a TextView or one of its subclasses.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
