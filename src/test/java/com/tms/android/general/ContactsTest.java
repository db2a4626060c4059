/*
 * Exercises the contacts attached to a customer: the list on its Contacts tab, adding and editing
 * through ContactActivity, copying one to the device contacts, refusing a contact without a name,
 * and picking a name in ContactThumbActivity. Before each test, data seeds a company, an office
 * user, a customer and one contact. The contact's parent_row_type "C" and parent_row_id tie it to
 * that customer. Each test opens the customer on its second tab, waits for the list helper to lay
 * out rows, then checks the store after a menu action.
 */
package com.tms.android.general;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.TableRow;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A record's contacts, on the Contacts tab of a customer: list, add, edit; and the contact picker. */
public class ContactsTest extends GeneralTestBase {

    @Before
    public void data() {
        company();
        officeUser("JSMITH", "John Smith");
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers");
        store.add("contact", "id", "1", "parent_row_type", "C", "parent_row_id", "ACMEGROC",
                "name", "Pat Buyer", "title", "Buyer", "email", "pat@acmegrocers.example");
        signInWithMeta("JSMITH");
    }

    /**
     * The id matches the seeded customer row, so the screen built from this extra looks up that
     * row's contacts.
     */
    private static RowCustomer customer() {
        RowCustomer c = new RowCustomer();
        c.put("id", "ACMEGROC");
        c.put("name", "Acme Grocers");
        return c;
    }

    /** CustomerActivity showing a customer, as its search opens it, on its Contacts tab. */
    private CustomerActivity customerOnContactsTab() {
        CustomerActivity host = start(CustomerActivity.class,
                new Intent().putExtra("data", customer()).putExtra("mode", 2));
        ((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(1);
        return host;
    }

    private static RecyclerView list(Activity host) {
        RecyclerView list = host.findViewById(R.id.recyclerView);
        // Polling continues until at least one row is bound. Without the measure and layout pass
        // the RecyclerView has no child views, and getChildAt(0) would return null.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void addAContact() {
        CustomerActivity host = customerOnContactsTab();
        // Before the add, only the seeded contact is listed.
        assertEquals(1, list(host).getAdapter().getItemCount());
        shadowOf(host).clickMenuItem(R.id.menu_add);
        ContactActivity add = next(host, ContactActivity.class);
        ((EditText) add.findViewById(R.id.contactName)).setText("Lee Receiver");
        ((EditText) add.findViewById(R.id.contactEmail)).setText("lee@acmegrocers.example");
        shadowOf(add).clickMenuItem(R.id.menu_send);
        waitFor(add::isFinishing);
        // The new contact is expected under id "2", one past the seeded contact's "1".
        Row stored = store.get("contact", "2");
        assertEquals("Lee Receiver", stored.get("name"));
        // The parent fields come from the customer screen the add started from, not from anything
        // typed.
        assertEquals("ACMEGROC", stored.get("parent_row_id"));
        assertEquals("C", stored.get("parent_row_type"));
    }

    @Test
    public void openAndEditAContact() {
        CustomerActivity host = customerOnContactsTab();
        // Row 0 is the seeded contact, whose title "Buyer" is checked next.
        list(host).getChildAt(0).performClick();
        ContactActivity contact = next(host, ContactActivity.class);
        assertEquals("Buyer", text(contact, R.id.contactTitle));
        // The screen is switched to edit mode before the title is changed and sent.
        shadowOf(contact).clickMenuItem(R.id.menu_edit);
        ((EditText) contact.findViewById(R.id.contactTitle)).setText("Head buyer");
        shadowOf(contact).clickMenuItem(R.id.menu_send);
        waitFor(contact::isFinishing);
        assertEquals("Head buyer", store.get("contact", "1").get("title"));
    }

    @Test
    public void copyAContactToADeviceWithoutAccounts() {
        // The write-contacts permission is granted, and DeviceContactsProvider is registered under
        // ContactsContract.AUTHORITY, so the app's contact inserts land in its inserted list.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        DeviceContactsProvider contacts = org.robolectric.Robolectric.setupContentProvider(
                DeviceContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        CustomerActivity host = customerOnContactsTab();
        list(host).getChildAt(0).performClick();
        ContactActivity contact = next(host, ContactActivity.class);
        shadowOf(contact).clickMenuItem(R.id.menu_contact);
        assertEquals("Successfully created contact", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The copy may be spread across several ContentValues, so the flag turns true if any one
        // of them carries the display name.
        boolean named = false;
        for (android.content.ContentValues v : contacts.inserted) {
            named |= "Pat Buyer".equals(v.getAsString(android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        }
        assertEquals(true, named);
    }

    @Test
    public void aContactNeedsAName() {
        CustomerActivity host = customerOnContactsTab();
        // The seeded contact must be listed before the add screen opens, so the count below starts
        // from a loaded tab.
        list(host);
        shadowOf(host).clickMenuItem(R.id.menu_add);
        ContactActivity add = next(host, ContactActivity.class);
        shadowOf(add).clickMenuItem(R.id.menu_send);
        // Sending with an empty name leaves only the seeded contact in the store, and the screen
        // stays open.
        assertEquals(1, store.all("contact").size());
        assertEquals(false, add.isFinishing());
    }

    @Test
    public void pickAContactName() {
        RowCustomer c = customer();
        TableRow pat = new TableRow();
        pat.put("name", "Pat Buyer");
        List<TableRow> contacts = new ArrayList<>();
        contacts.add(pat);
        // The picker reads names from the customer's "contacts" child rows passed in the intent,
        // not from the store.
        c.getChildRows().put("contacts", contacts);
        ContactThumbActivity picker = start(ContactThumbActivity.class, new Intent().putExtra("data", c));
        list(picker).getChildAt(0).performClick();
        // Tapping a row finishes the picker with RESULT_OK and the chosen name in the "result"
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Pat Buyer", shadowOf(picker).getResultIntent().getStringExtra("result"));
    }
}
