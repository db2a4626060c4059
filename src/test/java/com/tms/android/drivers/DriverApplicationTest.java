package com.tms.android.drivers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.models.RowCity;
import com.tms.android.testing.StandInTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply to drive, from the welcome screen's "Driver Application" button (no sign-in). */
public class DriverApplicationTest extends StandInTest {

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The view of step {@code position} (the pager's screen layout repeats some ids). */
    private static View step(DriverApplicationActivity app, int position) {
        ViewPager pager = (ViewPager) app.findViewById(R.id.view_pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void type(DriverApplicationActivity app, int position, int id, String value) {
        ((EditText) step(app, position).findViewById(id)).setText(value);
    }

    /** The screen's own add button (a list layout inside a page also holds a "fab"). */
    private static View addButton(Activity a) {
        ViewGroup base = (ViewGroup) a.findViewById(R.id.activity_content).getParent();
        for (int i = 0; i < base.getChildCount(); i++) {
            if (base.getChildAt(i).getId() == R.id.fab) {
                return base.getChildAt(i);
            }
        }
        throw new AssertionError("no add button");
    }

    private static RowCity city(String name, String state, String zip) {
        RowCity c = new RowCity();
        c.setString("name", name);
        c.setString("state_id", state);
        c.setString("zip_code", zip);
        return c;
    }

    /** Taps a city thumb and lets the city search answer. */
    private static void pickCity(Activity a, View thumb, RowCity city) {
        thumb.performClick();
        shadowOf(a).getNextStartedActivity();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("CITY", city));
    }

    private static void selectTab(DriverApplicationActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fillStep1(DriverApplicationActivity app) {
        type(app, 0, R.id.firstName, "Pat");
        type(app, 0, R.id.lastName, "Hauler");
        type(app, 0, R.id.address, "4 Birch Rd");
        type(app, 0, R.id.email, "pat@example.com");
        type(app, 0, R.id.mobilePhone, "8175550123");
        pickCity(app, step(app, 0).findViewById(R.id.cszThumb), city("Fort Worth", "TX", "76102"));
    }

    @Test
    public void anApplicationWithAnEmploymentRecordIsSent() {
        DriverApplicationActivity app = start(DriverApplicationActivity.class, null);
        fillStep1(app);
        selectTab(app, 1);
        type(app, 1, R.id.license, "TX123456");
        selectTab(app, 5);
        addButton(app).performClick();
        EmploymentRecordActivity record = next(app, EmploymentRecordActivity.class);
        type(record, R.id.companyName, "Lone Star Freight");
        type(record, R.id.positionHeld, "Driver");
        shadowOf(record).clickMenuItem(R.id.menu_send);
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(app).receiveResult(started.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        // Back to the first step to correct it: the other steps' answers stay.
        selectTab(app, 0);
        type(app, 0, R.id.middleInitial, "J");
        shadowOf(app).clickMenuItem(R.id.menu_mc_message_send);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.all("driver_application").size() == 1);
        Row sent = store.all("driver_application").get(0);
        assertEquals("Hauler", sent.get("driver_lname"));
        assertEquals("J", sent.get("driver_initial"));
        assertEquals("Fort Worth", sent.get("driver_city"));
        assertTrue(sent.attributes().containsValue("TX123456"));
        Row job = sent.children("driver_emphistory").get(0);
        assertEquals("Lone Star Freight", job.get("employer_name"));
    }

    @Test
    public void requiredFieldsMustBeFilledBeforeSending() {
        DriverApplicationActivity app = start(DriverApplicationActivity.class, null);
        type(app, 0, R.id.firstName, "Pat");
        shadowOf(app).clickMenuItem(R.id.menu_mc_message_send);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.all("driver_application").isEmpty());
    }
}
