/*
 * Covers adding preferences from the carrier menu. One test adds a preferred lane, whose save
 * needs both origin and destination and whose destination type spinner decides how the destination
 * is stored. Another adds an equipment preference marked as the default trailer. The last feeds
 * the equipment parser truncated XML and expects null.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarrierPreferencesTest extends CarrierTest {

    @Test
    public void addAPreferredLaneFromStateToZip() {
        signInCarrier();
        store.add("www_equipment_type", "id", "V", "descr", "Van");
        store.add("pnn_lane", "id", "1", "master_type", "C", "master_id", CARRIER, "lane_number", "1",
                "origin_type", "S", "origin", "TN", "destination_type", "S", "destination", "GA", "origin_exclude", "Y");
        LanePrefsListActivity list = fromMenu(R.id.btnManagePreferredLanes, LanePrefsListActivity.class);
        RecyclerView rv = rows(list, 1);
        assertEquals("TN (excluded)", rowText(rv, 0, R.id.originList));
        menu(list, R.id.menu_add);
        LanePrefsDetailsActivity add = next(list, LanePrefsDetailsActivity.class);
        waitFor(() -> add.findViewById(R.id.origin).isEnabled());
        ((EditText) add.findViewById(R.id.origin)).setText("TN");
        menu(add, R.id.menu_send);
        // Only the origin is filled here, so the first send is refused with this toast and nothing
        // is saved.
        assertEquals("Origin and Destination are both required to save a lane.", ShadowToast.getTextOfLatestToast());

        ((Spinner) add.findViewById(R.id.destinationType)).setSelection(3);
        ((EditText) add.findViewById(R.id.destination)).setText("75201");
        ((EditText) add.findViewById(R.id.equipmentType)).setText("V");
        // Destination spinner position 3 chosen above is the zip-code type: it is stored as
        // destination_type P and the new list row labels it Zip Code:.
        menu(add, R.id.menu_send);
        returnTo(list, add);
        // The new lane is found by lane_number 2, one past the seeded lane 1, and belongs to the
        // signed-in carrier through master_id.
        Row lane = store.where("pnn_lane", "lane_number", "2").get(0);
        assertEquals(CARRIER, lane.get("master_id"));
        assertEquals("P", lane.get("destination_type"));
        assertEquals("75201", lane.get("destination"));
        rv = rows(list, 2);
        assertEquals("Zip Code:", rowText(rv, 1, R.id.destinationTypeLabel));
    }

    @Test
    public void addAnEquipmentPreference() {
        signInCarrier();
        store.add("www_equipment_type", "id", "R", "descr", "Reefer");
        EquipmentPrefsListActivity list = fromMenu(R.id.btnManageEquipmentPreferences, EquipmentPrefsListActivity.class);
        menu(list, R.id.menu_add);
        EquipmentPrefsDetailsActivity add = next(list, EquipmentPrefsDetailsActivity.class);
        waitFor(() -> add.findViewById(R.id.equipType).isEnabled());
        ((EditText) add.findViewById(R.id.equipType)).setText("R");
        ((EditText) add.findViewById(R.id.equipmentCount)).setText("4");
        // Clicking the default-trailer box is what makes the list row read Primary.
        add.findViewById(R.id.isDefaultTrailer).performClick();
        menu(add, R.id.menu_send);
        returnTo(list, add);
        Row pref = store.all("drs_payee_equip").get(0);
        assertEquals(CARRIER, pref.get("payee_id"));
        assertEquals("4", pref.get("equipment_count"));
        RecyclerView rv = rows(list, 1);
        // The description Reefer is looked up from www_equipment_type by the typed id R.
        assertEquals("Reefer", rowText(rv, 0, R.id.equipmentDescription));
        assertEquals("Primary", rowText(rv, 0, R.id.isPrimary));
    }

    @Test
    public void aDefaultEquipmentRecordThatCannotBeReadIsNone() {
        assertEquals(null, new com.tms.android.parsers.EquipPrefParser().parseDataSet("<drs_payee_equip"));
    }
}
