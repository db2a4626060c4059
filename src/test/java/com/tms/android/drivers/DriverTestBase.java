package com.tms.android.drivers;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.Utility;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.testing.SignIn;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leaves what the driver's sign-in leaves: a signed-in D user standing for driver DRV1, location
 * granted and on, the dispatch control and the current movement fetched and kept as WelcomeScreenActivity keeps it.
 */
public abstract class DriverTestBase extends StandInTest {
    protected static final long DAY = 24L * 3600 * 1000;

    /**
     * The app keeps its database helper in a static, which a task left running by an earlier test
     * may even have re-made on that test's application: each test starts with its own, empty one,
     * and its own local broadcast manager.
     */
    @Before
    public void freshDatabase() throws Exception {
        java.lang.reflect.Field f = DBHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        DBHelper old = (DBHelper) f.get(null);
        if (old != null) {
            old.close();
        }
        f.set(null, null);
        // LocalBroadcastManager likewise keeps the first test's application and hands it to receivers.
        java.lang.reflect.Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().execSQL("delete from ltl_action");
        db.getWritableDatabase().execSQL("delete from ltl_trans_log");
    }

    @Before
    public void driverRecords() {
        if (System.getProperty("drivers.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1",
                "company_id", "TMS", "stub.password", "secret", "email_address", "dave@example.com");
        store.add("driver", "id", "DRV1", "name", "Dave Driver", "first_name", "Dave", "currenteqpgrpid", "EG1");
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("dispatch_control", "pickup_warning", "4", "delivery_warning", "2", "ltl_pro_min_length", "-1",
                "ltl_pro_max_length", "-1", "ltl_pro_mod7_check", "N", "ltl_pro_luhn_check", "N");
        store.add("orders", "id", "ORD1", "status", "P", "customer_id", "ACME", "bill_of_lading", "BOL1");
        store.add("movement", "id", "1001", "status", "P", "movement_type", "TKLD", "loaded", "L",
                "equipment_group_id", "EG1", "__driver1_id", "DRV1", "move_distance", "250");
        store.add("stop", "id", "S1", "movement_id", "1001", "order_id", "ORD1", "movement_sequence", "1",
                "stop_type", "PU", "location_name", "Acme Warehouse", "address", "1 Main St", "city_name", "Dallas",
                "state", "TX", "zip_code", "75201", "sched_arrive_early", Store.format(new Date()),
                "latitude", "32.78", "longitude", "-96.80", "phone", "2145550100");
        store.add("stop", "id", "S2", "movement_id", "1001", "order_id", "ORD1", "movement_sequence", "2",
                "stop_type", "SO", "location_name", "Beta Store", "address", "9 Elm St", "city_name", "Houston",
                "state", "TX", "zip_code", "77002", "sched_arrive_early", Store.format(new Date(System.currentTimeMillis() + DAY)),
                "latitude", "29.76", "longitude", "-95.37");
        store.add("movement", "id", "900", "status", "C", "movement_type", "TKLD", "loaded", "E",
                "__driver1_id", "DRV1", "move_distance", "40");
        store.add("stop", "id", "S0", "movement_id", "900", "movement_sequence", "1", "stop_type", "PU",
                "location_name", "Old Yard", "city_name", "Waco", "state", "TX",
                "sched_arrive_early", Store.format(new Date(System.currentTimeMillis() - 10 * DAY)),
                "actual_arrival", Store.format(new Date(System.currentTimeMillis() - 10 * DAY)),
                "actual_departure", Store.format(new Date(System.currentTimeMillis() - 10 * DAY)));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.9);
        here.setLongitude(-96.9);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** Signs the driver in and keeps the current movement, as the welcome screen does. */
    protected void signedInDriver() {
        // No metadata of another session (a task of an earlier test may still set it): the menu loads the driver's.
        ContextWrapper.META = null;
        signedInAs("DDRIVER");
        SignIn.dispatchControl();
        String body = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/drivers/DRV1/current", null).body();
        if (body != null && body.startsWith("<?xml")) {
            List<RowMovement> moves = new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(body);
            if (!moves.isEmpty()) {
                Utility.setCurrentMovement(RuntimeEnvironment.getApplication(), moves.get(0));
            }
        }
    }

    /**
     * On a phone: each list lays out all its rows (it stands at its content height), and the last view
     * lies in a scroller, which brings it on screen whole.
     */
    protected static void scrollsToTheEnd(View last, int rows, RecyclerView... lists) {
        shadowOf(Looper.getMainLooper()).idle();
        for (RecyclerView list : lists) {
            assertEquals(rows, list.getAdapter().getItemCount());
            assertEquals(rows, list.getChildCount());
        }
        scrollsOnScreenWhole(last);
    }
}
