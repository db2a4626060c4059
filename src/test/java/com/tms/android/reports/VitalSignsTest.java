/*
 * Walks the asset and brokerage vital signs flows, from the menu through the profile picker, the
 * day list, the day figures and the charts, using daily snapshot and brokerage records seeded in
 * @Before. page, laidOut, rowTexts and text find a pager page's RecyclerView, lay it out so its
 * rows exist, and read label and value cells. chartShown and hasDialog poll the image view and the
 * latest dialog. A day row starts its detail screen through the application, so tests take that
 * intent and start the detail activity themselves. The last two tests cover empty profiles and
 * leaving the screen while days still load.
 */
package com.tms.android.reports;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.report.BrokerageVitalSignsDataActivity;
import com.tms.android.dsp.report.DailyBrokProfileActivity;
import com.tms.android.dsp.report.DailySnapshotProfileActivity;
import com.tms.android.dsp.report.VitalSignsActivity;
import com.tms.android.dsp.report.VitalSignsChartsActivity;
import com.tms.android.dsp.report.VitalSignsDataActivity;
import com.tms.android.dsp.report.VitalSignsMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vital signs, from LoadMaster's Vital Signs button. */
public class VitalSignsTest extends ReportTestBase {

    @Before
    public void records() throws Exception {
        // Picasso keeps one instance per process, bound to the first test's application.
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Clearing the static field makes the next use of Picasso build a new instance for this
        // test's application.
        singleton.set(null, null);
        officeUserSignedIn();
        // The two imageFileName child rows become the two chart items. revenue_date_basis S is
        // shown as "Ship date" in the picker's summary.
        Row asset = store.add("daily_snap_profile", "id", "ASSET1", "descr", "Asset fleet", "start_date_value", "12/01/2026",
                "end_date_value", "12/31/2026", "revenue_date_basis", "S", "non_revenue_basis", "D");
        asset.add(new Row("imageFileName").text("Revenue.png")).add(new Row("imageFileName").text("LoadedMiles.png"));
        // Two asset days, whose averages are (1000+3000)/2 = 2000, (100+300)/2 = 200 and (10+20)/2
        // = 15.
        store.add("daily_snap_day", "profile_id", "ASSET1", "date", "20261201", "Revenue", "1000", "LoadedMiles", "400",
                "FuelSurcharge", "100", "PercentFuelSurcharge", "10");
        store.add("daily_snap_day", "profile_id", "ASSET1", "date", "20261202", "Revenue", "3000", "LoadedMiles", "600",
                "FuelSurcharge", "300", "PercentFuelSurcharge", "20");
        Row brok = store.add("daily_brok_profile", "id", "BROK1", "descr", "Brokerage desk");
        brok.add(new Row("imageFileName").text("Margin.png"));
        // The only brokerage day; its goal and difference appear on the brokerage day screen.
        store.add("daily_brok_day", "profile_id", "BROK1", "date", "20261207", "Revenue", "5000", "Margin", "750",
                "MovementCount", "4", "MovementCountGoal", "6", "MovementCountDifference", "-2");
    }

