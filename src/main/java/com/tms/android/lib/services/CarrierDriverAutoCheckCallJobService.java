/*
 * Runs as a scheduled job that records an automated check call for the current movement and then
 * uploads queued callins. onStartJob restores the movement from the job's current_move string
 * extra. It stores a new callin row for the present time with the best last-known location, then
 * starts ProcessCallinsTask. That task sends each callin row whose success is not 1 by PUT to
 * /callins, marks 201 replies as sent and counts retries otherwise. It then broadcasts
 * CHECKCALL_REFRESH_BROADCAST with the movement, so CarrierDriverAutoCheckCallReceiver can make
 * sure the periodic job exists, and calls jobFinished.
 */
package com.tms.android.lib.services;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

public class CarrierDriverAutoCheckCallJobService extends JobService {

    /**
     * Set in onStartJob and read later by getXmlData and by the task's onPostExecute when it
     * rebroadcasts the movement.
     */
    private RowMovement mMovement = null;

    /**
     * Set by getLatestBestLocation. addCheckCallForHereAndNow reads it right after that call to
     * decide whether the returned location can be dereferenced.
     */
    private boolean locationFound;

    /**
     * Kept so onPostExecute can hand the same JobParameters to jobFinished.
     */
    private JobParameters mParams;

    public CarrierDriverAutoCheckCallJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(Util.getTag(), " ");
        Log.d(Util.getTag(), "in CarrierDriverAutoCheckCallJobService.onStartJob()");

        try {
            // The movement arrives as a serialized string because a PersistableBundle cannot hold
            // Serializable objects. Returning false tells the scheduler no work is still running
            // for this job.
            if (params.getExtras() != null && params.getExtras().containsKey("current_move")) {
                mMovement = (RowMovement) Util.deserializeToTableRow(params.getExtras().getString("current_move"));
            } else {
                Log.e(Util.getTag(), "Unable to process check call queue. No Movement passed.");
                return false;
            }
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to get movement for check call, aborting", ex);
            return false;
        }

        // Runs on the main thread before the task starts, so the new row is already in the callin
        // table when the task queries it and is sent in this same run.
        addCheckCallForHereAndNow();

        // Must be assigned before the task is started, since onPostExecute passes it to
        // jobFinished.
        mParams = params;
        new CarrierDriverAutoCheckCallJobService.ProcessCallinsTask().execute();

