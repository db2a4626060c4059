/*
 * Exercises the customer screens as the signed-in office user reaches them: searching and opening
 * a customer, editing and saving it, adding one from the search menu, running an advanced search
 * from a blank form, following the salesperson link and searching with no hits. Each test seeds
 * the server store first, then drives the screens through their views and menu items. It waits on
 * the store or the views because loading and saving finish in the background.
 */
package com.tms.android.ar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerJobsTest extends OfficeTest {

    /**
     * Seeds salesperson SAM, customer ACMEGROC linked to SAM with one contact, and customer BETA.
     * Only ACMEGROC contains "acme" and only BETA matches "Beta", which is why the searches below
     * expect exactly one row.
     */
    private void customers() {
        store.add("salesperson", "id", "SAM", "name", "Sam Seller", "address", "1 Sales Way", "city", "Dallas",
                "state", "TX", "zip_code", "75201", "percentage", "5");
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers", "address1", "400 Market St",
                "city", "Chicago", "state_id", "IL", "zip_code", "60601", "salesperson_id", "SAM",
                "credit_status", "A", "is_active", "Y");
        store.add("contact", "id", "1", "parent_row_type", "C", "parent_row_id", "ACMEGROC", "name", "Ann Buyer");
        store.add("customer", "id", "BETA", "name", "Beta Foods", "city", "Dallas", "state_id", "TX");
    }

    private CustomerSearchActivity search(String text) {
        CustomerSearchActivity search = fromMenu(CustomerSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText(text);
        // Firing the IME search action runs the search as the keyboard's search key would.
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void searchOpenEditAndSaveCustomer() {
        office();
        customers();
        CustomerSearchActivity search = search("acme");
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        CustomerActivity c = next(search, CustomerActivity.class);
        assertEquals("Acme Grocers", text(c, R.id.name));
        // The contact is checked on the record handed over in the intent's data extra, not on a
        // view.
        assertEquals("Ann Buyer", ((com.tms.android.lib.models.RowCustomer) c.getIntent().getSerializableExtra("data"))
                .getContacts().get(0).getString("name"));
        assertEquals("400 Market St", text(c, R.id.address1));
        // Position 1 is what the spinner is expected to show for the seeded credit status.
        assertEquals(1, ((android.widget.Spinner) c.findViewById(R.id.creditStatus)).getSelectedItemPosition());

        shadowOf(c).clickMenuItem(R.id.menu_edit);
        ((TextView) c.findViewById(R.id.name)).setText("Acme Grocers Inc");
        shadowOf(c).clickMenuItem(R.id.menu_send);
        // The saved name is checked in the store first. settled then waits out the save's progress
        // dialog, and only after that is edit mode expected to be off.
        waitFor(() -> "Acme Grocers Inc".equals(store.get("customer", "ACMEGROC").get("name")));
        settled();
        waitFor(() -> !c.getEditMode());
        assertEquals("Acme Grocers Inc", text(c, R.id.name));
    }

    @Test
    public void addCustomerFromSearchMenu() {
        office();
        // Supplies the default values the new-customer form fetches before it can be filled in.
        store.add("stub.new", "for", "customer", "credit_status", "H");
        CustomerSearchActivity search = fromMenu(CustomerSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        CustomerActivity c = next(search, CustomerActivity.class);
        // Typing waits until the screen has put the loaded record into its intent's data extra.
        waitFor(() -> c.getIntent().hasExtra("data"));
        ((TextView) c.findViewById(R.id.code)).setText("NEWCO");
        ((TextView) c.findViewById(R.id.name)).setText("New Company");
        shadowOf(c).clickMenuItem(R.id.menu_send);
        // NEWCO appears in the store only once the send has reached the server; settled then lets
        // the progress dialog close before the name is read back.
        waitFor(() -> store.get("customer", "NEWCO") != null);
        settled();
        assertEquals("New Company", store.get("customer", "NEWCO").get("name"));
    }

    @Test
    public void advancedSearchSendsTheFormAsParameters() {
        office();
        customers();
        // Opens the customer screen directly in the mode this extra selects. In that mode the test
        // expects advanced search in the menu and no edit item.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CustomerActivity.class)
                .putExtra("mode", 3);
        CustomerActivity form = start(CustomerActivity.class, i);
        assertFalse(shown(form, R.id.menu_edit));
        assertTrue(shown(form, R.id.menu_advanced_search));
        ((TextView) form.findViewById(R.id.name)).setText("Beta");
        shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
        CustomerSearchActivity search = next(form, CustomerSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        // The results bar reports the single BETA hit; trim drops surrounding whitespace.
        assertEquals("1 Customer", text(search, R.id.resultsBar).trim());
    }

    @Test
    public void tappingTheSalespersonOpensIt() {
        office();
        customers();
        CustomerSearchActivity search = search("ACMEGROC");
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        CustomerActivity c = next(search, CustomerActivity.class);
        c.findViewById(R.id.salesperson).performClick();
        SalespersonActivity s = next(c, SalespersonActivity.class);
        assertEquals("Sam Seller", text(s, R.id.name));
        assertEquals("1 Sales Way", text(s, R.id.address));
    }

    @Test
    public void searchWithNoHitsShowsNone() {
        office();
        customers();
        CustomerSearchActivity search = search("nobody");
        waitFor(() -> text(search, R.id.resultsBar).length() > 0);
        // count gives -1 while the list has no adapter, so Math.max turns both "no adapter" and an
        // empty adapter into 0. The wait on the results bar gives the search time to report.
        assertEquals(0, Math.max(0, count(search.findViewById(R.id.searchRecyclerView))));
    }
}
