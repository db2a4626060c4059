/*
 * Runs the location jobs through the office menu's location search: finding a location and saving
 * an edit, typing a salesperson who is not on file, and adding a new location. Each test signs in
 * as the office user and opens the search through search(). It then checks the result either in
 * the store or on the screen.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Location search, view, edit and add. */
public class LocationJobsTest extends DspTest {

    private LocationSearchActivity search() {
        return fromMenu(R.id.btnLocation, LocationSearchActivity.class);
    }

    @Test
    public void searchOpensTheLocationAndAnEditIsSaved() {
        signIn("JSMITH");
        LocationSearchActivity search = search();
        CustomEdit txt = (CustomEdit) search.findViewById(R.id.txtSearch);
        // "worth" matches only the location at the seeded Fort Worth address, so the list should
        // hold a single row.
        txt.setText("worth");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        // Waits for both the adapter and exactly one row, since the list is filled only after the
        // search returns.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        LocationActivity loc = next(search, LocationActivity.class);
        waitFor(() -> "Fort Worth yard".equals(text(loc, R.id.name)));

        shadowOf(loc).clickMenuItem(R.id.menu_edit);
        type(loc, R.id.name, "Fort Worth north yard");
        shadowOf(loc).clickMenuItem(R.id.menu_send);
        // The save updates the existing row under the same id rather than adding a new one.
        waitFor(() -> "Fort Worth north yard".equals(store.get("location", "FWYARD").get("name")));
    }

    @Test
    public void salespersonTypedThatIsNotOnFileLeavesTheLocationOpen() {
        signIn("JSMITH");
        LocationSearchActivity search = search();
        CustomEdit txt = (CustomEdit) search.findViewById(R.id.txtSearch);
        txt.setText("worth");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        LocationActivity loc = next(search, LocationActivity.class);
        waitFor(() -> "Fort Worth yard".equals(text(loc, R.id.name)));

        shadowOf(loc).clickMenuItem(R.id.menu_edit);
        type(loc, R.id.salesperson, "NOSUCH");
        // Clicking the field that holds an id not on file must not open another screen.
        loc.findViewById(R.id.salesperson).performClick();
        // Waits until the latest dialog has closed, and only then checks that nothing was started
        // and the typed id was kept.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(loc).peekNextStartedActivity());
        assertEquals("NOSUCH", text(loc, R.id.salesperson));
    }

    @Test
    public void newLocationIsAdded() {
        signIn("JSMITH");
        LocationSearchActivity search = search();
        shadowOf(search).clickMenuItem(R.id.menu_add);
        LocationActivity loc = next(search, LocationActivity.class);
        // Waits until the screen's intent carries the data extra before typing into it.
        waitFor(() -> loc.getIntent().hasExtra("data"));
        type(loc, R.id.code, "DALDC");
        type(loc, R.id.name, "Dallas DC");
        type(loc, R.id.address1, "1 Main St");
        ((android.widget.Spinner) loc.findViewById(R.id.loadUnloadParameter)).setSelection(1);
        shadowOf(loc).clickMenuItem(R.id.menu_send);
        // The typed code becomes the new row's id in the store.
        waitFor(() -> store.get("location", "DALDC") != null);
        assertEquals("Dallas DC", store.get("location", "DALDC").get("name"));
    }
}
