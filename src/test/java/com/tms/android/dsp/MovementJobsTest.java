/*
 * Drives the movement jobs from the office menu: basic and advanced search, opening the origin
 * location, asset and brokerage dispatch, carrier and trailer changes with reasons, a lock and its
 * expiry, a late stop with a delay reason, and lock requests. Most tests open movement 1001
 * through openMovement, which uses the real search, then reach a dispatch screen from its menu.
 * Each test checks the store rows those screens change. Dispatch control is reloaded after its row
 * changes, because the app reads it at sign-in. Dialogs are answered with press and answer, and
 * child screens are followed with next.
 */
package com.tms.android.dsp;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.tms.android.R;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The movement jobs: search and open, dispatching, locks, pay. */
public class MovementJobsTest extends DspTest {

    /** Movement 1001 as the search opens it: a search for "100" finds 1000, 1001 and 1002, and 1001 is the second row. */
    private MovementActivity openMovement() {
        // Two neighbours of 1001 are added so that the search returns three rows and the tap has
        // to hit the right one.
        store.add("movement", "id", "1000", "status", "A", "brokerage", "N", "loaded", "L", "company_id", "TMS");
        store.add("movement", "id", "1002", "status", "A", "brokerage", "N", "loaded", "L", "company_id", "TMS");
        MovementSearchActivity search = fromMenu(R.id.btnMovements, MovementSearchActivity.class);
        CustomEdit txt = (CustomEdit) search.findViewById(R.id.txtSearch);
        txt.setText("100");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapRow((RecyclerView) search.findViewById(R.id.searchRecyclerView), 1);
        return next(search, MovementActivity.class);
    }

