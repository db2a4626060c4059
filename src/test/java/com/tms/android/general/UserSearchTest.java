/*
 * Covers the user screens reached from LoadMaster's users button. It tests a quick search,
 * opening, editing and creating a user, an advanced search, the dial and email intents, copying a
 * user to the device contacts, and the error paths. searchScreen seeds a company, the signed-in
 * office user and a second user MJONES with a phone and an email. openMary runs a quick search for
 * "mary" and taps the single match. The tests read the static UserActivity.MODE to tell the
 * screen's state: 2 after a save or an unchanged send, 0 after a refused create.
 */
package com.tms.android.general;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Users: search (quick and advanced), open one, edit it, create one. */
public class UserSearchTest extends GeneralTestBase {

    private UserSearchActivity searchScreen() {
        company();
        officeUser("JSMITH", "John Smith");
        store.add("users", "id", "MJONES", "name", "Mary Jones", "web_user_type", "U", "company_id", "TMS",
                "editPhone", "(214) 555-0102", "email_address", "mjones@acme.example");
        signInWithMeta("JSMITH");
        LoadMaster menu = start(LoadMaster.class, null);
        menu.findViewById(R.id.btnUsers).performClick();
        return next(menu, UserSearchActivity.class);
    }

    private UserActivity openMary(UserSearchActivity search) {
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText("mary");
        // The keyboard's search action is sent directly. Only the user named "Mary Jones" contains
        // "mary", so exactly one row is expected.
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        return next(search, UserActivity.class);
    }

    @Test
    public void searchOpenAndEditAUser() {
        UserActivity user = openMary(searchScreen());
        assertEquals("Mary Jones", text(user, R.id.userName));
        assertEquals("mjones@acme.example", text(user, R.id.email));

        shadowOf(user).clickMenuItem(R.id.menu_edit);
        ((EditText) user.findViewById(R.id.userName)).setText("Mary Jones-Smith");
        ((EditText) user.findViewById(R.id.extension)).setText("77");
        shadowOf(user).clickMenuItem(R.id.menu_send);
        // The save completes in the background, so the test waits for both the stored extension
        // and MODE 2 before checking the name.
        waitFor(() -> UserActivity.MODE == 2 && "77".equals(store.get("users", "MJONES").get("extension")));
        assertEquals("Mary Jones-Smith", store.get("users", "MJONES").get("name"));
    }

    @Test
    public void advancedSearchListsTheMatchingUsers() {
        UserSearchActivity search = searchScreen();
        // The advanced-search item opens a UserActivity as a form. The form's own advanced-search
        // item opens a new UserSearchActivity holding the results.
        shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
        UserActivity form = next(search, UserActivity.class);
        ((EditText) form.findViewById(R.id.email)).setText("mjones@acme.example");
        shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
        UserSearchActivity results = next(form, UserSearchActivity.class);
        RecyclerView list = results.findViewById(R.id.searchRecyclerView);
        // Only MJONES has the entered email, so exactly one row must appear.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void createAUser() {
        UserSearchActivity search = searchScreen();
        shadowOf(search).clickMenuItem(R.id.menu_add);
        UserActivity form = next(search, UserActivity.class);
        // The test waits until the form's intent has a "data" extra before typing into it.
        waitFor(() -> form.getIntent().hasExtra("data"));
        ((EditText) form.findViewById(R.id.id)).setText("NEWGUY");
        ((EditText) form.findViewById(R.id.userName)).setText("New Guy");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        // Both the new row and MODE 2 must appear before the stored name is read.
        waitFor(() -> store.get("users", "NEWGUY") != null && UserActivity.MODE == 2);
        assertEquals("New Guy", store.get("users", "NEWGUY").get("name"));
    }

    @Test
    public void unchangedEditSendsNothing() {
        UserActivity user = openMary(searchScreen());
        shadowOf(user).clickMenuItem(R.id.menu_edit);
        shadowOf(user).clickMenuItem(R.id.menu_send);
        // Sending with no changes returns to MODE 2 at once and leaves extension unset, so nothing
        // was written.
        assertEquals(2, UserActivity.MODE);
        assertNull(store.get("users", "MJONES").get("extension"));
    }

    @Test
    public void dialAndEmailAUser() {
        UserActivity user = openMary(searchScreen());
        shadowOf(user).clickMenuItem(R.id.menu_call_user);
        android.content.Intent dial = shadowOf(user).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI encodes spaces as %20; replacing them lets the value be compared with the
        // stored phone text.
        assertEquals("tel:(214) 555-0102", dial.getData().toString().replace("%20", " "));
        shadowOf(user).clickMenuItem(R.id.menu_email_user);
        android.content.Intent mail = shadowOf(user).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part of the mailto data is the bare address.
        assertEquals("mjones@acme.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void tappingTheEmailWithNoEmailAppInstalledSaysSo() {
        UserActivity user = openMary(searchScreen());
        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException. No email app is registered, so the tap must show the toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        user.findViewById(R.id.email).performClick();
        assertEquals("No email application found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creatingAUserWhoseIdIsTakenShowsTheServersAnswer() {
        UserSearchActivity search = searchScreen();
        shadowOf(search).clickMenuItem(R.id.menu_add);
        UserActivity form = next(search, UserActivity.class);
        waitFor(() -> form.getIntent().hasExtra("data"));
        ((EditText) form.findViewById(R.id.id)).setText("MJONES");
        ((EditText) form.findViewById(R.id.userName)).setText("Another Mary");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        // The server's refusal arrives later as a toast. The form stays in MODE 0, and the
        // existing row keeps its name.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("exists already"));
        assertEquals(0, UserActivity.MODE);
        assertEquals("Mary Jones", store.get("users", "MJONES").get("name"));
    }

    @Test
    public void copyAUserToTheDeviceContacts() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        DeviceContactsProvider contacts = org.robolectric.Robolectric.setupContentProvider(
                DeviceContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        UserActivity user = openMary(searchScreen());
        shadowOf(user).clickMenuItem(R.id.menu_contact);
        assertEquals("Successfully created contact", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The flags are OR-ed across every inserted ContentValues, because the name and the email
        // may be in different ones.
        boolean named = false;
        boolean mailed = false;
        for (android.content.ContentValues v : contacts.inserted) {
            named |= "Mary Jones".equals(v.getAsString(android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            mailed |= "mjones@acme.example".equals(v.getAsString(android.provider.ContactsContract.CommonDataKinds.Email.DATA));
        }
        assertTrue(named && mailed);
    }
}
