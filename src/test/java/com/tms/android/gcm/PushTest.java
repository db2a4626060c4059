/*
 * Each test sends the GCM receive broadcast to the app, waits for the service the receiver starts,
 * and runs `GcmIntentService` on that intent in the same thread. It then checks what the push left
 * behind: posted notifications and their tap intents, the static badge count, a preference flag,
 * broadcasts sent, or the activity started. Which handling a push gets depends on its "type"
 * extra, and in some tests on the signed-in user's `web_user_type`. State that outlives a test,
 * the badge count and the PIN store, is set either in `setUp` or by the test itself.
 */
package com.tms.android.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.tms.android.CredentialChoiceActivity;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.carriers.OfferedLoadsListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.mobilemessage.MobileMessageListActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push of each type, delivered through the app's own GCM receiver: what it opens, badges or notifies. */
public class PushTest extends StandInTest {
    /**
     * `setUp` replaces this with the running test application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // `badgeCount` is static, so without this reset the counts from earlier tests would add
        // up.
        GcmIntentService.badgeCount = 0;
    }

    /**
     * Makes a current user with id DDRIVER and the given `web_user_type` ("D", "U" or "R" in these
     * tests).
     */
    private void signedInAsType(String webUserType) {
        RowUsers u = new RowUsers();
        u.put("id", "DDRIVER");
        u.put("web_user_type", webUserType);
        RowUsers.setCurrentUser(u);
    }

    /** Delivers a push as GCM does and runs the service the receiver starts. */
    private void push(String type, String payload) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type)
                .putExtra("payload", payload).putExtra("from", "sender");
        app.sendBroadcast(push);
        // The receiver only starts the service. The test checks that the started service is
        // `GcmIntentService` and then runs `handleIntent` itself with that intent.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The only notification posted: its title, and the screen its tap opens (null when none). */
    private Notification onlyNotification(String title, Class<?> opens) {
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        // A null `opens` skips the tap check, for the cancel-load notification, which the tests
        // give no screen.
        if (opens != null) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(opens.getName(), tap.getComponent().getClassName());
        }
        // A single push raises the badge from the reset value of 0 to 1.
        assertEquals(1, GcmIntentService.badgeCount);
        return n;
    }

    @Test
    public void mobileMessageNotifiesAndOpensTheMessageList() {
        push("mobileMessage", "Dock 4 is closed");
        Notification n = onlyNotification("New Mobile Message", MobileMessageListActivity.class);
        assertEquals("Dock 4 is closed", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void mcMessageOpensTheDriverMessages() {
        signedInAsType("D");
        push("mcMessage", "New mobile comm message from dispatch");
        Notification n = onlyNotification("Mobile Comm Message", DriverMessageListActivity.class);
        // The notification shows a fixed text, not the pushed payload.
        assertEquals("New mobile comm message received.", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void rapidAlertOpensTheAlertList() {
        signedInAsType("U");
        // An empty payload still posts the alert.
        push("rapidAlertMsg", "");
        onlyNotification("Rapid Alert", RapidAlertListActivity.class);
    }

    @Test
    public void ltlStopPushesOpenTheAssignment() {
        signedInAsType("D");
        push("offeredStop", "Stop 2 offered");
        push("doorChange", "Door 12");
        push("dispatchedStop", "Stop 3 dispatched");
        List<Notification> all = notifications();
        // Three pushes post three notifications, and each tap opens the assignment with
        // `refreshData` set.
        assertEquals(3, all.size());
        for (Notification n : all) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(LTLAssignmentActivity.class.getName(), tap.getComponent().getClassName());
            assertTrue(tap.getBooleanExtra("refreshData", false));
        }
        // The badge adds one per push: 0 + 3 = 3.
        assertEquals(3, GcmIntentService.badgeCount);
    }

    @Test
    public void updatedAssignmentOnlyFlagsTheMovementForRefresh() {
        signedInAsType("D");
        push("updatedAssignment", "");
        // This push posts nothing; it only sets the preference that asks for the current movement
        // to be refreshed.
        assertTrue(notifications().isEmpty());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_refreshCurrentMovement", false));
    }

    @Test
    public void carrierOfferOpensTheOfferedLoads() {
        signedInAsType("R");
        push("carrierOffer", "Order 5512 offered");
        onlyNotification("Order Offer", OfferedLoadsListActivity.class);
    }

    @Test
    public void deliveredTrackedMoveStopsTheCheckCalls() {
        push("deliveredTrackedMove", "");
        assertTrue(notifications().isEmpty());
        boolean sent = false;
        // Every broadcast sent is scanned, because the test's own receive broadcast is in the list
        // too.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.tms.android.action.checkCallBroadcast".equals(b.getAction())
                    && b.getBooleanExtra("kill_because_delivered", false);
        }
        assertTrue(sent);
    }

    @Test
    public void cancelLoadRemovesThePinAndReturnsToSignIn() {
        // Seeds PIN A1B2C3 with movement 1001, whose `manifest_id` 5512 is the load number in the
        // cancel text, and makes it the current PIN.
        TableRow pin = new TableRow();
        pin.put("pin", "A1B2C3");
        pin.put("cust_company_name", "Acme Brokerage");
        pin.put("movement_id", "1001");
        PINUtil.addPIN(pin);
        RowMovement move = new RowMovement();
        move.put("id", "1001");
        move.put("manifest_id", "5512");
        PINUtil.addMoveForPIN("A1B2C3", move);
        PINUtil.setCurrentPIN("A1B2C3");

        push("cancelLoad", "");
        Notification n = onlyNotification("Load Canceled", null);
        // The text begins with the load number and continues after it, so only its start is
        // checked.
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Load 5512 has been canceled"));
        assertFalse(PINUtil.validatePINExists("A1B2C3"));
        // Canceling the current PIN's load sends the app back to `CredentialChoiceActivity`.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CredentialChoiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelLoadThatStartsTheAppRemovesThePin() {
        // Same PIN set-up as the previous test, without `cust_company_name`.
        TableRow pin = new TableRow();
        pin.put("pin", "A1B2C3");
        pin.put("movement_id", "1001");
        PINUtil.addPIN(pin);
        RowMovement move = new RowMovement();
        move.put("id", "1001");
        move.put("manifest_id", "5512");
        PINUtil.addMoveForPIN("A1B2C3", move);
        PINUtil.setCurrentPIN("A1B2C3");
        ContextWrapper.CONTEXT = null; // no screen has run in this process yet

        push("cancelLoad", "");
        onlyNotification("Load Canceled", null);
        assertFalse(PINUtil.validatePINExists("A1B2C3"));
    }

    @Test
    public void aPushWithoutASignedInUserPostsNothing() {
        // With no current user, a push that would otherwise notify posts nothing.
        RowUsers.setCurrentUser(null);
        push("mcMessage", "hello");
        assertTrue(notifications().isEmpty());
    }
}