    @Test
    public void searchOpensTheMovementWithItsStopsAndOrders() {
        signIn("JSMITH");
        MovementActivity move = openMovement();
        assertEquals("1001", text(move, R.id.movementId));
        // Page 2 lists the movement's stops; DspData gives it two.
        pageTo(move, 2);
        RecyclerView stops = (RecyclerView) move.findViewById(R.id.recyclerView);
        waitFor(() -> stops.getAdapter() != null && stops.getAdapter().getItemCount() == 2);
        // Page 3 is only reached, so any error while building it fails the test.
        pageTo(move, 3);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void advancedSearchListsOnlyTheMovementsThatMatchTheForm() {
        signIn("JSMITH");
        // 1002 and 1003 are both loaded E and share the same destination stop but have different
        // origin names, so the origin name is what keeps 1002 and drops 1003. The seeded 1001 is
        // loaded L.
        for (String[] m : new String[][] {{"1002", "Salt Lake dock"}, {"1003", "Ogden yard"}}) {
            store.add("movement", "id", m[0], "status", "A", "brokerage", "N", "loaded", "E", "company_id", "TMS");
            store.add("stop", "id", m[0] + "A", "movement_id", m[0], "movement_sequence", "1", "location_name", m[1]);
            store.add("stop", "id", m[0] + "B", "movement_id", m[0], "movement_sequence", "2",
                    "city_name", "BOISE", "state", "ID", "zip_code", "83702", "sched_arrive_early", "20270112070000-0700");
        }
        MovementSearchActivity search = fromMenu(R.id.btnMovements, MovementSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
        MovementActivity form = next(search, MovementActivity.class);
        ((android.widget.Spinner) form.findViewById(R.id.loaded)).setSelection(2);
        type(form, R.id.originName, "Salt Lake dock");
        type(form, R.id.destinationCsz, "Boise, ID 83702");
        type(form, R.id.scheduledDelEarly, "01/12/2027");
        shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
        MovementSearchActivity results = next(form, MovementSearchActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // Lets the list lay out its rows; before that, findViewHolderForAdapterPosition can return
        // no holder for row 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("1002", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.moveId)).getText().toString());
    }

    @Test
    public void originFieldOpensTheLocationItNames() {
        signIn("JSMITH");
        MovementActivity move = openMovement();
        // Clicking the origin id starts LocationActivity for the first stop's location.
        move.findViewById(R.id.originId).performClick();
        Intent origin = waitForStart(move, LocationActivity.class);
        assertEquals("FWYARD", ((com.tms.android.lib.models.TableRow) origin.getSerializableExtra("data")).getString("id"));
    }

    /**
     * Polls until the next started activity is of this type, then consumes it with
     * getNextStartedActivity so later checks see only newer starts.
     */
    private static Intent waitForStart(android.app.Activity from, Class<?> type) {
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void assetDispatchPreassignsEquipmentAndClearsTheFirstStop() {
        signIn("JSMITH");
        MovementActivity move = openMovement();
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        AssetDispatchActivity d = next(move, AssetDispatchActivity.class);
        type(d, R.id.tractorId, "T100");
        type(d, R.id.driver1Id, "DRV1");
        type(d, R.id.trailer1Id, "TR200");
        // Preassigning tractor, driver and trailer puts the equipment on the movement, moves it to
        // C and writes one preassignment row.
        shadowOf(d).clickMenuItem(R.id.menuUpdatePreassignments);
        waitFor(() -> "T100".equals(store.get("movement", "1001").get("__tractor_id")));
        assertEquals("C", store.get("movement", "1001").get("status"));
        assertEquals(1, store.where("preassignment", "movement_id", "1001").size());

        ((com.tms.android.lib.views.CustomDateEdit) d.findViewById(R.id.actualArrival)).setText("12/15/2026 08:00");
        ((com.tms.android.lib.views.CustomDateEdit) d.findViewById(R.id.actualDeparture)).setText("12/15/2026 09:00");
        // With actual arrival and departure set, clearing marks the first stop D and moves both
        // the movement and the order to P.
        shadowOf(d).clickMenuItem(R.id.menuClearStop);
        waitFor(() -> "D".equals(store.get("stop", "S1").get("status")));
        assertEquals("P", store.get("movement", "1001").get("status"));
        assertEquals("P", store.get("orders", "5001").get("status"));
    }

    @Test
    public void dispatchIsCancelledLeavingTheTrailerAndPreassignmentsAreCleared() {
        signIn("JSMITH");
        // Starts from an already dispatched movement: equipment set, status P, and the first stop
        // departed with an actual arrival.
        store.get("movement", "1001").set("__tractor_id", "T100").set("__driver1_id", "DRV1").set("__trailer1_id", "TR200")
                .set("status", "P");
        store.get("stop", "S1").set("status", "D").set("__statusDescr", "Departed")
                .set("actual_arrival", "20261215080000-0600");
        MovementActivity move = openMovement();
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        AssetDispatchActivity d = next(move, AssetDispatchActivity.class);
        shadowOf(d).clickMenuItem(R.id.menuCancelMovement);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // The cancel shows two dialogs in turn. Yes to the first and no to the second removes the
        // tractor and resets the stop to A, but keeps the trailer on the movement.
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "A".equals(store.get("movement", "1001").get("status")));
        assertNull(store.get("movement", "1001").get("__tractor_id"));
        assertEquals("TR200", store.get("movement", "1001").get("__trailer1_id"));
        assertEquals("A", store.get("stop", "S1").get("status"));

        store.get("movement", "1001").set("__tractor_id", "T100").set("status", "C");
        store.add("preassignment", "id", "9", "movement_id", "1001", "tractor_id", "T100");
        // A fresh screen is started with only the move extra, so it loads the state just written.
        // Clearing preassignments then empties the table and leaves the movement at A.
        AssetDispatchActivity again = start(AssetDispatchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AssetDispatchActivity.class).putExtra("move", new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(TmsHttpRequest.get(
                RuntimeEnvironment.getApplication(), "/movements/1001", null).body()).get(0)));
        shadowOf(again).clickMenuItem(R.id.menuClearPreassignments);
        waitFor(() -> store.all("preassignment").isEmpty());
        assertEquals("A", store.get("movement", "1001").get("status"));
    }

    @Test
    public void brokerageDispatchAssignsTheCarrier() {
        signIn("JSMITH");
        store.get("movement", "1001").set("brokerage", "Y");
        MovementActivity move = openMovement();
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        BrokerageDispatchActivity d = next(move, BrokerageDispatchActivity.class);
        type(d, R.id.carrierId, "FASTFR");
        shadowOf(d).clickMenuItem(R.id.menuUpdateCarrier);
        // Success shows only as a toast, so the test waits on its text.
        waitForToast("Carrier successfully assigned to movement.");
        assertEquals("FASTFR", store.get("movement", "1001").get("override_payee_id"));
        assertEquals("C", store.get("movement", "1001").get("status"));

        // Dispatch control asks no reason (unassign_reason off): a replacement goes through without one.
        store.add("payee", "id", "SLOWCO", "name", "Slow Co");
        type(d, R.id.carrierId, "SLOWCO");
        shadowOf(d).clickMenuItem(R.id.menuUpdateCarrier);
        waitFor(() -> "SLOWCO".equals(store.get("movement", "1001").get("override_payee_id")));
    }

    @Test
    public void carrierIsReplacedWithAReasonThenClearedAndACompanyTrailerSetAndCleared() {
        signIn("JSMITH");
        store.add("payee", "id", "SLOWCO", "name", "Slow Co");
        store.first("dispatch_control").set("unassign_reason", "Y");
        // With unassign_reason on, replacing or removing the carrier opens a prompt for a reason.
        com.tms.android.testing.SignIn.dispatchControl();
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("status", "C");
        MovementActivity move = openMovement();
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        BrokerageDispatchActivity d = next(move, BrokerageDispatchActivity.class);
        type(d, R.id.carrierId, "SLOWCO");
        shadowOf(d).clickMenuItem(R.id.menuUpdateCarrier);
        answer("No longer available");
        waitFor(() -> "SLOWCO".equals(store.get("movement", "1001").get("override_payee_id")));
        // The reason reaches the store URL-encoded, so it is decoded before comparing.
        assertEquals("No longer available", java.net.URLDecoder.decode(store.get("movement", "1001").get("unassign_reason")));

        shadowOf(d).clickMenuItem(R.id.menuClearCarrierAssignment);
        answer("Rate dispute");
        waitFor(() -> store.get("movement", "1001").get("override_payee_id") == null);
        assertEquals("A", store.get("movement", "1001").get("status"));

        // With the carrier removed, a company trailer is set and then cleared on the same screen.
        type(d, R.id.trailerId, "TR200");
        shadowOf(d).clickMenuItem(R.id.menuUpdateTrailer);
        waitFor(() -> "TR200".equals(store.get("movement", "1001").get("__trailer1_id")));
        shadowOf(d).clickMenuItem(R.id.menuClearTrailer);
        waitForToast("Trailer sucessfully cleared from movement.");
        // Clearing removes __trailer1_id altogether rather than blanking it.
        assertNull(store.get("movement", "1001").get("__trailer1_id"));
    }

    /** Types into the latest prompt's text box and presses its positive button. */
    private static void answer(String text) {
        android.app.AlertDialog prompt = dialog();
        ((android.widget.EditText) shadowOf(prompt).getView()).setText(text);
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lockIsTakenAndReleasedAtExpiry() {
        signIn("JSMITH");
        store.get("movement", "1001").set("brokerage", "Y");
        MovementActivity move = openMovement();
        shadowOf(move).clickMenuItem(R.id.lockMovement);
        waitFor(() -> "JSMITH".equals(store.get("movement", "1001").get("locked_user_id")));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // Taking the lock schedules an alarm whose pending intent carries the movement id. The
        // test reads that intent instead of letting the clock run to expiry.
        Intent expiry = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("1001", expiry.getStringExtra("movementId"));

        // Handing the saved intent to MovementUnlockReceiver, as the alarm would, releases the
        // lock.
        new MovementUnlockReceiver().onReceive(RuntimeEnvironment.getApplication(), expiry);
        waitFor(() -> store.get("movement", "1001").get("locked_user_id") == null);
    }

    @Test
    public void lateStopIsClearedWithTheDelayReasonPicked() {
        signIn("JSMITH");
        // Service failures are on with zero grace, so an arrival later than the first stop's
        // scheduled arrival asks for a delay reason.
        store.first("dispatch_control").set("service_failures", "Y").set("grace_period", "0");
        com.tms.android.testing.SignIn.dispatchControl();
        // Adds a lookup definition of kind DELAY_CODE with a single row, WX, for the delay code
        // list to show.
        store.add(server.Xml.parse("<thumb kind=\"DELAY_CODE\" minSearchChars=\"0\" resultField=\"id\">"
                + "<col name=\"id\" title=\"Code\"/><col name=\"descr\" title=\"Reason\"/>"
                + "<row id=\"WX\" descr=\"Weather\"/></thumb>"));
        store.get("movement", "1001").set("__tractor_id", "T100").set("__driver1_id", "DRV1").set("__trailer1_id", "TR200")
                .set("status", "C");
        MovementActivity move = openMovement();
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        AssetDispatchActivity d = next(move, AssetDispatchActivity.class);
        ((com.tms.android.lib.views.CustomDateEdit) d.findViewById(R.id.actualArrival)).setText("12/15/2026 11:00");
        ((com.tms.android.lib.views.CustomDateEdit) d.findViewById(R.id.actualDeparture)).setText("12/15/2026 12:00");
        shadowOf(d).clickMenuItem(R.id.menuClearStop);
        ServiceFailureActivity reason = next(d, ServiceFailureActivity.class);
        reason.findViewById(R.id.delayCodeThumb).performClick();
        DelayCodeThumbListActivity codes = next(reason, DelayCodeThumbListActivity.class);
        android.widget.ListView list = (android.widget.ListView) codes.findViewById(R.id.searchListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Results go back up one screen at a time: first the code list's to the reason screen,
        // before the report is sent.
        OrderJobsTest.returnResult(reason, codes);
        shadowOf(reason).clickMenuItem(R.id.menu_report_send);
        // Then the reason screen's result goes back to the dispatch screen, which clears the stop
        // with the chosen code.
        OrderJobsTest.returnResult(d, reason);
        waitFor(() -> "D".equals(store.get("stop", "S1").get("status")));
        assertEquals("WX", store.get("stop", "S1").get("delay_code"));
    }

    @Test
    public void moveLockedByAnotherUserOffersALockRequestInsteadOfDispatch() {
        signIn("JSMITH");
        store.get("movement", "1001").set("brokerage", "Y").set("locked_user_id", "MJONES");
        MovementActivity move = openMovement();
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        // Dispatching a movement locked by another user shows a dialog offering a lock request;
        // pendingLockYes asks for one.
        dialog().findViewById(R.id.pendingLockYes).performClick();
        // No dispatch screen opens, and the existing lock stays with the other user.
        assertNull(shadowOf(move).peekNextStartedActivity());
        waitFor(() -> store.all("pending_lock").size() == 1);
        assertEquals("JSMITH", store.all("pending_lock").get(0).get("user_id"));
        assertEquals("MJONES", store.get("movement", "1001").get("locked_user_id"));
    }

    private static void pageTo(android.app.Activity a, int n) {
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(n);
        // Idles the main looper after paging, so the new page's views exist before the test looks
        // them up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
