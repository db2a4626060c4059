package com.tms.android.ltldrivers;

import android.content.Intent;
import android.database.Cursor;

import com.tms.android.Utility;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.services.AttemptLTLResendBroadcastReceiver;
import com.tms.android.lib.services.AttemptLTLResendService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The LTL resend queue: a refused action waits 5^retries seconds before it is sent again. */
public class ResendBackoffTest extends LtlTestBase {

    private DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The retries of the one queued action, or -1 once it is sent. */
    private int retries() {
        Cursor c = db().getLTLUnsentActions();
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("retries")) : -1;
        } finally {
            c.close();
        }
    }

    /** The passes finished so far: each ends by pinging the resend receiver. */
    private static long passesDone() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> AttemptLTLResendBroadcastReceiver.LTL_REFRESH_BROADCAST.equals(b.getAction())).count();
    }

    /** Runs one pass of the resend service and waits for it to end. */
    private void resendPass() {
        long before = passesDone();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AttemptLTLResendService.class);
        i.putExtra("current_move", Utility.getCurrentMovement(RuntimeEnvironment.getApplication()));
        Robolectric.buildService(AttemptLTLResendService.class, i).create().startCommand(0, 1);
        waitFor(() -> passesDone() > before);
    }

    @Test
    public void aRefusedActionWaitsItsBackOffThenIsSentAgain() {
        signedInDriver();
        // The stop is still an offer on the server, so it refuses the arrival (409).
        store.get("stop", "L1").set("__operationalStatusDescr", "Offered");
        db().addLTLAction(new Date(), "/dispatch/L1/arrive", "<driverStopReport stopId=\"L1\" driverId=\"DRV1\" "
                + "latitude=\"32.9\" longitude=\"-96.9\" date=\"" + at(0) + "\" appliesToGroup=\"false\"/>", false);

        resendPass();
        assertEquals(1, retries());

        // Accepted on the server meanwhile, but the 5 s back-off has not passed: nothing is sent.
        store.get("stop", "L1").set("__operationalStatusDescr", "Assigned");
        resendPass();
        assertEquals(1, retries());
        assertNull(store.get("stop", "L1").get("__hasArrived"));

        // Once the back-off has passed the action goes again, and leaves the queue.
        db().getWritableDatabase().execSQL("update ltl_action set last_retry_date = "
                + (System.currentTimeMillis() - 6000));
        resendPass();
        assertEquals(-1, retries());
        assertEquals("true", store.get("stop", "L1").get("__hasArrived"));
    }
}
