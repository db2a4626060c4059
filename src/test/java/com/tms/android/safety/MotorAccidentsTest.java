/*
 * Robolectric tests that drive the motor accident list and detail screens against records written
 * into the store before each test. Setup adds a company, the office user JSMITH, the driver
 * DDRIVER whose type number is DRV1, an open report for DRV1, a closed one for DRV2, and a comment
 * on the first. Most tests reach the list through the driver menu or the office menu. They wait
 * until the RecyclerView's adapter holds an expected count, lay the list out so that row views
 * exist, then tap a row and follow the started intent to the detail screen. One test runs the XML
 * parser directly, without any screen.
 */
package com.tms.android.safety;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.general.GeneralTestBase;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Motor accidents: the driver's reports, the office search, viewing, editing and creating one. */
public class MotorAccidentsTest extends GeneralTestBase {

    @Before
    public void data() {
        // Location permissions are granted on the application before any screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        company();
        officeUser("JSMITH", "John Smith");
        // type_number DRV1 is what ties this user to the reports whose driver_id is DRV1, and it
        // is the driver ID a new report is expected to start with.
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1",
                "company_id", "TMS");
        // Report 1 belongs to DRV1 and is open; its day_of_week "6" is expected to show as
        // "Friday" on the detail screen.
        store.add("motoraccident", "id", "1", "report_no", "MA-100", "driver_id", "DRV1", "status", "O",
                "accident_date", "20240301090000-0500", "accident_code", "BACK", "__accidentCodeDescr", "Backing",
                "tractor_id", "T100", "city", "Dallas", "state", "TX", "day_of_week", "6", "description", "Backed into a pole");
        // Report 2 belongs to another driver and is closed, so DDRIVER's list leaves it out, while
        // the office search for MA-101 finds it.
        store.add("motoraccident", "id", "2", "report_no", "MA-101", "driver_id", "DRV2", "status", "C",
                "accident_date", "20240305090000-0500", "accident_code", "REAR", "tractor_id", "T200");
        // parent_row_type "A" with parent_row_id "1" attaches this comment to report 1.
        store.add("comments", "id", "1", "parent_row_type", "A", "parent_row_id", "1", "comments", "Photos taken");
    }

    /**
     * Starts the driver menu, taps its motor accidents button, and waits for the list screen it
     * starts. The caller must sign in first.
     */
    private MotorAccidentsListActivity fromDriverMenu() {
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        menu.findViewById(R.id.btnMotorAccidents).performClick();
        return next(menu, MotorAccidentsListActivity.class);
    }

    /** JSMITH's search of the reports, from the office menu, run for the text. */
    private MotorAccidentsListActivity officeSearchFor(String text) {
        // The office user must be signed in before LoadMaster starts, because the menu is built
        // for whoever is signed in then.
        signInWithMeta("JSMITH");
        LoadMaster menu = start(LoadMaster.class, null);
        menu.findViewById(R.id.btnMotorAccidents).performClick();
        MotorAccidentsListActivity search = next(menu, MotorAccidentsListActivity.class);
        search(search, text);
        return search;
    }

    /**
     * Fires IME_ACTION_SEARCH on the field after setting its text, as the keyboard's search key
     * would; setting the text alone runs no search.
     */
    private static void search(MotorAccidentsListActivity search, String text) {
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText(text);
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Waits for the exact count, not merely for at least that many, so an assertion cannot see a
     * list that is still filling. A RecyclerView has no child views until it is measured and laid
     * out, and getChildAt would return null without the 1000x2000 layout.
     */
    private static RecyclerView list(MotorAccidentsListActivity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void aDriverOpensAndEditsOneOfTheirReports() {
        signInWithMeta("DDRIVER");
        MotorAccidentsListActivity reports = fromDriverMenu();
        // Only one row is expected, although the store holds two reports, because report 2 belongs
        // to DRV2.
        RecyclerView list = list(reports, R.id.recyclerView, 1);
        assertEquals("MA-100", ((TextView) list.getChildAt(0).findViewById(R.id.reportNumber)).getText().toString());
        // City and state are joined with a comma: "Dallas" and "TX" give "Dallas, TX".
        assertEquals("Dallas, TX", ((TextView) list.getChildAt(0).findViewById(R.id.cityState)).getText().toString());
        list.getChildAt(0).performClick();

        MotorAccidentsDetailActivity detail = next(reports, MotorAccidentsDetailActivity.class);
        assertEquals("BACK", text(detail, R.id.accidentType));
        assertEquals("T100", text(detail, R.id.tractorId));
        assertEquals("Friday", ((android.widget.Spinner) detail.findViewById(R.id.accidentDay)).getSelectedItem());

        // Edit mode is turned on first. The pager is then moved to page index 1 before the
        // description is changed.
        shadowOf(detail).clickMenuItem(R.id.menu_edit);
        ((ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(1);
        ((EditText) detail.findViewById(R.id.description)).setText("Backed into a pole at the dock");
        // Sending saves in the background, so the test polls until the store row holds the new
        // description and MODE reads 2.
        shadowOf(detail).clickMenuItem(R.id.menu_send);
        waitFor(() -> "Backed into a pole at the dock".equals(store.get("motoraccident", "1").get("description"))
                && MotorAccidentsDetailActivity.MODE == 2);
    }

    /**
     * The detail screen is built through its own controller, not next(), so that the test can
     * pause and resume it.
     */
    @Test
    public void anEditedAccidentDateOutlivesAPickerVisit() {
        signInWithMeta("DDRIVER");
        MotorAccidentsListActivity reports = fromDriverMenu();
        list(reports, R.id.recyclerView, 1).getChildAt(0).performClick();
        // The intent is only peeked here and taken by getNextStartedActivity below, so it is
        // consumed exactly once.
        waitFor(() -> shadowOf(reports).peekNextStartedActivity() != null);
        ActivityController<MotorAccidentsDetailActivity> controller = Robolectric.buildActivity(
                MotorAccidentsDetailActivity.class, shadowOf(reports).getNextStartedActivity()).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_edit);
        CustomDateEdit date = controller.get().findViewById(R.id.accidentDate);
        Date picked = new GregorianCalendar(2024, Calendar.MARCH, 2).getTime();
        date.setDate(picked);
        // A picker screen opens over the report, and the user comes back.
        controller.pause().resume();
        assertEquals(picked, date.getDate());
    }

    @Test
    public void aReportWithoutACityDoesNotShowTheEarlierReportsCity() {
        // Report 3 has no city and no state, and it comes after report 1 in the list.
        store.add("motoraccident", "id", "3", "report_no", "MA-102", "driver_id", "DRV1", "status", "O",
                "accident_date", "20240310090000-0500", "accident_code", "REAR", "tractor_id", "T100");
        signInWithMeta("DDRIVER");
        RecyclerView list = list(fromDriverMenu(), R.id.recyclerView, 2);
        assertEquals("MA-102", ((TextView) list.getChildAt(1).findViewById(R.id.reportNumber)).getText().toString());
        // The empty text shows that the row for report 3 does not keep the "Dallas, TX" that the
        // row above it shows.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.cityState)).getText().toString());
    }

    @Test
    public void eachReportInAListKeepsItsOwnComments() {
        // Two accidents, each with one nested comments element; no server is involved.
        String xml = "<?xml version=\"1.0\"?><list>"
                + "<motoraccident id=\"1\"><comments id=\"11\" comments=\"Photos taken\"/></motoraccident>"
                + "<motoraccident id=\"2\"><comments id=\"12\" comments=\"Police report filed\"/></motoraccident></list>";
        java.util.List<com.tms.android.models.RowMotorAccident> rows =
                new com.tms.android.parsers.MotorAccidentParser(com.tms.android.parsers.MotorAccidentParser.ACCIDENT_LIST).parseDataSet(xml);
        assertEquals("Photos taken", rows.get(0).getComments().get(0).getString("comments"));
        // Exactly one comment on the second row shows that the first row's comment was not carried
        // over into it.
        assertEquals(1, rows.get(1).getComments().size());
        assertEquals("Police report filed", rows.get(1).getComments().get(0).getString("comments"));
    }

    @Test
    public void theOfficeSearchesReports() {
        // The search for MA-101 should match only report 2, the closed one.
        MotorAccidentsListActivity search = officeSearchFor("MA-101");
        RecyclerView list = list(search, R.id.searchRecyclerView, 1);
        list.getChildAt(0).performClick();
        MotorAccidentsDetailActivity detail = next(search, MotorAccidentsDetailActivity.class);
        assertEquals("REAR", text(detail, R.id.accidentType));
        // A closed report (status C) cannot take new comments.
        assertEquals(false, detail.getIntent().getBooleanExtra("addCommentEnabled", true));
    }

    @Test
    public void anOfflineSearchIsNotAnsweredWithAnotherSearchsReports() {
        MotorAccidentsListActivity search = officeSearchFor("MA-101");
        list(search, R.id.searchRecyclerView, 1);
        // A null active network makes the device offline for the second search.
        shadowOf((android.net.ConnectivityManager) search.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        search(search, "MA-100");
        // Each poll moves the main looper's clock on by 100 ms, so delayed work runs before the
        // toast is checked. The expected toast, rather than report 2's row, shows that the offline
        // search for MA-100 was not answered with the cached MA-101 results.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return "Unable to get data and cached data unavailable.".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void aDriverReportsANewAccident() {
        // The test adds a "stub.new" row for motoraccident that carries status "O", and the final
        // check on the new report's status is against that value.
        store.add("stub.new", "for", "motoraccident", "status", "O");
        signInWithMeta("DDRIVER");
        MotorAccidentsListActivity reports = fromDriverMenu();
        list(reports, R.id.recyclerView, 1);
        shadowOf(reports).clickMenuItem(R.id.menu_add);
        MotorAccidentsDetailActivity create = next(reports, MotorAccidentsDetailActivity.class);
        // The new report is filled in asynchronously; the driver ID comes from the signed-in
        // user's type number.
        waitFor(() -> "DRV1".equals(text(create, R.id.driverId)));

        // Sending without the required fields names them.
        shadowOf(create).clickMenuItem(R.id.menu_send);
        // Accident type and tractor ID are empty at this point, so both are named in the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Accident type, Tractor ID"));

        ((EditText) create.findViewById(R.id.accidentType)).setText("JACK");
        ((EditText) create.findViewById(R.id.tractorId)).setText("T300");
        shadowOf(create).clickMenuItem(R.id.menu_send);
        // Reports 1 and 2 already exist, so the saved report is looked for under id 3.
        waitFor(() -> store.get("motoraccident", "3") != null && MotorAccidentsDetailActivity.MODE == 2);
        Row added = store.get("motoraccident", "3");
        assertEquals("JACK", added.get("accident_code"));
        assertEquals("DRV1", added.get("driver_id"));
        assertEquals("O", added.get("status"));
    }
}
