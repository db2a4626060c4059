package com.tms.android.lib.services;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PersistableBundle;

import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Position updates of drivers and carriers, and a carrier driver's automatic check calls. */
public class PositionAndCheckCallTest extends StandInTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Fine and coarse location are both granted, so the tracker can ask for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1");
        // Movement 1001 matches the movement_id in the callin XML and the id in move().
        store.add("movement", "id", "1001", "status", "P");
        signedInAs("DDRIVER");
        RowUsers u = new RowUsers();
        u.put("id", "DDRIVER");
        u.put("web_user_type", "D");
        u.put("type_number", "DRV1");
        // The app reads the signed-in user from this static, apart from the server's session;
        // type_number DRV1 becomes the unit of each position packet.
        RowUsers.setCurrentUser(u);
    }

    /**
     * Enables GPS and pushes one fix through the shadow location manager, so a later
     * last-known-location read returns these coordinates with a current time.
     */
    private void deviceAt(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // A non-zero speed and the current time make the fix look fresh and moving.
        l.setSpeed(12f);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void driverAndCarrierPositionsGoToTheServer() {
        deviceAt(32.7555, -97.3308);
        // A driver update goes out as a "position" packet to mc_inbound, carrying the unit and the
        // fix's coordinates as text.
        Boolean[] driver = new PositionTrackerService(app).sendDriverPositionUpdate();
        assertTrue(driver[0]);
        Row position = store.all("mc_inbound").get(0);
        assertEquals("position", position.get("type"));
        assertEquals("DRV1", position.get("unit"));
        assertEquals("32.7555", position.get("latitude"));

        // The carrier update sends the given callin XML with the fix's coordinates added; the
        // remark stays as it was passed in.
        Boolean[] carrier = new PositionTrackerService(app).sendCarrierPositionUpdate(
                "<callin movement_id=\"1001\" remark=\"At the dock\"/>");
        assertTrue(carrier[0]);
        Row callin = store.all("callin").get(0);
        assertEquals("At the dock", callin.get("remark"));
        assertEquals("97.3308", callin.get("longitude"));
    }

    @Test
    public void aPositionThatCannotBeSentIsQueued() {
        deviceAt(32.7555, -97.3308);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null); // offline
        Boolean[] driver = new PositionTrackerService(app).sendDriverPositionUpdate();
        // Offline, index 0 is false (not sent) and index 1 is true (queued).
        assertFalse(driver[0]);
        assertTrue(driver[1]);
        // The queued update sits in the local "position" table, and the server received nothing.
        android.database.Cursor c = new DBHelper(app).getUnsentRecords("position");
        assertEquals(1, c.getCount());
        c.close();
        assertTrue(store.all("mc_inbound").isEmpty());
    }

    /**
     * No fix is simulated here; GPS is only enabled. An offline carrier update is still queued as
     * a position row.
     */
    @Test
    public void aCarrierPositionWithoutAFixWhileOfflineIsQueued() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // offline
        Boolean[] carrier = new PositionTrackerService(app).sendCarrierPositionUpdate(
                "<callin movement_id=\"1001\" remark=\"At the dock\"/>");
        assertFalse(carrier[0]);
        assertTrue(carrier[1]);
        android.database.Cursor c = new DBHelper(app).getUnsentRecords("position");
        assertEquals(1, c.getCount());
        c.close();
    }

    /**
     * The move handed to the check-call receiver: id 1001, a br_track_interval of "20" and one
     * order child, 5512, under "orders".
     */
    private static RowMovement move() {
        RowMovement m = new RowMovement();
        m.put("id", "1001");
        m.put("br_track_interval", "20");
        RowOrders o = new RowOrders();
        o.put("id", "5512");
        List<TableRow> orders = new ArrayList<>();
        orders.add(o);
        m.getChildRows().put("orders", orders);
        return m;
    }

    /** JobParameters as the system hands them to the job: the job's id and extras. */
    private static JobParameters params(JobInfo job) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            // Ties keep the constructor found first, because only a strictly larger parameter
            // count replaces it.
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        // The constructor is not public, so access must be opened before it is called.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    private JobScheduler scheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void aCheckCallWithoutALocationIsSentWithoutCoordinates() throws Exception {
        // The refresh broadcast carries the move, and its receiver schedules the check-call job;
        // the package is set so the broadcast reaches only this app's receiver.
        app.sendBroadcast(new Intent(CarrierDriverAutoCheckCallReceiver.CHECKCALL_REFRESH_BROADCAST)
                .setPackage(app.getPackageName()).putExtra("current_move", move()));
        // The scheduler shadow only records jobs, so the test waits for the pending job and then
        // starts the service itself with that job's id and extras.
        waitFor(() -> !scheduler().getAllPendingJobs().isEmpty());
        CarrierDriverAutoCheckCallJobService service = Robolectric.buildService(CarrierDriverAutoCheckCallJobService.class).create().get();
        service.onStartJob(params(scheduler().getAllPendingJobs().get(0)));
        waitFor(() -> store.all("callin").size() == 1);
        // No fix was simulated in this test, so the callin goes out without a latitude.
        assertNull(store.all("callin").get(0).get("latitude"));
    }

    @Test
    public void aCheckCallJobEndsOnlyOnceItsCallinsAreSent() throws Exception {
        app.sendBroadcast(new Intent(CarrierDriverAutoCheckCallReceiver.CHECKCALL_REFRESH_BROADCAST)
                .setPackage(app.getPackageName()).putExtra("current_move", move()));
        waitFor(() -> !scheduler().getAllPendingJobs().isEmpty());
        CarrierDriverAutoCheckCallJobService service = Robolectric.buildService(CarrierDriverAutoCheckCallJobService.class).create().get();
        // onStartJob returning true means the work goes on in the background, and the job is only
        // finished later.
        assertTrue(service.onStartJob(params(scheduler().getAllPendingJobs().get(0))));
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertEquals(1, store.all("callin").size());
        // A job that finished after a successful send does not ask to be rescheduled.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }
}
