package com.tms.android.carriers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Driving directions for the available-loads maps: GetGoogleMapsDirectionsTask asks a directions
 * web service for the route between two points, and renderRoute draws it on a map.
 * <p>
 * The service speaks the Google Directions web service's JSON: GET
 * {base}/maps/api/directions/json?origin=lat,lng&amp;destination=lat,lng&amp;mode=driving, answered
 * with {"status":"OK","routes":[{"overview_polyline":{"points":"..."},"legs":[...]}]}. The base is
 * the setting "directionsUrl" (for Google, https://maps.googleapis.com); when it is not set, the
 * app's server URL (setting "url", see TmsHttpRequest.getBaseUrl) is used, so the server answers.
 */
public class MapHelper {

	/**
	 * Setting that holds the base URL of the directions service.
	 */
	public static final String PREF_DIRECTIONS_URL = "directionsUrl";

	/**
	 * Path of the directions call under the base URL.
	 */
	public static final String DIRECTIONS_PATH = "/maps/api/directions/json";

	/**
	 * Receives a route, or the reason there is none. Called on the main thread.
	 */
	public interface DirectionsResultListener {
		/**
		 * @param path the route's points in order, from origin to destination; null on error
		 * @param error null on success
		 */
		void onDirectionsResult(ArrayList<LatLng> path, Exception error);
	}

	/**
	 * The full directions URL: the "directionsUrl" setting, or the server URL, plus
	 * DIRECTIONS_PATH.
	 */
	public static String getDirectionsUrl(Context context) {
		String base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DIRECTIONS_URL, "");
		if (Util.isEmptyString(base)) {
			base = TmsHttpRequest.getBaseUrl(context);
		}
		if (base == null) {
			return null;
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + DIRECTIONS_PATH;
	}

	/**
	 * Run with four Doubles: origin latitude, origin longitude, destination latitude, destination
	 * longitude. Gets the route off the main thread and hands it to the listener on the main
	 * thread.
	 * <p>
	 * Longitudes follow the rule the map screens use for their markers: the loads are in North
	 * America, so a positive longitude is taken as west and negated (96.75 becomes -96.75).
	 */
	public class GetGoogleMapsDirectionsTask extends AsyncTask<Double, Void, ArrayList<LatLng>> {
		private final Context mContext;
		private final DirectionsResultListener mListener;
		private Exception mError;

		public GetGoogleMapsDirectionsTask(Activity activity, DirectionsResultListener listener) {
			mContext = activity.getApplicationContext();
			mListener = listener;
		}

		@Override
		protected ArrayList<LatLng> doInBackground(Double... points) {
			try {
				if (points == null || points.length < 4) {
					throw new IllegalArgumentException("Directions need origin and destination latitude and longitude.");
				}
				for (Double point : points) {
					if (point == null) {
						throw new IllegalArgumentException("Directions need origin and destination latitude and longitude.");
					}
				}
				return getDirections(mContext, points[0], westLongitude(points[1]), points[2], westLongitude(points[3]));
			} catch (Exception e) {
				mError = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<LatLng> path) {
			if (mListener != null) {
				mListener.onDirectionsResult(mError == null ? path : null, mError);
			}
		}
	}

	private static double westLongitude(double longitude) {
		return longitude > 0 ? -longitude : longitude;
	}

	/**
	 * Asks the directions service for the driving route and returns its points.
	 *
	 * @throws IOException when the service cannot be reached, answers with an HTTP error, or
	 *                     finds no route
	 */
	static ArrayList<LatLng> getDirections(Context context, double originLat, double originLng,
	                                       double destLat, double destLng) throws Exception {
		String url = getDirectionsUrl(context);
		if (url == null) {
			throw new IOException("No directions service URL is set.");
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("origin", formatPoint(originLat, originLng));
		params.put("destination", formatPoint(destLat, destLng));
		params.put("mode", "driving");

		String fullUrl = HttpRequest.append(url, params);
		Log.d(Util.getTag(), "MapHelper: URL: " + fullUrl);
		HttpRequest request = new HttpRequest(fullUrl, "GET");
		request.acceptGzipEncoding().uncompress(true);
		request.connectTimeout(TmsHttpRequest.getTimeout(context));
		request.accept("application/json");

		int code = request.code();
		String body = request.body();
		if (code >= 400) {
			throw new IOException("Directions service answered HTTP " + code);
		}
		return parseDirections(body);
	}

	private static String formatPoint(double lat, double lng) {
		return String.format(Locale.US, "%.6f,%.6f", lat, lng);
	}

	/**
	 * Reads the first route of a directions reply: its overview polyline, or, when that is
	 * missing, the start and end of each step of its legs.
	 */
	static ArrayList<LatLng> parseDirections(String json) throws Exception {
		if (Util.isEmptyString(json)) {
			throw new IOException("Directions service sent an empty reply.");
		}
		JSONObject reply = new JSONObject(json);
		String status = reply.optString("status", "OK");
		if (!"OK".equals(status)) {
			String message = reply.optString("error_message", "");
			throw new IOException("Directions service status " + status + (message.isEmpty() ? "" : ": " + message));
		}

		JSONArray routes = reply.optJSONArray("routes");
		if (routes == null || routes.length() == 0) {
			throw new IOException("Directions service found no route.");
		}
		JSONObject route = routes.getJSONObject(0);

		ArrayList<LatLng> path = new ArrayList<>();
		JSONObject overview = route.optJSONObject("overview_polyline");
		if (overview != null && !Util.isEmptyString(overview.optString("points", ""))) {
			path.addAll(decodePolyline(overview.getString("points")));
		} else {
			JSONArray legs = route.optJSONArray("legs");
			for (int l = 0; legs != null && l < legs.length(); l++) {
				JSONArray steps = legs.getJSONObject(l).optJSONArray("steps");
				for (int s = 0; steps != null && s < steps.length(); s++) {
					JSONObject step = steps.getJSONObject(s);
					if (path.isEmpty()) {
						addLocation(path, step.optJSONObject("start_location"));
					}
					addLocation(path, step.optJSONObject("end_location"));
				}
			}
		}

		if (path.isEmpty()) {
			throw new IOException("Directions service sent a route without points.");
		}
		return path;
	}

	private static void addLocation(ArrayList<LatLng> path, JSONObject location) throws Exception {
		if (location != null) {
			path.add(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
		}
	}

	/**
	 * Decodes an encoded polyline (the Google polyline algorithm: 1e5 fixed point, zig-zag,
	 * 5-bit chunks offset by 63).
	 */
	static ArrayList<LatLng> decodePolyline(String encoded) {
		ArrayList<LatLng> points = new ArrayList<>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		int length = encoded.length();
		while (index < length) {
			int result = 0;
			int shift = 0;
			int b;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20 && index < length);
			lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

			if (index >= length) {
				break;
			}
			result = 0;
			shift = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20 && index < length);
			lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}

	/**
	 * Draws a route as a polyline.
	 *
	 * @param context     gives the screen size for zooming
	 * @param path        the route's points; nothing is drawn when it is null or empty
	 * @param map         the map to draw on
	 * @param color       ARGB colour of the line
	 * @param width       width of the line in pixels
	 * @param paddingDp   space kept between the route and the map's edges when zooming, in dp
	 * @param zoomToRoute when true, the camera moves to show the whole route
	 */
	public static void renderRoute(Context context, ArrayList<LatLng> path, GoogleMap map, int color,
	                               int width, int paddingDp, boolean zoomToRoute) {
		if (map == null || path == null || path.isEmpty()) {
			return;
		}

		map.addPolyline(new PolylineOptions().addAll(path).color(color).width(width));

		if (zoomToRoute) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng point : path) {
				builder.include(point);
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int padding = Math.round(paddingDp * metrics.density);
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
					metrics.widthPixels, metrics.heightPixels, padding));
		}
	}
}