    @Test
    public void assetProfileDayAndChartsFromLoadMaster() {
        LoadMaster lm = start(LoadMaster.class, null);
        // The button shows only once the sign-in metadata is in place, so the test waits before
        // clicking.
        waitFor(() -> lm.findViewById(R.id.btnVitalSigns).getVisibility() == View.VISIBLE);
        lm.findViewById(R.id.btnVitalSigns).performClick();
        VitalSignsMenuActivity menu = next(lm, VitalSignsMenuActivity.class);
        menu.findViewById(R.id.assetvitalSigns).performClick();
        DailySnapshotProfileActivity picker = next(menu, DailySnapshotProfileActivity.class);

        Spinner profiles = (Spinner) picker.findViewById(R.id.profile);
        // Only one asset profile is seeded, so the spinner has one entry.
        waitFor(() -> profiles.getCount() == 1);
        RecyclerView summary = laidOut(picker.findViewById(R.id.recyclerView));
        assertTrue(rowTexts(summary).toString(), rowTexts(summary).contains("Revenue date basis: Ship date"));

        shadowOf(picker).clickMenuItem(R.id.menu_report_send);
        VitalSignsActivity vs = next(picker, VitalSignsActivity.class);
        RecyclerView days = laidOut(page(vs, 0));
        // Two days, a total row labelled "2 days" and an average row make 4 items.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 4);
        laidOut(days);
        assertEquals("12/02/2026", text(days.getChildAt(1), R.id.date));
        assertEquals("Wednesday", text(days.getChildAt(1), R.id.day_of_week));
        assertEquals("2 days", text(days.getChildAt(2), R.id.date));

        days.getChildAt(3).performClick();
        // The row starts its screen through the application context, so the intent is taken there
        // and the day screen is started by hand.
        Intent dayIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VitalSignsDataActivity day = start(VitalSignsDataActivity.class, dayIntent);
        List<String> figures = rowTexts(laidOut(day.findViewById(R.id.recyclerView)));
        // These are the figures of the average row, row 3, as worked out from the two seeded days.
        assertTrue(figures.toString(), figures.contains("Date: Average") && figures.contains("Revenue: 2000.00"));
        assertTrue(figures.toString(), figures.contains("Fuel surcharge: 200.00") && figures.contains("% fuel surcharge: 15.00"));

        vs.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(1);
        RecyclerView charts = laidOut(page(vs, 1));
        // There is one item per imageFileName child of ASSET1, and the caption is the file name
        // without ".png".
        assertEquals(2, charts.getAdapter().getItemCount());
        assertEquals("LoadedMiles", text(charts.getChildAt(1), R.id.caption));
        charts.getChildAt(1).findViewById(R.id.vital_signs_griditem).performClick();
        VitalSignsChartsActivity chart = next(vs, VitalSignsChartsActivity.class);
        assertTrue(chart.getIntent().getStringExtra("url").endsWith("/vitalSigns/image?id=ASSET1&imageName=LoadedMiles.png"));
        chartShown(chart);
    }

