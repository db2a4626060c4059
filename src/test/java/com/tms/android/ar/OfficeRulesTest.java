/*
 * Checks the rules and failure paths of the customer and prospect screens. These are a save with
 * no changes, a customer deleted while being edited, a server that is down for a search or for
 * new-customer defaults, and a missing prospect name. Also covered are an invalid type on cancel,
 * a salesperson deleted before its link is tapped, and a field hidden by a deny rule. Each test
 * changes the store or stops the server at a chosen point, then checks toasts, the recorded server
 * calls, the screen's state or the next started activity.
 */
package com.tms.android.ar;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.crm.ProspectActivity;
import com.tms.android.crm.ProspectSearchActivity;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths of the customer and prospect screens. */
public class OfficeRulesTest extends OfficeTest {

    /**
     * Seeds ACMEGROC and merges the given name/value pairs over its attributes, so a caller can
     * add or override fields, for example salesperson_id SAM. It then searches "acme", which must
     * give exactly one row, and returns the opened customer screen.
     */
    private CustomerActivity openCustomer(String... attributes) {
        store.add("customer", "id", "ACMEGROC", "name", "Acme Grocers", "address1", "400 Market St").attributes()
                .putAll(server.Row.of("customer", attributes).attributes());
        CustomerSearchActivity search = fromMenu(CustomerSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText("acme");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        return next(search, CustomerActivity.class);
    }

    @Test
    public void savingWithNothingChangedSendsNothing() {
        office();
        CustomerActivity c = openCustomer();
        shadowOf(c).clickMenuItem(R.id.menu_edit);
        shadowOf(c).clickMenuItem(R.id.menu_send);
        assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());
        // Server.current().calls() records the requests the server received; the absence of an
        // update call shows the unchanged save never left the device.
        assertFalse(Server.current().calls().toString().contains("/customers/update"));
    }

    @Test
    public void aCustomerRemovedMeanwhileCannotBeSaved() {
        office();
        CustomerActivity c = openCustomer();
        shadowOf(c).clickMenuItem(R.id.menu_edit);
        ((TextView) c.findViewById(R.id.name)).setText("Acme Two");
        // Removing the row after the screen opened makes the update hit a missing customer, so the
        // server answers 404.
        store.remove(store.get("customer", "ACMEGROC"));
        shadowOf(c).clickMenuItem(R.id.menu_send);
        // Either order of the two query parameters is accepted.
        waitFor(() -> Server.current().calls().contains("PUT /customers/update?includeComments=true&includeContacts=true -> 404")
                || Server.current().calls().contains("PUT /customers/update?includeContacts=true&includeComments=true -> 404"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unable to reload customer data"));
        // After the failed save the screen is still in edit mode.
        assertTrue(c.getEditMode());
    }

    @Test
    public void aSearchTheServerFailsShowsNoRows() {
        office();
        CustomerSearchActivity search = fromMenu(CustomerSearchActivity.class);
        // The server stops after the search screen opened, so the screen exists and only the
        // search fails.
        Server.stop();
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText("acme");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> text(search, R.id.resultsBar).length() > 0);
        // The check "<= 0" accepts both a list without an adapter (count gives -1) and an empty
        // one.
        assertTrue(count(search.findViewById(R.id.searchRecyclerView)) <= 0);
    }

    @Test
    public void aNewCustomerWhoseDefaultsCannotBeLoadedCloses() {
        office();
        CustomerSearchActivity search = fromMenu(CustomerSearchActivity.class);
        // Stopping the server before Add makes the default-values request fail; the screen then
        // shows the toast and finishes.
        Server.stop();
        shadowOf(search).clickMenuItem(R.id.menu_add);
        CustomerActivity c = next(search, CustomerActivity.class);
        waitFor(() -> "Could not get default customer values.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.isFinishing());
    }

    @Test
    public void aProspectNeedsItsName() {
        office();
        store.add("customer", "id", "ZED", "name", "Zed Hardware", "type_of", "P", "address1", "9 Main St",
                "city", "Tulsa", "state_id", "OK", "salesperson_id", "SAM");
        ProspectSearchActivity search = fromMenu(ProspectSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText("zed");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        ProspectActivity p = next(search, ProspectActivity.class);
        shadowOf(p).clickMenuItem(R.id.menu_edit);
        ((TextView) p.findViewById(R.id.name)).setText("");
        shadowOf(p).clickMenuItem(R.id.menu_send);
        assertEquals("You must enter the prospect name to update this record.", ShadowToast.getTextOfLatestToast());
        // The blank name is refused on the device; no prospect update call reaches the server.
        assertFalse(Server.current().calls().toString().contains("/crm/prospects/update"));
    }

    @Test
    public void cancellingAProspectEditWithTheTypeClearedKeepsTheScreen() {
        office();
        store.add("customer", "id", "ZED", "name", "Zed Hardware", "type_of", "P");
        ProspectSearchActivity search = fromMenu(ProspectSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText("zed");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        ProspectActivity p = next(search, ProspectActivity.class);
        shadowOf(p).clickMenuItem(R.id.menu_edit);
        ((Spinner) p.findViewById(R.id.typeOf)).setSelection(0);
        shadowOf(p).clickMenuItem(R.id.menu_cancel);
        assertEquals("You must select a valid type (Prospect or Customer).", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
    }

    @Test
    public void aSalespersonGoneMeanwhileOpensNothing() {
        office();
        store.add("salesperson", "id", "SAM", "name", "Sam Seller");
        CustomerActivity c = openCustomer("salesperson_id", "SAM");
        // The salesperson is removed after the customer opened, so the link's lookup finds nothing
        // on the server.
        store.remove(store.get("salesperson", "SAM"));
        c.findViewById(R.id.salesperson).performClick();
        waitFor(() -> Server.current().calls().toString().contains("GET /salespersons/SAM"));
        // settled lets the request finish. peekNextStartedActivity then shows that no screen was
        // started, without taking any intent.
        settled();
        assertEquals(null, shadowOf(c).peekNextStartedActivity());
    }

    @Test
    public void fieldsTheUserMayNotSeeAreHiddenOnTheProspect() {
        office();
        // Adds a deny rule for the customer class's website item. reloadMetadata must follow,
        // because the metadata loaded by office() was read before this rule existed.
        store.add("deny", "class", "customer", "type", "V", "item", "website");
        store.add("customer", "id", "ZED", "name", "Zed Hardware", "type_of", "P", "website", "zed.example");
        reloadMetadata();
        ProspectSearchActivity search = fromMenu(ProspectSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText("zed");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        ProspectActivity p = next(search, ProspectActivity.class);
        assertEquals(android.view.View.GONE, p.findViewById(R.id.website).getVisibility());
        assertEquals(android.view.View.VISIBLE, p.findViewById(R.id.name).getVisibility());
    }
}
