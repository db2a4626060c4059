package com.tms.android.lib.services;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's send queues, resent when the network comes back. */
public class ResendTest extends StandInTest {
    /**
     * Each test gets a fresh application, read in user().
     */
    private Application app;

    @Before
    public void user() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The receiver keeps the first application's AlarmManager in a static.
        java.lang.reflect.Field alarms = AttemptResendBroadcastReceiver.class.getDeclaredField("sAlarmManager");
        alarms.setAccessible(true);
        // Clearing the static makes the receiver look up the current application's AlarmManager,
        // so alarm assertions see this test's alarms.
        alarms.set(null, null);
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1");
        store.add("driver", "id", "DRV1", "name", "Dave Driver");
        signedInAs("DDRIVER");
    }

    /**
     * Counts the unsent rows of one queue table and closes its cursor.
     */
    private int unsent(String table) {
        Cursor c = new DBHelper(app).getUnsentRecords(table);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Reports whether NetworkAvailableReceiver is enabled, which tracks whether anything is left
     * to send.
     */
    private int receiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NetworkAvailableReceiver.class));
    }

    /** The network comes back: the receiver starts the service, which is then run. */
    private Intent networkReturns(Class<?> expectedService) {
        // The broadcast reaches the network receiver, which starts a service; the shadow only
        // records the start, so the caller still has to run the service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(expectedService.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void queuedMessagesGoOutWhenTheNetworkReturns() {
        // Queues one row of each kind: a position and a message (both sent to mc_inbound), an
        // order post history row, and a not-driving row.
        DBHelper db = new DBHelper(app);
        Date fix = new Date(1709300000000L);
        db.addPosition(32.75, 97.33, 20.0, 90.0, fix,
                "<packets><data><type>position</type><unit>DRV1</unit><latitude>32.75</latitude></data></packets>");
        db.addGenericTableEntry("mc_message", fix, "<packets><data><type>message</type><unit>DRV1</unit><text>Running late</text></data></packets>");
        db.addGenericTableEntry("order_post_hist", fix, "<order_post_hist order_id=\"5512\" status=\"P\"/>");
        db.addNotDriving(32.75, 97.33, 0.0, 0.0, fix, "DRV1");
        // With rows queued, the network receiver is enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());

        Intent started = networkReturns(AttemptResendService.class);
        Robolectric.buildService(AttemptResendService.class, started).create().startCommand(0, 1);
        // The receiver is disabled once every queue has been emptied, which is when the service is
        // done.
        waitFor(() -> receiverState() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        // The position packet is sent first and the message second, so index 1 holds the message
        // text.
        assertEquals(2, store.all("mc_inbound").size());
        assertEquals("Running late", store.all("mc_inbound").get(1).get("text"));
        assertEquals("5512", store.all("order_post_hist").get(0).get("order_id"));
        Row notDriving = store.all("not_driving").get(0);
        assertEquals("DRV1", notDriving.get("driver_id"));
        assertEquals("32.75", notDriving.get("latitude"));
        // The not-driving date is built from the fix time given to addNotDriving.
        assertTrue(notDriving.get("date").startsWith("2024"));
        // Every queue table named in sTABLENAMES must be empty afterwards.
        for (String table : DBHelper.sTABLENAMES) {
            assertEquals(table, 0, unsent(table));
        }
    }

    @Test
    public void aRejectedMessageStaysQueuedWithARetry() {
        DBHelper db = new DBHelper(app);
        // An empty packets document is refused by the server, so the message should stay queued.
        db.addGenericTableEntry("mc_message", new Date(), "<packets/>");
        Robolectric.buildService(AttemptResendService.class, new Intent(app, AttemptResendService.class))
                .create().startCommand(0, 1);
        // Waits until the failed row's retries column reads 1; the row is still in the unsent
        // queue.
        waitFor(() -> {
            Cursor c = new DBHelper(app).getUnsentRecords("mc_message");
            c.moveToFirst();
            int retries = c.getInt(c.getColumnIndex("retries"));
            c.close();
            return retries == 1;
        });
        // Something is still unsent, so the network receiver stays enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        // Queueing also armed the hourly retry, which starts the resend service.
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(alarms).getNextScheduledAlarm();
        // The retry repeats every 3,600,000 ms (60 × 60 × 1000), which is one hour.
        assertEquals(60 * 60 * 1000L, hourly.getIntervalMs());
        assertEquals(AttemptResendService.class.getName(),
                shadowOf(hourly.operation).getSavedIntent().getComponent().getClassName());
    }

    private static RowMovement move() {
        RowMovement m = new RowMovement();
        m.put("id", "1001");
        return m;
    }

    /**
     * Returns the retries of the first unsent LTL action, or -1 when none is left.
     */
    private int ltlRetries() {
        Cursor c = DBHelper.getInstance(app).getLTLUnsentActions();
        int r = c.moveToFirst() ? c.getInt(c.getColumnIndex("retries")) : -1;
        c.close();
        return r;
    }

    @Test
    public void ltlActionsResendAndBackOff() {
        // The current movement is stored so the network receiver can add it to the LTL service
        // intent as current_move.
        com.tms.android.Utility.setCurrentMovement(app, move());
        DBHelper db = DBHelper.getInstance(app);
        db.addLTLAction(new Date(), "/dispatch/NOSUCHSTOP/arrive", "<stop id=\"NOSUCHSTOP\"/>", false);
        db.addLTLAction(new Date(), "/mcmessages/inbound", "<packets><data><type>ltl</type></data></packets>", false);

        // The network returns: both resend services start; the LTL one gets the current movement.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The first started service is the general resend service and is skipped; the second is
        // the LTL one.
        shadowOf(app).getNextStartedService();
        Intent ltl = shadowOf(app).getNextStartedService();
        assertEquals(AttemptLTLResendService.class.getName(), ltl.getComponent().getClassName());
        assertNotNull(ltl.getSerializableExtra("current_move"));

        // The first action fails: it counts a retry and the queue stops behind it.
        Robolectric.buildService(AttemptLTLResendService.class, ltl).create().startCommand(0, 1);
        // The failure counts one retry and nothing after it is sent, so mc_inbound stays empty.
        waitFor(() -> ltlRetries() == 1);
        assertTrue(store.all("mc_inbound").isEmpty());

        // The receiver starts the service again at once; within the back-off it sends nothing and
        // plans the next pass for later (not "immediate").
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent again = shadowOf(app).getNextStartedService();
        // A second pass inside the back-off sends nothing and leaves retries at 1; it still
        // broadcasts for a later pass, without the "immediate" extra.
        Robolectric.buildService(AttemptLTLResendService.class, again).create().startCommand(0, 2);
        // Two LTL refresh broadcasts have been sent by now, one from each pass; the second is the
        // one checked.
        waitFor(() -> lastLtlBroadcasts() == 2);
        assertFalse(lastLtlBroadcast.hasExtra("immediate"));
        assertEquals(1, ltlRetries());
        assertTrue(store.all("mc_inbound").isEmpty());

        // Once the back-off has passed the action is tried again.
        db.getWritableDatabase().execSQL("update ltl_action set last_retry_date = " + (System.currentTimeMillis() - 6000));
        // With last_retry_date moved 6000 ms into the past, the test expects the back-off after
        // one retry to have run out. The same pass then tries the failing action again, and its
        // retries go to 2.
        Robolectric.buildService(AttemptLTLResendService.class, ltl).create().startCommand(0, 3);
        waitFor(() -> ltlRetries() == 2);
    }

    /**
     * Holds the last LTL refresh broadcast seen by lastLtlBroadcasts(), so its extras can be
     * checked.
     */
    private Intent lastLtlBroadcast;

    /**
     * Counts every LTL refresh broadcast sent so far and keeps the last one; the count only grows
     * within a test.
     */
    private int lastLtlBroadcasts() {
        int n = 0;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if (AttemptLTLResendBroadcastReceiver.LTL_REFRESH_BROADCAST.equals(b.getAction())) {
                n++;
                lastLtlBroadcast = b;
            }
        }
        return n;
    }

    @Test
    public void ltlActionsGoOutInOrder() {
        DBHelper db = DBHelper.getInstance(app);
        // Two actions to the same path, told apart by seq 1 and 2.
        db.addLTLAction(new Date(), "/mcmessages/inbound", "<packets><data><type>ltl</type><seq>1</seq></data></packets>", false);
        db.addLTLAction(new Date(), "/mcmessages/inbound", "<packets><data><type>ltl</type><seq>2</seq></data></packets>", false);
        Intent ltl = new Intent(app, AttemptLTLResendService.class).putExtra("current_move", move());
        Robolectric.buildService(AttemptLTLResendService.class, ltl).create().startCommand(0, 1);
        // Both reach the server and the queue is empty (-1), with seq 1 first, so queue order is
        // kept.
        waitFor(() -> store.all("mc_inbound").size() == 2 && ltlRetries() == -1);
        assertEquals("1", store.all("mc_inbound").get(0).get("seq"));
        // The service asks its receiver to go on at once, which starts it again.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // After a successful send the service asks its receiver to go on at once, and this restart
        // shows it.
        assertEquals(AttemptLTLResendService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anLtlActionWhoseFileIsGoneIsNotSentEmpty() {
        // Each LTL action keeps its XML in a file whose path is in xml_path; deleting that file
        // leaves the row with nothing to send.
        DBHelper db = DBHelper.getInstance(app);
        db.addLTLAction(new Date(), "/mcmessages/inbound", "<packets><data><type>ltl</type></data></packets>", false);
        Cursor c = db.getLTLUnsentActions();
        c.moveToFirst();
        assertTrue(new java.io.File(c.getString(c.getColumnIndex("xml_path"))).delete());
        c.close();
        Intent ltl = new Intent(app, AttemptLTLResendService.class).putExtra("current_move", move());
        Robolectric.buildService(AttemptLTLResendService.class, ltl).create().startCommand(0, 1);
        // The service counts a retry for the missing file instead of posting an empty body.
        waitFor(() -> ltlRetries() == 1);
        // The server's call log must show no request to the inbound path; the log itself is the
        // failure message.
        assertFalse(server.Server.current().calls().toString(),
                server.Server.current().calls().toString().contains("/mcmessages/inbound"));
    }
}
