/*
 * Tests the My Loads list of a PIN driver holding two PINs. The first test seeds a second load,
 * redeems both PINs, opens the list and taps the Dallas row to check its next stop, distance and
 * reference number. The second gives the second PIN a movement the store lacks and checks that the
 * list still leads to the first load. Both end with the first PIN as the current one; redeemIn and
 * deviceAt are shared with the other PIN driver tests.
 */
package com.tms.android.carrierdrivers;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.tms.android.AskPINActivity;
import com.tms.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CarrierDriverMyLoadsTest extends PinDriverTest {

    @Test
    public void secondPinAddsALoadAndMyLoadsOpensItsNextStop() {
        pinRecords();
        store.add("mobile_move_pin", "pin", "Z9Y8X7", "user_id", "PINDRV", "cust_company_id", "TMS",
                "cust_company_name", "Acme Logistics", "movement_id", "1002", "payee_id", "FASTFR", "carrier_driver_id", "CD1");
        store.add("movement", "id", "1002", "status", "P", "override_payee_id", "FASTFR", "loaded", "L", "move_distance", "80");
        // Gives the first PIN's movement 1001 loaded and distance values, as the new movement 1002
        // has.
        store.get("movement", "1001").set("loaded", "L").set("move_distance", "452");
        store.add("stop", "id", "ST3", "movement_id", "1002", "movement_sequence", "1", "stop_type", "PU",
                "city_name", "Tulsa", "state", "OK", "zip_code", "74103");
        store.add("stop", "id", "ST4", "movement_id", "1002", "movement_sequence", "2", "stop_type", "SO",
                "city_name", "Wichita", "state", "KS", "zip_code", "67202");
        // Adds a reference number on stop ST2 marked send_to_driver Y. The details screen shows it
        // as description, space-colon-space, number: "Purchase order : PO-778".
        store.get("stop", "ST2").add(server.Row.of("reference_number", "id", "R1", "stop_id", "ST2", "reference_qual", "PO", "__referenceQualDescr", "Purchase order",
                "reference_number", "PO-778", "send_to_driver", "Y"));
        deviceAt(33.0, -97.0);

        CarrierDriverWelcome first = redeem(PIN);
        waitFor(() -> text(first, R.id.cdwOrigin).length() > 0);
        first.findViewById(R.id.cdwBtnAddLoad).performClick();
        AskPINActivity ask = next(first, AskPINActivity.class);
        CarrierDriverWelcome home = redeemIn(ask, "Z9Y8X7");
        waitFor(() -> text(home, R.id.cdwOrigin).equals("From: Tulsa, OK 74103"));
        // Redeeming the second PIN makes it current, and the button counts both stored PINs.
        assertEquals("My Loads (2)", text(home, R.id.cdwBtnMyLoads));

        home.findViewById(R.id.cdwBtnMyLoads).performClick();
        CarrierDriverMyLoadsListActivity loads = next(home, CarrierDriverMyLoadsListActivity.class);
        RecyclerView rv = loads.findViewById(R.id.recyclerView);
        // A RecyclerView creates its row views only when laid out, so it is measured and laid out
        // large enough for both rows before getChildAt is used.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        assertEquals(2, rv.getAdapter().getItemCount());
        android.view.View dallasRow = null;
        // Finds the row whose destination starts with Dallas; if none does, dallasRow stays null
        // and the click throws.
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView dest = rv.getChildAt(i).findViewById(R.id.destination);
            if (dest.getText().toString().startsWith("Dallas")) {
                dallasRow = rv.getChildAt(i);
            }
        }
        dallasRow.performClick();
        CarrierDriverMoveDetailsActivity details = next(loads, CarrierDriverMoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.tvStopCSZ) != null
                && "Dallas, TX 75201".equals(text(details, R.id.tvStopCSZ))
                && text(details, R.id.tvDistanceToStop).equals("19.4 mi")
                && text(details, R.id.tvRefNumbers).equals("Purchase order : PO-778"));
        // Opening the first load from the list makes its PIN current again.
        assertEquals(PIN, PINUtil.getCurrentPIN());
    }

    @Test
    public void myLoadsLeavesOutAPinWhoseLoadCouldNotBeRead() {
        pinRecords();
        // Movement 1099 is not in the store, so the second PIN's load cannot be read and
        // getMoveForPIN gives null for it.
        store.add("mobile_move_pin", "pin", "Z9Y8X7", "user_id", "PINDRV", "cust_company_id", "TMS",
                "cust_company_name", "Acme Logistics", "movement_id", "1099", "payee_id", "FASTFR", "carrier_driver_id", "CD1");
        deviceAt(33.0, -97.0);

        CarrierDriverWelcome first = redeem(PIN);
        waitFor(() -> text(first, R.id.cdwOrigin).length() > 0);
        first.findViewById(R.id.cdwBtnAddLoad).performClick();
        AskPINActivity ask = next(first, AskPINActivity.class);
        CarrierDriverWelcome home = redeemIn(ask, "Z9Y8X7");
        // The button still counts 2 PINs even though only one load is readable.
        waitFor(() -> "My Loads (2)".equals(text(home, R.id.cdwBtnMyLoads))
                && "Z9Y8X7".equals(PINUtil.getCurrentPIN()) && PINUtil.getMoveForPIN("Z9Y8X7") == null);

        home.findViewById(R.id.cdwBtnMyLoads).performClick();
        CarrierDriverMyLoadsListActivity loads = next(home, CarrierDriverMyLoadsListActivity.class);
        // No row is tapped: the list screen itself is expected to open the details of the one
        // readable load.
        CarrierDriverMoveDetailsActivity details = next(loads, CarrierDriverMoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.tvStopCSZ) != null
                && "Dallas, TX 75201".equals(text(details, R.id.tvStopCSZ)));
        assertEquals(PIN, PINUtil.getCurrentPIN());
    }

    /**
     * Fills the PIN into the latest dialog, which must be the PIN entry dialog that AskPINActivity
     * shows. It then confirms the dialog and returns the welcome screen that follows.
     */
    static CarrierDriverWelcome redeemIn(AskPINActivity ask, String pin) {
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.editPIN)).setText(pin);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return next(ask, CarrierDriverWelcome.class);
    }

    /**
     * Grants fine and coarse location, enables the GPS provider and sets a last known GPS location
     * at the given coordinates, stamped with the current time, for the screens that read the
     * device position.
     */
    static void deviceAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }
}
