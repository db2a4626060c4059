/*
 * Robolectric tests drive the wire screens. They cover the search list with its per-movement mode
 * and total, the WireActivity form for sending and advanced search, and the older
 * WireListActivity, WireViewActivity and WireSendActivity screens. wireData seeds a driver whose
 * payee owns one fuel card on interface C, two wire codes, one fuel check, and a posted wire 7 on
 * movement 1001, so the store starts with one wire. Sends are judged by the combined size of
 * posted_wire and unposted_wire, since the tests accept a new wire in either table; a refused send
 * leaves that total at one.
 */
package com.tms.android.drs;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ar.OfficeTest;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;

import android.content.Intent;

import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.TableRow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WireJobsTest extends OfficeTest {

    private void wireData() {
        // DRV1's payee_id links the driver to OWNER1, the payee the form is expected to fill in
        // once the driver is entered.
        store.add("driver", "id", "DRV1", "name", "Dave Driver", "payee_id", "OWNER1");
        store.add("payee", "id", "OWNER1", "name", "Owner One").add(Row.of("drs_payee", "id", "OWNER1", "pay_advances", "Y"));
        // Both codes use fuel interface C, the interface of CARD1 and of check CHK100.
        store.add("wirecode", "id", "FUEL", "descr", "Comdata fuel advance", "wire_type", "A", "fuel_interface_id", "C");
        store.add("wirecode", "id", "LUMP", "descr", "Lumper", "wire_type", "L", "fuel_interface_id", "C");
        store.add("fuel_card", "id", "CARD1", "payee_id", "OWNER1", "fuel_interface_id", "C", "card_number", "5555");
        store.add("fuel_check", "id", "CHK100", "fuel_interface_id", "C");
        // Wire 7 sits on movement 1001 with 80.00 and belongs to another driver and payee; the
        // search and the movement total below count it.
        store.add("posted_wire", "id", "7", "driver_id", "DRV2", "payee_id", "OTHER", "movement_id", "1001",
                "check_amount", "80.00", "check_amount_c", "USD", "descr", "Old lumper");
    }

    @Test
    public void sendAFuelAdvanceToTheDriversPayee() {
        office();
        wireData();
        WireSearchActivity search = fromMenu(WireSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        WireActivity w = next(search, WireActivity.class);
        Spinner codes = w.findViewById(R.id.wireCode);
        // Three spinner entries are awaited for two wirecode rows; the later tests likewise wait
        // for one entry more than the wirecodes seeded.
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 3);

        CustomEdit driver = w.findViewById(R.id.driverId);
        driver.setText("DRV1");
        // Calling the focus listener with hasFocus false acts as leaving the field, after which
        // the test waits for DRV1's payee to appear.
        driver.getOnFocusChangeListener().onFocusChange(driver, false);
        waitFor(() -> "OWNER1".equals(text(w, R.id.payeeId)));

        // After the code is picked, the fuel card spinner has to load before sending, since the
        // sent wire is expected to carry CARD1.
        codes.setSelection(1);
        Spinner cards = w.findViewById(R.id.fuelCardId);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        ((YesNoToggle) w.findViewById(R.id.isGenerateCheckCode)).setChecked(true);
        ((TextView) w.findViewById(R.id.amount)).setText("150.00");
        shadowOf(w).clickMenuItem(R.id.menu_send);
        // A total of two means the wire just sent plus wire 7.
        waitFor(() -> store.all("unposted_wire").size() + store.all("posted_wire").size() == 2);
        settled();
        waitFor(() -> w.isFinishing());
        // If nothing is unposted, the new wire was posted and is the second posted row after wire
        // 7; otherwise it is the only unposted one.
        Row sent = store.all("unposted_wire").isEmpty() ? store.all("posted_wire").get(1) : store.all("unposted_wire").get(0);
        assertEquals("OWNER1", sent.get("payee_id"));
        assertEquals("CARD1", sent.get("fuel_card_id"));
        // With the generate toggle on, the check code is expected to be CHK100, the only fuel
        // check seeded.
        assertEquals("CHK100", sent.get("check_code"));
        assertEquals("150.00", sent.get("check_amount"));
    }

    @Test
    public void searchWiresAndOpenOne() {
        office();
        wireData();
        WireSearchActivity search = fromMenu(WireSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText("lumper");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.wiresList);
        // Only wire 7's description, "Old lumper", contains "lumper", so one hit is expected.
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        WireActivity w = next(search, WireActivity.class);
        assertEquals("OTHER", text(w, R.id.payeeId));
        assertEquals("Old lumper", text(w, R.id.description));
    }

    @Test
    public void aMovementsWiresWithTheirTotal() {
        office();
        wireData();
        store.add("unposted_wire", "id", "8", "payee_id", "OWNER1", "movement_id", "1001", "check_amount", "20.00",
                "check_amount_c", "USD");
        store.add("unposted_wire", "id", "9", "payee_id", "OWNER1", "movement_id", "2002", "check_amount", "5.00");
        RowMovement move = new RowMovement();
        move.setString("id", "1001");
        WireSearchActivity wires = start(WireSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireSearchActivity.class).putExtra("move", move));
        RecyclerView list = wires.findViewById(R.id.wiresList);
        waitFor(() -> count(list) == 2);
        // Wires 7 (80.00) and 8 (20.00) are on movement 1001 while 9 is on 2002, so two rows are
        // listed and the total reads 80.00 + 20.00 = 100.00.
        assertTrue(text(wires, R.id.totalWires), text(wires, R.id.totalWires).contains("100.00"));
    }

    @Test
    public void aWireWithoutAmountIsNotSent() {
        office();
        wireData();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), WireActivity.class).putExtra("mode", 0);
        WireActivity w = start(WireActivity.class, add);
        Spinner codes = w.findViewById(R.id.wireCode);
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 3);
        ((TextView) w.findViewById(R.id.payeeId)).setText("OWNER1");
        codes.setSelection(2);
        // No amount was typed, so the send must add no wire, leaving only wire 7, and must show an
        // alert dialog instead.
        shadowOf(w).clickMenuItem(R.id.menu_send);
        assertEquals(1, store.all("posted_wire").size() + store.all("unposted_wire").size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void olderWireScreensListViewAndOpenTheSendForm() {
        office();
        wireData();
        RowMovement move = new RowMovement();
        move.setString("id", "1001");
        com.tms.android.lib.models.RowOrders order = new com.tms.android.lib.models.RowOrders();
        order.setString("id", "0100");
        // The movement carries an orders child list holding order 0100.
        move.getChildRows().put("orders", new java.util.ArrayList<>(java.util.Collections.singletonList(order)));
        WireListActivity wires = start(WireListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireListActivity.class).putExtra("move", move));
        RecyclerView list = wires.findViewById(R.id.wiresList);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        WireViewActivity view = next(wires, WireViewActivity.class);
        assertEquals("OTHER", text(view, R.id.payeeId));
        // menu_create_wire is tapped on the list screen, not the view screen, to reach
        // WireSendActivity.
        shadowOf(wires).clickMenuItem(R.id.menu_create_wire);
        WireSendActivity send = next(wires, WireSendActivity.class);
        Spinner codes = send.findViewById(R.id.wireCode);
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() >= 2);
    }

    @Test
    public void aMovesOnlyDriverBeingItsSecondIsOfferedOnTheSendForm() {
        office();
        wireData();
        RowMovement move = new RowMovement();
        move.setString("id", "1001");
        // DRV1 is set only as the second driver and the drivers child list holds just that driver,
        // so the send form's driver spinner is expected to offer exactly DRV1.
        move.setString("__driver2_id", "DRV1");
        com.tms.android.lib.models.RowOrders order = new com.tms.android.lib.models.RowOrders();
        order.setString("id", "0100");
        move.getChildRows().put("orders", new java.util.ArrayList<>(java.util.Collections.singletonList(order)));
        com.tms.android.lib.models.RowDriver second = new com.tms.android.lib.models.RowDriver();
        second.setString("id", "DRV1");
        move.getChildRows().put("drivers", new java.util.ArrayList<>(java.util.Collections.singletonList(second)));
        WireListActivity wires = start(WireListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireListActivity.class).putExtra("move", move));
        shadowOf(wires).clickMenuItem(R.id.menu_create_wire);
        WireSendActivity send = next(wires, WireSendActivity.class);
        Spinner drivers = send.findViewById(R.id.driverId);
        assertEquals(1, drivers.getCount());
        assertEquals("DRV1", drivers.getItemAtPosition(0));
    }

    @Test
    public void advancedWireSearchByPayee() {
        office();
        wireData();
        store.add("unposted_wire", "id", "8", "payee_id", "OWNER1", "movement_id", "2002", "check_amount", "20.00");
        WireSearchActivity first = fromMenu(WireSearchActivity.class);
        shadowOf(first).clickMenuItem(R.id.menu_advanced_search);
        WireActivity form = next(first, WireActivity.class);
        // the search reads the wire code, which the screen loads first
        waitFor(() -> ((Spinner) form.findViewById(R.id.wireCode)).getSelectedItem() != null);
        ((TextView) form.findViewById(R.id.payeeId)).setText("OWNER1");
        // menu_search opens a fresh search screen whose request is checked as GET /wires/search,
        // and only wire 8, OWNER1's one wire, is expected back.
        shadowOf(form).clickMenuItem(R.id.menu_search);
        WireSearchActivity search = next(form, WireSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.wiresList);
        waitFor(() -> count(list) == 1);
        assertTrue(server.Server.current().calls().toString().contains("GET /wires/search?"));
    }

    @Test
    public void olderWireViewPostsAnUnpostedWire() {
        office();
        store.add("unposted_wire", "id", "8", "payee_id", "OWNER1", "movement_id", "3003", "check_amount", "20.00",
                "check_amount_c", "USD");
        RowMovement move = new RowMovement();
        move.setString("id", "3003");
        WireListActivity wires = start(WireListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireListActivity.class).putExtra("move", move));
        RecyclerView list = wires.findViewById(R.id.wiresList);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        WireViewActivity view = next(wires, WireViewActivity.class);
        // Posting moves wire 8, so the wait needs both an empty unposted table and posted_wire
        // holding id 8.
        shadowOf(view).clickMenuItem(R.id.menu_zmit_wire);
        waitFor(() -> store.all("unposted_wire").isEmpty() && store.get("posted_wire", "8") != null);
    }

    private static int position(Spinner codes, String id) {
        // Scans the spinner's items in order, casts each to TableRow, and returns the first whose
        // id matches; every item scanned must be a TableRow or the cast fails.
        for (int i = 0; i < codes.getCount(); i++) {
            if (id.equals(((TableRow) codes.getItemAtPosition(i)).getString("id"))) return i;
        }
        // A code that is absent fails here with its id, rather than later at setSelection.
        throw new AssertionError("no wire code " + id);
    }

    @Test
    public void anotherAtmCodeDoesNotKeepTheFirstCodesFuelCard() {
        office();
        wireData();
        // EFSATM is also wire_type A, but on interface E, for which OWNER1 holds no card.
        store.add("wirecode", "id", "EFSATM", "descr", "EFS cash", "wire_type", "A", "fuel_interface_id", "E");
        WireActivity w = start(WireActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireActivity.class).putExtra("mode", 0));
        Spinner codes = w.findViewById(R.id.wireCode);
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 4);
        CustomEdit driver = w.findViewById(R.id.driverId);
        driver.setText("DRV1");
        driver.getOnFocusChangeListener().onFocusChange(driver, false);
        waitFor(() -> "OWNER1".equals(text(w, R.id.payeeId)));
        codes.setSelection(position(codes, "FUEL"));
        Spinner cards = w.findViewById(R.id.fuelCardId);
        // With FUEL on interface C the spinner offers CARD1 alone.
        waitFor(() -> cards.getAdapter().getCount() == 1);
        // the payee holds no EFS card: the Comdata card must not stay on offer, nor be sent
        codes.setSelection(position(codes, "EFSATM"));
        // Switching codes must drop CARD1: the toast names the driver and the card spinner
        // empties.
        waitFor(() -> ShadowToast.showedToast("No available fuel cards for driver or payee 'DRV1'."));
        assertEquals(0, cards.getAdapter().getCount());
        ((TextView) w.findViewById(R.id.amount)).setText("40.00");
        ((TextView) w.findViewById(R.id.checkCode)).setText("1234");
        ((TextView) w.findViewById(R.id.controlNumber)).setText("99");
        shadowOf(w).clickMenuItem(R.id.menu_send);
        // The send is refused, so the store still holds only wire 7.
        assertEquals(1, store.all("posted_wire").size() + store.all("unposted_wire").size());
    }

    @Test
    public void aCodeWithoutAWireTypeAfterAnAtmCodeSendsWithoutAFuelCard() {
        office();
        wireData();
        store.add("wirecode", "id", "EFSATM", "descr", "EFS cash", "wire_type", "A", "fuel_interface_id", "E");
        // MISC has neither wire_type nor fuel_interface_id, yet a send with it must succeed and
        // carry wirecode_id MISC.
        store.add("wirecode", "id", "MISC", "descr", "Miscellaneous");
        WireActivity w = start(WireActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireActivity.class).putExtra("mode", 0));
        Spinner codes = w.findViewById(R.id.wireCode);
        // Five entries are awaited for the four wirecode rows FUEL, LUMP, EFSATM and MISC.
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 5);
        ((TextView) w.findViewById(R.id.payeeId)).setText("OWNER1");
        codes.setSelection(position(codes, "MISC"));
        // settled() lets the code change finish before the fields are filled.
        settled();
        ((TextView) w.findViewById(R.id.amount)).setText("40.00");
        ((TextView) w.findViewById(R.id.checkCode)).setText("1234");
        ((TextView) w.findViewById(R.id.controlNumber)).setText("99");
        shadowOf(w).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.all("posted_wire").size() + store.all("unposted_wire").size() == 2);
        Row sent = store.all("unposted_wire").isEmpty() ? store.all("posted_wire").get(1) : store.all("unposted_wire").get(0);
        assertEquals("MISC", sent.get("wirecode_id"));
    }

    @Test
    public void aNegativeAmountIsSentNegative() {
        office();
        wireData();
        WireActivity w = start(WireActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireActivity.class).putExtra("mode", 0));
        Spinner codes = w.findViewById(R.id.wireCode);
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 3);
        ((TextView) w.findViewById(R.id.payeeId)).setText("OWNER1");
        codes.setSelection(position(codes, "LUMP"));
        settled();
        ((TextView) w.findViewById(R.id.amount)).setText("-$25.00");
        ((TextView) w.findViewById(R.id.checkCode)).setText("1234");
        ((TextView) w.findViewById(R.id.controlNumber)).setText("99");
        // The amount was typed as "-$25.00"; the sent wire must hold "-25.00", keeping the sign
        // and dropping the dollar sign.
        shadowOf(w).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.all("posted_wire").size() + store.all("unposted_wire").size() == 2);
        Row sent = store.all("unposted_wire").isEmpty() ? store.all("posted_wire").get(1) : store.all("unposted_wire").get(0);
        assertEquals("-25.00", sent.get("check_amount"));
    }

    @Test
    public void aMovementsWireWithoutAnAmountAddsNothingAfterOneWithAnAmount() {
        office();
        store.add("unposted_wire", "id", "8", "payee_id", "OWNER1", "movement_id", "4004", "check_amount", "20.00",
                "check_amount_c", "USD");
        // Wire 9 shares movement 4004 but has no check_amount, so both rows are listed while the
        // total stays at wire 8's 20.00.
        store.add("unposted_wire", "id", "9", "payee_id", "OWNER1", "movement_id", "4004", "descr", "Amount to follow");
        RowMovement move = new RowMovement();
        move.setString("id", "4004");
        WireSearchActivity wires = start(WireSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireSearchActivity.class).putExtra("move", move));
        RecyclerView list = wires.findViewById(R.id.wiresList);
        waitFor(() -> count(list) == 2);
        assertTrue(text(wires, R.id.totalWires), text(wires, R.id.totalWires).contains("20.00"));
    }

    @Test
    public void aMovementsWireWithoutAnAmountIsListed() {
        office();
        // A lone wire without an amount is still listed, and the total reads 0.00.
        store.add("unposted_wire", "id", "8", "payee_id", "OWNER1", "movement_id", "4004", "descr", "Amount to follow");
        RowMovement move = new RowMovement();
        move.setString("id", "4004");
        WireSearchActivity wires = start(WireSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WireSearchActivity.class).putExtra("move", move));
        RecyclerView list = wires.findViewById(R.id.wiresList);
        waitFor(() -> count(list) == 1);
        assertTrue(text(wires, R.id.totalWires), text(wires, R.id.totalWires).contains("0.00"));
    }
}
