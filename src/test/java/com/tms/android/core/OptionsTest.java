/*
 * Robolectric tests of the Options screens. There are two routes to OptionsMenuActivity: one from
 * the welcome screen without signing in, which waits for the metadata first, and one from the
 * office menu signed in as JSMITH. The preference tests act on the PreferenceFragment hosted in
 * frameLayout: turning notifications off changes the instance id, the server address can be
 * cleared, and it is locked while someone is signed in. The system-info tests check the versions,
 * device, company and user shown, and the screens opened from the company and user entries. One
 * test checks the log mail sent to support.
 */
package com.tms.android.core;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.google.android.gms.iid.InstanceID;
import com.tms.android.AboutActivity;
import com.tms.android.LoadMaster;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.Preferences;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.general.CompanyActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Options: the preferences (notifications, server address) and the system information screen. */
public class OptionsTest extends CoreTest {

    @Before
    public void records() {
        Records.office(store);
    }

    private OptionsMenuActivity optionsFromWelcome() {
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        // The options button is pressed only after the welcome screen has loaded the metadata into
        // META.
        waitFor(() -> ContextWrapper.META != null);
        welcome.findViewById(R.id.btnOptions).performClick();
        return next(welcome, OptionsMenuActivity.class);
    }

    private OptionsMenuActivity optionsFromMenu() {
        signedInAs("JSMITH");
        LoadMaster menu = next(start(WelcomeScreenActivity.class, null), LoadMaster.class);
        waitFor(() -> "Acme Logistics".equals(String.valueOf(menu.getTitle())));
        menu.findViewById(R.id.btnOptions).performClick();
        return next(menu, OptionsMenuActivity.class);
    }

    private static PreferenceFragment fragment(Preferences p) {
        // The Preferences activity hosts its PreferenceFragment in frameLayout.
        return (PreferenceFragment) p.getFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void preferencesTurnNotificationsOffAndClearTheServerAddress() throws Exception {
        OptionsMenuActivity options = optionsFromWelcome();
        // On the signed-out route, the button that mails the transaction log is hidden.
        assertEquals(View.GONE, options.findViewById(R.id.btnEmailTransLog).getVisibility());
        options.findViewById(R.id.btnPreferences).performClick();
        PreferenceFragment prefs = fragment(next(options, Preferences.class));
        // Captures the current instance id, because turning notifications off is expected to leave
        // a different one.
        String instanceId = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getId();

        CheckBoxPreference notifications = (CheckBoxPreference) prefs.findPreference("notifications");
        // what a tap does: ask the change listener, then store the new state
        if (notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, false)) {
            notifications.setChecked(false);
        }
        // Waits until the instance id is different from the one captured before.
        waitFor(() -> !instanceId.equals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getId()));
        assertFalse(prefs().getBoolean("notifications", true));

        // The address can still be edited here because nobody is signed in.
        assertTrue(prefs.findPreference("url").isEnabled());
        Preference clear = prefs.findPreference("clearUrl");
        // Calls the click listener directly; the address is expected to become the empty string,
        // not to be removed.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        assertEquals("", prefs().getString("url", null));
    }

    @Test
    public void serverAddressCannotChangeWhileSignedIn() {
        OptionsMenuActivity options = optionsFromMenu();
        options.findViewById(R.id.btnPreferences).performClick();
        PreferenceFragment prefs = fragment(next(options, Preferences.class));
        // Signed in, both the address and its clear action are disabled.
        assertFalse(prefs.findPreference("url").isEnabled());
        assertFalse(prefs.findPreference("clearUrl").isEnabled());
    }

    @Test
    public void systemInfoShowsVersionsAndLinksToCompanyAndUser() {
        OptionsMenuActivity options = optionsFromMenu();
        options.findViewById(R.id.btnSysInfo).performClick();
        AboutActivity about = next(options, AboutActivity.class);
        // url is the server address of the test base that the app was pointed at.
        assertEquals(url, text(about, R.id.url));
        assertEquals("7.2", text(about, R.id.serviceVersion));
        assertEquals("12.1", text(about, R.id.loadmasterVersion));
        assertEquals(prefs().getString("deviceId", null), text(about, R.id.deviceId));
        // The company shows as "id - name" and the user as "id : name".
        assertEquals("TMS - Acme Logistics", text(about, R.id.companyID));
        assertEquals("JSMITH : John Smith", text(about, R.id.currentUser));

        about.findViewById(R.id.companyID).performClick();
        // awaitStarted only reads the intent, which carries the company row as the Serializable
        // extra "company"; the user row goes under "data".
        TableRow company = (TableRow) awaitStarted(about, CompanyActivity.class).getSerializableExtra("company");
        assertEquals("TMS", company.getString("id"));
        about.findViewById(R.id.currentUser).performClick();
        TableRow user = (TableRow) awaitStarted(about, UserActivity.class).getSerializableExtra("data");
        assertEquals("John Smith", user.getString("name"));
    }

    @Test
    public void emailLogAttachesTheAppLogToAMailToSupport() {
        OptionsMenuActivity options = optionsFromWelcome();
        options.findViewById(R.id.btnEmailLog).performClick();
        // The log mail is wrapped in a chooser, so the real SEND intent is read from EXTRA_INTENT.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(options).getNextStartedActivity();
        android.content.Intent mail = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@acme-logistics.example", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
        assertEquals("TMS Mobile Android Log", mail.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        // The log is attached as a content URI, not a file path, and points at LoadMaster.tmp.log.
        android.net.Uri log = mail.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        assertTrue(log.getPath().endsWith("LoadMaster.tmp.log"));
    }

    @Test
    public void systemInfoShowsTheServiceVersionBeforeAnyoneSignsIn() {
        // Both cached version numbers are zeroed, and the screen must still show 7.2 on the
        // signed-out route.
        ContextWrapper.SERVICE_VERSION = 0;
        ContextWrapper.SERVICE_REVISION = 0;
        OptionsMenuActivity options = optionsFromWelcome();
        options.findViewById(R.id.btnSysInfo).performClick();
        AboutActivity about = next(options, AboutActivity.class);
        assertEquals("7.2", text(about, R.id.serviceVersion));
    }
}
