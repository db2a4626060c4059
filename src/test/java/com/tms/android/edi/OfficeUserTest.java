package com.tms.android.edi;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.testing.SignIn;
import com.tms.android.testing.StandInTest;

import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the EDI, mobile comm and rapid alert tests: an office user (web_user_type U) whose
 * metadata has EDI, mobile comm, asset and rapid alert, signed in with that metadata loaded as
 * the sign-in leaves it.
 */
public abstract class OfficeUserTest extends StandInTest {

    /** Adds the office user JSMITH of company TMS, signs in and loads /metadata. */
    protected void signInOfficeUser() {
        signIn("JSMITH", "U", null);
    }

    /** Adds a user of a web user type (and the driver record a D user stands for), signs in, loads /metadata. */
    protected void signIn(String userId, String webUserType, String typeNumber) {
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "2", "lmeVersion", "12", "lmeRevision", "1",
                "hasEDI", "true", "hasMobileComm", "true", "hasAsset", "true", "hasBrokerage", "true",
                "hasRapidAlert", "true");
        store.add("company", "id", "TMS", "name", "Acme Logistics");
        store.add("users", "id", userId, "name", "John Smith", "web_user_type", webUserType, "company_id", "TMS",
                "is_active", "Y", "stub.password", "secret", "type_number", typeNumber);
        if (typeNumber != null) {
            store.add("driver", "id", typeNumber, "name", "Driver", "first_name", "Dave");
        }
        signedInAs(userId);
        prefs().edit().putString("currentUser", userId).putInt("lmeVersion", 12).putInt("lmeRevision", 1).commit();
        ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(SignIn.metadata());
        assertNotNull(ContextWrapper.META);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper has due within the next two seconds (the app's delayed dialogs). */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * Waits until the activity's background task has hidden its progress bar, which it does after
     * posting its delayed dialog, then runs that dialog. (The server changing the store comes
     * earlier, before the reply is read, so it is no sign that the dialog has been posted.)
     */
    protected static void afterTask(Activity a) {
        waitFor(() -> a.findViewById(com.tms.android.R.id.progressBar).getVisibility() == View.GONE);
        later();
    }

    /** The message of the latest alert dialog. */
    protected static String dialogMessage() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        if (d instanceof android.support.v7.app.AlertDialog) {
            return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        }
        return shadowOf((android.app.AlertDialog) d).getMessage().toString();
    }

    /** The fragment of a type that the activity shows, once it is created. */
    protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        waitFor(() -> find(a, type) != null && find(a, type).getView() != null);
        return find(a, type);
    }

    private static <F extends Fragment> F find(FragmentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static boolean menu(Activity a, int itemId) {
        MenuItem item = new RoboMenuItem(itemId);
        return a.onOptionsItemSelected(item);
    }
}
