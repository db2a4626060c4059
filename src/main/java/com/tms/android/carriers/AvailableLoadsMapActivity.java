/*
 * Shows the loads saved by an earlier screen on a Google map, with route lines and clickable
 * markers. Once the map is ready, LoadPositionsTask reads the serialized TableRow list from an
 * app-private file into mPositions. On the UI thread it then starts one directions task per row,
 * adds origin and destination markers and zooms to fit them. mPositionMap links each marker id to
 * its row, so a click on an info window opens the detail screen for that load.
 */
package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.TableRow;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvailableLoadsMapActivity extends FragmentActivity {
	private static Handler sUiHandler;
	private GoogleMap mGoogleMap = null;
	/**
	 * Icons are created in onMapReady. The load task's onPostExecute only runs after that callback
	 * returns on the UI thread, so setMarkers can use them.
	 */
	private BitmapDescriptor mGreenMarker;
	private BitmapDescriptor mRedMarker;
	private ProgressDialog mProgressDialog;
	private String mSavedPositionsTempFilename;
	private ArrayList<TableRow> mPositions;
	/**
	 * Maps a Marker id to its row. Both markers of one row point to the same TableRow object.
	 */
	private HashMap<String, TableRow> mPositionMap = new HashMap<String, TableRow>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		if (sUiHandler == null) {
			sUiHandler = new Handler();
		}

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {
				// setup map
				mGoogleMap = googleMap;

				// get position filename from intent
				Intent i = getIntent();
				// The extra names a file in the app's private storage, which openFileInput reads
				// in loadPositions.
				String savedPosFilename = (String) i.getExtras().get(
						"savedPositionFilename");
				Log.d(Util.getTag(getApplicationContext()),
						"savedPosFilename: " + savedPosFilename);

				// to speed up initial loading, load positions, paths and
				// pins asynchronously
				new LoadPositionsTask().execute(savedPosFilename);

				// setup map
				LatLng startPosition = new LatLng(40.85, -96.75);
				// The camera starts at a fixed wide view (zoom 3) until zoomMapToMarkers animates
				// to the loaded markers.
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						startPosition, 3));

				// create marker clicker listener
				mGoogleMap
						.setOnInfoWindowClickListener(infoWindowClickListener);

				// setup marker types
				mGreenMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.green_marker);
				mRedMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.red_marker);

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
		// The name is only set once the load task's doInBackground has run. Before that, nothing
		// is scheduled for deletion.
		if (mSavedPositionsTempFilename != null && !mSavedPositionsTempFilename.isEmpty()) {
			File ref = new File(mSavedPositionsTempFilename);
			ref.deleteOnExit();
		}

	}

	private class LoadPositionsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AvailableLoadsMapActivity.this, "",
					getString(R.string.activity_mc_list_tempfile_progress_msg), true);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Storing the name here lets onDestroy find the file later.
			mSavedPositionsTempFilename = params[0];
			loadPositions(mSavedPositionsTempFilename);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread after loadPositions has filled mPositions, so map calls here
			// are allowed.
			drawRoutePaths(mPositions);
			setMarkers(mPositions);
			mProgressDialog.dismiss();
		}
	}

	private void loadPositions(String filename) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// A fresh list is made first, so a read failure still leaves an empty or partial list
		// rather than null for onPostExecute.
		mPositions = new ArrayList<TableRow>();
		try {
			fis = openFileInput(filename);
			ois = new ObjectInputStream(fis);
			// read until the end of the stream is reached
			while (true) {
				// Each readObject returns one row. The stream has no count, so the loop ends only
				// when EOFException is thrown after the last object.
				TableRow pos = (TableRow) ois.readObject();
				Log.d(Util.getTag(getApplicationContext()),
						"Loaded pos: Order " + pos.getString("orders_id"));
				mPositions.add(pos);

			}

		} catch (EOFException exc) {
			// Don't care: Just close stuff and bail
			try {
				if (ois != null) {
					ois.close();
				}
				fis.close();

			} catch (IOException ioExc) {
				Log.e(Util.getTag(getApplicationContext()),
						"Error closing map position file.", ioExc);
			}

		} catch (Exception exc) {
			// On any other failure, the rows read before it stay in mPositions and are still
			// drawn.
			Log.e(Util.getTag(getApplicationContext()),
					"Error reading map position file.", exc);
		}
	}

	private void drawRoutePaths(ArrayList<TableRow> positions) {
		// get a route path between origin and destination of each position
		for (int i = 0; i < positions.size(); i++) {
			TableRow pos = positions.get(i);
			// -1 convert US longs to west
			double latOrig = pos.getDouble("latitude");
			// A positive longitude is negated to put it in the western hemisphere. For example,
			// 96.75 becomes -96.75, while -96.75 stays as it is.
			double lngOrig = pos.getDouble("longitude")
					* (pos.getDouble("longitude") > 0 ? -1 : 1);
			double latDest = pos.getDouble("dest_latitude");
			double lngDest = pos.getDouble("dest_longitude")
					* (pos.getDouble("dest_longitude") > 0 ? -1 : 1);
			// Each row gets its own task, so routes are fetched and drawn independently and in no
			// fixed order.
			new DrawRoutePath().execute(latOrig, lngOrig, latDest, lngDest);
		}
	}

	class DrawRoutePath extends AsyncTask<Double, Void, Void> {

		double latOrig, lngOrig, latDest, lngDest;

		MapHelper.DirectionsResultListener mListener = new MapHelper.DirectionsResultListener() {

			@Override
			public void onDirectionsResult(ArrayList<LatLng> directions,
					Exception error) {
				if (error == null) {
					// Draws the returned point list onto the shared map with the fixed colour
					// 0xFFFF00FF.
					MapHelper.renderRoute(getApplicationContext(), directions,
							mGoogleMap, 0xFFFF00FF, 10, 20, false);
				} else {
					Log.e(Util.getTag(),
							"AvailableLoadsMapActivity.DrawRoutePath: Unable to get directions from Google",
							error);
				}

			}
		};

		@Override
		protected Void doInBackground(Double... params) {
			latOrig = params[0].doubleValue();
			lngOrig = params[1].doubleValue();
			latDest = params[2].doubleValue();
			lngDest = params[3].doubleValue();

			// get directions; the listener renders the route
			MapHelper mh = new MapHelper();
			// Starts the directions request from this background thread. The result reaches
			// mListener, which draws the route. Failures are logged, and no route is drawn for
			// them.
			mh.new GetGoogleMapsDirectionsTask(AvailableLoadsMapActivity.this,
					mListener).execute(latOrig, lngOrig, latDest, lngDest);

			return null;
		}

	};

	private void setMarkers(ArrayList<TableRow> positions) {
		List<Marker> markers = new ArrayList<Marker>();

		for (int i = 0; i < positions.size(); i++) {
			// add 2 markers per position (orig and dest) if lat & lng exist
			TableRow pos = positions.get(i);
			// -1 convert US longs to west

			String latitude = pos.getString("latitude");
			String longitude = pos.getString("longitude");

			String dest_latitude = pos.getString("dest_latitude");
			String dest_longitude = pos.getString("dest_longitude");

			String origCitySt = new StringBuilder()
					.append(pos.getString("origin_city_name"))
					.append(", ")
					.append(pos.getString("origin_state"))
					.toString();

			String destCitySt = new StringBuilder()
					.append(pos.getString("dest_city_name"))
					.append(", ")
					.append(pos.getString("dest_state"))
					.toString();

			String title = new StringBuilder()
					.append("Order ")
					.append(pos.getString("orders_id"))
					.toString();

			// A missing pay amount falls back to a default Currency, so the snippet always has a
			// third line.
			Currency overridePayAmt = pos.getCurrency("override_pay_amt");
			if (overridePayAmt == null)
				overridePayAmt = new Currency();
			
			String snippet = new StringBuilder()
					.append(origCitySt)
					.append(" \n")
					.append(destCitySt)
					.append(" \n")
					.append(overridePayAmt.getDisplayAmount())
					.toString();

			// orig
			if (!Util.isEmptyString(latitude)
					&& (!Util.isEmptyString(longitude))) {
				// Applies the same sign rule as drawRoutePaths, so each marker sits at the end of
				// its route line.
				int sign = (Double.valueOf(longitude).doubleValue() > 0) ? -1
						: 1;
				LatLng l = new LatLng(Double.valueOf(latitude),
						Double.valueOf(longitude) * sign);
				Marker m = mGoogleMap.addMarker(new MarkerOptions()
						.position(l)
						.icon(mRedMarker)
						.title(title)
						.snippet(snippet));
				// Only markers stored here open a detail screen on click. The fixed carrier marker
				// below is not stored.
				mPositionMap.put(m.getId(), pos);
				markers.add(m);
			}
			// dest
			if (!Util.isEmptyString(dest_latitude)
					&& (!Util.isEmptyString(dest_longitude))) {
				int sign = (Double.valueOf(dest_longitude).doubleValue() > 0) ? -1
						: 1;
				LatLng l = new LatLng(Double.valueOf(dest_latitude),
						Double.valueOf(dest_longitude) * sign);
				Marker m = mGoogleMap.addMarker(new MarkerOptions()
						.position(l)
						.icon(mRedMarker)
						.title(title)
						.snippet(snippet));
				mPositionMap.put(m.getId(), pos);
				markers.add(m);
			}
		}

		// add carrier data
		LatLng l = new LatLng(33.449816, -112.213504);
		// This marker is always added at a fixed position, so the bounds in zoomMapToMarkers
		// always have at least one point, even when no rows loaded.
		Marker m = mGoogleMap.addMarker(new MarkerOptions().position(l)
				.icon(mGreenMarker).title("Sample Carrier")
				.snippet("SAMPLE DC 100\n100 MAIN ST\nSPRINGFIELD, ST 00000"));
		markers.add(m);

		// create window adapter listener
		mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);

		// zoom to see all markers
		zoomMapToMarkers(markers);
	}

	private void zoomMapToMarkers(List<Marker> markers) {
		// The builder grows a box that holds every marker position.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < markers.size(); i++) {
			builder.include(markers.get(i).getPosition());
		}
		LatLngBounds bounds = builder.build();
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// For example, a 1080-pixel-wide screen gives 162 pixels of padding on each edge.
		int padding = (int) (width * 0.15); // offset from edges of the map
											// 15% of screen
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width,
				height, padding);
		mGoogleMap.animateCamera(cu);
	}

	// Setup marker (infoWindow) Adapter: click to show info window
	GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
		// Use default InfoWindow frame
		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the default window frame. Only the contents come from
			// getInfoContents.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			Context mContext = getApplicationContext();

			// Creating a linear layout
			LinearLayout info = new LinearLayout(mContext);
			info.setOrientation(LinearLayout.VERTICAL);

			// Creating a TextView for the title
			TextView title = new TextView(mContext);
			title.setTextColor(Color.BLACK);
			title.setGravity(Gravity.CENTER);
			title.setTypeface(null, Typeface.BOLD);
			title.setText(marker.getTitle());

			// Creating another textview for the snippet area
			TextView snippet = new TextView(mContext);
			snippet.setTextColor(Color.GRAY);
			// The snippet holds "\n" breaks, so the origin, destination and pay each show on their
			// own line.
			snippet.setText(marker.getSnippet());

			// Setting the contents (title and snippet) to
			// the linear layout (Vertical)
			info.addView(title);
			info.addView(snippet);

			return info;
		}
	};

	// create a marker clicker listener
	GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marker) {
			// The lookup returns null for the fixed carrier marker, and then nothing happens.
			TableRow load = mPositionMap.get(marker.getId());
			if (load != null) {
				Context mContext = getApplicationContext();
				Intent i = new Intent(mContext,
						AvailableLoadsDetailActivity.class);
				i.putExtra(Intent.EXTRA_TEXT, load);
				// The Activity is started from the application context rather than this Activity,
				// which is why it needs FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}

		}
	};
}
