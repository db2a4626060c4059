/*
 * Opens existing lane, equipment and tractor records from their lists and checks that edit, send
 * and delete reach the store. Edits use the details screen's edit item, then send, and returnTo
 * hands the result back so the list reloads. Lane and equipment deletes need the confirmation
 * dialog, while the tractor delete finishes without one. The last test checks that a zone-typed
 * origin opens its picker asking for zones.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Editing and deleting a lane, an equipment preference and a tractor from their details. */
public class CarrierRecordEditsTest extends CarrierTest {

    @Test
    public void editALaneThenDeleteIt() {
        signInCarrier();
        store.add("pnn_lane", "id", "1", "master_type", "C", "master_id", CARRIER, "lane_number", "1",
                "origin_type", "S", "origin", "TN", "destination_type", "S", "destination", "GA");
        LanePrefsListActivity list = fromMenu(R.id.btnManagePreferredLanes, LanePrefsListActivity.class);
        rows(list, 1).getChildAt(0).performClick();
        LanePrefsDetailsActivity lane = next(list, LanePrefsDetailsActivity.class);
        menu(lane, R.id.menu_edit);
        ((EditText) lane.findViewById(R.id.destination)).setText("AL");
        menu(lane, R.id.menu_send);
        returnTo(list, lane);
        // The row keeps its id 1, so the edit updates the lane in place rather than adding one.
        assertEquals("AL", store.get("pnn_lane", "1").get("destination"));

        rows(list, 1).getChildAt(0).performClick();
        LanePrefsDetailsActivity again = next(list, LanePrefsDetailsActivity.class);
        menu(again, R.id.menu_delete);
        // Delete asks first; confirm clicks the positive button of whichever dialog class was
        // shown last.
        confirm();
        waitFor(again::isFinishing);
        assertNull(store.get("pnn_lane", "1"));
    }

    @Test
    public void editAnEquipmentPreferenceThenDeleteIt() {
        signInCarrier();
        store.add("drs_payee_equip", "id", "1", "payee_id", CARRIER, "equipment_type_id", "V", "equipment_count", "2");
        EquipmentPrefsListActivity list = fromMenu(R.id.btnManageEquipmentPreferences, EquipmentPrefsListActivity.class);
        rows(list, 1).getChildAt(0).performClick();
        EquipmentPrefsDetailsActivity pref = next(list, EquipmentPrefsDetailsActivity.class);
        menu(pref, R.id.menu_edit);
        ((EditText) pref.findViewById(R.id.equipmentCount)).setText("5");
        menu(pref, R.id.menu_send);
        returnTo(list, pref);
        assertEquals("5", store.get("drs_payee_equip", "1").get("equipment_count"));

        RecyclerView rv = rows(list, 1);
        // The list is read again after returnTo to show that the new count of 5 reached the row,
        // not only the store.
        assertEquals("5", rowText(rv, 0, R.id.numTrailers));
        rv.getChildAt(0).performClick();
        EquipmentPrefsDetailsActivity again = next(list, EquipmentPrefsDetailsActivity.class);
        menu(again, R.id.menu_delete);
        confirm();
        waitFor(again::isFinishing);
        assertNull(store.get("drs_payee_equip", "1"));
    }

    @Test
    public void deleteATractorFromItsDetails() {
        signInCarrier();
        store.add("avail_tract_detail", "id", "1", "carrier_id", CARRIER, "location_city", "Memphis", "location_state", "TN");
        AvailableTractorsListActivity list = fromMenu(R.id.btnAvailableTractors, AvailableTractorsListActivity.class);
        rows(list, 1).getChildAt(0).performClick();
        AvailableTractorDetailsActivity tractor = next(list, AvailableTractorDetailsActivity.class);
        menu(tractor, R.id.menu_delete);
        // No confirm call here: the tractor delete is expected to finish the screen straight away.
        waitFor(tractor::isFinishing);
        assertNull(store.get("avail_tract_detail", "1"));
    }

    @Test
    public void editingAZoneLaneLooksTheOriginUpAmongZones() {
        signInCarrier();
        store.add("pnn_lane", "id", "1", "master_type", "C", "master_id", CARRIER, "lane_number", "1",
                "origin_type", "Z", "origin", "Z1", "destination_type", "S", "destination", "GA");
        LanePrefsListActivity list = fromMenu(R.id.btnManagePreferredLanes, LanePrefsListActivity.class);
        rows(list, 1).getChildAt(0).performClick();
        LanePrefsDetailsActivity lane = next(list, LanePrefsDetailsActivity.class);
        menu(lane, R.id.menu_edit);
        // With origin_type Z, the origin thumb starts a picker for a result with kind ZONE, so the
        // code is looked up among zones rather than states.
        click(lane, R.id.originThumb);
        assertEquals("ZONE", shadowOf(lane).getNextStartedActivityForResult().intent.getStringExtra("kind"));
    }
}
