package com.tms.android.lib.services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.R;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

/**
 * Silences lint's check that flags a Service subclass not declared in the manifest.
 */
@SuppressLint("Registered")
public class PositionTrackerService extends Service implements LocationListener {
   private Context mContext;

   // flag for GPS status
   boolean isGPSEnabled = false;

   // flag for network status
   boolean isNetworkEnabled = false;

   boolean isPassiveEnabled = false;

   // flag for whether any location provider is available
   boolean canGetLocation = false;

   Location location; // location
   double latitude; // latitude
   double longitude; // longitude
   double speed;
   double bearing;

   Date lastUpdate;
   
   /**
    * Metres per second to miles per hour: 10 m/s * 2.23694 = 22.3694 mph.
    */
   public static double MPS2MPH = 2.23694;

   /**
    * Lets the class be used as a plain helper object. onCreate is called directly here, so
    * location updates are registered without the system starting the service.
    */
   public PositionTrackerService(Context context) {
      mContext = context;
      onCreate();
   }

   // The minimum distance to change Updates in meters
   private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

   // The minimum time between updates in milliseconds
   private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

   // Declaring a Location Manager
   protected LocationManager locationManager;

   /**
    * Used when the system creates the service. mContext is then filled in by onCreate.
    */
   public PositionTrackerService() {
      super();
   }
   
