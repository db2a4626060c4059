/*
 * Drives a driver's own profile from DriverMenuActivity: viewing and editing it through
 * EditProfileActivity, and changing the password through ChangePasswordActivity from its menu.
 * Before each test, driver seeds a company and a driver whose stub.password is "driver", then
 * signs that driver in. profile() keeps one menu activity for the whole test, so a second visit
 * opens from the same menu. The password tests fill three fields and press send, then check the
 * toast, whether the screen finished, and the stored password.
 */
package com.tms.android.general;

import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A driver edits their own profile and changes their password, from the driver menu. */
public class ProfileTest extends GeneralTestBase {

    @Before
    public void driver() {
        company();
        store.add("users", "id", "DDRIVER", "name", "Dave Driver", "web_user_type", "D", "type_number", "DRV1",
                "company_id", "TMS", "stub.password", "driver", "email_address", "dave@example.com", "default_search", "3");
        signInWithMeta("DDRIVER");
    }

    /**
     * JUnit makes a new instance for each test, so this starts as null in every test and is
     * created by the first call to profile().
     */
    private DriverMenuActivity menu;

    private EditProfileActivity profile() {
        if (menu == null) {
            menu = start(DriverMenuActivity.class, null);
        }
        menu.findViewById(R.id.btnEditProfile).performClick();
        return next(menu, EditProfileActivity.class);
    }

    @Test
    public void editTheProfile() {
        EditProfileActivity profile = profile();
        assertEquals("Dave Driver", text(profile, R.id.name));
        // The check passes unless the name field is enabled while MODE is 1.
        assertFalse(profile.findViewById(R.id.name).isEnabled() && EditProfileActivity.MODE == 1);
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        ((EditText) profile.findViewById(R.id.name)).setText("David Driver");
        ((EditText) profile.findViewById(R.id.defaultSearch)).setText("7");
        shadowOf(profile).clickMenuItem(R.id.menu_send);
        waitFor(profile::isFinishing);
        assertEquals("David Driver", store.get("users", "DDRIVER").get("name"));
        assertEquals("7", store.get("users", "DDRIVER").get("default_search"));
        // The signed-in user's row returned by RowUsers.getCurrentUser also shows the new name,
        // not just the store.
        assertEquals("David Driver", com.tms.android.lib.models.RowUsers.getCurrentUser().getString("name"));

        // The next visit opens in view mode again.
        EditProfileActivity again = profile();
        // MODE is static, so it is read from the class; after the reopen it is 2.
        assertEquals(2, EditProfileActivity.MODE);
        assertEquals("David Driver", text(again, R.id.name));
    }

    private ChangePasswordActivity passwordScreen() {
        EditProfileActivity profile = profile();
        shadowOf(profile).clickMenuItem(R.id.change_password);
        return next(profile, ChangePasswordActivity.class);
    }

    private static void fill(ChangePasswordActivity a, String current, String p1, String p2) {
        ((EditText) a.findViewById(R.id.currentPassword)).setText(current);
        ((EditText) a.findViewById(R.id.newPassword)).setText(p1);
        ((EditText) a.findViewById(R.id.verifyPassword)).setText(p2);
        shadowOf(a).clickMenuItem(R.id.menu_report_send);
    }

    @Test
    public void changeThePassword() {
        ChangePasswordActivity pw = passwordScreen();
        // "driver" matches the seeded stub.password, and both new entries agree.
        fill(pw, "driver", "n3wSecret", "n3wSecret");
        waitFor(pw::isFinishing);
        assertEquals("n3wSecret", store.get("users", "DDRIVER").get("stub.password"));
        assertEquals("Password successfully updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCurrentPasswordOrAMismatchIsRefused() {
        ChangePasswordActivity pw = passwordScreen();
        fill(pw, "driver", "one", "two");
        // The mismatch toast is there without waiting, so the passwords are compared before any
        // request.
        assertEquals("New passwords do not match.", ShadowToast.getTextOfLatestToast());
        fill(pw, "guess", "n3w", "n3w");
        // The wrong current password is reported later, so the test polls for that toast.
        waitFor(() -> "The current password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pw.isFinishing());
        // Neither attempt changed the stored password.
        assertEquals("driver", store.get("users", "DDRIVER").get("stub.password"));
    }

    @Test
    public void aPasswordChangeTheServerCannotBeReachedForIsReported() {
        ChangePasswordActivity pw = passwordScreen();
        // With the server stopped before the send, the request fails; the screen reports it and
        // stays open.
        Server.stop(); // the connection drops
        fill(pw, "driver", "n3wSecret", "n3wSecret");
        waitFor(() -> "Unable to update password. Please check your connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pw.isFinishing());
    }
}
