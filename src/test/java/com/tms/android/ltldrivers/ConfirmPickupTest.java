/*
 * Drives the pickup confirmation for stop L1 of manifest 3001 and checks what reaches the store:
 * the completed BOL report, the depart that follows it, PRO checks driven by the dispatch_control
 * row, barcode filling of the PRO, and the add-BOL flow that appends a new pickup stop. Most tests
 * start from openPickupConfirmation, which marks L1 arrived, opens the first group, taps its only
 * BOL row and returns the confirmation opened next. Sends go through started services, so tests
 * that need a delivered result call runStartedServices inside waitFor. The PRO-rule tests instead
 * count the unsent actions queued in the local database.
 */
package com.tms.android.ltldrivers;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import android.app.Activity;
import android.content.Intent;

import com.tms.android.R;
import com.tms.android.lib.activities.BarcodeScannerActivity;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.RowStop;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import org.junit.Test;

import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmPickupTest extends LtlTestBase {

    /**
     * Kept as a field so the depart step can use the group screen again after the confirmation has
     * been sent; set by openPickupConfirmation and by the add-BOL tests.
     */
    private GroupedStopsDetailActivity group;

    /**
     * Marks L1 arrived an hour ago before the manifest loads. Waiting for exactly one row guards
     * against tapping before the adapter is attached or filled.
     */
    private ConfirmationActivity openPickupConfirmation() {
        store.get("stop", "L1").set("__hasArrived", "true").set("actual_arrival", at(-1));
        group = openGroup(0);
        RecyclerView bols = (RecyclerView) group.findViewById(R.id.stopList);
        waitFor(() -> bols.getAdapter() != null && bols.getAdapter().getItemCount() == 1);
        tapRow(bols, 0);
        return next(group, ConfirmationActivity.class);
    }

    private static void type(ConfirmationActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The typed PRO and pieces must land on the first bol child of the first driver_stop_report,
     * and the typed weight must replace FG3's total_weight, which the base records set to 500. A
     * later depart from the group screen must set L1's status to D and add a second report.
     */
    @Test
    public void completePickupSendsTheBolThenDepartIsAllowed() {
        ConfirmationActivity confirm = openPickupConfirmation();
        type(confirm, R.id.editProNumber, "12345678");
        type(confirm, R.id.editPieces, "4");
        type(confirm, R.id.editWeight, "800");
        type(confirm, R.id.editSpots, "1");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        // Each pass runs any service started since the last pass, so a service started by earlier
        // work is also run before the flag is checked again.
        waitFor(() -> {
            runStartedServices();
            return "true".equals(store.get("stop", "L1").get("__hasCompleted"));
        });
        Row report = store.all("driver_stop_report").get(0);
        assertEquals("complete", report.get("action"));
        Row bol = report.children("bol").get(0);
        assertEquals("12345678", bol.get("pro"));
        assertEquals("4", bol.get("pieces"));
        assertEquals("800", store.get("freight_group", "FG3").get("total_weight"));

        // Depart is clicked on the group screen held in the field, not on the confirmation.
        shadowOf(group).clickMenuItem(R.id.action_mark_departed);
        waitFor(() -> {
            runStartedServices();
            return "D".equals(store.get("stop", "L1").get("status"));
        });
        assertEquals("depart", store.all("driver_stop_report").get(1).get("action"));
    }

    /**
     * Counts the LTL actions still waiting in the local database; the finally block closes the
     * cursor even if getCount throws.
     */
    private static int queued() {
        android.database.Cursor c = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getLTLUnsentActions();
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Sends the pickup with the PRO typed. The rules are checked at once, before anything is queued. */
    private void send(ConfirmationActivity confirm, String pro) {
        type(confirm, R.id.editProNumber, pro);
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        // Idling the main looper runs whatever the click posted, so a refused PRO has had its
        // chance to queue before queued() is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void assertRefused(ConfirmationActivity confirm, String pro) {
        send(confirm, pro);
        // The PRO is the assertion message, so a failure names the value that was let through.
        assertFalse(pro, queued() > 0);
    }

    private void assertAccepted(ConfirmationActivity confirm, String pro) {
        send(confirm, pro);
        // Accepted means the action is either still queued or already delivered as a report;
        // checking both covers either timing.
        waitFor(() -> queued() > 0 || !store.all("driver_stop_report").isEmpty());
    }

    @Test
    public void theProMustMeetTheDispatchControlLengthAndMod7Rules() {
        // PRO length must be 8 to 10 with the mod-7 check on. The values "" and "1234" are shorter
        // than 8. The PROs 12345670 and 12345675 share the first seven digits 1234567, which leave
        // remainder 5 on division by 7, and only the one ending in 5 is expected to pass.
        store.first("dispatch_control").set("ltl_pro_min_length", "8").set("ltl_pro_max_length", "10")
                .set("ltl_pro_mod7_check", "Y");
        ConfirmationActivity confirm = openPickupConfirmation();
        // Pieces and weight stay fixed, so the PRO is the only field that varies between sends.
        type(confirm, R.id.editPieces, "4");
        type(confirm, R.id.editWeight, "800");
        // All refusals come before the one acceptance, because once an action is queued
        // assertRefused could no longer detect a later refusal.
        assertRefused(confirm, "");
        assertRefused(confirm, "1234");
        assertRefused(confirm, "12345670");
        assertAccepted(confirm, "12345675");
    }

    @Test
    public void theProMustPassTheLuhnCheckWhenAsked() {
        // 79927398713 is the standard Luhn example: doubling every second digit from the right
        // gives a digit sum of 70, a multiple of 10. Ending it in 0 instead leaves 67, so that PRO
        // must be refused.
        store.first("dispatch_control").set("ltl_pro_luhn_check", "Y");
        ConfirmationActivity confirm = openPickupConfirmation();
        type(confirm, R.id.editPieces, "4");
        assertRefused(confirm, "79927398710");
        assertAccepted(confirm, "79927398713");
    }

    @Test
    public void aProWithALetterFailsTheLuhnCheck() {
        store.first("dispatch_control").set("ltl_pro_luhn_check", "Y");
        ConfirmationActivity confirm = openPickupConfirmation();
        type(confirm, R.id.editPieces, "4");
        // Same length as the accepted Luhn example but ending in a letter; nothing is queued
        // beforehand, so the count alone shows the refusal.
        assertRefused(confirm, "7992739871A");
    }

    @Test
    public void aScannedBarcodeFillsThePro() {
        ConfirmationActivity confirm = openPickupConfirmation();
        // The scan button must start BarcodeScannerActivity for a result. The test answers with
        // RESULT_OK and the code in the text_result extra, as if the scanner had read 55512340.
        confirm.findViewById(R.id.btnScanBarcode).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(confirm).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("text_result", "55512340"));
        assertEquals("55512340", text(confirm, R.id.editProNumber));
    }

    @Test
    public void anotherBolPickedUpAtTheSamePlaceIsAddedAsANewStop() {
        // L1 is already completed, and the test waits for the add-BOL button to become visible
        // before clicking it.
        store.get("stop", "L1").set("__hasArrived", "true").set("actual_arrival", at(-1))
                .set("__hasCompleted", "true").set("__completedDate", at(0));
        group = openGroup(0);
        waitFor(() -> group.findViewById(R.id.btnAddBOLAction).getVisibility() == android.view.View.VISIBLE);
        group.findViewById(R.id.btnAddBOLAction).performClick();
        ConfirmationActivity confirm = next(group, ConfirmationActivity.class);
        type(confirm, R.id.editProNumber, "77700011");
        type(confirm, R.id.editPieces, "3");
        type(confirm, R.id.editWeight, "450");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        waitFor(() -> {
            runStartedServices();
            // Movement 3001 starts with the three base stops L1, L2 and L3, so a count of four
            // means the new BOL was stored as a stop.
            return store.where("stop", "movement_id", "3001").size() == 4;
        });
        // Index 3 is the fourth stop in the order the store returns them, taken as the added one.
        // It must be a completed pickup, and the typed PRO must land on freight group FG3.
        Row added = store.where("stop", "movement_id", "3001").get(3);
        assertEquals("PU", added.get("stop_type"));
        assertEquals("true", added.get("__hasCompleted"));
        assertEquals("77700011", store.get("freight_group", "FG3").get("pro_nbr"));
    }

    @Test
    public void addBolOpensWhenTwoPickupsArrivedTogetherAndOnlyTheSecondLeft() {
        // Both pickups share one arrival time. L4 is slotted at sequence 2 (L2 moves to 3) and has
        // an actual_departure, while L1 is completed but has none. The previous stop handed to the
        // new BOL must therefore be L1.
        String arrived = at(-2);
        store.get("stop", "L1").set("__hasArrived", "true").set("actual_arrival", arrived)
                .set("__hasCompleted", "true").set("__completedDate", at(-1));
        store.get("stop", "L2").set("movement_sequence", "3");
        store.add("stop", "id", "L4", "movement_id", "3001", "order_id", "ORD3", "movement_sequence", "2",
                "stop_type", "PU", "status", "A", "__operationalStatusDescr", "Assigned", "__typeDescr", "Pickup",
                "location_name", "Gamma Supply", "address", "5 Oak St", "city_name", "Dallas", "state", "TX",
                "zip_code", "75202", "sched_arrive_early", at(1), "sched_arrive_late", at(2),
                "__hasArrived", "true", "actual_arrival", arrived, "__hasCompleted", "true",
                "__completedDate", at(-1), "actual_departure", at(-1));
        group = openGroup(0);
        waitFor(() -> group.findViewById(R.id.btnAddBOLAction).getVisibility() == android.view.View.VISIBLE);
        group.findViewById(R.id.btnAddBOLAction).performClick();
        ConfirmationActivity confirm = next(group, ConfirmationActivity.class);
        // The group passes the previous stop as a serialized RowStop extra under
        // NEW_BOL_PREVIOUS_STOP.
        RowStop previous = (RowStop) confirm.getIntent().getSerializableExtra(GroupedStopsDetailFragment.NEW_BOL_PREVIOUS_STOP);
        assertEquals("L1", previous.getId());
    }
}
