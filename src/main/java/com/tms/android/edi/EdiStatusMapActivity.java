/*
 * Shows the EDI status rows passed in the launching Intent as markers on a Google map, then opens
 * the details of a status the user picks. onCreate reads the rows and asks for the map. onMapReady
 * stores the map and starts LoadPositionsTask, which places the markers through setMarkers on the
 * UI thread. Statuses with identical coordinates are grouped in posMap under one marker. Tapping a
 * marker opens a dialog listing that group. Tapping a row runs LaunchSingleStatusTask, which
 * fetches the status detail and then its order before starting EdiStatusActivity with both.
 */
package com.tms.android.edi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OrderParser;
import com.tms.android.lib.views.DividerItemDecoration;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.parsers.EdiStatusParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EdiStatusMapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Rows from the "statuses" extra; setMarkers reads them once the map is ready.
     */
    TableRow[] statuses;
    GoogleMap map;
    ProgressBar pb;
    ProgressDialog pd;
    BitmapDescriptor redMarker;
    /**
     * Keys rely on LatLng equality, so only exactly equal coordinates share an entry, one marker
     * and one list.
     */
    HashMap<LatLng, List<TableRow>> posMap = new HashMap<>();
    private static Handler handler;
    Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The handler is static, so it is created once, on the thread of the first onCreate, and
        // shared by later instances.
        if (handler == null) { handler = new Handler(); }

        Intent i = getIntent();

        setContentView(R.layout.activity_edi_status_map);

        statuses = (TableRow[]) i.getSerializableExtra("statuses");

        pb = (ProgressBar) findViewById(R.id.progressBar);
        // Kept hidden until a row fetch starts in LaunchSingleStatusTask.
        pb.setVisibility(View.GONE);
        // Get a handle to the Map Fragment
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so map stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // execute runs onPreExecute at once on this thread, but onPostExecute, and so setMarkers,
        // only runs after this method returns.
        new LoadPositionsTask().execute();

        // Although assigned after execute, this is set before setMarkers uses it as the marker
        // icon, because onPostExecute is posted to this same thread.
        redMarker = BitmapDescriptorFactory.fromResource(R.drawable.red_marker);

        googleMap.setOnMarkerClickListener(mapListener);

    }

    /**
     * Looks up the group of statuses stored at the tapped marker's position and shows them in a
     * cancelable dialog with a list.
     */
    GoogleMap.OnMarkerClickListener mapListener = new GoogleMap.OnMarkerClickListener() {

        public boolean onMarkerClick(final Marker marker) {
            String statusId = new String();

            LatLng l = marker.getPosition();
            // The lookup works because each marker was placed at the exact LatLng used as its
            // posMap key.
            final List<TableRow> posStatuses = posMap.get(l);

            final Dialog dlg = new Dialog(EdiStatusMapActivity.this);

             if (posMap != null) {

                 // With 3 statuses at one point, the title reads "3 Statuses at " followed by the
                 // first status's curr_address.
                 marker.setTitle(posStatuses.size() + " Statuses at "+posStatuses.get(0).getString("curr_address"));

                 dlg.setCancelable(true);

                 dlg.setContentView(R.layout.activity_edi_map_list);
                 RecyclerView listViewStatuses = (RecyclerView) dlg.findViewById(R.id.searchEdiStatusMapRecyclerView);
                 listViewStatuses.setLayoutManager(new LinearLayoutManager(EdiStatusMapActivity.this));
                 listViewStatuses.setHasFixedSize(true);
                 RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(EdiStatusMapActivity.this, LinearLayoutManager.VERTICAL);
                 listViewStatuses.addItemDecoration(itemDecoration);

                 TextView txtTitle = (TextView) dlg.findViewById(R.id.txtTitle);
                 txtTitle.setText(posStatuses.size() + " Statuses at "+posStatuses.get(0).getString("curr_address"));

                 pb = (ProgressBar) findViewById(R.id.progressBar);
                 pb.setVisibility(View.GONE);

                // Subclassed inline so each bound row also gets a click listener that starts the
                // single-status fetch.
                EdiStatusAdapter adapter = new EdiStatusAdapter(EdiStatusMapActivity.this, posStatuses) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                        super.onBindViewHolder(viewHolder, position);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Open the tapped status from the adapter's list
                                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                new LaunchSingleStatusTask().execute(statuses.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };
                listViewStatuses.setAdapter(adapter);
                 dlg.show();

            }
            // A true result tells the map the click was handled, so the map's default marker
            // behaviour does not also run.
            return dlg.isShowing();
        }
    };

    /**
     * Turns one summary status row into a Vector of up to two rows, the full status and then its
     * order, for EdiStatusActivity.
     */
    class LaunchSingleStatusTask extends AsyncTask<TableRow, Void, Vector<TableRow>> {
        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Vector<TableRow> doInBackground(TableRow... params) {
            // Gives the worker thread a Looper when it has none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            TableRow rowEdiStatus = params[0];

            // Create a list to hold the single edi status and the single order to hand off to the single order view
            Vector<TableRow> result = new Vector<TableRow>();

            try {
                // The first request is keyed by the summary row's id; the order request below
                // depends on the order_id it returns.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/" + rowEdiStatus.getString("id"), null);
                if (!request.isBodyEmpty()) {
                    EdiStatusParser parser = new EdiStatusParser(EdiStatusParser.EDI_STATUS_DETAIL);
                    // Only the first parsed row is used.
                    RowEdiStatus singleStatus = (RowEdiStatus) parser.parseDataSet(request.body()).get(0);
                    result.add(singleStatus);

                    HttpRequest orderRequest = TmsHttpRequest.get(getApplicationContext(), "/orders/" + singleStatus.getString("order_id"), null);
                    if (!orderRequest.isBodyEmpty()) {

                        OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
                        RowOrders order = orderParser.parseDataSet(orderRequest.body()).get(0);
                        result.add(order);
                    }
                }
            }
            catch (Exception e) {
                // Any request or parse failure leaves a partial result: empty, or the status
                // alone. onPostExecute then tells the user the status could not be loaded.
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
            }
            // The result may hold 0, 1 or 2 rows, depending on how far the requests got.
            return result;
        }

        @Override
        protected void onPostExecute (Vector<TableRow> singleRows) {
            pb.setVisibility(View.GONE);

            // Only a complete pair opens the detail screen; for example, if the status loads but
            // the order body is empty, size is 1 and the toast is shown.
            if ((singleRows != null) && (singleRows.size() == 2)) {

                RowEdiStatus singleStatus = (RowEdiStatus) singleRows.get(0);
                RowOrders singleOrder = (RowOrders) singleRows.get(1);

                Intent statusActivity = new Intent();
                statusActivity.setClass(getApplicationContext(), EdiStatusActivity.class);

                statusActivity.putExtra("edi_data", singleStatus);
                statusActivity.putExtra("data", singleOrder);

                pb.setVisibility(View.GONE);

                startActivity(statusActivity);
            } else {
                Toast.makeText(EdiStatusMapActivity.this, "Unable to load the status", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The background step does no work; the progress dialog shows in onPreExecute, and the markers
     * are added in onPostExecute on the UI thread, where GoogleMap calls must run.
     */
    class LoadPositionsTask extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
            pd = ProgressDialog.show(EdiStatusMapActivity.this, "", (getString(R.string.activity_edi_list_progress_msg)), true);
        }

        @Override
        protected Void doInBackground(String... lists) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setMarkers(statuses);
            pd.dismiss();
        }

    }


    /**
     * Adds one marker per distinct coordinate pair and appends each status to its position's list
     * in posMap.
     */
    private void setMarkers(TableRow[] statuses) {

        Date today = new Date();

        final Date defaultStartDate = new Date(today.getYear(), today.getMonth(), today.getDate()-2);

        int count = 0;

        List<TableRow> statusByPosition = new ArrayList<>();

        for (TableRow status :  statuses)
        {
            String latitude = status.getString("curr_latitude");
            String longitude = status.getString("curr_longitude");

            count++;

            // Only the first row in the array can move the camera, at zoom 7; if that row lacks
            // coordinates, the camera stays where it is.
            if (count == 1 && !Util.isEmptyString(latitude) && !Util.isEmptyString(longitude)) {
                LatLng startPosition = new LatLng(Double.parseDouble(latitude.toString()), Double.parseDouble(longitude.toString()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 7));
            }

           // Rows with an empty latitude or longitude get no marker and cannot be opened from the
           // map.
           if ((!Util.isEmptyString(latitude)) && (!Util.isEmptyString(longitude))) {

                LatLng l = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                Date status_date = status.getDate("status_date");

                    // A marker is added only for the first status at each coordinate pair; later
                    // ones at the same point just join its list.
                    if (posMap.containsKey(l)) {
                    } else {
                        Marker m = map.addMarker(
                                new MarkerOptions()
                                        .position(l)
                                        .icon(redMarker)
                                        .title("EDI Statuses")
                        );
                    }

                    // Grouping by key means a point holding, for example, three statuses keeps one
                    // marker and a list of three.
                    if (posMap.containsKey(l)) {
                        posMap.get(l).add(status);
                    } else {
                        List<TableRow> tmp = new ArrayList<>();
                        statusByPosition.add(status);
                        tmp.add(status);
                        posMap.put(l, tmp);
                    }
                }
        }
    }

}
