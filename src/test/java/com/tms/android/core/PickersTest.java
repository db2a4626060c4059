/*
 * Robolectric tests of the shared pickers: CitySearchActivity for cities and ThumbListActivity for
 * a generic lookup list. Setup signs in and adds three city rows (Dallas TX, Dallas GA, Fort Worth
 * TX) and a commodity list with three rows. The search helper types into txtSearch and fires the
 * keyboard's search action, which starts the lookup. The tests cover a city picked and returned, a
 * two-word name, no match, a search that fails and clears earlier rows, a lookup list that cannot
 * reach the server, and a lookup row returned by its code.
 */
package com.tms.android.core;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.activities.ThumbListActivity;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.views.CityEdit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The shared pickers: a city (CitySearchActivity) and a generic lookup list (ThumbListActivity). */
public class PickersTest extends CoreTest {

    @Before
    public void records() {
        Records.office(store);
        signedInAs("JSMITH");
        // Two cities named Dallas in different states, so "Dallas, TX" must filter by state to
        // give a single row.
        store.add("city", "id", "1", "name", "Dallas", "state_id", "TX", "zip_code", "75201",
                "latitude", "32.7767", "longitude", "-96.7970");
        store.add("city", "id", "2", "name", "Dallas", "state_id", "GA", "zip_code", "30132");
        store.add("city", "id", "3", "name", "Fort Worth", "state_id", "TX", "zip_code", "76102");
        // minSearchChars 0 lets the commodity list fill before anything is typed, and the tests
        // wait for all three rows.
        store.addXml("<data><thumb kind='commodity' minSearchChars='0'>"
                + "<col name='id' title='Code'/><col name='descr' title='Description'/>"
                + "<row id='FAK' descr='Freight all kinds'/><row id='FRZ' descr='Frozen food'/>"
                + "<row id='PAP' descr='Paper goods'/></thumb></data>");
    }

    /** Types into a search field and presses the keyboard's search key. */
    private static void search(Activity a, String text) {
        EditText field = a.findViewById(R.id.txtSearch);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void cityPickerReturnsTheChosenCity() {
        // the intent a city field (CityEdit) prepares for its search button
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        CityEdit cityField = new CityEdit(form, null);
        CitySearchActivity picker = start(CitySearchActivity.class, cityField.getIntent());

        search(picker, "Dallas, TX");
        RecyclerView list = picker.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        // One match gives the singular "1 City", while no match gives "0 Cities".
        assertEquals("1 City", text(picker, R.id.resultsBar));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns RESULT_OK with the chosen RowCity as a Serializable under
        // CitySearchActivity.CITY.
        RowCity city = (RowCity) shadowOf(picker).getResultIntent().getSerializableExtra(CitySearchActivity.CITY);
        assertEquals("TX", city.getState());
        assertEquals("75201", city.getZip());
        cityField.setCity(city);
        // After setCity, the field shows the city's toString().
        assertEquals(city.toString(), cityField.getText());
    }

    @Test
    public void cityPickerFindsTwoWordNamesAndReportsNoMatch() {
        // The picker also works from an empty intent, without a CityEdit.
        CitySearchActivity picker = start(CitySearchActivity.class, new Intent());
        search(picker, "Fort Worth");
        RecyclerView list = picker.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);

        search(picker, "Springfield, IL");
        waitFor(() -> "0 Cities".equals(text(picker, R.id.resultsBar)));
    }

    @Test
    public void aFailedCitySearchShowsNoEarlierRows() {
        CitySearchActivity picker = start(CitySearchActivity.class, new Intent());
        search(picker, "Fort Worth");
        RecyclerView list = picker.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);

        // Port 1 on loopback makes the next request fail, and commit writes the change at once, so
        // the next search already uses it.
        prefs().edit().putString("url", "http://127.0.0.1:1").commit();
        search(picker, "Dallas, TX");
        waitFor(() -> "0 Cities".equals(text(picker, R.id.resultsBar)));
        // After the failure, the list has no adapter, so the earlier Fort Worth row is not left on
        // screen.
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void lookupListReportsAServerItCannotReach() {
        prefs().edit().putString("url", "http://127.0.0.1:1").commit();
        Intent thumbField = new Intent().putExtra("kind", "commodity").putExtra("title", "Commodity");
        ThumbListActivity picker = start(ThumbListActivity.class, thumbField);
        waitFor(() -> "Unable to load the list.".equals(ShadowToast.getTextOfLatestToast()));
        // On failure, the lookup list shows a toast and its own count wording, "0 Results".
        assertEquals("0 Results", text(picker, R.id.resultsBar));
    }

    @Test
    public void lookupListReturnsTheChosenRowsCode() {
        Intent thumbField = new Intent().putExtra("kind", "commodity").putExtra("title", "Commodity");
        ThumbListActivity picker = start(ThumbListActivity.class, thumbField);
        ListView list = picker.findViewById(R.id.searchListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // "froz" matches only "Frozen food", so the filter ignores case.
        search(picker, "froz");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Commodity", String.valueOf(picker.getTitle()));
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the chosen row's code (FRZ) under "result", not its description.
        assertEquals("FRZ", shadowOf(picker).getResultIntent().getStringExtra("result"));
    }
}
