/*
 * Follows the automatic check call for a PIN driver from start to end. Redeeming a PIN schedules a
 * periodic job. Redeeming a second PIN makes its load the current one, and the job's period is
 * expected to match that movement's 30-minute interval. Running the job service writes one call-in
 * row for that load with the device position, and signing out cancels the job and clears the
 * stored PINs. The job is started here by calling the service with parameters rebuilt from the
 * pending JobInfo.
 */
package com.tms.android.carrierdrivers;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.tms.android.AskPINActivity;
import com.tms.android.R;
import com.tms.android.lib.services.CarrierDriverAutoCheckCallJobService;
import com.tms.android.lib.services.CarrierDriverAutoCheckCallReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AutoCheckCallTest extends PinDriverTest {

    /**
     * Returns the job pending under the receiver's JOB_ID, or null when none is scheduled; the
     * waits below poll it in both directions.
     */
    private static JobInfo checkCallJob() {
        JobScheduler js = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return js.getPendingJob(CarrierDriverAutoCheckCallReceiver.JOB_ID);
    }

    /** The parameters the system hands a job: its id and extras (the hidden constructor, other values empty). */
    private static JobParameters paramsOf(JobInfo job) throws Exception {
        // Takes the constructor with the most parameters. On a tie the first one found is kept,
        // because the count must be strictly larger.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        // The first int parameter gets the job id, any later ints get 0, booleans get false, a
        // PersistableBundle gets the job's extras, and every other type stays null. For a
        // constructor (int, PersistableBundle, Bundle, boolean) the arguments would be (id,
        // extras, null, false).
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
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    @Test
    public void theCurrentLoadSchedulesCheckCallsThatReachTheServer() throws Exception {
        pinRecords();
        store.add("mobile_move_pin", "pin", "Z9Y8X7", "user_id", "PINDRV", "cust_company_id", "TMS",
                "cust_company_name", "Acme Logistics", "movement_id", "1002", "payee_id", "FASTFR", "carrier_driver_id", "CD1");
        store.add("movement", "id", "1002", "status", "P", "override_payee_id", "FASTFR", "br_track_interval", "30");
        store.add("orders", "id", "4002", "curr_movement_id", "1002", "customer_id", "ACMEGROC");
        store.add("stop", "id", "ST3", "movement_id", "1002", "order_id", "4002", "movement_sequence", "1",
                "stop_type", "PU", "status", "A", "city_name", "Tulsa", "state", "OK", "zip_code", "74103");
        store.add("stop", "id", "ST4", "movement_id", "1002", "order_id", "4002", "movement_sequence", "2",
                "stop_type", "SO", "status", "A", "city_name", "Wichita", "state", "KS", "zip_code", "67202");
        CarrierDriverMyLoadsTest.deviceAt(35.0, -91.0);
        CarrierDriverWelcome first = redeem(PIN);
        waitFor(() -> checkCallJob() != null);
        // a second PIN's load becomes the current one: the check calls report it
        first.findViewById(R.id.cdwBtnAddLoad).performClick();
        CarrierDriverWelcome home = CarrierDriverMyLoadsTest.redeemIn(next(first, AskPINActivity.class), "Z9Y8X7");
        // Origin Tulsa, OK 74103 is stop ST3 of movement 1002, which shows the second PIN's load
        // is now the current one.
        waitFor(() -> text(home, R.id.cdwOrigin).equals("From: Tulsa, OK 74103") && checkCallJob() != null);
        JobInfo job = checkCallJob();
        assertTrue(job.isPeriodic());
        // br_track_interval 30 on movement 1002 gives a 30-minute period: 30 × 60 × 1000 =
        // 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, job.getIntervalMillis());

        CarrierDriverAutoCheckCallJobService service = Robolectric.setupService(CarrierDriverAutoCheckCallJobService.class);
        service.onStartJob(paramsOf(job));
        waitFor(() -> store.all("callin").size() == 1);
        Row c = store.all("callin").get(0);
        assertEquals("1002", c.get("movement_id"));
        assertEquals("4002", c.get("order_id"));
        // Latitude 35.0 is the position set by deviceAt above; the movement and order ids come
        // from the second PIN's load.
        assertEquals("35.0", c.get("latitude"));
        assertTrue(c.get("remark").startsWith("Automated check call"));

        // Sign-out asks for confirmation. The positive button of that dialog confirms it, and the
        // job must then be gone.
        home.findViewById(R.id.cdwBtnSignOut).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> checkCallJob() == null);
        // Signing out removes the loads from the device and returns to the credential choice.
        assertTrue(!PINUtil.hasAnyPINs());
        assertEquals(com.tms.android.CredentialChoiceActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
