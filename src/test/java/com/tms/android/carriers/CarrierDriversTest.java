/*
 * Covers a carrier's driver list. Adding a driver needs both a name and a cell phone, and the new
 * driver is then edited from the list. A long press plus confirmation deletes a driver. Two
 * server-down cases check that cancel still closes the add form and that a failed delete keeps the
 * driver listed. Drivers are stored in carrier_driver with the signed-in carrier's id, and the
 * list holds only that carrier's drivers.
 */
package com.tms.android.carriers;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Row;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CarrierDriversTest extends CarrierTest {

    @Test
    public void addADriverThenEditItFromTheList() {
        signInCarrier();
        CarrierDriverListActivity list = fromMenu(R.id.btnManageCarrierDrivers, CarrierDriverListActivity.class);
        menu(list, R.id.menu_add);
        CarrierDriverDetailsActivity add = next(list, CarrierDriverDetailsActivity.class);
        // The name field is enabled once the new driver's defaults have loaded, so typing waits
        // for it.
        waitFor(() -> add.findViewById(R.id.driverName).isEnabled());
        ((EditText) add.findViewById(R.id.driverName)).setText("Carl Wheels");
        menu(add, R.id.menu_send);
        // With only the name filled in, the save is refused with this toast and nothing is stored.
        assertEquals("Driver name and cell phone are both required to save a driver.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.cellPhoneNumber)).setText("9015550111");
        menu(add, R.id.menu_send);
        returnTo(list, add);

        Row stored = store.all("carrier_driver").get(0);
        assertEquals(CARRIER, stored.get("carrier_id"));
        assertEquals("9015550111", stored.get("cell_phone_number"));
        RecyclerView rv = rows(list, 1);
        assertEquals("Carl Wheels", rowText(rv, 0, R.id.driverName));

        rv.getChildAt(0).performClick();
        CarrierDriverDetailsActivity view = next(list, CarrierDriverDetailsActivity.class);
        // An existing driver opens read-only, and menu_edit makes the fields editable.
        assertTrue(!view.findViewById(R.id.driverName).isEnabled());
        menu(view, R.id.menu_edit);
        ((EditText) view.findViewById(R.id.cellPhoneNumber)).setText("9015550199");
        menu(view, R.id.menu_send);
        waitFor(view::isFinishing);
        // Reading by stored.id() confirms the edit changed the original row.
        assertEquals("9015550199", store.get("carrier_driver", stored.id()).get("cell_phone_number"));
    }

    @Test
    public void longPressDeletesADriver() {
        signInCarrier();
        store.add("carrier_driver", "id", "CD1", "carrier_id", CARRIER, "driver_name", "Carl Wheels", "is_active", "Y");
        // A driver of another carrier is seeded, so the single listed row shows the list is
        // limited to the signed-in carrier.
        store.add("carrier_driver", "id", "CD2", "carrier_id", "OTHER", "driver_name", "Not Mine");
        CarrierDriverListActivity list = fromMenu(R.id.btnManageCarrierDrivers, CarrierDriverListActivity.class);
        RecyclerView rv = rows(list, 1);
        // is_active Y is shown as "Active".
        assertEquals("Active", rowText(rv, 0, R.id.isActive));
        rv.getChildAt(0).performLongClick();
        // confirm answers the dialog the long press opens, which sends the delete.
        confirm();
        // The results bar reaching 0 shows the list reloaded after the delete.
        waitFor(() -> "0 Carrier Drivers".equals(text(list, R.id.resultsBar)));
        assertNull(store.get("carrier_driver", "CD1"));
    }

    @Test
    public void cancelOnANewDriverWhoseDefaultsDidNotLoadClosesTheForm() {
        signInCarrier();
        CarrierDriverListActivity list = fromMenu(R.id.btnManageCarrierDrivers, CarrierDriverListActivity.class);
        // The server stops before add, so the request for the new driver's defaults fails and its
        // toast appears.
        Server.stop();
        menu(list, R.id.menu_add);
        CarrierDriverDetailsActivity add = next(list, CarrierDriverDetailsActivity.class);
        waitFor(() -> "Could not get default driver details.".equals(ShadowToast.getTextOfLatestToast()));
        menu(add, R.id.menu_cancel);
        // Cancel finishes the form even though the defaults never arrived.
        assertTrue(add.isFinishing());
    }

    @Test
    public void aFailedDeleteKeepsTheDriverListed() {
        signInCarrier();
        store.add("carrier_driver", "id", "CD1", "carrier_id", CARRIER, "driver_name", "Carl Wheels", "is_active", "Y");
        CarrierDriverListActivity list = fromMenu(R.id.btnManageCarrierDrivers, CarrierDriverListActivity.class);
        RecyclerView rv = rows(list, 1);
        // The server stops after the list has loaded, so only the delete request fails.
        Server.stop();
        rv.getChildAt(0).performLongClick();
        confirm();
        waitFor(() -> "Could not remove driver, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // The list is read again and the driver is still its single row after the failure toast.
        assertEquals("Carl Wheels", rowText(rows(list, 1), 0, R.id.driverName));
    }
}
