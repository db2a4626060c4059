/*
 * Lets a carrier driver create a callin for the movement passed in the intent. onCreate fills an
 * order spinner from the movement's "orders" child rows, stamps the call time with the current
 * time, and requests the map. onMapReady reads the best location, which also sets locationFound.
 * sendMessage refuses to send until that flag is true and remarks are filled in. Sending builds
 * one callin XML element from the form, and SendMessageTask passes it with the coordinates to
 * "/callins", finishing with RESULT_OK when the response code is below 400.
 */
package com.tms.android.carrierdrivers;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class CarrierDriverCallinCreateActivity extends LmeCarrierDriverActivity implements OnMapReadyCallback {

	@Bind(R.id.callTime)
	CustomDateEdit editCallTime;

	@Bind(R.id.setPointTemp)
	CustomEdit editSetPointTemp;

	@Bind(R.id.temperature)
	CustomEdit editTemperature;

	@Bind(R.id.orderId)
	Spinner spinOrderId;

	@Bind(R.id.reload)
	Button btnReload;

	@Bind(R.id.remarksText)
	CustomEdit editRemarks;

	/**
	 * Set only by getLatestBestLocation, to true when its latest lookup returned a location;
	 * sendMessage reads it, so a map callback must have run before a callin can be sent.
	 */
	private boolean locationFound;

	/**
	 * Passed with the layout to setContentView in onCreate.
	 */
	public final String functionalArea = "D";

	// Stores data to be displayed in this class
	private RowMovement mRowMovement;
	/**
	 * Shown in SendMessageTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callin_create_carrierdriver, Boolean.FALSE.booleanValue(), functionalArea);
		ButterKnife.bind(this);
		setTitle("Create Callin");
		// Extract parameters sent over intent
		mRowMovement = (RowMovement) getIntent().getSerializableExtra("data");

		ArrayAdapter<String> spinOrderIdAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinOrderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayList<RowOrders> ordersList = (ArrayList<RowOrders>) mRowMovement.getChildRows().get("orders");

		// Add order ids to the spinner...
		for (RowOrders order : ordersList) {
			// Adds one spinner entry per order row, in list order.
			spinOrderIdAdapter.add(order.getString("id"));
		}

		spinOrderId.setAdapter(spinOrderIdAdapter);
		editCallTime.setDisplayMode();
		// The spinner is disabled, so its selection stays at the first position, the first order
		// id in the list.
		spinOrderId.setEnabled(Boolean.FALSE);

		Calendar calendarInstance = Calendar.getInstance();
		calendarInstance.setTimeZone(TimeZone.getDefault());
		DataFormatter dataFormatter = new DataFormatter();
		// Both the stored date and the displayed text are set to now in the default time zone;
		// getXmlData sends the stored date, not the text.
		editCallTime.setDate(calendarInstance.getTime());
		editCallTime.setText(dataFormatter.dateOutConvert(calendarInstance.getTime(), Boolean.FALSE));
		final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// onMapReady is called back later; it places the marker and updates locationFound.
		mapFragment.getMapAsync(this);

		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Requesting the map again reruns onMapReady, so the location is read afresh and
				// locationFound can become true once location is switched on.
				mapFragment.getMapAsync(CarrierDriverCallinCreateActivity.this);
			}
		});
	}

	private void sendMessage() {
		// Location is checked before remarks, so only one toast shows at a time; the task runs
		// only when both checks pass.
		if (!locationFound) {
			Toast.makeText(getApplicationContext(), "Your location could not be determined. Please make sure location is enabled and try again.", Toast.LENGTH_LONG).show();
		} else if (editRemarks.getText().toString().trim().isEmpty()) {
			Toast.makeText(getApplicationContext(), "Comments are required. Please add some before sending.", Toast.LENGTH_LONG).show();
		} else {
			new SendMessageTask().execute(getXmlData());
		}
	}

	/**
	 * Returns the xml representing the form fields.
	 *
	 * @return the callin xml
	 */
	private String getXmlData() {
		StringBuilder sb = new StringBuilder();
		sb.append("<callin ");
		// Example: movement 12, order 34, empty temperatures and remark "a & b" give <callin
		// movement_id="12" order_id="34" call_date_time="..." remark="a &amp; b" />; the ids are
		// appended without escapeXml.
		sb.append("movement_id=\"").append(mRowMovement.getString("id")).append("\" ");
		sb.append("order_id=\"").append(spinOrderId.getSelectedItem().toString()).append("\" ");
		sb.append("call_date_time=\"").append(DataFormatter.dateXmlConvert(editCallTime.getDate())).append("\" ");
		// Optional attributes are left out entirely when Util.isEmptyString reports the text
		// empty, rather than being sent as empty values.
		if (!Util.isEmptyString(editSetPointTemp.getText().toString()))
			sb.append("setpoint_temp=\"").append(escapeXml(editSetPointTemp.getText().toString())).append("\" ");
		if (!Util.isEmptyString(editTemperature.getText().toString()))
			sb.append("temperature=\"").append(escapeXml(editTemperature.getText().toString())).append("\" ");
		if (!Util.isEmptyString(editRemarks.getText().toString()))
			sb.append("remark=\"").append(escapeXml(editRemarks.getText().toString())).append("\" ");
		sb.append("/>");
		Log.d(Util.getTag(), sb.toString());
		return sb.toString();
	}

	/**
	 * Escapes characters that are not allowed inside an xml attribute value.
	 */
	private static String escapeXml(String value) {
		// "&" must be replaced first. Otherwise the entities added by later replacements would be
		// escaped again, and "<" would become "&amp;lt;" instead of "&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_report_send:
				sendMessage();
				break;
		}
		// Returns true for every item, so items other than send are reported as handled with no
		// action.
		return true;
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		Location loc = getLatestBestLocation();
		// With no location, nothing is drawn and the camera stays put; the toast comes from
		// getLatestBestLocation.
		if (loc != null) {
			googleMap.addMarker(new MarkerOptions().position(new LatLng(loc.getLatitude(), loc.getLongitude())).title("Marker"));
			// Centres the camera at zoom level 15 on the same point as the marker.
			CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15);
			googleMap.animateCamera(zoom);
		}
	}


	@Nullable
	private Location getLatestBestLocation() {
		// Reset before each lookup so the flag reflects only the latest one; a failed reload
		// clears an earlier success.
		locationFound = Boolean.FALSE;
		Location location = getBestLocation();
		if (location == null) {
			Toast.makeText(getApplicationContext(), "Location could not be determined. Make sure Location is enabled on the device and try again.", Toast.LENGTH_LONG).show();
			location = null;
		} else {
			locationFound = Boolean.TRUE;
		}
		return location;
	}

	private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
		Location mLocation;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, where the location is looked up again for the request; this
			// also updates locationFound and may show the toast.
			mProgressDialog = ProgressDialog.show(CarrierDriverCallinCreateActivity.this, "", "Creating callin", true);
			mLocation = getLatestBestLocation();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			try {
				String xmlData = strings[0];
				HttpRequest req;
				HashMap<String, String> params = new HashMap<String, String>();
				// Without a location, the request still goes out, just without latitude and
				// longitude parameters.
				if (mLocation != null) {
					params.put("latitude", String.valueOf(mLocation.getLatitude()));
					params.put("longitude", String.valueOf(mLocation.getLongitude()));
				}
				req = TmsHttpRequest.put(getApplicationContext(), "/callins", params, xmlData);

				// Any status below 400 counts as success; 400 and above fall through to FALSE.
				if (req.code() < 400) {
					return Boolean.TRUE;
				}
			} catch (Exception e) {
				// Any exception from building or sending the request is logged and reported as
				// failure.
				Log.e(Util.getTag(), "SendMessageTask: Unable to create callin", e);
				return Boolean.FALSE;
			}
			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			// On success the caller receives RESULT_OK and this screen closes; on failure it stays
			// open with the form intact so the user can retry.
			if (result) {
				// Dismiss soft keyboard
				Util.hideSoftKeyboard(CarrierDriverCallinCreateActivity.this);
				setResult(RESULT_OK);
				finish();
			} else {
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
				Toast.makeText(getApplicationContext(), "There was an error creating the callin.", Toast.LENGTH_LONG).show();
			}
		}
	}

}
