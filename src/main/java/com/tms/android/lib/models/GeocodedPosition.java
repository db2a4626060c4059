/*
 * Holds a latitude and longitude as strings and offers static helpers that turn a Geocodable
 * address into a position and show it on a map. getGeocodedPosition sends the address fields as
 * query parameters to the /geocode endpoint through TmsHttpRequest and parses the body with
 * GeocodedPositionParser. callGeocodeService runs that lookup on a new thread and copies a
 * complete result back into the address. It then posts launchMap to the main looper, which opens
 * Google Maps with a labelled marker or shows a toast when it cannot.
 */
package com.tms.android.lib.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.parsers.GeocodedPositionParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GeocodedPosition implements Cloneable, Serializable {

    private static final long serialVersionUID = 2269927403909788734L;

    /**
     * Both coordinates are kept as the strings the parser or setters supply, with no numeric
     * check.
     */
    private String mLatitude;
    private String mLongitude;

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String value) {
        mLatitude= value;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String value) {
        mLongitude= value;
    }

    @Override
    public Object clone() {
        // Shallow copy through Object.clone; both fields are immutable strings, so the copy is
        // independent. Returns null only if cloning is refused.
        Object clonedObj = null;
        try{
            clonedObj = super.clone();
        }catch(CloneNotSupportedException cnse){
            Log.e(Util.getTag(), "Unable to clone customer record.");
        }
        return clonedObj;
    }

    @Override
    public String toString() {
        return "lat:" + mLatitude + ", long:" + mLongitude;
    }

    /*
    Queries the geocode service for the position of the given address.
     */
    public static GeocodedPosition getGeocodedPosition(final Context context, Geocodable address) {

        // Performs the request on the calling thread, which is why callGeocodeService wraps it in
        // a worker thread. Returns null on an empty body or a failed request.
        GeocodedPosition position = null;
        Log.d(Util.getTag(), "GeocodedPosition.getGeocodedPosition() called with: context = [" + context + "], geo = [" + address + "]");

        Map<String, String> params = new HashMap<String, String>();

        try {
            // Values are URL-encoded as UTF-8, and addr2 is sent only when non-empty.
            params.put("addr1",  URLEncoder.encode(address.getAddr1(), "UTF-8"));
            if (address.getAddr2() != null && !address.getAddr2().equals("")) {
                params.put("addr2", URLEncoder.encode(address.getAddr2(), "UTF-8"));
            }

            params.put("city", URLEncoder.encode(address.getCity(), "UTF-8"));
            params.put("state", URLEncoder.encode(address.getState(), "UTF-8"));
            params.put("zip", URLEncoder.encode(address.getZip(), "UTF-8"));
        } catch (Exception ex) {
            // If any encoding step throws, for instance on a null field, the same keys are
            // refilled with raw values, replacing any encoded ones already put.
            Log.e(Util.getTag(), "Could not encode address information");
            params.put("addr1",  address.getAddr1());
            if (address.getAddr2() != null && !address.getAddr2().equals("")) {
                params.put("addr2", address.getAddr2());
            }

            params.put("city", address.getCity());
            params.put("state", address.getState());
            params.put("zip", address.getZip());
        }

        try {
            HttpRequest request = TmsHttpRequest.get(context.getApplicationContext(), "/geocode", params);
            // An empty body leaves position null, as does an HttpRequestException caught below.
            if (!request.isBodyEmpty()) {
                GeocodedPositionParser parser = new GeocodedPositionParser();
                position = parser.parseDataSet(request.body());
                Log.d(Util.getTag(), "GeocodedPosition.getGeocodedPosition: pos=[" + position + "]");
            }
        } catch (HttpRequest.HttpRequestException ex) {
            Log.e(Util.getTag(), "Geocode request failed", ex);
        }

        return position;
    }

    public static void launchMap(Context context, Geocodable location) {

        try {
            // getApplicationInfo throws when the Google Maps package is not installed, which jumps
            // straight to the toast.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );

            // Example: latitude 41.5, longitude -81.6 and label Depot give
            // geo:0,0?q=41.5,-81.6(Depot), where the parenthesised text labels the marker.
            Uri uri = Uri.parse("geo:0,0?q=" + location.getLatitude() + "," + location.getLongitude() +
                    "(" + location.getLabel() + ")");

            Log.d(Util.getTag(), "GeocodedPosition.launchMap: uri=[" + uri + "]");


            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Callers pass application contexts too, which can start an activity only in a new task.
            if (!(context instanceof android.app.Activity)) mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mapIntent);
        } catch ( Exception e ) {
            // Any failure in the block, including no activity able to handle the intent, ends in
            // this toast, shown through the application context.
            Toast.makeText(context.getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns at once, while the lookup and map launch happen later. Nothing is reported when the
     * position is null or lacks a coordinate.
     */
    public static void callGeocodeService(final Context context, final Geocodable address) throws Exception {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                //call webservice
                GeocodedPosition pos = getGeocodedPosition(context, address);
                if (pos != null && pos.getLatitude() !=null && pos.getLongitude() != null) {
                    // The coordinates are written into the caller's address object from the worker
                    // thread, before the map is launched.
                    address.setLatitude(pos.getLatitude());
                    address.setLongitude(pos.getLongitude());
                    // This handler moves the launchMap call, with its startActivity and toast,
                    // onto the main thread.
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GeocodedPosition.launchMap(context, address);
                        }
                    });

                }

            }
        });
        t.start();
    }

}
