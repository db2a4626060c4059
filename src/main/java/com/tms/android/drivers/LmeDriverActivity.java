/*
 * Base activity for driver screens. It builds the same drawer shell as the carrier screens and
 * runs a Google API client for fused location and activity recognition. onCreate builds the client
 * and location request, onStart connects, and onConnected checks location permission, reads the
 * last known location, registers activity updates and starts location updates. onResume and
 * onPause start and stop updates while connected, and onStop disconnects. A shared-preference flag
 * lets other code ask for CurrentMovementIntentService to run, and subclasses read the latest fix
 * through getLatitude, getLongitude and getGPSAccuracy.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.services.ActivityRecognitionIntentService;
import com.tms.android.ltldrivers.services.CurrentMovementIntentService;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

public class LmeDriverActivity extends LmeActivity implements GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener, LocationListener, SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * When this key is set to true, onSharedPreferenceChanged starts CurrentMovementIntentService
	 * and writes it back to false.
	 */
	public static final String KEY_PREF_REFRESH_MOVE = "pref_refreshCurrentMovement";
	
	public LmeDriverActivity()
	{

	}

	/**
	 * When run, starts CurrentMovementIntentService, but only if the activity held through the
	 * weak reference is still reachable.
	 */
	public class MyRunnable implements Runnable
	{
		private final WeakReference<Activity> mActivity;

		public MyRunnable(Activity activity)
		{
			mActivity = new WeakReference<>(activity);
		}

		public void run()
		{
			Activity activity = mActivity.get();
			if (activity != null)
				activity.startService(new Intent(LmeDriverActivity.this, CurrentMovementIntentService.class));
		}
	}

	private static class MyHandler extends Handler
	{
	}

	private static final String TAG = LmeDriverActivity.class.getSimpleName();
	/**
	 * Registered in onStart for the CurrentMovementIntentService action and unregistered in
	 * onStop; subclasses can supply their own handling.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	};

	/**
	 * Request codes that onRequestPermissionsResult uses to pick what to resume: the whole
	 * onConnected sequence, or only startLocationUpdates.
	 */
	public static final int REQUEST_LOCATION_PERMS_ONCONNECT = 0;
	public static final int REQUEST_LOCATION_PERMS_ONSTARTUPDATES = 1;

// Components
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	private DriverNavigationDrawer mUserNavigationDrawer;

// Location Services usage
	private PendingIntent mActivityRecognitionPendingIntent;
	private GoogleApiClient mGoogleApiClient;
	private Location mLastLocation;
	private String mLastUpdateTime;
    private LocationRequest mLocationRequest;

	/**
	 * Bundle from the last onConnected, replayed when the permission request raised from
	 * onConnected is granted.
	 */
	private Bundle onConnectBundle = null;