    @Test
    public void brokerageProfileUsesTheBrokerageCallsAndCharts() {
        VitalSignsMenuActivity menu = start(VitalSignsMenuActivity.class, null);
        menu.findViewById(R.id.brokerageVitalSigns).performClick();
        DailyBrokProfileActivity picker = next(menu, DailyBrokProfileActivity.class);
        waitFor(() -> ((Spinner) picker.findViewById(R.id.profile)).getCount() == 1);
        shadowOf(picker).clickMenuItem(R.id.menu_report_send);
        VitalSignsActivity vs = next(picker, VitalSignsActivity.class);
        RecyclerView days = laidOut(page(vs, 0));
        // One brokerage day plus the same total and average rows gives 3.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 3);
        laidOut(days).getChildAt(0).performClick();
        BrokerageVitalSignsDataActivity day = start(BrokerageVitalSignsDataActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> figures = rowTexts(laidOut(day.findViewById(R.id.recyclerView)));
        assertTrue(figures.toString(), figures.contains("Move count goal: 6") && figures.contains("Move count difference: -2"));

        vs.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(1);
        RecyclerView charts = laidOut(page(vs, 1));
        charts.getChildAt(0).findViewById(R.id.vital_signs_griditem).performClick();
        VitalSignsChartsActivity chart = next(vs, VitalSignsChartsActivity.class);
        // Brokerage charts load from the brokerage image path, with the profile id and image name
        // as query values.
        assertTrue(chart.getIntent().getStringExtra("url").contains("/vitalSigns/brokerage/image?id=BROK1&imageName=Margin.png"));
        chartShown(chart);
    }

    @Test
    public void noProfilesLeaveThePickerEmptyAndAProfileWithoutDaysAnEmptyList() {
        // With the only brokerage profile removed, the picker must end with no entries.
        store.remove(store.first("daily_brok_profile"));
        DailyBrokProfileActivity picker = start(DailyBrokProfileActivity.class, null);
        waitFor(() -> !picker.isFinishing());
        // Runs work posted to the main looper from the empty load before the spinner is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((Spinner) picker.findViewById(R.id.profile)).getCount());

        store.add("daily_snap_profile", "id", "EMPTY");
        DailySnapshotProfileActivity assets = start(DailySnapshotProfileActivity.class, null);
        Spinner profiles = (Spinner) assets.findViewById(R.id.profile);
        // ASSET1 plus the new EMPTY profile; selection 1 picks the profile added here, which has
        // no days.
        waitFor(() -> profiles.getCount() == 2);
        profiles.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(assets).clickMenuItem(R.id.menu_report_send);
        VitalSignsActivity vs = next(assets, VitalSignsActivity.class);
        RecyclerView days = laidOut(page(vs, 0));
        // Waits until the page fragments exist and the loading dialog has closed. The list then
        // has either no adapter or an empty one.
        waitFor(() -> vs.getSupportFragmentManager().getFragments().size() > 0 && !hasDialog());
        assertTrue(days.getAdapter() == null || days.getAdapter().getItemCount() == 0);
    }

    @Test
    public void leavingTheBrokerageDaysWhileTheyLoadClosesTheDialogWithoutACrash() {
        DailyBrokProfileActivity picker = start(DailyBrokProfileActivity.class, null);
        waitFor(() -> ((Spinner) picker.findViewById(R.id.profile)).getCount() == 1);
        shadowOf(picker).clickMenuItem(R.id.menu_report_send);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler catches an exception thrown on any thread without its own handler.
        // The finally block restores the old one so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            RecyclerView days;
            synchronized (store) { // the server answers the days only after the screen is gone
                ActivityController<VitalSignsActivity> vs = Robolectric.buildActivity(VitalSignsActivity.class,
                        shadowOf(picker).getNextStartedActivity()).setup();
                days = page(vs.get(), 0);
                assertTrue(hasDialog());
                // Tearing the screen down must close the dialog while the request is still
                // pending.
                vs.pause().stop().destroy();
                assertFalse(hasDialog());
            }
            // Once the lock is released the answer arrives; the test waits until it has been
            // applied or has crashed.
            waitFor(() -> days.getAdapter() != null || crash[0] != null);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    /** Waits for the chart, letting the clock run: Picasso delivers a request that joined another after 200 ms. */
    private static void chartShown(VitalSignsChartsActivity chart) {
        waitFor(() -> {
            // Each poll advances the main looper clock by 250 ms and runs whatever falls due, then
            // checks whether the image has a drawable.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return ((ImageView) chart.findViewById(R.id.chart_view)).getDrawable() != null;
        });
    }

    private static boolean hasDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed loading dialog reads as none.
        return d != null && d.isShowing();
    }

    /** The RecyclerView of a pager page (0 data, 1 charts). */
    private static RecyclerView page(VitalSignsActivity vs, int index) {
        // Fragments are added asynchronously, so this waits until the page's fragment exists and
        // has created its view.
        waitFor(() -> vs.getSupportFragmentManager().getFragments().size() > index
                && vs.getSupportFragmentManager().getFragments().get(index).getView() != null);
        return vs.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.recyclerView);
    }

    private static RecyclerView laidOut(View v) {
        RecyclerView rv = (RecyclerView) v;
        // Idling first applies pending adapter changes. Measuring exactly 1080 by 4000 and then
        // laying out creates child views only for rows that fit within 4000 px.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "label: value" of each label/data row shown. */
    private static List<String> rowTexts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            // Each child row must hold both a label and a data TextView, or the cast or the lookup
            // fails.
            out.add(text(row, R.id.label) + ": " + text(row, R.id.data));
        }
        return out;
    }
}
