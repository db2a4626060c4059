/*
 * Robolectric tests walk the signed-out driver application: a tabbed pager of steps, an employment
 * record screen started for a result, and the city picker. Helpers reach through the pager's
 * adapter for one step's own view, because the page layout repeats ids. The settle helper advances
 * the main looper so the pager ends its scroll as on a device. The answers are checked on the
 * driver_application row the server stores, including its driver_emphistory children, after a
 * send, after a step is revisited and after a recreate. One test checks that a given
 * owner-operator record fills the driver type step, and another that sending with missing fields
 * stores nothing.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.tms.android.R;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.models.RowDriverApplication;
import com.tms.android.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Row;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply to drive, from the welcome screen's "Driver Application" button (no sign-in). */
public class DriverApplicationTest extends StandInTest {

    /**
     * Looks the id up across the whole window, so it suits screens where the id occurs once, such
     * as the employment record screen; pager steps use the overload that takes a position.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The view of step {@code position} (the pager's screen layout repeats some ids). */
    private static View step(DriverApplicationActivity app, int position) {
        // The adapter's item at that position supplies the view, so a lookup through it is limited
        // to that one step.
        ViewPager pager = (ViewPager) app.findViewById(R.id.view_pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void type(DriverApplicationActivity app, int position, int id, String value) {
        ((EditText) step(app, position).findViewById(id)).setText(value);
    }

    /** The screen's own add button (a list layout inside a page also holds a "fab"). */
    private static View addButton(Activity a) {
        // Only the direct children of activity_content's parent are searched, so a fab nested
        // inside a page's list layout is never returned.
        ViewGroup base = (ViewGroup) a.findViewById(R.id.activity_content).getParent();
        for (int i = 0; i < base.getChildCount(); i++) {
            if (base.getChildAt(i).getId() == R.id.fab) {
                return base.getChildAt(i);
            }
        }
        // Reached when no direct child of that parent has the fab id.
        throw new AssertionError("no add button");
    }

    /** Taps a city thumb, searches the city picker it opens (signed out) and picks the first city found. */
    private void pickCity(Activity a, View thumb, String search) {
        // The first started entry is popped, and then the for-result entry is taken as the picker
        // the screen is waiting on.
        thumb.performClick();
        shadowOf(a).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The picker is launched on its own with that intent, so its search runs against the
        // cities seeded in the store.
        CitySearchActivity picker = start(CitySearchActivity.class, started.intent);
        EditText field = picker.findViewById(R.id.txtSearch);
        field.setText(search);
        // Firing the search action starts the lookup. The wait holds until the list shows exactly
        // one row: with Dallas and Fort Worth seeded, searching "Fort Worth" should match only one
        // of them.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = picker.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's own result code and intent are handed back to the waiting screen, as the
        // framework would when the picker finishes.
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void selectTab(DriverApplicationActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling the main looper runs the posted tab-change work, so the pager shows the chosen
        // step before its views are used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pager's scroll end, as on a device: the steps it moved away from lose their views. */
    private static void settle(DriverApplicationActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // Runs 20 rounds of 50 ms, one second of looper time in all, each followed by
        // computeScroll so the pager's scroll can run to its end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
    }

    /**
     * Fills the first step's answers; the city comes through the picker, with two cities seeded so
     * the search has to narrow them down.
     */
    private void fillStep1(DriverApplicationActivity app) {
        type(app, 0, R.id.firstName, "Pat");
        type(app, 0, R.id.lastName, "Hauler");
        type(app, 0, R.id.address, "4 Birch Rd");
        type(app, 0, R.id.email, "pat@example.com");
        type(app, 0, R.id.mobilePhone, "8175550123");
        store.add("city", "id", "1", "name", "Dallas", "state_id", "TX", "zip_code", "75201");
        store.add("city", "id", "3", "name", "Fort Worth", "state_id", "TX", "zip_code", "76102");
        pickCity(app, step(app, 0).findViewById(R.id.cszThumb), "Fort Worth");
    }

    /** Sends the application from its menu, confirms, and returns what the server stored. */
    private Row send(DriverApplicationActivity app) {
        // The send menu item opens a confirmation dialog once the looper idles, and its positive
        // button makes the actual send.
        shadowOf(app).clickMenuItem(R.id.menu_mc_message_send);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until one driver_application row is stored, then returns it.
        waitFor(() -> store.all("driver_application").size() == 1);
        Row sent = store.all("driver_application").get(0);
        return sent;
    }

    @Test
    public void anApplicationWithAnEmploymentRecordIsSent() {
        DriverApplicationActivity app = start(DriverApplicationActivity.class, null);
        fillStep1(app);
        selectTab(app, 1);
        type(app, 1, R.id.license, "TX123456");
        selectTab(app, 5);
        // Step 5's list is empty until the screen-level add button opens the record screen.
        addButton(app).performClick();
        EmploymentRecordActivity record = next(app, EmploymentRecordActivity.class);
        type(record, R.id.companyName, "Lone Star Freight");
        type(record, R.id.positionHeld, "Driver");
        shadowOf(record).clickMenuItem(R.id.menu_send);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        // The record screen's result is returned through the intent the application started it
        // with; the test expects it to come back later as a driver_emphistory child.
        shadowOf(app).receiveResult(started.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        // Back to the first step to correct it: the other steps' answers stay.
        selectTab(app, 0);
        // The middle initial is typed after the other steps were visited, so the send must carry
        // this late edit along with the earlier answers.
        type(app, 0, R.id.middleInitial, "J");
        Row sent = send(app);
        assertEquals("Hauler", sent.get("driver_lname"));
        assertEquals("J", sent.get("driver_initial"));
        assertEquals("Fort Worth", sent.get("driver_city"));
        // The license is matched by value anywhere in the row's attributes, not under a particular
        // column.
        assertTrue(sent.attributes().containsValue("TX123456"));
        Row job = sent.children("driver_emphistory").get(0);
        assertEquals("Lone Star Freight", job.get("employer_name"));
    }

    @Test
    public void anOwnerOperatorRecordShowsOnTheDriverTypeStep() {
        DriverApplicationActivity app = start(DriverApplicationActivity.class, null);
        RowDriverApplication record = new RowDriverApplication();
        // A driver_type of "O" marks an owner-operator, and the record is handed to step 4 through
        // its setter before that tab is shown.
        record.setString("driver_type", "O");
        record.setString("tractor_manufact", "Peterbilt");
        record.setString("yearmodel", "2019");
        ViewPager pager = (ViewPager) app.findViewById(R.id.view_pager);
        ((DriverApplicationStep) ((ViewPagerAdapter) pager.getAdapter()).getItem(4)).setRowDriverApplication(record);
        // Showing the tab fills step 4 from the record: the toggle is checked, make and year are
        // shown, and the tractor label is visible.
        selectTab(app, 4);
        assertTrue(((ToggleButton) step(app, 4).findViewById(R.id.isOwnerOperator)).isChecked());
        assertEquals("Peterbilt", ((EditText) step(app, 4).findViewById(R.id.manufacturer)).getText().toString());
        assertEquals("2019", ((EditText) step(app, 4).findViewById(R.id.modelYear)).getText().toString());
        assertEquals(View.VISIBLE, step(app, 4).findViewById(R.id.lblYourTractor).getVisibility());
    }

    @Test
    public void turningTheDevicePartwayKeepsTheAnswers() {
        // Built through a controller so that recreate can later be called on the same screen, as
        // when the device turns.
        ActivityController<DriverApplicationActivity> screen = Robolectric.buildActivity(DriverApplicationActivity.class, null).setup();
        fillStep1(screen.get());
        selectTab(screen.get(), 1);
        type(screen.get(), 1, R.id.license, "TX123456");
        selectTab(screen.get(), 5);
        // After the move from step 1 to step 5, the earlier steps' views are dropped as on a
        // device, so their answers must be kept apart from those views.
        settle(screen.get());
        addButton(screen.get()).performClick();
        EmploymentRecordActivity record = next(screen.get(), EmploymentRecordActivity.class);
        type(record, R.id.companyName, "Lone Star Freight");
        shadowOf(record).clickMenuItem(R.id.menu_send);
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        shadowOf(screen.get()).receiveResult(started.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        // recreate puts a new activity in place, so screen.get() is read again and the old
        // reference is not used after this point.
        screen.recreate();
        DriverApplicationActivity app = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The send is made from step 4, yet it must still carry the answers typed on steps 0, 1
        // and 5 before the recreate.
        selectTab(app, 4);
        Row sent = send(app);
        assertEquals("Hauler", sent.get("driver_lname"));
        assertEquals("Fort Worth", sent.get("driver_city"));
        assertTrue(sent.attributes().containsValue("TX123456"));
        assertEquals("Lone Star Freight", sent.children("driver_emphistory").get(0).get("employer_name"));
    }

    @Test
    public void requiredFieldsMustBeFilledBeforeSending() {
        DriverApplicationActivity app = start(DriverApplicationActivity.class, null);
        // Only a first name is typed, so sending must open no confirmation (either no dialog at
        // all, or none still showing) and store no driver_application row.
        type(app, 0, R.id.firstName, "Pat");
        shadowOf(app).clickMenuItem(R.id.menu_mc_message_send);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.all("driver_application").isEmpty());
    }
}