// Coordinates handling
	private final MyHandler mHandler = new MyHandler();
	private MyRunnable mRunnable = new MyRunnable(this);

	@Override
	public void setContentView(int layoutResID, boolean showTabs, String fArea)
	{
		// Set before the super call so the parent builds the driver layout, whose root is cast to
		// DrawerLayout below.
		mRootResourceId = R.layout.activity_driver_base;

		super.setContentView(layoutResID, showTabs, fArea);

		DrawerLayout drawerLayout =	(DrawerLayout)mRootView;
		mUserNavigationDrawer = (DriverNavigationDrawer)drawerLayout.findViewById(R.id.navigation_view);

		mUserNavigationDrawer.setDrawerLayout(drawerLayout);
		mActionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				InputMethodManager inputMethodManager = (InputMethodManager)LmeDriverActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
				super.onDrawerOpened(drawerView);
			}
		};
		drawerLayout.addDrawerListener(mActionBarDrawerToggle);
		mActionBarDrawerToggle.syncState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mLastUpdateTime = "";

		// sBus is cleared again in destroyApiClient.
		sBus = getBusInstance();

		// The client is built once per instance; createLocationRequest must run here because
		// startLocationUpdates passes mLocationRequest to the fused API.
		if (mGoogleApiClient == null)
		{
			mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.addApi(ActivityRecognition.API)
				.build();
			createLocationRequest();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
        // Connecting is asynchronous; onConnected or onConnectionFailed reports the result later.
        mGoogleApiClient.connect();
		IntentFilter filter = new IntentFilter("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The fused location calls need a connected client, so updates are removed only while
		// connected.
		if (mGoogleApiClient.isConnected())
			stopLocationUpdates();

		mGoogleApiClient.disconnect();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The preference listener is active only between onResume and onPause, so refresh requests
		// are only acted on while the screen is in the foreground.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		if (mGoogleApiClient.isConnected())
			stopLocationUpdates();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		// Before the first connection completes, isConnected is false here, and onConnected starts
		// the updates instead.
		if (mGoogleApiClient.isConnected())
			startLocationUpdates();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle)
	{
		Log.i(TAG, "Connected to GoogleApiClient");

		// After a refusal, the deny flag stops repeated prompts: the dialog explains location use
		// and closes the activity.
		if (Util.isLocationPermissionDenyFlagSet(this))
		{
			showLocationPermsDeniedDialog();
			return;
		}
		onConnectBundle = bundle;	// Save in case it's needed if the permissions request is accepted later.

// Get Location, if possible, and start updates.
		if (mLastLocation == null)
		{
			// Either permission is enough, so the request is made only when both are missing. The
			// early return leaves the rest to onRequestPermissionsResult, which replays
			// onConnected with the saved bundle.
			if (	(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
					(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)	)
			{
				ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION_PERMS_ONCONNECT);
				return;
			}
			// getLastLocation can return null when no fix is cached; mLastLocation then stays null
			// and the next onConnected tries again.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
		}

// Start getting Activity updates
		if (mActivityRecognitionPendingIntent == null)
		{
			mActivityRecognitionPendingIntent = PendingIntent.getService(getApplicationContext(), 0, new Intent(this, ActivityRecognitionIntentService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

			ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 20 * 1000, mActivityRecognitionPendingIntent);
		}

       	startLocationUpdates();
	}


	/**
	 * The dialog's button finishes the activity, so the screen does not stay open without location
	 * access.
	 */
	private void showLocationPermsDeniedDialog()
	{
		String appName =  getResources().getString(R.string.app_name);
		Util.showDialogError(this,
			appName + " uses your location to plot your current position on maps and to sort some results listings when in use.  " + appName + " also sends automated check calls (for carrier drivers only).",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					finish();
				}
			});
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Fine or coarse alone is enough (as onConnected and startLocationUpdates check), so the
		// request counts as denied only when every permission in it was refused. An interrupted
		// request, which has no results, is not taken as a refusal.
		boolean permGranted = grantResults.length == 0;
		for (int result : grantResults)
		{
			if (result == PackageManager.PERMISSION_GRANTED)
			{
				permGranted = true;
			}
		}

		// ONCONNECT reruns all of onConnected, so the last location is read and activity updates
		// are registered; ONSTARTUPDATES only restarts location updates. A refusal in either case
		// sets the deny flag, so the next check shows the dialog instead of prompting again.
		if (requestCode == REQUEST_LOCATION_PERMS_ONCONNECT)
		{
			if (permGranted)
			{
				Util.clearLocationPermissionDenyFlag(this); // All is good, remove the Deny flag, just in case...
				onConnected(onConnectBundle);
			}
			else
			{
				Util.setLocationPermissionDenyFlag(this);
			}
		}
		else if (requestCode == REQUEST_LOCATION_PERMS_ONSTARTUPDATES)
		{
			if (permGranted)
			{
				Util.clearLocationPermissionDenyFlag(this); // All is good, remove the Deny flag, just in case...
				startLocationUpdates();
			}
			else
			{
				Util.setLocationPermissionDenyFlag(this);
			}
		}
	}


	/**
	 * Does nothing unless connected. Otherwise it removes activity updates, detaches this
	 * activity's callbacks, disconnects, and nulls both the client and sBus.
	 */
	private void destroyApiClient()
	{
		if (mGoogleApiClient.isConnected())
		{
			ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, mActivityRecognitionPendingIntent);

			mGoogleApiClient.unregisterConnectionCallbacks(this);
			mGoogleApiClient.unregisterConnectionFailedListener(this);
			mGoogleApiClient.disconnect();

			sBus = null;
			mGoogleApiClient = null;
		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// Reconnecting runs onConnected again, but its guards on mLastLocation and the
		// PendingIntent skip the one-time steps, leaving only startLocationUpdates.
		Log.d(TAG, "Connection to Google API Services suspended.");
		mGoogleApiClient.connect();
	}


	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{
		// Only logged; there is no retry or resolution attempt.
		Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
	}

