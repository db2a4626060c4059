/*
 * Tests that drive the office app's driver, tractor and trailer screens against the in-memory
 * `store`. Each test first seeds the store with `office()`, and usually with `equipment()`. It
 * then opens a record through its search screen with `openFrom`, presses the edit menu item before
 * changing fields, and presses send. Because the save is checked by waiting until the store holds
 * the new value, the assertions do not depend on when the send completes. Spinners are read and
 * set by position, so these tests depend on the order of each spinner's entries.
 */
package com.tms.android.equip;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ar.OfficeTest;
import com.tms.android.lib.views.CustomEdit;

import com.tms.android.general.UserActivity;
import com.tms.android.lib.models.RowUsers;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EquipmentJobsTest extends OfficeTest {

    /**
     * Seeds two drivers, one tractor and one trailer. DRV1 carries every field the driver tests
     * read. DRV2 has only a name, a first name and type "O", so "dave" and "erin" each match
     * exactly one driver while the driver picker lists two. T100 points at DRV1 and JSMITH, which
     * the tractor tests look for.
     */
    private void equipment() {
        store.add("driver", "id", "DRV1", "name", "Dave Driver", "first_name", "Dave", "last_name", "Driver",
                "type_of", "C", "sex", "M", "fleet_manager", "JSMITH", "address", "12 Elm St", "city", "Fort Worth",
                "state", "TX", "zip", "76102", "license_number", "TX123");
        store.add("driver", "id", "DRV2", "name", "Erin Wheeler", "first_name", "Erin", "type_of", "O");
        store.add("tractor", "id", "T100", "make", "Kenworth", "model", "T680", "year", "2022", "driver1_id", "DRV1",
                "dispatcher", "JSMITH", "service_status", "A", "who_to_pay", "D", "serial_number", "SN1");
        store.add("trailer", "id", "TR9", "make", "Utility", "year", "2019", "trailer_type", "V",
                "service_status", "A", "length", "53");
    }

    /**
     * Opens `searchType` from the menu, searches for `text`, taps the single result and returns
     * the `screen` that the tap started. The wait for exactly one row means `text` must match one
     * record only, or the wait is never met.
     */
    private <S extends Activity, T extends Activity> T openFrom(Class<S> searchType, String text, Class<T> screen) {
        S search = fromMenu(searchType);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText(text);
        // The search runs through the editor action, as the keyboard's search key would; setting
        // the text alone does not start it.
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        return next(search, screen);
    }

    @Test
    public void searchOpenEditAndSaveDriver() {
        office();
        equipment();
        DriverActivity d = openFrom(DriverSearchActivity.class, "dave", DriverActivity.class);
        assertEquals("Dave", text(d, R.id.firstName));
        // DRV1 was seeded with `type_of` "C", and the screen shows it at spinner position 2.
        assertEquals(2, ((Spinner) d.findViewById(R.id.type)).getSelectedItemPosition());
        // Fields are editable only after the edit item, and the send that follows saves the edited
        // record.
        shadowOf(d).clickMenuItem(R.id.menu_edit);
        ((TextView) d.findViewById(R.id.licenseNumber)).setText("TX999");
        shadowOf(d).clickMenuItem(R.id.menu_send);
        // The save finishes after the menu click returns, so the test waits for the store rather
        // than asserting at once.
        waitFor(() -> "TX999".equals(store.get("driver", "DRV1").get("license_number")));
        settled();
    }

    @Test
    public void searchOpenEditAndSaveTractor() {
        office();
        equipment();
        TractorActivity t = openFrom(TractorSearchActivity.class, "T100", TractorActivity.class);
        assertEquals("Kenworth", text(t, R.id.make));
        // The field is checked with `contains` because it shows more than the bare id. The field's
        // text is the failure message, so a failure shows what was displayed.
        assertTrue(text(t, R.id.assignedDriver), text(t, R.id.assignedDriver).contains("DRV1"));
        assertTrue(text(t, R.id.dispatcher), text(t, R.id.dispatcher).contains("JSMITH"));
        shadowOf(t).clickMenuItem(R.id.menu_edit);
        ((TextView) t.findViewById(R.id.model)).setText("T880");
        shadowOf(t).clickMenuItem(R.id.menu_send);
        waitFor(() -> "T880".equals(store.get("tractor", "T100").get("model")));
        settled();
    }

    @Test
    public void searchOpenEditAndSaveTrailer() {
        office();
        equipment();
        TrailerActivity t = openFrom(TrailerSearchActivity.class, "TR9", TrailerActivity.class);
        assertEquals("Utility", text(t, R.id.make));
        // The service status "A" seeded for TR9 is shown at spinner position 1.
        assertEquals(1, ((Spinner) t.findViewById(R.id.serviceStatus)).getSelectedItemPosition());
        shadowOf(t).clickMenuItem(R.id.menu_edit);
        ((TextView) t.findViewById(R.id.length)).setText("48");
        shadowOf(t).clickMenuItem(R.id.menu_send);

        waitFor(() -> "48".equals(store.get("trailer", "TR9").get("length")));

        settled();
    }

    @Test
    public void pickTheTractorsDriverFromTheDriverList() {
        office();
        equipment();
        // Configures the driver picker: kind DRIVER_ALL, rows from the driver table, and two
        // columns, id and name. Because `resultField` is "id", a picked row returns the driver's
        // id.
        store.add("thumb", "kind", "DRIVER_ALL", "resultField", "id", "stub.source", "driver")
                .add(Row.of("col", "name", "id", "title", "Driver")).add(Row.of("col", "name", "name", "title", "Name"));
        TractorActivity t = openFrom(TractorSearchActivity.class, "T100", TractorActivity.class);
        shadowOf(t).clickMenuItem(R.id.menu_edit);
        t.findViewById(R.id.assignedDriverThumb).performClick();
        // The intent is peeked before `next` takes it, because the same intent must be handed back
        // later to `receiveResult`.
        Intent pick = shadowOf(t).peekNextStartedActivityForResult().intent;
        DriverThumbListActivity picker = next(t, DriverThumbListActivity.class);
        RecyclerView list = picker.findViewById(R.id.searchRecyclerView);
        // Both seeded drivers are listed before the filter is applied.
        waitFor(() -> count(list) == 2);
        CustomEdit txt = picker.findViewById(R.id.txtSearch);
        txt.setText("erin");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        assertEquals("DRV2", shadowOf(picker).getResultIntent().getStringExtra("result"));
        // The test passes the picker's result intent back to the tractor screen itself, as the
        // result of the original request.
        shadowOf(t).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("DRV2", text(t, R.id.assignedDriver));
        shadowOf(t).clickMenuItem(R.id.menu_send);
        waitFor(() -> "DRV2".equals(store.get("tractor", "T100").get("driver1_id")));
        settled();
    }

    @Test
    public void addTrailer() {
        office();
        TrailerSearchActivity search = fromMenu(TrailerSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        TrailerActivity t = next(search, TrailerActivity.class);
        // The new trailer screen gets its "data" extra only after it starts, so typing waits for
        // it.
        waitFor(() -> t.getIntent().hasExtra("data"));
        ((TextView) t.findViewById(R.id.id)).setText("TR10");
        ((TextView) t.findViewById(R.id.make)).setText("Wabash");
        ((Spinner) t.findViewById(R.id.serviceStatus)).setSelection(2);
        shadowOf(t).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.get("trailer", "TR10") != null);
        settled();
        assertEquals("Wabash", store.get("trailer", "TR10").get("make"));
        assertEquals("I", store.get("trailer", "TR10").get("service_status"));
        assertEquals("Trailer added successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDriversFleetManagerOpensTheUserScreen() {
        office();
        equipment();
        DriverActivity d = openFrom(DriverSearchActivity.class, "dave", DriverActivity.class);
        // The fleet manager field links to the user screen for DRV1's fleet manager, JSMITH.
        d.findViewById(R.id.fleetManager).performClick();
        waitFor(() -> {
            Intent i = shadowOf(d).peekNextStartedActivity();
            // The intent is only peeked inside the wait so that `getNextStartedActivity` below can
            // still take it.
            return i != null && i.getComponent().getClassName().equals(UserActivity.class.getName());
        });
        RowUsers user = (RowUsers) shadowOf(d).getNextStartedActivity().getSerializableExtra("data");
        assertEquals("JSMITH", user.getString("id"));
    }

    @Test
    public void addTractor() {
        office();
        TractorSearchActivity search = fromMenu(TractorSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        TractorActivity t = next(search, TractorActivity.class);
        waitFor(() -> t.getIntent().hasExtra("data"));
        ((TextView) t.findViewById(R.id.id)).setText("T200");
        ((TextView) t.findViewById(R.id.make)).setText("Peterbilt");
        ((Spinner) t.findViewById(R.id.payeeOption)).setSelection(1);
        shadowOf(t).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.get("tractor", "T200") != null);
        settled();
        assertEquals("Peterbilt", store.get("tractor", "T200").get("make"));
        // The service status was never set on the form, yet "A" is stored, so a new tractor gets
        // "A" by default.
        assertEquals("A", store.get("tractor", "T200").get("service_status"));
    }

    @Test
    public void aTractorSentWithoutWhoToPayKeepsItsEdits() {
        office();
        equipment();
        TractorActivity t = openFrom(TractorSearchActivity.class, "T100", TractorActivity.class);
        shadowOf(t).clickMenuItem(R.id.menu_edit);
        ((TextView) t.findViewById(R.id.model)).setText("T880");
        Spinner payee = t.findViewById(R.id.payeeOption);
        // The seeded who-to-pay position is kept so that it can be restored for the second,
        // successful send.
        int whoToPay = payee.getSelectedItemPosition();
        // Position 0 counts as no choice. The send is refused with a toast, and the edited model
        // stays on screen.
        payee.setSelection(0);
        shadowOf(t).clickMenuItem(R.id.menu_send);
        assertEquals("You must select who to pay.", ShadowToast.getTextOfLatestToast());
        assertEquals("T880", text(t, R.id.model));
        payee.setSelection(whoToPay);
        shadowOf(t).clickMenuItem(R.id.menu_send);
        waitFor(() -> "T880".equals(store.get("tractor", "T100").get("model")));
        settled();
    }

    @Test
    public void advancedDriverSearch() {
        office();
        equipment();
        DriverSearchActivity first = fromMenu(DriverSearchActivity.class);
        // Advanced search from the search screen opens a `DriverActivity` as an empty form. The
        // same menu item on that form runs a search on the filled-in fields and opens a new
        // `DriverSearchActivity` with the results.
        shadowOf(first).clickMenuItem(R.id.menu_advanced_search);
        DriverActivity form = next(first, DriverActivity.class);
        ((TextView) form.findViewById(R.id.firstName)).setText("Erin");
        shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
        DriverSearchActivity search = next(form, DriverSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        DriverActivity d = next(search, DriverActivity.class);
        assertEquals("Erin", text(d, R.id.firstName));
    }

    @Test
    public void hoursShownAsHoursAndMinutesAreNotSentUnchanged() {
        office();
        equipment();
        // With hours stored as "7.5" and the dispatch-control format set to "H", the screen shows
        // the value converted by `RowDriver.convertToHours`.
        store.get("driver", "DRV1").set("available_driving_hours", "7.5");
        com.tms.android.lib.models.RowDispatchControl.getInstance().setString("driverhours_format", "H");
        DriverActivity d = openFrom(DriverSearchActivity.class, "dave", DriverActivity.class);
        // The expected text comes from `convertToHours` itself, so the test does not depend on how
        // the conversion formats its output.
        assertEquals(com.tms.android.lib.models.RowDriver.convertToHours("7.5"), text(d, R.id.availableDrivingHours));
        shadowOf(d).clickMenuItem(R.id.menu_edit);
        ((TextView) d.findViewById(R.id.licenseNumber)).setText("TX999");
        shadowOf(d).clickMenuItem(R.id.menu_send);
        waitFor(() -> "TX999".equals(store.get("driver", "DRV1").get("license_number")));
        settled();
        // Saving another field must leave the stored hours at "7.5". The converted text on screen
        // is not sent back in its place.
        assertEquals("7.5", store.get("driver", "DRV1").get("available_driving_hours"));
    }
}
