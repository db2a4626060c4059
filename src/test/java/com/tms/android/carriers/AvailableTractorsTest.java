/*
 * Adds an available tractor and then edits it. A send without a location writes nothing. Then a
 * city comes back from the picker, the destination state and comments are typed, and the send
 * stores the row and lists it. Opening that row, switching to edit and sending again updates the
 * same row instead of adding a second.
 */
package com.tms.android.carriers;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.models.RowCity;

import org.junit.Test;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AvailableTractorsTest extends CarrierTest {

    @Test
    public void addATractorAtACityThenEditIt() {
        signInCarrier();
        AvailableTractorsListActivity list = fromMenu(R.id.btnAvailableTractors, AvailableTractorsListActivity.class);
        menu(list, R.id.menu_add);
        AvailableTractorDetailsActivity add = next(list, AvailableTractorDetailsActivity.class);

        // Sending without a location is refused.
        menu(add, R.id.menu_send);
        // An empty table shows the send was refused because no location was chosen.
        assertEquals(0, store.all("avail_tract_detail").size());

        click(add, R.id.locationThumb);
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        RowCity memphis = new RowCity();
        memphis.put("id", "C38103");
        memphis.put("name", "Memphis");
        memphis.put("state_id", "TN");
        memphis.put("zip_code", "38103");
        // The city picker's result is fed back as a RowCity under CITY, as the picker would return
        // it.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("CITY", memphis));
        ((EditText) add.findViewById(R.id.load_to_state)).setText("TX");
        ((EditText) add.findViewById(R.id.comments)).setText("Two trucks");
        menu(add, R.id.menu_send);
        returnTo(list, add);

        Row t = store.all("avail_tract_detail").get(0);
        // carrier_id is filled from the signed-in carrier and is not typed on the form.
        assertEquals(CARRIER, t.get("carrier_id"));
        assertEquals("Memphis", t.get("location_city"));
        RecyclerView rv = rows(list, 1);
        // The row joins the city and state: Memphis and TN give "Memphis, TN".
        assertEquals("Memphis, TN", rowText(rv, 0, R.id.locationCityState));

        rv.getChildAt(0).performClick();
        AvailableTractorDetailsActivity view = next(list, AvailableTractorDetailsActivity.class);
        menu(view, R.id.menu_edit);
        ((EditText) view.findViewById(R.id.comments)).setText("One truck");
        menu(view, R.id.menu_send);
        // The stored row is looked up by the same id t.id(), waiting until its comments change.
        waitFor(() -> "One truck".equals(store.get("avail_tract_detail", t.id()).get("comments")));
        // Still one row, so the second send updated the tractor instead of inserting one.
        assertEquals(1, store.all("avail_tract_detail").size());
    }
}