// onLocationChanged--override of LocationListener.onLocationChanged()
	@Override
	public void onLocationChanged(Location location)
	{
		Log.i(TAG, "Location updated");
		// Replaces the fix read by the three getters below; the time is the current local time
		// formatted with the default locale's time format.
		mLastLocation = location;
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
	}


	protected void createLocationRequest()
	{
        // Asks for updates every 10 s but accepts them as often as every 5 s if they come sooner,
        // at high-accuracy priority.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}


	protected void startLocationUpdates()
	{
		if (Util.isLocationPermissionDenyFlagSet(this))
		{
			showLocationPermsDeniedDialog();
			return;
		}
		// Same rule as onConnected, but the request code sends a grant back here rather than to
		// onConnected.
		if
			((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
			(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
		{
			ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION_PERMS_ONSTARTUPDATES);
		}
		else
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}


	protected void stopLocationUpdates()
	{
		Log.i(Util.getTag(), "LmeDriverActivity: Removing location updates.");
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}


	/**
	 * Returns null until the first fix arrives; unboxing the result into a double before a fix
	 * would throw.
	 */
	public Double getLatitude()
	{
		return ((mLastLocation != null) ? mLastLocation.getLatitude() : null);
	}


	public Double getLongitude()
	{
		return ((mLastLocation != null) ? mLastLocation.getLongitude() : null);
	}


	public Float getGPSAccuracy()
	{
		return ((mLastLocation != null) ? mLastLocation.getAccuracy() : null);
	}

	/**
	 * Returns whether a dialog was shown: false for text Util.isEmptyString treats as empty, true
	 * otherwise. The text is placed into the driver_report_missing_item string, and OK only
	 * dismisses the dialog.
	 */
	public boolean showDriverReportAlert(String text)
	{
		Boolean retVal;

		if (Util.isEmptyString(text))
			retVal = false;
		else
		{
			AlertDialog alert = new AlertDialog.Builder(LmeDriverActivity.this, R.style.McLeod_Dialogs)
					.setTitle("Error")
					.setMessage(getString(R.string.driver_report_missing_item, text))
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
						}
					}).create();
			alert.show();
			retVal = true;
		}
		return retVal;
	}
	
// SharePreferenceChangeListener method.  Runs the CurrentMovementIntentService when a movement refresh is requested.
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Acts only when the key changes to true. Writing false back fires this listener again,
		// but the getBoolean check then fails, so there is no loop.
		if (key.equals(KEY_PREF_REFRESH_MOVE) && sharedPreferences.getBoolean(KEY_PREF_REFRESH_MOVE, false))
		{
			Log.e(Util.getTag(), "onSharedPreferenceChanged: KEY_PREF_REFRESH_MOVE received. Refreshing...");
			startService(new Intent(this,CurrentMovementIntentService.class));
			sharedPreferences.edit().putBoolean(KEY_PREF_REFRESH_MOVE, false).apply();
		}
	}

	/**
	 * Returns false only while the stored passengerDateTime, in epoch milliseconds, is later than
	 * now. For example, a value one hour ahead gives false, while a past value or a missing key
	 * gives true.
	 */
	public boolean shouldCheckActivty()
	{
		boolean shouldCheck = true;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (sharedPref.contains("passengerDateTime"))
		{
			Date currentDate = new Date();
			Long prefCheckTime = sharedPref.getLong("passengerDateTime", currentDate.getTime());
			Date maybeNextCheckTime = new Date(prefCheckTime);

			if (currentDate.before(maybeNextCheckTime)) {
				shouldCheck = false;
			}
		}

		return shouldCheck;
	}

	public void showNavigationDrawer()
	{
		showNavigationDrawer(true);
	}

	/**
	 * Only shows or hides the toolbar drawer indicator.
	 */
	public void showNavigationDrawer(boolean visible)
	{
		mActionBarDrawerToggle.setDrawerIndicatorEnabled(visible);
	}
}
