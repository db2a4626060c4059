/*
 * Shows a map with a shipper marker, a consignee marker and a route drawn between them. onCreate
 * loads the two marker icons and asks the map fragment for its map asynchronously. When the map is
 * ready it is stored in mGoogleMap, the camera is placed at zoom 3 on a fixed point, and the
 * coordinates are read from the intent with fixed fallbacks. A DrawRouteTask is then started
 * before the markers are added. DrawRouteTask hands the coordinates to a MapHelper directions
 * task, whose listener draws the returned path on the same map or logs the error.
 */
package com.tms.android.carriers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.lib.Util;

import java.util.ArrayList;

public class AvailableLoadsDetailMapActivity extends Activity
{
	/**
	 * Created on the first onCreate, which runs on the main thread, so it belongs to the main
	 * looper and is shared by later instances.
	 */
	private static Handler sUiHandler;
	/**
	 * Null until onMapReady runs; addMarkers and the route listener both read it, so both depend
	 * on that callback having fired.
	 */
	private GoogleMap mGoogleMap = null;
	private BitmapDescriptor mGreenMarker, mRedMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.map);

		if (sUiHandler == null)
		{
			sUiHandler = new Handler();
		}

		//Datapoint icons
		mGreenMarker = BitmapDescriptorFactory.fromResource(com.tms.android.R.drawable.green_marker);
		mRedMarker = BitmapDescriptorFactory.fromResource(com.tms.android.R.drawable.red_marker);

		final LatLng centerUSA = new LatLng(40.850, -96.750);
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				AvailableLoadsDetailMapActivity.this.mGoogleMap = googleMap;
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerUSA, 3));
				Intent i = getIntent();
				// Fallbacks apply when an extra is missing; the consignee fallback sits one degree
				// north and one degree west of the shipper fallback.
				double shipperLat = i.getDoubleExtra("shipperLat", 40.850);
				double shipperLong = i.getDoubleExtra("shipperLong", -96.750);
				double consigneeLat = i.getDoubleExtra("consigneeLat", 41.850);
				double consigneeLong = i.getDoubleExtra("consigneeLong", -97.750);
				// The route task gets the longitudes exactly as passed, while addMarkers below
				// flips positive longitudes to negative, so the markers and the route can differ
				// when a positive longitude arrives.
				AvailableLoadsDetailMapActivity.DrawRouteTask drawRouteTask = new AvailableLoadsDetailMapActivity.DrawRouteTask();
				drawRouteTask.execute(shipperLat, shipperLong, consigneeLat, consigneeLong);
				addMarkers(shipperLat, shipperLong, consigneeLat, consigneeLong);
			}
		});
	}

	/**
	 * Forces both longitudes to be negative before placing the markers: 96.75 becomes -96.75,
	 * while -96.75 stays as it is. Latitudes are used as given, and the shipper gets the green
	 * icon while the consignee gets the red one.
	 */
	private void addMarkers(double shipperLat, double shipperLong, double consigneeLat, double consigneeLong)
	{
		if (shipperLong > 0)
		{
			shipperLong = shipperLong * -1;
		}
		if (consigneeLong > 0)
		{
			consigneeLong = consigneeLong * -1;
		}
		mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(shipperLat, shipperLong)).icon(mGreenMarker).title("Shipper"));
		mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(consigneeLat, consigneeLong)).icon(mRedMarker).title("Consignee"));
	}

	/**
	 * Being an inner class, it can reach mGoogleMap and the activity; doInBackground only starts
	 * MapHelper's directions task and returns at once, leaving the lookup and the drawing to that
	 * task and mListener.
	 */
	class DrawRouteTask extends AsyncTask<Double, Void, Void>
	{
		MapHelper.DirectionsResultListener mListener = new MapHelper.DirectionsResultListener()
		{
			@Override
			public void onDirectionsResult(ArrayList<LatLng> path, Exception errorException)
			{
				// With no error, the path is drawn in magenta on mGoogleMap through
				// MapHelper.renderRoute; the numeric arguments 10, 20 and true are interpreted by
				// MapHelper.
				if (errorException == null)
				{
					MapHelper.renderRoute(getApplicationContext(), path, mGoogleMap, Color.MAGENTA, 10, 20, true);
				}
				else
				{
					Log.e(Util.getTag(), "AvailableLoadsDetailMapActivity.DrawRouteTask: Unable to get directions from Google", errorException);
				}
			}
		};

		@Override
		protected Void doInBackground(Double... location)
		{
			// Expects exactly four values in the order shipper latitude, shipper longitude,
			// consignee latitude, consignee longitude, as passed by onMapReady.
			double shipperLat = location[0], shipperLong = location[1], consigneeLat = location[2], consigneeLong = location[3];

			MapHelper m = new MapHelper();
			// GetGoogleMapsDirectionsTask is an inner class of MapHelper, so it needs the instance
			// m; its result comes back through mListener.
			MapHelper.GetGoogleMapsDirectionsTask mapDirectionsTask = m.new GetGoogleMapsDirectionsTask(AvailableLoadsDetailMapActivity.this, mListener);

			mapDirectionsTask.execute(shipperLat, shipperLong, consigneeLat, consigneeLong);
			return null;
		}
	}

}
