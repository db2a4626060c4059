/*
 * Base for the PIN driver tests. pinRecords seeds one PIN tied to movement 1001, with its carrier,
 * user, driver, order and two stops. redeem types that PIN into AskPINActivity's dialog and
 * returns the welcome screen. The @Before method sets the ws_url preference to this test server's
 * url, so the PIN calls reach the same store the tests read. Tests call pinRecords before redeem,
 * because redeeming looks up the mobile_move_pin row.
 */
package com.tms.android.carrierdrivers;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tms.android.AskPINActivity;
import com.tms.android.R;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * A carrier driver with PIN A1B2C3 for movement 1001 of carrier FASTFR: the records, and the way in
 * (the PIN typed into AskPINActivity, redeemed at the PIN service, then signed in with).
 */
public abstract class PinDriverTest extends StandInTest {
    /**
     * The key of the seeded mobile_move_pin row; every subclass redeems this value.
     */
    protected static final String PIN = "A1B2C3";

    /** The PIN web service is this stand-in too. */
    @Before
    public void pinServiceHere() {
        // commit writes synchronously, so the url is in place before any activity reads the
        // preference.
        prefs().edit().putString("ws_url", url).commit();
    }

    /**
     * The rows are linked by id. The PIN's movement_id 1001 matches the movement, order and stops.
     * Its payee_id and carrier_driver_id match the payee and carrier_driver rows. Its user_id
     * PINDRV is a user whose type_number is FASTFR.
     */
    protected void pinRecords() {
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("payee", "id", "FASTFR", "name", "Fast Freight LLC");
        store.add("users", "id", "PINDRV", "name", "Fast Freight driver", "web_user_type", "R", "type_number", "FASTFR",
                "company_id", "TMS");
        store.add("carrier_driver", "id", "CD1", "carrier_id", "FASTFR", "driver_name", "Carl Wheels");
        store.add("mobile_move_pin", "pin", PIN, "user_id", "PINDRV", "customer_id", "ACMEGROC", "cust_company_id", "TMS",
                "cust_company_name", "Acme Logistics", "movement_id", "1001", "payee_id", "FASTFR",
                "carrier_driver_id", "CD1");
        // override_payee_id FASTFR assigns movement 1001 to the carrier the PIN names.
        store.add("movement", "id", "1001", "status", "P", "override_payee_id", "FASTFR", "br_vendor", "C",
                "br_track_interval", "30");
        store.add("orders", "id", "4001", "curr_movement_id", "1001", "customer_id", "ACMEGROC");
        // ST1 is the pickup, with an arrival and departure recorded and status D. Its city, state
        // and zip make up the welcome screen's origin line.
        store.add("stop", "id", "ST1", "movement_id", "1001", "order_id", "4001", "movement_sequence", "1",
                "stop_type", "PU", "__typeDescr", "Pickup", "status", "D", "actual_arrival", "20240301080000-0600",
                "actual_departure", "20240301090000-0600", "city_name", "Memphis", "state", "TN", "zip_code", "38103",
                "latitude", "35.1495", "longitude", "-90.0490");
        // ST2 is the drop still ahead, with status A, so tests expect it as the next stop.
        store.add("stop", "id", "ST2", "movement_id", "1001", "order_id", "4001", "movement_sequence", "2",
                "stop_type", "SO", "__typeDescr", "Drop", "status", "A", "city_name", "Dallas", "state", "TX",
                "zip_code", "75201", "latitude", "32.7767", "longitude", "-96.7970",
                "sched_arrive_early", "20240302100000-0600");
    }

    /** Types the PIN into AskPINActivity's dialog and lands on the PIN driver's home. */
    protected CarrierDriverWelcome redeem(String pin) {
        // AskPINActivity is started with no intent, and the dialog it shows on creation is the
        // latest dialog.
        AskPINActivity ask = start(AskPINActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPIN)).setText(pin);
        // The positive button submits the PIN, and next takes the welcome activity started once
        // the PIN is redeemed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(ask, CarrierDriverWelcome.class);
    }
}
