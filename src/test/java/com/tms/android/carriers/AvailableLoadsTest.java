/*
 * Exercises the carrier's available-loads board: search by ship state and by radius around a city,
 * the result list and its map, and a load's detail with its email to the contact and its route
 * map. It also covers a server that is down and a map screen left while its loads are still being
 * read. board() seeds three available movements, and both searches list one row, order 6001.
 * Screens are reached by a click or a menu item and taken with next. Map checks wait for the
 * GoogleMap handed to getMapAsync.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.tms.android.R;

import org.junit.Test;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvailableLoadsTest extends CarrierTest {

    /**
     * Movement 3001 runs from Memphis TN to Dallas TX with order 6001, a contact and equipment
     * type V. Movement 3002 runs Austin TX to Tulsa OK with no order, and its drop has no
     * coordinates. Movement 3003 carries override_payee_id TAKEN and has one Nashville stop.
     */
    private void board() {
        store.add("users", "id", "OPS1", "name", "Olive Ops", "email_address", "olive@acme.example", "web_user_type", "U");
        store.add("www_equipment_type", "id", "V", "descr", "Van");
        store.add("state", "id", "TN", "name", "Tennessee");
        store.add("state", "id", "TX", "name", "Texas");
        store.add("movement", "id", "3001", "available", "Y", "override_pay_amt", "1500.00");
        store.add("orders", "id", "6001", "curr_movement_id", "3001", "operations_user", "OPS1", "equipment_type_id", "V");
        store.add("stop", "id", "A1", "movement_id", "3001", "order_id", "6001", "movement_sequence", "1", "stop_type", "PU",
                "city_name", "Memphis", "state", "TN", "latitude", "35.1495", "longitude", "-90.0490");
        store.add("stop", "id", "A2", "movement_id", "3001", "order_id", "6001", "movement_sequence", "2", "stop_type", "SO",
                "city_name", "Dallas", "state", "TX", "latitude", "32.7767", "longitude", "-96.7970");
        store.add("movement", "id", "3002", "available", "Y");
        store.add("stop", "id", "B1", "movement_id", "3002", "movement_sequence", "1", "stop_type", "PU",
                "city_name", "Austin", "state", "TX", "latitude", "30.2672", "longitude", "-97.7431");
        store.add("stop", "id", "B2", "movement_id", "3002", "movement_sequence", "2", "stop_type", "SO",
                "city_name", "Tulsa", "state", "OK");
        store.add("movement", "id", "3003", "available", "Y", "override_payee_id", "TAKEN");
        store.add("stop", "id", "C1", "movement_id", "3003", "movement_sequence", "1", "city_name", "Nashville", "state", "TN");
    }

    @Test
    public void searchByStateThenMailTheBrokerAndMapTheRoute() {
        signInCarrier();
        board();
        AvailableLoadsMenuActivity boardMenu = fromMenu(R.id.btnAvailableLoads, AvailableLoadsMenuActivity.class);
        click(boardMenu, R.id.btnStateSearch);
        AvailableLoadsSearch search = next(boardMenu, AvailableLoadsSearch.class);
        Spinner shipState = search.findViewById(R.id.shipState);
        // Waiting for the adapter and its three entries ensures setSelection(1) has an entry to
        // choose.
        waitFor(() -> shipState.getAdapter() != null && shipState.getAdapter().getCount() == 3);
        shipState.setSelection(1);
        ((Spinner) search.findViewById(R.id.daysFromToday)).setSelection(6);
        menu(search, R.id.menu_send);

        AvailableLoadsListActivity list = next(search, AvailableLoadsListActivity.class);
        // Exactly one row is expected, and it is order 6001.
        RecyclerView rv = rows(list, 1);
        assertEquals("6001", rowText(rv, 0, R.id.loadId));

        // The list's map shows the loads with their routes.
        menu(list, R.id.menu_mc_position_map);
        AvailableLoadsMapActivity all = next(list, AvailableLoadsMapActivity.class);
        // A one-element array lets the callback hand the map out, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] board = new GoogleMap[1];
        ((MapFragment) all.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> board[0] = m);
        // One polyline means one route is drawn, matching the single listed load.
        waitFor(() -> board[0] != null && board[0].getPolylines().size() == 1);
        boolean memphis = false;
        for (com.google.android.gms.maps.model.Marker m : board[0].getMarkers()) {
            // Positions are doubles, so latitudes are compared within 0.001. |= stays true once
            // any marker sits at Memphis, 35.1495.
            memphis |= Math.abs(m.getPosition().latitude - 35.1495) < 0.001;
        }
        assertTrue(memphis);

        rv.getChildAt(0).performClick();
        AvailableLoadsDetailActivity detail = next(list, AvailableLoadsDetailActivity.class);
        assertEquals("Memphis, TN", text(detail, R.id.shipLocation));
        // The trailer line joins the equipment type's id and its descr: V and Van give "V: Van".
        assertEquals("V: Van", text(detail, R.id.trailerType));
        // The contact is the order's operations_user, OPS1, shown by its name.
        assertEquals("Olive Ops", text(detail, R.id.contactName));

        menu(detail, R.id.menu_send_email);
        // The email is wrapped in a chooser. The mail intent is the chooser's EXTRA_INTENT, and
        // the scheme-specific part of its data is the address.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("olive@acme.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Available Order ID: 6001"));

        menu(detail, R.id.menu_show_on_map);
        AvailableLoadsDetailMapActivity map = next(detail, AvailableLoadsDetailMapActivity.class);
        GoogleMap[] maps = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> maps[0] = m);
        // Two markers are expected, for pickup and drop, and the wait also needs at least one
        // polyline.
        waitFor(() -> maps[0] != null && maps[0].getMarkers().size() == 2 && maps[0].getPolylines().size() > 0);
        GoogleMap google = maps[0];
        // The first marker is the Memphis pickup at -90.049, and the route's last point is Dallas
        // at -96.797, both within 0.001.
        assertEquals(-90.049, google.getMarkers().get(0).getPosition().longitude, 0.001);
        java.util.List<com.google.android.gms.maps.model.LatLng> route = google.getPolylines().get(0).getPoints();
        assertEquals(-96.797, route.get(route.size() - 1).longitude, 0.001);
    }

    @Test
    public void radiusSearchKeepsTheLoadsNearTheCity() {
        signInCarrier();
        board();
        // This city row gives Memphis coordinates, so the radius search has a centre to measure
        // from.
        store.add("city", "id", "C38103", "name", "Memphis", "state_id", "TN", "zip_code", "38103",
                "latitude", "35.15", "longitude", "-90.05");
        AvailableLoadsMenuActivity boardMenu = fromMenu(R.id.btnAvailableLoads, AvailableLoadsMenuActivity.class);
        click(boardMenu, R.id.btnShipRadius);
        AvailableLoadsSearch search = next(boardMenu, AvailableLoadsSearch.class);
        // The radius field reads 100 once the search form has loaded.
        waitFor(() -> "100".equals(((android.widget.EditText) search.findViewById(R.id.radius)).getText().toString()));
        click(search, R.id.shipCityStateZipThumb);
        Intent picker = shadowOf(search).getNextStartedActivityForResult().intent;
        // A RowCity is built by hand and returned under the CITY extra, the way the city picker
        // returns one.
        com.tms.android.lib.models.RowCity memphis = new com.tms.android.lib.models.RowCity();
        memphis.put("id", "C38103");
        memphis.put("name", "Memphis");
        memphis.put("state_id", "TN");
        memphis.put("zip_code", "38103");
        // Answering the pending for-result launch sets the ship city on the form.
        shadowOf(search).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("CITY", memphis));
        ((Spinner) search.findViewById(R.id.daysFromToday)).setSelection(6);
        menu(search, R.id.menu_send);
        AvailableLoadsListActivity list = next(search, AvailableLoadsListActivity.class);
        RecyclerView rv = rows(list, 1);
        assertEquals("6001", rowText(rv, 0, R.id.loadId));
    }

    @Test
    public void aServerThatIsDownLeavesTheSearchAndItsEmptyListUsable() {
        signInCarrier();
        AvailableLoadsMenuActivity boardMenu = fromMenu(R.id.btnAvailableLoads, AvailableLoadsMenuActivity.class);
        // The server stops after the board menu has opened, so only the search's own requests
        // fail.
        Server.stop();
        click(boardMenu, R.id.btnStateSearch);
        AvailableLoadsSearch search = next(boardMenu, AvailableLoadsSearch.class);
        Spinner shipState = search.findViewById(R.id.shipState);
        // The spinner still gets an adapter even though its states could not be read.
        waitFor(() -> shipState.getAdapter() != null);
        menu(search, R.id.menu_send);
        AvailableLoadsListActivity list = next(search, AvailableLoadsListActivity.class);
        // The list opens and reports zero loads instead of failing.
        waitFor(() -> "0 Available Loads".equals(text(list, R.id.resultsBar)));
        menu(list, R.id.menu_mc_position_map);
        // With no loads, the map menu item starts no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void leavingTheMapWhileItsLoadsAreReadClosesTheProgressDialog() {
        // The loads are never read, so the screen is left while its progress dialog shows.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { });
        org.robolectric.android.controller.ActivityController<AvailableLoadsMapActivity> map = org.robolectric.Robolectric
                .buildActivity(AvailableLoadsMapActivity.class, new Intent().putExtra("savedPositionFilename", "loads")).setup();
        // setup runs the activity through create, start and resume, so the dialog is already
        // showing here.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Taking the activity through pause, stop and destroy must dismiss the dialog.
        map.pause().stop().destroy();
        assertTrue(!progress.isShowing());
    }
}
