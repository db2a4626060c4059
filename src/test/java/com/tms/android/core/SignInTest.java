/*
 * Covers signing in from the welcome screen and what the office menu shows afterward. openSignIn
 * waits for the service metadata, presses the sign-in button and returns the sign-in screen; type
 * fills both fields and presses sign in. A good sign-in stores a deviceId that names a server
 * session, and a deny row in the store hides the matching menu button. A wrong or empty password
 * leaves deviceId unset.
 */
package com.tms.android.core;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.SignInActivity;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in from the welcome screen, and the office main menu it leads to. */
public class SignInTest extends StandInTest {

    @Before
    public void records() {
        Records.office(store);
        // This second office user is here to carry the deny row below.
        store.add("users", "id", "MJONES", "name", "Mary Jones", "web_user_type", "U", "company_id", "TMS",
                "stub.password", "secret");
        // The deny row covers the whole carrier-payee entry screen, and the tests expect it to
        // hide the Carriers button for this user while the other office user still sees it.
        store.add("deny", "user_id", "MJONES", "class", "com.tms.client.loadmaster.brdsp.EntryCarrierPayee",
                "item", "Entire screen");
    }

    private SignInActivity openSignIn() {
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        welcome.findViewById(R.id.btnSignIn).performClick();
        return next(welcome, SignInActivity.class);
    }

    private static void type(SignInActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.userName)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.signInButton).performClick();
    }

    @Test
    public void officeUserSignsInAndReachesTheMainMenu() {
        SignInActivity signIn = openSignIn();
        type(signIn, "JSMITH", "secret");
        // A successful sign-in goes back to the welcome screen, which then starts the menu; the
        // deviceId preference saved on the way is the token of the new server session.
        WelcomeScreenActivity welcome = next(signIn, WelcomeScreenActivity.class);
        assertEquals("JSMITH", store.session(prefs().getString("deviceId", null)).userId);

        LoadMaster menu = next(welcome, LoadMaster.class);
        // The title becoming the company name marks the menu as loaded for the signed-in user.
        waitFor(() -> "Acme Logistics".equals(String.valueOf(menu.getTitle())));
        assertEquals("JSMITH", RowUsers.getCurrentUser().getId());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnCarriers).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnOrders).getVisibility());
    }

    @Test
    public void deniedScreensAreHiddenFromTheMenu() {
        // signedInAs skips the sign-in screen, so this test checks only how the menu handles the
        // deny row.
        signedInAs("MJONES");
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        LoadMaster m = next(welcome, LoadMaster.class);
        // The visibility is polled because the button is hidden only once the menu has read the
        // denies; Orders stays visible because no row denies it.
        waitFor(() -> m.findViewById(R.id.btnCarriers).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, m.findViewById(R.id.btnOrders).getVisibility());
    }

    @Test
    public void wrongPasswordMarksBothFields() {
        SignInActivity signIn = openSignIn();
        type(signIn, "JSMITH", "wrong");
        // This waits both for the form to be shown again and for the password error to be set. The
        // same message then appears on the user-name field, so neither field is singled out as the
        // wrong one.
        waitFor(() -> signIn.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE
                && ((android.support.design.widget.TextInputLayout) signIn.findViewById(R.id.passwordContainer)).getError() != null);
        assertEquals("Invalid user name or password",
                String.valueOf(((android.support.design.widget.TextInputLayout) signIn.findViewById(R.id.userNameContainer)).getError()));
        // No deviceId means no session token was kept.
        assertNull(prefs().getString("deviceId", null));
    }

    @Test
    public void emptyPasswordIsRequiredBeforeAnyCall() {
        SignInActivity signIn = openSignIn();
        type(signIn, "JSMITH", "");
        // The error is read right after the click with no wait, which holds only if the empty
        // password is caught on the screen before any server call.
        assertEquals("This field is required",
                String.valueOf(((android.support.design.widget.TextInputLayout) signIn.findViewById(R.id.passwordContainer)).getError()));
        assertTrue(signIn.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertNull(prefs().getString("deviceId", null));
    }
}