        // the work goes on in ProcessCallinsTask, which calls jobFinished once the callins are sent
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // don't ask for the job to be rescheduled
        return false;
    }

    /**
     * Stores one callin row stamped with the same Date used inside its XML, so call_date_time and
     * the stored date agree. Latitude and longitude stay null when no provider has a cached fix.
     */
    private void addCheckCallForHereAndNow() {
        Date now = new Date();
        String checkcallXml = getXmlData(now);
        // location info is not included in the checkcall xml;
        // it's stored with the callin and sent as separate latitude, longitude params
        Double latitude = null;
        Double longitude = null;

        Location location = getLatestBestLocation();
        if (locationFound) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            Log.e(Util.getTag(), "addCheckCallForHereAndNow: Unable to get location, so lat and long will be null.");
        }

        DBHelper dbHelper = new DBHelper(getApplicationContext());
        // add latitude, longitude
        dbHelper.addCallin(latitude, longitude, now, checkcallXml);
    }

    private String getXmlData(Date checkcallDate) {
        StringBuilder returnBuilder = new StringBuilder();
        returnBuilder.append("<callin ");
        // For a movement with id 12 whose first order is 34, the result has the form <callin
        // movement_id="12" order_id="34" call_date_time="..." remark="Automated check call at ..."
        // />. The call_date_time comes from dateXmlConvert and the remark time from
        // DATETIME_MIL_OUT_FORMATTER.
        returnBuilder.append("movement_id=\"").append(mMovement.getString("id")).append("\" ");
        returnBuilder.append("order_id=\"").append(mMovement.getFirstOrderId()).append("\" ");

        returnBuilder.append("call_date_time=\"").append(DataFormatter.dateXmlConvert(checkcallDate)).append("\" ");
        String remark = "Automated check call at ".concat(DataFormatter.DATETIME_MIL_OUT_FORMATTER.format(checkcallDate));
        returnBuilder.append("remark=\"").append(remark).append("\" ");

        returnBuilder.append("/>");

        Log.d(Util.getTag(), returnBuilder.toString());
        return returnBuilder.toString();
    }

    /**
     * Returns null when the provider is disabled, has no cached fix, or is unknown to
     * LocationManager (IllegalArgumentException). Only the cached fix is read; no new fix is
     * requested.
     */
    private Location getLocationByProvider(String provider) {
        Location location = null;
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        } catch (IllegalArgumentException e) {
            Log.d(Util.getTag(), "Cannot access Provider " + provider);
        }
        return location;
    }

    /**
     * A missing fix yields the other one, or null when both are missing. Otherwise a GPS fix under
     * five seconds old wins, then a fresh network fix, then whichever of the two is newer.
     */
    private Location getBestLocation() {

        Location gpslocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        Location ret;

        boolean gpsIsOld = false;
        boolean networkIsOld = false;
        long fiveSecondsMillis = (1000 * 5);  // SET AT 5 seconds because this is just a request to get the current location.

        // 1. If no GPS location exists, return the network location
        // 2. If no network location exists, return the GPS location
        if (gpslocation == null) {
            Log.d(Util.getTag(), "getBestLocation: No GPS Location available.");
            ret = networkLocation;
        } else if (networkLocation == null) {
            Log.d(Util.getTag(), "getBestLocation: No Network Location available");
            ret = gpslocation;
        }

        // 3. Are the locations fresh?
        else {

            // At 100000 ms, oldTime is 95000. A GPS fix at 97000 is fresh and returned even if the
            // network fix is at 99000. GPS at 90000 with network at 96000 returns network. GPS at
            // 80000 with network at 85000 returns network as the newer, and equal times also fall
            // to network.
            long oldTime = System.currentTimeMillis() - fiveSecondsMillis;
            if (gpslocation.getTime() < oldTime) {
                gpsIsOld = true;
            }
            if (networkLocation.getTime() < oldTime) {
                networkIsOld = true;
            }

            // 4. If either are not old, return the newest
            if (!gpsIsOld) {  // gps is not old
                Log.d(Util.getTag(), "getBestLocation: Returning current GPS Location");
                ret = gpslocation;

            } else if (!networkIsOld) {  // network is not old
                Log.d(Util.getTag(), "getBestLocation: GPS is old, Network is current, returning network");
                ret = networkLocation;

            } else {
                if (gpslocation.getTime() > networkLocation.getTime()) {  // GPS is newer than Network
                    Log.d(Util.getTag(), "getBestLocation: Both are old, returning gps(newer)");
                    ret = gpslocation;
                } else {                                                   // Network is newer than GPS
                    Log.d(Util.getTag(), "getBestLocation: Both are old, returning network(newer)");
                    ret = networkLocation;
                }
            }
        }
        return ret;
    }

    /**
     * Wraps getBestLocation and records in locationFound whether a fix came back.
     */
    private Location getLatestBestLocation() {
        locationFound = Boolean.FALSE;
        Location location = getBestLocation();
        if (location == null) {
            Log.e(Util.getTag(), "getLatestBestLocation: Location could not be determined. Make sure Location is enabled on the device and try again.");
            location = null;
        } else {
            locationFound = Boolean.TRUE;
        }
        return location;
    }

    @SuppressLint("StaticFieldLeak")
    private class ProcessCallinsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(Util.getTag(), "In ProcessCallinsTask.doInBackground()");
            DBHelper d = new DBHelper(getApplicationContext());
            // Loops over every row the cursor returns, not just the callin added in onStartJob, so
            // earlier rows that come back here are resent as well.
            Cursor resultU = d.getUnsentRecords("callin");
            String ws_xml;
            int id;
            Double latitude;
            Double longitude;
            resultU.moveToFirst();
            while (!resultU.isAfterLast()) {
                ws_xml = resultU.getString(resultU
                        .getColumnIndex("xml"));
                id = resultU.getInt(resultU
                        .getColumnIndex("id"));
                int success = resultU
                        .getInt(resultU
                                .getColumnIndex("success"));
                // A callin stored without a location has NULL here (getDouble would give 0).
                latitude = resultU.isNull(resultU.getColumnIndex("latitude")) ? null : resultU.getDouble(resultU.getColumnIndex("latitude"));
                longitude = resultU.isNull(resultU.getColumnIndex("longitude")) ? null : resultU.getDouble(resultU.getColumnIndex("longitude"));
                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()), "Attempting resend of callin...");
                    try {
                        HashMap<String, String> reqParams = null;
                        // Coordinates go as query parameters only when both are present. Otherwise
                        // reqParams stays null and only the XML body is sent.
                        if (latitude != null && longitude != null) {
                            reqParams = new HashMap<>();
                            reqParams.put("latitude", String.valueOf(latitude));
                            reqParams.put("longitude", String.valueOf(longitude));
                        }
                        HttpRequest res = TmsHttpRequest.put(
                                getApplicationContext(),
                                "/callins",
                                reqParams, ws_xml);
                        if (res.code() == HttpURLConnection.HTTP_CREATED) {
                            d.getWritableDatabase().execSQL(
                                    "update callin set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + res.body());
                            d.getWritableDatabase().execSQL(
                                    "update callin set retries = retries + 1 where id = "
                                            + id);
                        }
                    } catch (Exception ex) {
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        d.getWritableDatabase().execSQL(
                                "update callin set retries = retries + 1 where id = " + id);
                    }
                }
                resultU.moveToNext();
            }
            resultU.close();
            d.clearSentRecords("callin");
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {

            Log.v(Util.getTag(), "CarrierDriverAutoCheckCallJobService.ProcessCallinsTask.onPostExecute(): pinging CarrierDriverAutoCheckCallReceiver");
            // broadcast to the BroadcastReceiver, and have it reschedule us based on the interval
            Intent broadcast = new Intent(CarrierDriverAutoCheckCallReceiver.CHECKCALL_REFRESH_BROADCAST);

            Bundle extraInfo = new Bundle();
            extraInfo.putSerializable("current_move", mMovement);
            broadcast.putExtras(extraInfo);

            sendBroadcast(broadcast);

            Log.d(Util.getTag(), "ProcessCallinsTask: Processed callins at " + (new Date()).toString());
            // Called last, on the main thread, after the broadcast. false means no retry of this
            // run is requested.
            jobFinished(mParams, false);
        }
    }

}
