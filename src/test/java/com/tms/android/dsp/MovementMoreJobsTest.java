/*
 * Robolectric tests that drive the movement screens end to end against the test server and its row
 * store. Each test signs in, edits store rows to set up its case, opens a screen, types or taps as
 * a user would, then waits until store holds the row the screen sent or the screen shows its
 * answer. Screens are chained with next(...) from the activity that opened them, and results are
 * carried back with OrderJobsTest.returnResult or receiveResult. The store, the running server and
 * the main looper are shared by every step, so each assertion follows a waitFor on the change it
 * checks. The private helpers fetch a movement over HTTP and build the split screens that several
 * tests reuse.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.drs.DeductCodeListActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.testing.SignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay, callins, preassignments, locate, units and conversion. */
public class MovementMoreJobsTest extends DspTest {

    /**
     * Sends the app's own GET /movements/<id> request, parses the body with the detail parser and
     * returns the first parsed row. The row therefore reflects the store as it is at call time, so
     * tests edit store first and fetch after.
     */
    private static RowMovement fetch(String id) {
        return new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(),
                "/movements/" + id, null).body()).get(0);
    }

    /** The movement screen as its search opens it: with the fetched movement as "data". */
    private MovementActivity movement(String id) {
        // The screen gets the freshly fetched movement under "data", so store edits made before
        // this call show on it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MovementActivity.class);
        i.putExtra("data", fetch(id));
        return start(MovementActivity.class, i);
    }

    @Test
    public void carrierPayIsSetFromUnitsAndRate() {
        // Case: 1 unit at a rate of 850 gives 850, which is above the max_buy of 800, and the send
        // must still go through because the max is not enforced here.
        signIn("JSMITH");
        // Over max_buy, which dispatch control does not enforce (enforce_max_pay off).
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("status", "C")
                .set("max_buy", "800").set("max_buy_n", "800").set("max_buy_c", "USD");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.menu_carrier_pay);
        CarrierPayActivity pay = next(move, CarrierPayActivity.class);
        ((Spinner) pay.findViewById(R.id.overrideType)).setSelection(3);
        // Idling the main looper lets the spinner's selection handler run before the units and
        // rate are typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(pay, R.id.overrideUnits, "1");
        type(pay, R.id.overridePayRate, "850");
        shadowOf(pay).clickMenuItem(R.id.menuSend);
        // The amount is written only once the server has handled the send, so the assertions wait
        // for the field rather than for the click.
        waitFor(() -> store.get("movement", "1001").has("override_pay_amt"));
        assertEquals("F", store.get("movement", "1001").get("override_pay_meth"));
        // 1 unit × 850 = 850.0, compared within 0.001 because the stored amount is a decimal
        // string.
        assertEquals(850.0, Double.parseDouble(store.get("movement", "1001").get("override_pay_amt")), 0.001);
    }

    @Test
    public void carrierLookupEndingAfterTheMovementScreenIsLeftOpensNothing() throws Exception {
        signIn("JSMITH");
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("status", "C");
        // An ActivityController is built instead of start(...) so the test can later pause, stop
        // and destroy this very screen while its lookup is still running.
        ActivityController<MovementActivity> controller = Robolectric.buildActivity(MovementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovementActivity.class).putExtra("data", fetch("1001"))).setup();
        MovementActivity move = controller.get();
        ((android.support.v4.view.ViewPager) move.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        move.findViewById(R.id.overridePayeeId).performClick();
        // The screen is left once the server has the request and before its answer is handled.
        for (int i = 0; i < 1500 && server.Server.current().calls().stream().noneMatch(c -> c.contains("/payees/FASTFR")); i++) {
            Thread.sleep(10);
        }
        controller.pause().stop().destroy();
        // The progress bar turning GONE marks the lookup's answer as handled, which must happen
        // before checking that no screen was opened.
        waitFor(() -> MovementActivity.sProgressBar.getVisibility() == View.GONE);
        // The lookup's answer arrived after the screen was destroyed, so it must not start any
        // activity.
        assertNull(shadowOf(move).getNextStartedActivity());
    }

    @Test
    public void driverExtraPayIsCreatedFromTheOverrideTab() {
        signIn("JSMITH");
        // The movement needs a driver and tractor so the extra pay has a driver to be written
        // against.
        store.get("movement", "1001").set("__driver1_id", "DRV1").set("__tractor_id", "T100");
        MovementActivity move = movement("1001");
        ((android.support.v4.view.ViewPager) move.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the other-pay field on the override tab opens the extra pay list for this
        // movement.
        move.findViewById(R.id.overrideOtherPayAmt).performClick();
        ExtraPayListActivity list = next(move, ExtraPayListActivity.class);
        shadowOf(list).clickMenuItem(R.id.menu_create_extra_pay);
        ExtraPayActivity pay = next(list, ExtraPayActivity.class);
        type(pay, R.id.deductCode, "LUMP");
        type(pay, R.id.units, "2");
        type(pay, R.id.rate, "25");
        shadowOf(pay).clickMenuItem(R.id.menu_create_extra_pay);
        // Waiting on the row count makes sure exactly one extra pay row was created for the
        // movement.
        waitFor(() -> store.where("driver_extra_pay", "movement_id", "1001").size() == 1);
        // The driver on the new pay comes from the movement's driver 1, set above as DRV1.
        assertEquals("DRV1", store.where("driver_extra_pay", "movement_id", "1001").get(0).get("driver_id"));
    }

    @Test
    public void anExtraPayWithoutAnOrderDoesNotShowTheEarlierPaysOrder() {
        signIn("JSMITH");
        // Pay 1 carries order M100 and pay 2 has no order_id, so a row view reused from pay 1
        // would show M100 on pay 2 unless the order field is cleared.
        store.add("driver_extra_pay", "id", "1", "movement_id", "1001", "driver_id", "DRV1", "order_id", "M100",
                "amount", "50.00", "amount_c", "USD");
        store.add("driver_extra_pay", "id", "2", "movement_id", "1001", "driver_id", "DRV1", "amount", "25.00",
                "amount_c", "USD");
        ExtraPayListActivity list = start(ExtraPayListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtraPayListActivity.class).putExtra("move", fetch("1001")));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.driverExtraPayList);
        // The adapter is set asynchronously, so the test waits until both pays are loaded.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Measuring and laying out the RecyclerView creates its child views, without which
        // getChildAt would find nothing.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Child 1 is the second row, the pay without an order, and its order field must be empty.
        assertEquals("", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.orderId)).getText().toString());
    }

    @Test
    public void carrierPayWithNothingEnteredIsSentUnderAnEnforcedMaxPay() {
        signIn("JSMITH");
        // Turns max pay enforcement on in the stored dispatch control; SignIn.dispatchControl() is
        // called after the change so the signed-in session picks up the new value.
        store.first("dispatch_control").set("enforce_max_pay", "Y");
        SignIn.dispatchControl();
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("status", "C")
                .set("max_buy", "800").set("max_buy_n", "800").set("max_buy_c", "USD");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.menu_carrier_pay);
        CarrierPayActivity pay = next(move, CarrierPayActivity.class);
        // No rate and no stored total: the max-pay check has no total to compare.
        shadowOf(pay).clickMenuItem(R.id.menuSend);
        // The stand-in asks a carrier pay, so it refuses the request and the screen says so.
        waitFor(() -> {
            // Each poll advances the main looper by 200 ms so the failed request's callback can
            // run and post its toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // String.valueOf keeps the check from failing on a null toast before any has been
            // shown.
            return String.valueOf(toast()).startsWith("Unable to update carrier pay.");
        });
    }

    @Test
    public void extraPayKeepsTheTypedRateWhenThePickedCodeHasNone() {
        signIn("JSMITH");
        // A deduct code with amount 0, flagged for dispatchers, is the only code the list will
        // show.
        store.add("deduct_code", "id", "WAIT", "short_desc", "Detention", "dispatcher_flag", "Y", "amount", "0");
        store.get("movement", "1001").set("__driver1_id", "DRV1").set("__tractor_id", "T100");
        ExtraPayActivity pay = start(ExtraPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtraPayActivity.class).putExtra("move", fetch("1001")));
        type(pay, R.id.units, "2");
        // Typed before the code is picked, so picking a code whose amount is 0 must leave this
        // rate of 25 in place.
        type(pay, R.id.rate, "25");
        pay.findViewById(R.id.deductCodeThumb).performClick();
        DeductCodeListActivity codes = next(pay, DeductCodeListActivity.class);
        RecyclerView list = (RecyclerView) codes.findViewById(R.id.searchRecyclerView);
        // The code list loads asynchronously, so the test waits for its single row before tapping
        // it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        // Delivers the code list's result back to the pay screen, as returning from that activity
        // would.
        OrderJobsTest.returnResult(pay, codes);
        shadowOf(pay).clickMenuItem(R.id.menu_create_extra_pay);
        waitFor(() -> store.where("driver_extra_pay", "movement_id", "1001").size() == 1);
        Row sent = store.where("driver_extra_pay", "movement_id", "1001").get(0);
        assertEquals("WAIT", sent.get("deduct_code_id"));
        // 2 units × the kept rate of 25 = 50.0; had the code's 0 replaced the rate, the amount
        // would be 0.
        assertEquals(50.0, Double.parseDouble(sent.get("amount")), 0.001);
    }

    @Test
    public void callinCityIsKeptWhenTheScreenIsRecreated() {
        signIn("JSMITH");
        // Built with a controller so the same screen can be recreated later in the test.
        ActivityController<CallinCreateActivity> controller = Robolectric
                .buildActivity(CallinCreateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        CallinCreateActivity.class).putExtra("movement", fetch("1001"))).setup();
        CallinCreateActivity create = controller.get();
        RowCity city = new RowCity();
        // A city row with id 2 is what the lookup returns, and that id is what the sent callin
        // must carry.
        city.put("id", "2"); city.put("name", "FORT WORTH"); city.put("state_id", "TX"); city.put("zip_code", "76102");
        create.findViewById(R.id.city).performClick();
        // Taking the lookup intent the city field started lets receiveResult answer that same
        // request.
        Intent lookup = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(lookup, Activity.RESULT_OK, new Intent().putExtra("CITY", city));
        // The device is turned: the screen is made again from its saved state.
        create = controller.recreate().get();
        // The call time is typed only after recreation, so the city alone has to survive the saved
        // state.
        type(create, R.id.callTime, "12/15/2026 10:30");
        shadowOf(create).clickMenuItem(R.id.menu_report_send);
        waitFor(() -> store.all("callin").size() == 1);
        // The sent callin still carries city id 2, showing the picked city was restored rather
        // than lost.
        assertEquals("2", store.all("callin").get(0).get("city_id"));
    }

    @Test
    public void callinIsCreatedAndListed() {
        signIn("JSMITH");
        // Driver and tractor set here are what the callin view is later expected to show.
        store.get("movement", "1001").set("__driver1_id", "DRV1").set("__tractor_id", "T100");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.menu_callins);
        CallinListActivity list = next(move, CallinListActivity.class);
        shadowOf(list).clickMenuItem(R.id.menu_create_callin);
        CallinCreateActivity create = next(list, CallinCreateActivity.class);
        com.tms.android.lib.models.RowCity city = new com.tms.android.lib.models.RowCity();
        city.put("id", "2"); city.put("name", "FORT WORTH"); city.put("state_id", "TX"); city.put("zip_code", "76102");
        Intent picked = new Intent().putExtra("CITY", city);
        create.findViewById(R.id.city).performClick();
        Intent lookup = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(lookup, Activity.RESULT_OK, picked);
        type(create, R.id.callTime, "12/15/2026 10:30");
        type(create, R.id.remarksText, "Running on time");
        shadowOf(create).clickMenuItem(R.id.menu_report_send);
        waitFor(() -> store.all("callin").size() == 1);
        // The callin is tied to the movement whose screen opened the list.
        assertEquals("1001", store.all("callin").get(0).get("movement_id"));
        // The create screen finishes once the send is done, and only then does it have a result to
        // return to the list.
        waitFor(create::isFinishing);

        // Returning the create screen's result to the list lets the list reload and show the new
        // callin.
        OrderJobsTest.returnResult(list, create);
        RecyclerView callins = (RecyclerView) list.findViewById(R.id.recyclerView);
        tapRow(callins, 0);
        CallinViewActivity view = next(list, CallinViewActivity.class);
        // Remarks are filled in after the view loads, so the test waits for them before checking
        // the other fields.
        waitFor(() -> "Running on time".equals(text(view, R.id.remarks)));
        // The location text is built from the city's name and state, trimmed of surrounding
        // whitespace.
        assertEquals("FORT WORTH, TX", text(view, R.id.currentLocation).trim());
        assertEquals("T100", text(view, R.id.tractorId));
        // The driver field joins the driver id and the driver's name with " - ".
        assertEquals("DRV1 - Dave Driver", text(view, R.id.driverId));
    }

    @Test
    public void aCallinsUserOrTractorThatIsNotFoundOpensNothing() {
        signIn("JSMITH");
        com.tms.android.lib.models.RowCallin callin = new com.tms.android.lib.models.RowCallin();
        callin.put("id", "1");
        callin.put("movement_id", "1001");
        // Both the entering user and the tractor are ids absent from the store, so the lookups
        // behind these fields find nothing.
        callin.put("entered_by", "GONE");
        callin.put("tractor_id", "T999");
        com.tms.android.lib.models.RowUsers user = new com.tms.android.lib.models.RowUsers();
        user.put("id", "GONE");
        callin.getChildRows().put("enteredByUser", user);
        CallinViewActivity view = start(CallinViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CallinViewActivity.class).putExtra("callin", callin));
        // Each field is tapped in turn and the test waits until the search dialog it opened is
        // hidden before tapping the next.
        for (int field : new int[] {R.id.enteredBy, R.id.tractorId}) {
            view.findViewById(field).performClick();
            android.app.Dialog searching = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            waitFor(() -> !searching.isShowing());
        }
        // Neither failed lookup may open a screen.
        assertEquals(null, shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void aDriversCallinAfterACarriersIsListedWithItsDriver() {
        signIn("JSMITH");
        store.get("movement", "1001").set("__driver1_id", "DRV1").set("__tractor_id", "T100");
        // Callin 1 has a payee and the earlier time; callin 2 has no payee and the later time.
        store.add("callin", "id", "1", "movement_id", "1001", "payee_id", "FASTFR", "call_date_time", "20261215080000-0600");
        store.add("callin", "id", "2", "movement_id", "1001", "call_date_time", "20261215100000-0600");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.menu_callins);
        CallinListActivity list = next(move, CallinListActivity.class);
        RecyclerView callins = (RecyclerView) list.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits for both callins.
        waitFor(() -> callins.getAdapter() != null && callins.getAdapter().getItemCount() == 2);
        // Exact measure specs give the list a fixed 1000 × 4000 size so both rows are laid out and
        // have view holders.
        callins.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        callins.layout(0, 0, 1000, 4000);
        View second = callins.findViewHolderForAdapterPosition(1).itemView;
        // The later callin has no payee, so its row must show the movement's driver, DRV1, and not
        // the payee shown on the row before it.
        assertEquals("DRV1", ((TextView) second.findViewById(R.id.driverCarrierId)).getText().toString());
    }

    @Test
    public void preassignmentsOfATractorOpenTheirMovement() {
        signIn("JSMITH");
        // One preassignment links tractor T100 to movement 1001.
        store.add("preassignment", "id", "1", "movement_id", "1001", "tractor_id", "T100", "driver1_id", "DRV1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PreassignmentListActivity.class);
        // The list takes its filter as a two-item array ending in the tractor id.
        i.putExtra("params", new String[] {"T", "T100"});
        PreassignmentListActivity list = start(PreassignmentListActivity.class, i);
        // Tapping row 0, the only preassignment, opens its movement.
        tapRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        MovementActivity move = next(list, MovementActivity.class);
        assertEquals("1001", text(move, R.id.movementId));
    }

    @Test
    public void tractorIsLocatedAtAPickedLocation() {
        signIn("JSMITH");
        // the tractor screen as its search opens it
        com.tms.android.lib.models.RowTractor t100 = new com.tms.android.lib.parsers.TractorParser(com.tms.android.lib.parsers.TractorParser.TRACTOR_DETAIL).parseDataSet(
                server.Xml.document(store.get("tractor", "T100").publicCopy())).get(0);
        com.tms.android.equip.TractorActivity tractor = start(com.tms.android.equip.TractorActivity.class,
                new Intent().putExtra("data", t100).putExtra("mode", 2));
        shadowOf(tractor).clickMenuItem(R.id.menu_move);
        LocateActivity locate = next(tractor, LocateActivity.class);
        locate.findViewById(R.id.locationIdThumb).performClick();
        Intent lookup = shadowOf(locate).getNextStartedActivityForResult().intent;
        // The location lookup answers with the location id FWYARD.
        shadowOf(locate).receiveResult(lookup, Activity.RESULT_OK, new Intent().putExtra("result", "FWYARD"));
        // Picking a location fills its city asynchronously; sending before the city is set would
        // leave the locate without one.
        waitFor(() -> ((com.tms.android.lib.views.CustomCityEdit) locate.findViewById(R.id.locationCsz)).getCity() != null);
        type(locate, R.id.locateDate, "12/15/2026 11:00");
        shadowOf(locate).clickMenuItem(R.id.menu_report_send);
        // The send is complete once the tractor row in store carries the picked location id.
        waitFor(() -> "FWYARD".equals(store.get("tractor", "T100").get("location_id")));
        waitFor(locate::isFinishing);
    }

    @Test
    public void aLocateTheServerCannotBeReachedForIsReported() {
        signIn("JSMITH");
        // The locate screen is opened directly with the equipment id and type instead of through
        // the tractor screen.
        LocateActivity locate = start(LocateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LocateActivity.class).putExtra("equipmentId", "T100").putExtra("type", LocateActivity.TYPE_TRACTOR));
        CustomerOrderJobsTest.pick(locate, R.id.locationIdThumb, "FWYARD");
        waitFor(() -> ((com.tms.android.lib.views.CustomCityEdit) locate.findViewById(R.id.locationCsz)).getCity() != null);
        type(locate, R.id.locateDate, "12/15/2026 11:00");
        // Stopping the server makes the send fail with no answer at all.
        server.Server.stop(); // the connection drops
        shadowOf(locate).clickMenuItem(R.id.menu_report_send);
        waitForToast("Unable to send the request. Please check your connection.");
        // After the failure the progress dialog must be gone and the screen must stay open so the
        // user can try again.
        assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(false, locate.isFinishing());
        // A location picked while the server is down leaves the location fields empty.
        CustomerOrderJobsTest.pick(locate, R.id.locationIdThumb, "FWYARD");
        // The latest dialog is the one the new pick opened, and waiting for it to close means the
        // failed location lookup has finished.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // With the server down the location name stays empty rather than keeping an earlier value.
        assertEquals("", text(locate, R.id.locationName));
    }

    @Test
    public void movementIsSplitAtAPickedLocationAndUnsplit() {
        signIn("JSMITH");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        AssetDispatchActivity d = next(move, AssetDispatchActivity.class);
        shadowOf(d).clickMenuItem(R.id.menuSplitMovement);
        CreateSplitStopActivity split = next(d, CreateSplitStopActivity.class);
        split.findViewById(R.id.locationIdThumb).performClick();
        Intent lookup = shadowOf(split).getNextStartedActivityForResult().intent;
        // The location lookup answers with location ACMEDC01.
        shadowOf(split).receiveResult(lookup, Activity.RESULT_OK, new Intent().putExtra("result", "ACMEDC01"));
        // The split needs the picked location's city before it can be sent.
        waitFor(() -> ((com.tms.android.lib.views.CustomCityEdit) split.findViewById(R.id.locationCsz)).getCity() != null);
        type(split, R.id.scheduledArrivalEarly, "12/15/2026 18:00");
        shadowOf(split).clickMenuItem(R.id.menu_report_send);
        waitFor(() -> store.all("movement").size() == 2);
        // The movement created by the split is the second movement row in store.
        String newMove = store.all("movement").get(1).id();
        // Movement 1001 keeps two stops, the last by movement_sequence now being the split stop of
        // type SD.
        assertEquals(2, store.where("stop", "movement_id", "1001").size());
        assertEquals("SD", lastStop(store.where("stop", "movement_id", "1001")).get("stop_type"));
        // The new movement also gets two stops.
        assertEquals(2, store.where("stop", "movement_id", newMove).size());
        waitFor(split::isFinishing);

        // A new dispatch screen is started with a fresh fetch so it sees the split state of
        // movement 1001.
        AssetDispatchActivity again = start(AssetDispatchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssetDispatchActivity.class).putExtra("move", fetch("1001")));
        shadowOf(again).clickMenuItem(R.id.menuUnsplitMovement);
        // Unsplitting removes the second movement, leaving only 1001.
        waitFor(() -> store.all("movement").size() == 1);
        // Movement 1001 still has two stops after the unsplit.
        assertEquals(2, store.where("stop", "movement_id", "1001").size());
    }

    /**
     * Sorts the given list in place by movement_sequence and returns its last row, the stop with
     * the highest sequence; an empty list throws.
     */
    private static server.Row lastStop(java.util.List<server.Row> stops) {
        stops.sort(server.Search.comparator("movement_sequence"));
        return stops.get(stops.size() - 1);
    }

    @Test
    public void deliveredMoveIsSplitWithNewEquipmentAndAnEmptyToCorrect() {
        signIn("JSMITH");
        // A delivered movement, plus movement 3001 preassigned to T100, gives the split an
        // empty-to-correct movement to offer.
        store.get("movement", "1001").set("status", "D");
        store.add("movement", "id", "3001", "status", "C", "__tractor_id", "T100");
        store.add("preassignment", "id", "7", "movement_id", "3001", "tractor_id", "T100");
        RowMovement move = fetch("1001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateSplitStopActivity.class);
        // The split goes before the movement's destination stop.
        i.putExtra("splitBeforeStop", move.getDestinationStop());
        i.putExtra("move", move);
        CreateSplitStopActivity split = start(CreateSplitStopActivity.class, i);
        CustomerOrderJobsTest.pick(split, R.id.locationIdThumb, "ACMEDC01");
        waitFor(() -> ((com.tms.android.lib.views.CustomCityEdit) split.findViewById(R.id.locationCsz)).getCity() != null);
        type(split, R.id.scheduledArrivalEarly, "12/15/2026 18:00");
        shadowOf(split).clickMenuItem(R.id.menu_report_send);
        // Sending a split of this delivered movement opens equipment selection instead of
        // finishing.
        SplitEquipmentSelectionActivity equipment = next(split, SplitEquipmentSelectionActivity.class);
        type(equipment, R.id.tractorId, "T100");
        type(equipment, R.id.driver1Id, "DRV1");
        shadowOf(equipment).clickMenuItem(R.id.menu_report_send);
        OrderJobsTest.returnResult(split, equipment);
        // After the equipment is returned, the split screen opens the empty-to-correct choice.
        SplitEmptyToCorrectSelectionActivity empty = next(split, SplitEmptyToCorrectSelectionActivity.class);
        // Row 0 is the only candidate, movement 3001.
        tapRow((RecyclerView) empty.findViewById(R.id.splitEmptyList), 0);
        OrderJobsTest.returnResult(split, empty);
        // Three movements: 1001, 3001 and the one created by the split.
        waitFor(() -> store.all("movement").size() == 3);
        server.Row created = store.all("movement").get(2);
        assertEquals("T100", created.get("__tractor_id"));
        assertEquals("DRV1", created.get("__driver1_id"));
        // The created movement records the chosen 3001 as its empty-to-correct movement.
        assertEquals("3001", created.get("empty_to_correct_movement_id"));
    }

    /** The split screen for the movement, before its stop at that index, with the picked location's city filled in. */
    private CreateSplitStopActivity splitBefore(String moveId, int stop) {
        RowMovement move = fetch(moveId);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateSplitStopActivity.class);
        // The split goes before the stop at that index of the fetched movement.
        i.putExtra("splitBeforeStop", move.getStops().get(stop));
        i.putExtra("move", move);
        CreateSplitStopActivity split = start(CreateSplitStopActivity.class, i);
        CustomerOrderJobsTest.pick(split, R.id.locationIdThumb, "ACMEDC01");
        // Waits for the picked location's city so callers can send the split as soon as this
        // returns.
        waitFor(() -> ((com.tms.android.lib.views.CustomCityEdit) split.findViewById(R.id.locationCsz)).getCity() != null);
        return split;
    }

    @Test
    public void aSplitBeforeTheFirstStopIsCreated() {
        signIn("JSMITH");
        // Index 0 splits before the first stop.
        CreateSplitStopActivity split = splitBefore("1001", 0);
        type(split, R.id.scheduledArrivalEarly, "12/14/2026 18:00");
        shadowOf(split).clickMenuItem(R.id.menu_report_send);
        waitFor(() -> store.all("movement").size() == 2);
    }

    @Test
    public void anArrivedSplitAfterAStopWithOnlyScheduledDatesIsCreated() {
        signIn("JSMITH");
        // With status P the split screen offers a status choice and actual times.
        store.get("movement", "1001").set("status", "P");
        CreateSplitStopActivity split = splitBefore("1001", 1);
        type(split, R.id.scheduledArrivalEarly, "12/15/2026 18:00");
        ((Spinner) split.findViewById(R.id.status)).setSelection(1);
        type(split, R.id.actualArrival, "12/15/2026 18:00");
        type(split, R.id.actualDeparture, "12/15/2026 19:00");
        shadowOf(split).clickMenuItem(R.id.menu_report_send);
        waitFor(() -> store.all("movement").size() == 2);
        // The split stop of type SD keeps the typed actual departure.
        assertTrue(store.where("stop", "stop_type", "SD").get(0).has("actual_departure"));
    }

    private static final String RETRY_TENDER = "Could not send EDI notification. Please retry manually from the movement screen.";

    /** The split screen of brokerage movement 1001, whose carrier takes EDI tenders, with the split's dates typed. */
    private CreateSplitStopActivity tenderedSplit() {
        // Turns on the metadata flag and reloads it through SignIn.metadata(), so the split will
        // look up tender information after it is created.
        store.first("metadata").set("hasEDILogistics", "true");
        SignIn.metadata();
        store.get("movement", "1001").set("brokerage", "Y").set("override_payee_id", "FASTFR").set("status", "C");
        CreateSplitStopActivity split = splitBefore("1001", 1);
        type(split, R.id.scheduledArrivalEarly, "12/15/2026 18:00");
        return split;
    }

    /** Sends the split and returns once it is made, its tender lookup queued but not yet started. */
    private void splitUpToTheTenderLookup(CreateSplitStopActivity split) throws InterruptedException {
        // The split waits for the store while the screen settles.
        synchronized (store) {
            // While this thread holds the store's monitor, the click and the looper run can go
            // ahead but any work that also locks store has to wait.
            shadowOf(split).clickMenuItem(R.id.menu_report_send);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Polls up to 1500 times at 10 ms until the main looper has work queued, which marks the
        // split as done and its follow-up posted.
        for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // By now the split has been made, so there are exactly two movements.
        assertEquals(2, store.all("movement").size());
    }

    @Test
    public void aSplitWhoseTenderLookupLosesTheConnectionClosesAskingToSendItFromTheMovement() throws Exception {
        signIn("JSMITH");
        CreateSplitStopActivity split = tenderedSplit();
        splitUpToTheTenderLookup(split);
        // Stopping the server makes the queued tender lookup fail on its connection.
        server.Server.stop();
        waitFor(split::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // On failure the split screen closes and returns this message for the movement screen to
        // show.
        assertEquals(RETRY_TENDER, shadowOf(split).getResultIntent().getStringExtra("msg"));
        // No progress dialog may be left showing after the screen closes.
        assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSplitWhoseTenderInfoIsNotFoundClosesAskingToSendItFromTheMovement() throws Exception {
        signIn("JSMITH");
        CreateSplitStopActivity split = tenderedSplit();
        splitUpToTheTenderLookup(split);
        store.delete("movement", "1001"); // the lookup answers 404
        waitFor(split::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // A lookup that finds nothing ends with the same message as a lost connection.
        assertEquals(RETRY_TENDER, shadowOf(split).getResultIntent().getStringExtra("msg"));
        assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadInfoIsSentToTheUnitOfTheMovementsTractor() {
        signIn("JSMITH");
        // Two units are in store, one for T050 and one for T100.
        store.add("mc_unit", "id", "U050", "tractor_id", "T050");
        store.add("mc_unit", "id", "U100", "tractor_id", "T100");
        store.get("movement", "1001").set("__tractor_id", "T100");
        // Movement 1002's tractor T300 has no unit, which drives the fallback checked below.
        store.add("movement", "id", "1002", "status", "P", "brokerage", "N", "__tractor_id", "T300", "company_id", "TMS");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.menu_zmit_load);
        // Confirms the send in the dialog.
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // One stub.message row means the load info was sent exactly once.
        waitFor(() -> store.all("stub.message").size() == 1);
        // The message goes to U100, the unit whose tractor_id matches the movement's tractor T100.
        assertEquals("U100", store.all("stub.message").get(0).get("unit_id"));
        assertEquals("load", store.all("stub.message").get(0).get("kind"));

        // A tractor with no unit: the choice falls back to a blank and every unit.
        MovementActivity other = movement("1002");
        shadowOf(other).clickMenuItem(R.id.menu_zmit_route);
        Spinner units = (Spinner) dialog().findViewById(R.id.unitNumber);
        // A blank entry plus the two units gives 3 entries, with U100 the third one at position 2.
        assertEquals(3, units.getCount());
        assertEquals("U100", ((com.tms.android.lib.models.TableRow) units.getItemAtPosition(2)).getString("id"));
    }

    @Test
    public void assetMoveIsConvertedToBrokerage() {
        signIn("JSMITH");
        MovementActivity move = movement("1001");
        shadowOf(move).clickMenuItem(R.id.set_brokerage_flag);
        // Confirms the conversion in the dialog.
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // The conversion is done once the stored movement's brokerage flag reads true.
        waitFor(() -> store.get("movement", "1001").isTrue("brokerage"));
    }
}
