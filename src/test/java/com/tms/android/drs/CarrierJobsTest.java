/*
 * Robolectric tests drive the carrier screens end to end over rows seeded into the shared store:
 * the carrier search list, the carrier form it opens, and the form's advanced search. The carriers
 * helper seeds one payee with a drs_payee child and one without. Most tests run office() and then
 * carriers() before opening any screen, because the searches wait for a fixed row count. Each flow
 * types into views and taps menu items through the activity shadow. It then polls with waitFor
 * until the store or the list reaches the expected state, and only then asserts.
 */
package com.tms.android.drs;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tms.android.R;
import com.tms.android.ar.OfficeTest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarrierJobsTest extends OfficeTest {

    private void carriers() {
        // FASTFR carries a full address and a drs_payee child so the form has carrier fields to
        // show and edit; SLOWCO has only a name and a city, so a search for "fast" matches one row
        // while the name search for "Slow" finds the other.
        Row fast = store.add("payee", "id", "FASTFR", "name", "Fast Freight LLC", "legal_name", "Fast Freight Limited",
                "address1", "55 Riverside Dr", "city", "Memphis", "state", "TN", "zip_code", "38103",
                "phone_number", "9015550150", "status", "A");
        fast.add(Row.of("drs_payee", "id", "FASTFR", "dot_number", "123456", "pay_advances", "Y", "safety_rating", "S"));
        store.add("payee", "id", "SLOWCO", "name", "Slow Co", "city", "Dallas", "state", "TX");
    }

    private CarrierSearchActivity search(String text) {
        // Firing IME_ACTION_SEARCH on the field, the action a keyboard search key sends, starts
        // the search without a button; the caller still has to wait for the list to fill.
        CarrierSearchActivity search = fromMenu(CarrierSearchActivity.class);
        CustomEdit txt = search.findViewById(R.id.txtSearch);
        txt.setText(text);
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void searchOpenEditAndSaveCarrier() {
        office();
        carriers();
        CarrierSearchActivity search = search("fast");
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        // Only FASTFR has "fast" in its name, so the list is expected to settle at one row.
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        CarrierActivity c = next(search, CarrierActivity.class);
        assertEquals("Fast Freight LLC", text(c, R.id.name));
        assertEquals("123456", text(c, R.id.dotNumber));
        // The stored safety_rating "S" is expected to select spinner position 3.
        assertEquals(3, ((Spinner) c.findViewById(R.id.safetyRating)).getSelectedItemPosition());

        // Edit mode is entered before the new values are typed, and menu_send then saves them.
        shadowOf(c).clickMenuItem(R.id.menu_edit);
        ((TextView) c.findViewById(R.id.dotNumber)).setText("654321");
        ((TextView) c.findViewById(R.id.legalName)).setText("Fast Freight Ltd");
        shadowOf(c).clickMenuItem(R.id.menu_send);
        // The wait covers only the payee's legal_name; dot_number lives on the drs_payee child
        // row, so it is checked only after settled().
        waitFor(() -> "Fast Freight Ltd".equals(store.get("payee", "FASTFR").get("legal_name")));
        settled();
        assertEquals("654321", store.get("payee", "FASTFR").child("drs_payee").get("dot_number"));
    }

    @Test
    public void addCarrier() {
        office();
        store.add("stub.new", "for", "payee", "status", "A");
        CarrierSearchActivity search = fromMenu(CarrierSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        CarrierActivity c = next(search, CarrierActivity.class);
        // The form is filled only after its intent holds a "data" extra; the stub.new row for
        // payee seeded above is in the store by then.
        waitFor(() -> c.getIntent().hasExtra("data"));
        ((TextView) c.findViewById(R.id.code)).setText("NEWCAR");
        ((TextView) c.findViewById(R.id.name)).setText("New Carrier Inc");
        ((TextView) c.findViewById(R.id.mcNumber)).setText("MC777");
        shadowOf(c).clickMenuItem(R.id.menu_send);
        // The new payee is looked up by the typed code NEWCAR, and its mc_number is read from the
        // drs_payee child.
        waitFor(() -> store.get("payee", "NEWCAR") != null);
        settled();
        assertEquals("New Carrier Inc", store.get("payee", "NEWCAR").get("name"));
        assertEquals("MC777", store.get("payee", "NEWCAR").child("drs_payee").get("mc_number"));
    }

    @Test
    public void advancedSearchFindsByCity() {
        office();
        carriers();
        // The form is started directly with mode 3 rather than from a carrier, so only the name
        // typed below is set when menu_advanced_search runs.
        CarrierActivity form = start(CarrierActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarrierActivity.class).putExtra("mode", 3));
        ((TextView) form.findViewById(R.id.name)).setText("Slow");
        shadowOf(form).clickMenuItem(R.id.menu_advanced_search);
        CarrierSearchActivity search = next(form, CarrierSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        // The name "Slow" matches only SLOWCO, the payee without a drs_payee child.
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        CarrierActivity c = next(search, CarrierActivity.class);
        assertEquals("Slow Co", text(c, R.id.name));
    }

    /**
     * Requires carriers() to have run, since it waits for exactly one search hit before tapping
     * it.
     */
    private CarrierActivity openFastFreight() {
        CarrierSearchActivity search = search("fast");
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> count(list) == 1);
        tapRow(list, 0);
        return next(search, CarrierActivity.class);
    }

    @Test
    public void aPickedSearchCityIsSavedAsTheSearchCityAndKeepsTheAddress() {
        office();
        carriers();
        CarrierActivity c = openFastFreight();
        shadowOf(c).clickMenuItem(R.id.menu_edit);
        // Tapping the search-city thumb starts a picker for a result; the test reads that started
        // intent and answers it itself with a RowCity under the CITY extra instead of running the
        // picker.
        c.findViewById(R.id.searchCityThumb).performClick();
        Intent pick = shadowOf(c).peekNextStartedActivityForResult().intent;
        RowCity tulsa = new RowCity();
        tulsa.setString("id", "7");
        tulsa.setString("name", "Tulsa");
        tulsa.setString("state_id", "OK");
        tulsa.setString("zip_code", "74103");
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CITY", tulsa));
        shadowOf(c).clickMenuItem(R.id.menu_send);
        settled();
        // The pick must change only the search city: city stays Memphis while search_city_name
        // becomes Tulsa.
        assertEquals("Memphis", store.get("payee", "FASTFR").get("city"));
        assertEquals("Tulsa", store.get("payee", "FASTFR").get("search_city_name"));
    }

    @Test
    public void backAfterDiscardingAnEditClosesTheCarrier() {
        office();
        carriers();
        CarrierActivity c = openFastFreight();
        shadowOf(c).clickMenuItem(R.id.menu_edit);
        ((TextView) c.findViewById(R.id.legalName)).setText("Someone Else");
        shadowOf(c).clickMenuItem(R.id.menu_cancel);
        // Confirms discarding the edit in the dialog that menu_cancel opened; idling the main
        // looper lets the click's posted work run before the field is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field is back to the stored legal_name, and a single back then finishes the
        // activity.
        assertEquals("Fast Freight Limited", text(c, R.id.legalName));
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }
}