   @SuppressLint("MissingPermission")
   public void onCreate() {
      super.onCreate();
      // Context order: the constructor argument, then the shared ContextWrapper.CONTEXT, then this
      // service's application context.
      if (this.mContext == null)
         this.mContext = ContextWrapper.CONTEXT;

      if (this.mContext == null)
         this.mContext = getApplicationContext();
      
      Log.d(Util.getTag(mContext), "In onCreate()");
      locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

      Intent intent = new Intent("com.tms.android.ACTION_UPDATE_LOCATION");
      // Repeating fixes go out as broadcasts with this action. They are not delivered to this
      // object.
      PendingIntent pintent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

      try {
         // prefer GPS, fall back to the network provider
         if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            this.canGetLocation = true;

            // Only time throttles updates, because the minimum distance is 0: at most one fix per
            // 60000 ms.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, pintent);
            // The one fix requested here arrives at onLocationChanged, which only logs it. The
            // location field is left unchanged.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);

            Log.d(Util.getTag(mContext), "Requested location updates from GPS_PROVIDER.");

         } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.canGetLocation = true;

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, pintent);
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);

            Log.d(Util.getTag(mContext), "Requested location updates from NETWORK_PROVIDER.");
         } else {
            Log.d(Util.getTag(mContext), "Unable to request location updates!");
         }
      } catch (Exception ex) {
         // Any failure, such as a missing location permission, is only logged. canGetLocation
         // keeps whatever value it had reached.
         Log.e(Util.getTag(mContext), "Unable to determine network status.", ex);
      }
   }

   public int onStartCommand(Intent intent, int flags, int startId) {
      Log.d(Util.getTag(mContext), "In onStartCommand()");

      Date time = new Date();

      if (lastUpdate == null) {
         lastUpdate = new Date();
      }
      else if (time.getMinutes() - lastUpdate.getMinutes() > 1) {
      }
      
      // lastUpdate always ends up as the time of this call.
      lastUpdate = time;

      // Asks the system to recreate the service if its process is killed.
      return START_STICKY;
   }

   @SuppressLint("MissingPermission")
   public Location getLocation() {
      try {
         if (locationManager == null) {
            Log.e(Util.getTag(mContext), "LocationManager unavailable. Could not get position.");
            return null;
         }

         isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
         isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
         isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

         // Returns null here even when a location is already cached. The passive provider is only
         // tried when GPS or network is enabled.
         if (!isGPSEnabled && !isNetworkEnabled) {
            // no network provider is enabled
            Log.d(Util.getTag(mContext), "Network and GPS unavailable. Could not get position.");
            return null;
         } else {
            this.canGetLocation = true;
            // Each call looks the position up again. The previous fix is kept only if no provider
            // yields one.
            Location previous = location;
            location = null;
            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
               // Providers are tried in order. The first one that yields a fix is used.
               if (location == null) {
                  if (locationManager != null) {
                     location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                     if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        speed = location.getSpeed();
                        bearing = location.getBearing();
                     }
                  }
               }

            }

            // Otherwise get location from Network Provider
            if (isNetworkEnabled) {
               if (location == null) {
                  if (locationManager != null) {
                     location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                     if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        speed = location.getSpeed();
                        bearing = location.getBearing();
                     }
                  }
               }
            }

            if (isPassiveEnabled) {
               if (location == null) {
                  if (locationManager != null) {
                     location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                     if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        speed = location.getSpeed();
                        bearing = location.getBearing();
                     }
                  }
               }
            }
            if (location == null)
               location = previous;
         }
      } catch (Exception e) {
         // On an exception, the cached location is returned as it stands, possibly null.
         Log.e(Util.getTag(), "getLocation: Unable to acquire location", e);
      }

      // May be a fix of any age, because getLastKnownLocation does not request a fresh one.
      return location;
   }

   /**
    * Function to check GPS/wifi enabled
    * 
    * @return boolean
    * */
   public boolean canGetLocation() {
      return this.canGetLocation;
   }

   /**
    * Function to show settings alert dialog On pressing Settings button will
    * launch Settings Options
    * */
   public void showSettingsAlert() {

      // Build an alert dialog here that requests that the user enable
      // the location services
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.McLeod_Dialogs);

      // Setting Dialog Title
      alertDialog.setTitle("GPS is settings");

      // Setting Dialog Message
      alertDialog.setMessage("GPS is not enabled. Would you like to view the settings menu?");

      // On pressing Settings button
      alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(intent);
         }
      });

      // On pressing cancel button
      alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
         }
      });

      // Showing Alert Message
      alertDialog.show();
   }

   /**
    * Function to get latitude
    * */
   public double getLatitude() {
      // Without a cached fix, this returns the last stored value, which is 0.0 if none was ever
      // set. The other getters behave the same way.
      if (location != null)
         latitude = location.getLatitude();

      // return latitude
      return latitude;
   }

   /**
    * Function to get longitude
    * */
   public double getLongitude() {
      if (location != null)
         longitude = location.getLongitude();

      // return longitude
      return longitude;
   }

   /**
    * Function to get speed
    * */
   public double getSpeed() {
      if (location != null)
         speed = location.getSpeed();

      // return speed
      return speed;
   }

   /**
    * Function to get bearing
    * */
   public double getBearing() {
      if (location != null)
         bearing = location.getBearing();

      // return bearing
      return bearing;
   }

   /**
    * Stop using GPS listener Calling this function will stop using GPS in your
    * app
    * */
   public void stopUsingGPS() {
      // Removes this listener's registration and the broadcast updates requested with the
      // PendingIntent in onCreate.
      if (locationManager != null) {
         locationManager.removeUpdates(this);
         locationManager.removeUpdates(PendingIntent.getBroadcast(mContext, 0, new Intent("com.tms.android.ACTION_UPDATE_LOCATION"), 0));
      }
   }

   public void onLocationChanged(Location location) {
      Log.d(Util.getTag(), "onLocationChanged: location=" + location);
   }

   public void onProviderDisabled(String provider) {
   }

   public void onProviderEnabled(String provider) {
   }

   public void onStatusChanged(String provider, int status, Bundle extras) {
   }

   public IBinder onBind(Intent intent) {
      return null;
   }

   /**
    * Sends a request to the server with the current position of this device.
    * 
    * @return element 0 is TRUE if the send succeeded; element 1 is TRUE if the message was stored for a later attempt.
    */
   public Boolean[] sendCarrierPositionUpdate(String xml) {
      // Index 0 is true only on HTTP 201. Index 1 is true when the XML was stored for a resend.
      Boolean results[] = new Boolean[2];

      Log.d(Util.getTag(mContext), "Lat: " + latitude + " ,Long: " + longitude + " ,Speed: " + speed + " ,Bearing: " + bearing);
      Log.d(Util.getTag(mContext), xml);

      getLocation();
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("latitude", String.valueOf(latitude));
      // The longitude is sent negated, so -87.6 goes out as "87.6". The stored copy keeps the
      // un-negated field value.
      params.put("longitude", String.valueOf(longitude * -1));

      // The connectivity check uses ContextWrapper.CONTEXT, not mContext.
      if (Util.isNetworkConnected(ContextWrapper.CONTEXT)) {
         HttpRequest req = TmsHttpRequest.put(mContext, "/callins", params, xml);
         // An I/O failure in code() surfaces as HttpRequest's unchecked exception and propagates
         // to the caller. The message is not stored.
         int statusCode = req.code();

         if (statusCode == HttpURLConnection.HTTP_CREATED) {
            results[0] = true;
            results[1] = false;
         }
         else {
            results[0] = false;

            // Whether a status is worth resending is decided by ResendUtil. Otherwise the message
            // is dropped.
            if (ResendUtil.shouldRetryRequest(statusCode)) {
               storeMessageForRetry(xml);
               results[1] = true;    // Message will be requeued
            }
            else {
               results[1] = false;  // Message will NOT be requeued
            }
         }
      }
      else {
         storeMessageForRetry(xml); // No network connection, will always retry.
         results[0] = false;
         results[1] = true;
      }

      return results;
   }

   /**
    * Send driver position update to the Carrier Mobile API inbound queue endpoint.  Data is XML formatted.
    * @return element 0 is TRUE if the send succeeded; element 1 is TRUE if the message was stored for a later attempt.
    */
   public Boolean[] sendDriverPositionUpdate() {
      // When no location is available, no XML is built and both elements stay null. Callers must
      // treat null as "not sent, not stored".
      Boolean results[] = new Boolean[2];
      
      // Post an XML document
      String xml = generateDriverPositionUpdateXml();

      // Valid xml document?
      if (!Util.isEmptyString(xml)) {
         Log.d(Util.getTag(mContext), "Lat: " + latitude + ", Long: " + longitude + ", Speed: "+ speed + ", Bearing: " + bearing);
         Log.d(Util.getTag(mContext), xml);
         
         if (Util.isNetworkConnected(ContextWrapper.CONTEXT)) {
            // Success here also means HTTP 201.
            HttpRequest req = TmsHttpRequest.post(mContext, "/mcmessages/inbound", null, xml);
            int statusCode = req.code();
            
            if (statusCode == HttpURLConnection.HTTP_CREATED) {
               results[0] = true;
               results[1] = false;
            }
            else {
               results[0] = false;

               if (ResendUtil.shouldRetryRequest(statusCode)) {
                  storeMessageForRetry(xml);
                  results[1] = true;   // Message will be requeued;
               }
               else {
                  results[1] = false;  // Message will NOT be requeued
               }
            }
         }
         else {
            storeMessageForRetry(xml); // No network connection, will always retry.
            results[0] = false;
            results[1] = true;
         }
      }

      return results;
   }

   /**
    * Generates a string of XML formatted data containing the driver position update 
    * @return - String
    */
   private String generateDriverPositionUpdateXml() {
      String xml = null;

      // Do we have a position to use for the update?
      if (getLocation() != null) {
         // The same code fills both the unit and the address elements.
         String unitId = RowUsers.getCurrentUser().getTypeMasterCode();

         StringBuilder sb = new StringBuilder("<packets><data>");
         sb.append("<type>position</type>");
         sb.append("<unit>").append(unitId).append("</unit>");
         sb.append("<address>").append(unitId).append("</address>");
         sb.append("<latitude>").append(latitude).append("</latitude>");
         // The longitude is written as stored, not negated, unlike the request parameters of the
         // other two sends.
         sb.append("<longitude>").append(longitude).append("</longitude>");
         // positionDate is the time of the fix, not the time of sending.
         sb.append("<positionDate>").append(DataFormatter.dateMcMessageXmlConvert(new Date(location.getTime()))).append("</positionDate>");
         sb.append("</data></packets>");

         xml = sb.toString();
      }

      return xml;
   }
   
   /**
    * Sends a confirmation request to the server for not driving.
    * @return element 0 is TRUE if the initial attempt succeeded; element 1 is TRUE if the request was stored for a later attempt.
    */
   public Boolean[] sendDriverConfirmationOfNotDriving() {
      // Both elements stay null when no location is available.
      Boolean results[] = new Boolean[2];
      
      // Do we have a position to use for the update?
      if (getLocation() != null) {
         Log.d(Util.getTag(mContext), "Lat: " + latitude + " ,Long: " + longitude + " ,Speed: " + speed + ", Bearing: " + bearing);
         
         String userId = RowUsers.getCurrentUser().getTypeMasterCode();
         HashMap<String, String> params = new HashMap<String, String>();
         // This date is the send time. The stored resend row uses the fix time instead.
         params.put("date", DataFormatter.DATETIME_FORMATTER.format(new Date()));
         params.put("latitude", String.valueOf(latitude));
         params.put("longitude", String.valueOf(longitude * -1)); // send the longitude negated
         // Speed is converted to mph for the request only. The stored row keeps metres per second.
         params.put("speed", String.valueOf(speed * MPS2MPH));
         params.put("course", String.valueOf(bearing));

         if (Util.isNetworkConnected(ContextWrapper.CONTEXT)) {
            try {
               HttpRequest req = TmsHttpRequest.post(mContext, "/drivers/" + userId + "/confirmNotDriving", params, null);
               int statusCode = req.code();
               
               // This endpoint counts HTTP 200 as success, not 201.
               if (statusCode == HttpURLConnection.HTTP_OK) {
                  results[0] = true;
                  results[1] = false;
               }
               else {
                  results[0] = false;

                  if (ResendUtil.shouldRetryRequest(statusCode)) {
                     storeNotDrivingMessageForRetry(userId);
                     results[1] = true;    // Message will be requeued
                  }
                  else {
                     results[1] = false;   // Message will NOT be requeued
                  }
               }
            }
            catch (Exception ex) {
               Log.e(Util.getTag(), "An error occurred sending not-driving confirmation to the server", ex);
               storeNotDrivingMessageForRetry(userId);
               results[0] = false;
               results[1] = true;
            }
         }
         else {
            // We do not have a network connection.  Always retry this request.
            storeNotDrivingMessageForRetry(userId);
            results[0] = false;
            results[1] = true;
         }
      }
      
      return results;
   }

   private void storeNotDrivingMessageForRetry(String userId) {
      DBHelper dbhelper = new DBHelper(ContextWrapper.CONTEXT);
      // Stores the raw field values: longitude not negated and speed in metres per second.
      dbhelper.addNotDriving(latitude, longitude, speed, bearing, new Date(location.getTime()), userId);
   }

   /**
    * Store the position of this device for a later delivery to the server.
    * Use this when the initial attempt to reach the server was unsuccessful.
    * @param xml 
    */
   private void storeMessageForRetry(String xml) {
      DBHelper dbhelper = new DBHelper(ContextWrapper.CONTEXT);
      // The row takes its values from the fields set by the last getLocation, together with the
      // given XML.
      dbhelper.addPosition(latitude, longitude, speed, bearing, location != null ? new Date(location.getTime()) : new Date(), xml);
   }
}
