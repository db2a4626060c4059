/*
 * Robolectric tests of the office main menu (LoadMaster), reached by signing in as JSMITH and
 * following the welcome screen. The title becoming the company name is the sign that loading is
 * done. Switching company goes through the logo's dialog to the second company, TMS2, and is then
 * checked in the preferences and in the ContextWrapper statics. Other tests check the phone format
 * kept for a company without one, a button that a deny row hides and the next company shows again,
 * a menu started without metadata in memory, sign-out, and the user and currency settings that the
 * menu stores in the preferences.
 */
package com.tms.android.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.RowUsers;

import server.Row;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The office main menu: its buttons open their screens; change company from the logo; sign out. */
public class OfficeMenuTest extends CoreTest {

    @Before
    public void records() {
        Records.office(store);
        signedInAs("JSMITH");
    }

    private LoadMaster menu() {
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        LoadMaster menu = next(welcome, LoadMaster.class);
        // The title only changes to the company name once the company's data has loaded.
        waitFor(() -> "Acme Logistics".equals(String.valueOf(menu.getTitle())));
        return menu;
    }

    @Test
    public void logoChangesTheCompany() {
        LoadMaster menu = menu();
        menu.findViewById(R.id.custLogo).performClick();
        // dialogText gives the dialog's title and buttons joined with " | ".
        assertEquals("Change Company | Cancel | OK", Screens.dialogText());
        Spinner companies = Screens.dialog().findViewById(R.id.company);
        // Two companies, where position 1 is the second one, TMS2.
        assertEquals(2, companies.getCount());
        assertEquals("Acme Brokerage", ((TextView) companies.getAdapter().getView(1, null, companies)).getText().toString());
        companies.setSelection(1);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> "Acme Brokerage".equals(String.valueOf(menu.getTitle())));
        // The switch must reach all three places the app reads the company from: the preferences,
        // META and CURRENT_COMPANY.
        assertEquals("TMS2", prefs().getString("companyId", null));
        assertEquals("TMS2", ContextWrapper.META.getString("companyId"));
        assertEquals("Acme Brokerage", ContextWrapper.CURRENT_COMPANY.getString("name"));
    }

    @Test
    public void aCompanyWithoutAPhoneFormatListedAfterOneWithItKeepsNone() {
        // TMS2 loses its phoneFormat and becomes JSMITH's company, so the expected value is "" and
        // not the "(###) ###-####" that TMS has.
        store.get("company", "TMS2").remove("phoneFormat");
        store.get("users", "JSMITH").set("company_id", "TMS2");
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        next(welcome, LoadMaster.class);
        waitFor(() -> prefs().contains("phoneFormat"));
        assertEquals("TMS2", prefs().getString("companyId", null));
        assertEquals("", prefs().getString("phoneFormat", null));
    }

    @Test
    public void aScreenAllowedInTheNewCompanyShowsItsButtonAgain() {
        // A deny row for the order-entry class with item "Entire screen" hides the Orders button.
        Row deny = store.add("deny", "class", "com.tms.client.loadmaster.dsp.EntryOrder", "item", "Entire screen");
        LoadMaster menu = menu();
        assertEquals(View.GONE, menu.findViewById(R.id.btnOrders).getVisibility());
        // The row is removed before switching, so the reload for the new company finds no denial.
        store.remove(deny); // the other company grants the screen
        menu.findViewById(R.id.custLogo).performClick();
        ((Spinner) Screens.dialog().findViewById(R.id.company)).setSelection(1);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Acme Brokerage".equals(String.valueOf(menu.getTitle())));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnOrders).getVisibility());
    }

    @Test
    public void aMenuRecreatedWithoutMetadataLoadsIt() {
        // the process was recreated on the menu: signed in, but no metadata or user in memory
        ContextWrapper.META = null;
        RowUsers.setCurrentUser(null);
        LoadMaster menu = start(LoadMaster.class, null);
        waitFor(() -> "Acme Logistics".equals(String.valueOf(menu.getTitle())));
        assertEquals("JSMITH", RowUsers.getCurrentUser().getId());
    }

    @Test
    public void signOutReturnsToTheWelcomeScreen() {
        LoadMaster menu = menu();
        assertEquals("Sign Out", text(menu, R.id.btnSignIn));
        menu.findViewById(R.id.btnSignIn).performClick();
        WelcomeScreenActivity welcome = next(menu, WelcomeScreenActivity.class);
        // Signing out removes deviceId from the preferences and clears the current user.
        assertFalse(prefs().contains("deviceId"));
        assertNull(RowUsers.getCurrentUser());
        assertEquals("Sign In", text(welcome, R.id.btnSignIn));
    }

    @Test
    public void menuKeepsTheUsersAndCompanysSettings() {
        // Multicurrency is enabled and the CAD type is tied only to TMS2 through stub.companies,
        // so for a user in TMS the CAD entries are stored with available = false.
        store.first("metadata").set("hasMulticurrency", "true");
        store.add("currency_control", "transaction_currency", "USD", "functional_currency", "USD",
                "reporting_currency", "CAD", "conversion_entry", "D");
        store.add("currency_type", "id", "CAD", "descr", "Canadian dollar", "currency_symbol", "C$",
                "stub.companies", "TMS2");
        menu();
        // Waits until the currency keys are written before reading the settings.
        waitFor(() -> prefs().contains("CAD_descr"));
        assertEquals("JSMITH", prefs().getString("currentUser", null));
        assertEquals("TMS", prefs().getString("companyId", null));
        assertEquals("(###) ###-####", prefs().getString("phoneFormat", null));
        assertEquals(7, prefs().getInt("service_version", 0));
        assertEquals("CAD", prefs().getString("currencyControl_reportingCurrency", null));
        assertEquals("C$", prefs().getString("CAD_currencySymbol", null));
        // The default is true, so a missing key fails this check just as a wrong value does.
        assertFalse(prefs().getBoolean("CAD_availableInCurrentCompany", true));
    }
}
