/*
 * Checks the business rules behind the order and dispatch screens: charge recalculation, required
 * values, refusals for missing equipment or pay over a limit, lock conflicts, status changes on
 * clearing and cancelling, and how handling groups are parsed. Most tests seed the store with
 * signIn and change single rows. They then open a screen directly with an intent built from the
 * server's own detail response, bypassing the menus. Settings read at sign-in are reloaded after
 * their row changes so the app sees the new values. The last three tests need no sign-in, since
 * they only parse a fixed XML string.
 */
package com.tms.android.dsp;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowHandlingGroup;
import com.tms.android.lib.models.RowHandlingRequirement;
import com.tms.android.lib.parsers.HandlingGroupParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.testing.SignIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the order and dispatch jobs rest on: totals, required values, status codes, refusals. */
public class DispatchRulesTest extends DspTest {

    /**
     * Fetches the order's detail, parses it with ORDER_DETAIL and hands the first parsed row to
     * the screen as the data extra of a direct start.
     */
    private OrderActivity order(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        i.putExtra("data", new OrderParser(OrderParser.ORDER_DETAIL).parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(),
                "/orders/" + id, null).body()).get(0));
        return start(OrderActivity.class, i);
    }

    /**
     * Puts the same parsed movement row under both move and data, so a screen reading either extra
     * finds it. Each call fetches the store's current state, so rows changed earlier in a test are
     * already reflected.
     */
    private <T extends android.app.Activity> T withMove(Class<T> type, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        i.putExtra("move", new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(),
                "/movements/" + id, null).body()).get(0));
        i.putExtra("data", i.getSerializableExtra("move"));
        return start(type, i);
    }

    /**
     * Runs the main looper's queued tasks, so toasts and callbacks posted by a click have happened
     * before an assertion reads them.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The dispatch control is loaded at sign-in, so a later change to its store row only takes
     * effect after this reload.
     */
    private void reloadDispatchControl() {
        com.tms.android.testing.SignIn.dispatchControl();
    }

    @Test
    public void rateChangeRecalculatesFreightAndTotalAndIsSavedUnderItsColumn() {
        signIn("JSMITH");
        OrderActivity o = order("5001");
        // Brings up the order's page at index 2 before switching into edit mode.
        OrderJobsTest.pageTo(o, 2);
        shadowOf(o).clickMenuItem(R.id.menu_edit);
        type(o, R.id.rate, "1250");
        com.tms.android.lib.views.CustomCurrencyEdit total =
                (com.tms.android.lib.views.CustomCurrencyEdit) o.findViewById(R.id.totalCharge);
        // Order 5001 is seeded with rate 1000, rate_units 1, and freight and total of 1000. Typing
        // 1250 already changes the total on screen before any send. compareTo ignores scale, so
        // 1250 and 1250.00 both match.
        assertEquals(0, total.getCurrency().getValue().compareTo(new java.math.BigDecimal("1250")));
        shadowOf(o).clickMenuItem(R.id.menu_send);
        waitFor(() -> "1250".equals(store.get("orders", "5001").get("rate")));
        // The stored charges carry two decimals, while the rate keeps the typed form.
        assertEquals("1250.00", store.get("orders", "5001").get("freight_charge"));
        assertEquals("1250.00", store.get("orders", "5001").get("total_charge"));
        // The new rate is saved only under the rate column; no editRate key reaches the store.
        assertNull(store.get("orders", "5001").get("editRate"));
    }

    @Test
    public void orderIsNotSentWithoutACollectionMethodOrWithStopsOutOfOrder() {
        signIn("JSMITH");
        // Removing the collection method before the screen opens makes the form start without one.
        store.get("orders", "5001").remove("collection_method");
        OrderActivity o = order("5001");
        OrderJobsTest.pageTo(o, 2);
        shadowOf(o).clickMenuItem(R.id.menu_edit);
        shadowOf(o).clickMenuItem(R.id.menu_send);
        idle();
        assertEquals("You must select a collection method to save this record.", toast());

        ((Spinner) o.findViewById(R.id.billMethod)).setSelection(1);
        idle();
        // This delivery time falls before the pickup stop's seeded scheduled arrival, which puts
        // the stops out of order.
        type(o, R.id.scheduledDelEarly, "12/14/2026 08:00");
        shadowOf(o).clickMenuItem(R.id.menu_send);
        idle();
        assertEquals(true, toast().startsWith("Scheduled arrival time at"));
        // Neither refused send reached the store: the status and the missing collection method are
        // unchanged.
        assertEquals("A", store.get("orders", "5001").get("status"));
        assertNull(store.get("orders", "5001").get("collection_method"));
    }

    @Test
    public void searchWithNoHitsSaysSo() {
        signIn("JSMITH");
        OrderSearchActivity search = start(OrderSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderSearchActivity.class));
        CustomEdit txt = (CustomEdit) search.findViewById(R.id.txtSearch);
        txt.setText("NOSUCH");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("No records to display.");
        // With no hits the list never gets an adapter at all, rather than an empty one.
        assertNull(((RecyclerView) search.findViewById(R.id.searchRecyclerView)).getAdapter());
    }

    @Test
    public void stopIsNotClearedWithoutATrailer() {
        signIn("JSMITH");
        // The movement gets a tractor and a driver but no trailer, and status C.
        store.get("movement", "1001").set("__tractor_id", "T100").set("__driver1_id", "DRV1").set("status", "C");
        AssetDispatchActivity d = withMove(AssetDispatchActivity.class, "1001");
        ((com.tms.android.lib.views.CustomDateEdit) d.findViewById(R.id.actualArrival)).setText("12/15/2026 08:00");
        shadowOf(d).clickMenuItem(R.id.menuClearStop);
        waitForToast("Trailer assignment is required to dispatch this movement.");
        // The refusal leaves the first stop at A, which DspData describes as Available.
        assertEquals("A", store.get("stop", "S1").get("status"));
    }

    @Test
    public void deliveringABrokerageMoveDeliversItsStopsAndOrder() {
        signIn("JSMITH");
        // A brokerage movement with a carrier payee set. Clearing it shows a confirmation dialog,
        // which press answers yes.
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("status", "C");
        BrokerageDispatchActivity d = withMove(BrokerageDispatchActivity.class, "1001");
        shadowOf(d).clickMenuItem(R.id.menuClearMovement);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "D".equals(store.get("movement", "1001").get("status")));
        // Delivering the movement also sets its order and its last stop, S2, to D.
        assertEquals("D", store.get("orders", "5001").get("status"));
        assertEquals("D", store.get("stop", "S2").get("status"));
    }

    @Test
    public void carrierPayOverTheMaximumIsRefused() {
        signIn("JSMITH");
        // Max pay is enforced, and the reload makes the app see it.
        store.first("dispatch_control").set("enforce_max_pay", "Y");
        reloadDispatchControl();
        // The movement's maximum of 800 is stored as value, number and currency columns. Below, 1
        // unit at 950 totals 950, which is above it.
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("max_buy", "800")
                .set("max_buy_n", "800").set("max_buy_c", "USD");
        CarrierPayActivity pay = withMove(CarrierPayActivity.class, "1001");
        ((Spinner) pay.findViewById(R.id.overrideType)).setSelection(3);
        // Lets the spinner's selection be handled before the units and rate fields are typed into.
        idle();
        type(pay, R.id.overrideUnits, "1");
        type(pay, R.id.overridePayRate, "950");
        shadowOf(pay).clickMenuItem(R.id.menuSend);
        waitForToast("Total pay is greater than max pay. You will not be able to submit these changes.");
        // The refused pay is never written, so override_pay_amt stays unset.
        assertNull(store.get("movement", "1001").get("override_pay_amt"));
    }

    @Test
    public void targetPayIsEnforcedWhenTheMoveHasNoMaximum() {
        signIn("JSMITH");
        store.first("dispatch_control").set("enforce_max_pay", "Y").set("enforce_target_pay", "Y");
        reloadDispatchControl();
        // Both limits are enforced, but this movement has no max_buy, only a target of 700. One
        // unit at 750 gives 750, so the target check is the one that refuses.
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR")
                .set("target_pay", "700").set("target_pay_n", "700").set("target_pay_c", "USD");
        CarrierPayActivity pay = withMove(CarrierPayActivity.class, "1001");
        ((Spinner) pay.findViewById(R.id.overrideType)).setSelection(3);
        idle();
        type(pay, R.id.overrideUnits, "1");
        type(pay, R.id.overridePayRate, "750");
        shadowOf(pay).clickMenuItem(R.id.menuSend);
        waitForToast("Total pay is greater than target pay. You will not be able to submit these changes.");
        assertNull(store.get("movement", "1001").get("override_pay_amt"));
    }

    @Test
    public void lockTakenMeanwhileByAnotherUserIsRefused() {
        signIn("JSMITH");
        store.get("movement", "1001").set("brokerage", "Y");
        MovementActivity move = withMove(MovementActivity.class, "1001");
        // The other user's lock is set only after the screen has loaded the movement, as if it
        // were taken in between.
        store.get("movement", "1001").set("locked_user_id", "MJONES");
        shadowOf(move).clickMenuItem(R.id.lockMovement);
        waitForToast("Unable to lock movement.");
        // The refusal leaves the other user's lock in place.
        assertEquals("MJONES", store.get("movement", "1001").get("locked_user_id"));
    }

    @Test
    public void trailerPreassignedToAnotherMoveIsAskedAboutAndThenPreassigned() {
        signIn("JSMITH");
        // TR200 is already preassigned to movement 1002, so assigning it to 1001 first raises a
        // question.
        store.add("preassignment", "id", "9", "movement_id", "1002", "trailer1_id", "TR200");
        AssetDispatchActivity d = withMove(AssetDispatchActivity.class, "1001");
        type(d, R.id.tractorId, "T100");
        type(d, R.id.driver1Id, "DRV1");
        type(d, R.id.trailer1Id, "TR200");
        shadowOf(d).clickMenuItem(R.id.menuUpdatePreassignments);
        // Answering yes lets the preassignment go through: TR200 goes onto 1001 and the movement
        // moves to C.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "TR200".equals(store.get("movement", "1001").get("__trailer1_id")));
        assertEquals("C", store.get("movement", "1001").get("status"));
    }

    @Test
    public void stopIsClearedWithoutTimesWhileServiceFailuresAreOn() {
        signIn("JSMITH");
        // Service failures are on with no grace period. Even so, with no actual times typed,
        // clearing goes through without asking for a delay reason, unlike
        // lateStopIsClearedWithTheDelayReasonPicked.
        store.first("dispatch_control").set("service_failures", "Y").set("grace_period", "0");
        reloadDispatchControl();
        store.get("movement", "1001").set("__tractor_id", "T100").set("__driver1_id", "DRV1").set("__trailer1_id", "TR200")
                .set("status", "C");
        AssetDispatchActivity d = withMove(AssetDispatchActivity.class, "1001");
        shadowOf(d).clickMenuItem(R.id.menuClearStop);
        waitFor(() -> "D".equals(store.get("stop", "S1").get("status")));
        // Clearing the first stop moves the movement to P.
        assertEquals("P", store.get("movement", "1001").get("status"));
    }

    @Test
    public void cancellingABrokerageMoveSendsTheCancelTenderToItsCarrier() {
        signIn("JSMITH");
        store.first("metadata").set("hasEDILogistics", "true");
        // The EDI logistics flag is read from metadata at sign-in, so metadata is reloaded after
        // the change.
        SignIn.metadata();
        // The carrier's tender profile has auto_send set, so the cancel creates a tender row with
        // no further step.
        store.add("edi_tender_profile", "payee_id", "FASTFR", "auto_send", "Y", "respond_hours", "4");
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("status", "C");
        BrokerageDispatchActivity d = withMove(BrokerageDispatchActivity.class, "1001");
        shadowOf(d).clickMenuItem(R.id.menuCancelMovement);
        waitFor(() -> !store.all("edi_logistics_tender").isEmpty());
        assertEquals("FASTFR", store.all("edi_logistics_tender").get(0).get("payee_id"));
        assertEquals("CANCEL", store.all("edi_logistics_tender").get(0).get("purpose"));
        // The cancel puts the movement back to A, while the tender row records CANCEL for the
        // carrier.
        assertEquals("A", store.get("movement", "1001").get("status"));
    }

    /**
     * Two handling groups: 31 carries integer_value 3 and the LG and CD requirements, and 32
     * carries IP and no integer value.
     */
    private static final String HANDLING_GROUPS = "<?xml version=\"1.0\"?><movement><orders><freight_group>"
            + "<hdr_x_fgp fgp_uid=\"31\" integer_value=\"3\"><handling_requirement hdr_id=\"LG\"/><handling_requirement hdr_id=\"CD\"/></hdr_x_fgp>"
            + "<hdr_x_fgp fgp_uid=\"32\"><handling_requirement hdr_id=\"IP\"/></hdr_x_fgp></freight_group></orders></movement>";

    private static List<?> requirements(int group) {
        // Parses the XML afresh on each call and returns the handling_requirements child list of
        // the group at that index, where 0 is group 31.
        return (List<?>) new HandlingGroupParser().parseDataSet(HANDLING_GROUPS).get(group).getChildRows().get("handling_requirements");
    }

    @Test
    public void aHandlingGroupKeepsAllItsRequirements() {
        assertEquals(2, requirements(0).size());
        assertEquals("LG", ((RowHandlingRequirement) requirements(0).get(0)).getString("hdr_id"));
    }

    @Test
    public void aRequirementTakesItsGroupsIntegerValue() {
        // integer_value sits on the group element, not on the requirement, so the parser must copy
        // it down to each requirement of the group.
        assertEquals("3", ((RowHandlingRequirement) requirements(0).get(0)).getString("integer_value"));
    }

    @Test
    public void aRequirementPointsAtItsOwnGroup() {
        RowHandlingRequirement lift = (RowHandlingRequirement) requirements(0).get(0);
        // Each requirement's handling_group child row is the group it came from, here freight
        // group 31.
        assertEquals(31, ((RowHandlingGroup) lift.getChildRows().get("handling_group")).getFreightGroupId());
    }
}
