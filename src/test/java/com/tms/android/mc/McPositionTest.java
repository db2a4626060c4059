/*
 * Tests the office user's position screens: the list of unit positions, a position's detail, its
 * linked message, and the map of positions. positionList() seeds a driver, a message and three
 * positions over two units, then opens the list from the menu's Positions button. The map tests
 * call installMaps before opening the list. They then capture the GoogleMap through getMapAsync
 * and check its markers.
 */
package com.tms.android.mc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.tms.android.R;
import com.tms.android.edi.OfficeUserTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class McPositionTest extends OfficeUserTest {

    private McPositionListActivity positionList() {
        store.add("driver", "id", "DRV1", "name", "Driver", "first_name", "Dave");
        store.add("mc_message", "id", "11", "mc_unit_no", "T100", "message_type", "I", "message_text", "Position");
        store.add("mc_position", "id", "1", "mc_unit_no", "T100", "driver_id", "DRV1", "position_date",
                "20261215060000-0600", "latitude", "32.78", "longitude", "-96.80", "near_s_city", "Dallas, TX");
        // Position 2 is T100's later report and the only one linked to message 11.
        store.add("mc_position", "id", "2", "mc_unit_no", "T100", "driver_id", "DRV1", "position_date",
                "20261215090000-0600", "latitude", "32.75", "longitude", "-97.33", "near_s_city", "Fort Worth, TX",
                "near_landmk", "Stockyards", "speed", "55", "direction", "W", "mc_message_id", "11");
        // T200 has no driver and gives the list its second unit.
        store.add("mc_position", "id", "3", "mc_unit_no", "T200", "position_date", "20261215080000-0600",
                "latitude", "29.76", "longitude", "-95.37", "near_s_city", "Houston, TX");
        McMenuActivity menu = start(McMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnMcMenuPositions).performClick();
        McPositionListActivity list = next(menu, McPositionListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    @Test
    public void theListShowsEachUnitsLatestPositionAndOneOpens() {
        signInOfficeUser();
        McPositionListActivity list = positionList();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Three positions over two units give two rows, one per unit, with T100's later Fort Worth
        // position on top.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Fort Worth, TX", text(rows.getAdapter().getView(0, null, rows), R.id.nearCity));
        shadowOf(rows).performItemClick(0);
        McPositionViewActivity view = next(list, McPositionViewActivity.class);
        assertEquals("T100", text(view, R.id.unitNumber));
        // The driver line joins the driver id with the name and first name.
        assertEquals("DRV1 : Driver, Dave", text(view, R.id.driver));
        assertEquals("Stockyards", text(view, R.id.landmark));
        assertEquals("55", text(view, R.id.speed));

        menu(view, R.id.menu_mc_message_view);
        McMessageActivity message = next(view, McMessageActivity.class);
        // Position 2's mc_message_id of 11 is the message the view is opened with.
        assertEquals("11", ((com.tms.android.lib.models.RowMcMessage) message.getIntent()
                .getSerializableExtra("mcMessage")).getString("id"));
    }

    /** Installs the maps app, which the list's map menu item looks for. */
    private static void installMaps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    @Test
    public void theMapShowsAMarkerPerPosition() {
        signInOfficeUser();
        installMaps();
        McPositionListActivity list = positionList();
        menu(list, R.id.menu_mc_position_map);
        McPositionsMapActivity map = next(list, McPositionsMapActivity.class);
        GoogleMap[] googleMap = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        waitFor(() -> googleMap[0] != null && googleMap[0].getMarkers().size() == 2);
        // Marker 0 is T100 and marker 1 is T200, one marker per unit as on the list.
        assertEquals("T100", googleMap[0].getMarkers().get(0).getTitle());

        googleMap[0].clickMarker(googleMap[0].getMarkers().get(1));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Houston, TX", ((android.widget.TextView) dialog.findViewById(R.id.textViewPosition)).getText().toString());
        // The marker's dialog opens the detail of that marker's position, here unit T200.
        dialog.findViewById(R.id.btnViewPosition).performClick();
        McPositionViewActivity view = next(map, McPositionViewActivity.class);
        assertEquals("T200", text(view, R.id.unitNumber));
    }

    @Test
    public void theMarkersAreAddedWhenThePositionsLoadBeforeTheMapIsReady() {
        signInOfficeUser();
        installMaps();
        McPositionListActivity list = positionList();
        menu(list, R.id.menu_mc_position_map);
        // the position file is read at once, so its result comes before the map (as with a slow map)
        AsyncTask.setDefaultExecutor(Runnable::run);
        try {
            McPositionsMapActivity map = next(list, McPositionsMapActivity.class);
            GoogleMap[] googleMap = new GoogleMap[1];
            ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
            // The same two markers must appear even though the positions arrive first.
            waitFor(() -> googleMap[0] != null && googleMap[0].getMarkers().size() == 2);
        } finally {
            // Restoring the serial executor in finally keeps the inline one from leaking into
            // later tests, even when the wait fails.
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
