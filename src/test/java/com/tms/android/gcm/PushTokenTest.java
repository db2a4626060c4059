/*
 * Tests that the push token reaches the server and local preferences. `GcmUtil.registerForGcm`
 * sends the token the same way sign-in does, and `GcmInstanceIDListenerService` resends it after
 * Play services issue a new one. Each test compares the token that `InstanceID` returns for the
 * GCM sender with the store's `stub.push_token` for DDRIVER and with the value saved under
 * `GcmUtil.PROPERTY_REG_ID`.
 */
package com.tms.android.gcm;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.tms.android.R;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The push token: registered after sign-in, and sent again when Play services refresh it. */
public class PushTokenTest extends StandInTest {
    private Application app;

    @Before
    public void user() {
        app = RuntimeEnvironment.getApplication();
        // DDRIVER must exist in the store and be signed in, because the token is written to that
        // user's row.
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "stub.password", "driver");
        signedInAs("DDRIVER");
    }

    private String tokenOnServer() {
        return store.get("users", "DDRIVER").get("stub.push_token");
    }

    @Test
    public void signInRegistersTheToken() throws Exception {
        // What WelcomeScreenActivity does once the user is signed in.
        new GcmUtil().registerForGcm(app);
        // Asking `InstanceID` again with the same sender and scope gives the token that
        // registration sent.
        String expected = InstanceID.getInstance(app).getToken(app.getString(R.string.GCM_SENDER), "GCM");
        // Registration finishes after the call returns, so the test waits for the server side.
        waitFor(() -> expected.equals(tokenOnServer()));
        assertEquals(expected, prefs().getString(GcmUtil.PROPERTY_REG_ID, ""));
    }

    @Test
    public void aRefreshedTokenIsSentAgain() throws Exception {
        new GcmUtil().registerForGcm(app);
        waitFor(() -> tokenOnServer() != null);
        String old = tokenOnServer();
        // Deleting the instance ID makes the next `getToken` call return a new token.
        InstanceID.getInstance(app).deleteInstanceID();

        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID");
        // Runs the listener service as Play services would on a token refresh; it must fetch the
        // new token and send it.
        Robolectric.buildService(GcmInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        String fresh = InstanceID.getInstance(app).getToken(app.getString(R.string.GCM_SENDER), "GCM");
        assertNotEquals(old, fresh);
        waitFor(() -> fresh.equals(tokenOnServer()));
        assertEquals(fresh, prefs().getString(GcmUtil.PROPERTY_REG_ID, ""));
    }
}
