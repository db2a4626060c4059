/*
 * Displays one position record as a read-only form, taking the data from a TableRow passed in the
 * launching intent under "position". onCreate fills each field, wires optional click actions for
 * the driver and the map, and then switches the whole form to display mode. The options menu can
 * open the map or the linked message. Opening a driver or a message runs an HTTP GET on a new
 * background thread. Results are posted back through the static sUiHandler, which also dismisses
 * the shared mProgressDialog.
 */
package com.tms.android.mc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.equip.DriverActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.McMessageParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class McPositionViewActivity extends LmeUserActivity {

	@Bind(R.id.mainLayout) ViewGroup mViewGroup;

	@Bind(R.id.positionDate) CustomDateEdit editPositionDate;
	@Bind(R.id.unitNumber) CustomEdit editUnitNumber;
	@Bind(R.id.driver) CustomEdit editDriver;
	@Bind(R.id.isIgnition) YesNoToggle isIgnition;
	@Bind(R.id.isNotIgnition) YesNoToggle isNotIgnition;
	@Bind(R.id.positionType) CustomEdit editType;
	@Bind(R.id.largeCity) CustomEdit editLargeCity;
	@Bind(R.id.landmark) CustomEdit editLandmark;
	@Bind(R.id.city) GeocodedEdit editCity;
	@Bind(R.id.outboundZone) CustomEdit editOutboundZone;
	@Bind(R.id.inboundZone) CustomEdit editInboundZone;
	@Bind(R.id.speed) CustomEdit editSpeed;
	@Bind(R.id.direction) CustomEdit editDirection;
	
	/**
	 * Created on the first onCreate, which runs on the main thread, so runnables posted from
	 * worker threads execute on the UI thread. Being static, it is shared by every instance of
	 * this activity.
	 */
	private static Handler sUiHandler;
	/**
	 * Passed to the three-argument setContentView together with Boolean.FALSE.
	 */
	public final String functionalArea = "O";
	/**
	 * Each fetch overwrites this field when it starts, so dismissPDRunnable closes whichever
	 * dialog was created most recently.
	 */
	private ProgressDialog mProgressDialog;


	@Override
	@SuppressWarnings("boxing")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mc_position, Boolean.FALSE, functionalArea);
		ButterKnife.bind(this);

		if (sUiHandler == null) {
			sUiHandler = new Handler();
		}

		// The launching intent must carry a "position" extra. Without it, pos is null and the next
		// line throws.
		final TableRow pos = (TableRow) getIntent().getSerializableExtra("position");
		setTitle("Position near " + pos.getString("near_landmk"));

		editPositionDate.setText(pos.getDateTimeAsString("position_date"));
		editUnitNumber.setText(pos.getString("mc_unit_no"));
		// Joins the driver ID and name, for example "D7" and "X" give "D7 : X". With only a name
		// present, the text begins with " : ".
		StringBuilder fullDriverIdAndName = new StringBuilder();
		if (!Util.isEmptyString(pos.getString("driver_id"))) {
			fullDriverIdAndName.append(pos.getString("driver_id"));
		}
		if (!Util.isEmptyString(pos.getString("driverName"))) {
			fullDriverIdAndName.append(" : ").append(pos.getString("driverName"));
		}
		editDriver.setText(fullDriverIdAndName.toString());
		// The driver becomes clickable only when some driver text exists and the user is allowed
		// the driver entry screen.
		if (!Util.isEmptyString(editDriver.getText().toString()) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
			editDriver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					launchDriverActivity(pos.getString("driver_id"));
				}
			});
		}
		// Each toggle is registered as the other's companion, in both directions, and only
		// isIgnition is then set from the record.
		isIgnition.addCompanionToggle(isNotIgnition);
		isNotIgnition.addCompanionToggle(isIgnition);
		isIgnition.setChecked(pos.getBoolean("ignition_on_flag"));
		
		editType.setText(pos.getString("position_type") + " : " + pos.getString("__positionTypeDescr"));
		editLargeCity.setText(pos.getString("near_b_city"));
		editLandmark.setText(pos.getString("near_landmk"));
		editCity.setText(pos.getString("near_s_city"));
		// The map action is attached only when the record has a latitude. The geo URI with a q
		// parameter asks a maps app to show the given coordinates.
		if (pos.getInt("latitude") != null) {
			editCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + pos.getDecimal("latitude") + "," + pos.getDecimal("longitude")));
					try {
						// getApplicationInfo throws when the maps package is not installed, which
						// routes to the toast instead of starting the intent.
						getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
						startActivity(intent);
					} catch (Exception ex) {
						Log.e(Util.getTag(), "Unable to access Google Maps", ex);
						Toast.makeText(getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		editOutboundZone.setText(pos.getString("out_zone_id"));
		editInboundZone.setText(pos.getString("in_zone_id"));
		editSpeed.setText(String.valueOf(pos.getString("speed")));
		editDirection.setText(pos.getString("direction"));
		
		// Runs after every field has been filled and every listener attached, so the populated
		// form is switched to display mode as a whole.
		disableForm(mViewGroup);
	}

	/**
	 * Hides the message group when the record has no message ID or the user lacks the message
	 * screen. It also hides the map item when the latitude is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mc_position, menu);
		TableRow position = (TableRow)getIntent().getSerializableExtra("position");
		// Hide the message menu entries when there is no message or the user may not open it
		if (Util.isEmptyString(position.getString("mc_message_id")) || 
			!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")
		) {
			menu.setGroupVisible(R.id.menuGroup_mc_position_4, false);
		}
		for (int x = 0; x < menu.size(); x++) {
			switch (menu.getItem(x).getItemId()) {
				case R.id.menu_mc_position_map:
					if (Util.isEmptyString(position.getString(("latitude")))) {
						menu.getItem(x).setVisible(false);
					}
					break;
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The position is read from the intent again here, rather than held in a field from
		// onCreate.
		final TableRow pos = (TableRow)getIntent().getSerializableExtra("position");

		switch (item.getItemId()) {
			case R.id.menu_mc_position_map:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + pos.getString("latitude") + "," + pos.getString("longitude")));
				try {
					getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
					startActivity(intent);
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to access Google Maps", e);
					Toast.makeText(getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.menu_mc_message_view:
				displayMessageDetails(pos.getString("mc_message_id"));
				break;
		}
		return true;
	}
	
	/**
	 * Shows an indeterminate "Searching" dialog, then fetches /drivers/{id} with comments and
	 * contacts included on a new thread. When the parsed list is non-empty, DriverActivity is
	 * started with its first row as "data".
	 */
	private void launchDriverActivity(String id) {
		final String driverId = id;
		mProgressDialog = ProgressDialog.show(
			this, 
			"", 
			"Searching", 
			true
		);
		Thread t = new Thread() {
			public void run() {
				// Gives the new worker thread its own looper. Each call starts a fresh thread, so
				// prepare runs only once per thread.
				Looper.prepare();
			    try {
			    	HashMap<String, String> params = new HashMap<String, String>();
					params.put("includeComments", "true");
					params.put("includeContacts", "true");
			    	HttpRequest request = TmsHttpRequest.get(
							getApplicationContext(), 
							"/drivers/" + driverId,
							params
						);
					// An empty body launches nothing, but the dialog is still dismissed below.
					if (!request.isBodyEmpty()) {
						DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL, "");
						final List<RowDriver> driver = parser.parseDataSet(request.body());
						sUiHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent driverActivity = new Intent();
								driverActivity.setClass(getApplicationContext(), DriverActivity.class);
								mProgressDialog.dismiss();
								if (!driver.isEmpty()) {
									driverActivity.putExtra("data",  driver.get(0));
									startActivity(driverActivity);
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to get driver detail for MC position", e);
				}
				// Reached on success, on an empty body and after a caught exception, so the dialog
				// is always closed. Because the handler runs posts in order, this runs after the
				// launch runnable.
				sUiHandler.post(dismissPDRunnable);
			}
		};
		t.start();
	}
	
	/**
	 * Works like launchDriverActivity, but the message ID is URL-encoded as UTF-8 and no query
	 * parameters are sent. The first parsed message opens McMessageActivity under "mcMessage".
	 */
	private void displayMessageDetails(String messageId) {
		final String messageIdFin = messageId;
		mProgressDialog = ProgressDialog.show(
			this, 
			"", 
			"Searching", 
			true
		);
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
			    try {
			    	HttpRequest request = TmsHttpRequest.get(
							getApplicationContext(), 
							"/mcmessages/" + URLEncoder.encode(messageIdFin, "UTF-8"),
							null
						);
					if (!request.isBodyEmpty()) {
						McMessageParser parser = new McMessageParser(McMessageParser.MCMESSAGE_DETAIL);
						final List<RowMcMessage> message = parser.parseDataSet(request.body());
						sUiHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent messageViewIntent = new Intent();
								messageViewIntent.setClass(getApplicationContext(), McMessageActivity.class);
								if (!message.isEmpty()) {
									messageViewIntent.putExtra("mcMessage",  message.get(0));
									startActivity(messageViewIntent);
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to show message details", e);
				}
				sUiHandler.post(dismissPDRunnable);
			}
		};
		t.start();
	}
	
	/**
	 * Shared by both fetch methods, and it dismisses whatever dialog mProgressDialog refers to
	 * when it runs.
	 */
	private Runnable dismissPDRunnable = new Runnable(){
	    public void run() {
	   		mProgressDialog.dismiss();
	    }
	};
	 
	/**
	 * Walks the view tree recursively. CustomEdit views are put into display mode, other views
	 * that are not TextViews are disabled, and TextViews, including their Android subclasses such
	 * as Button, are left as they are.
	 */
	private void disableForm(ViewGroup group) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = group.getChildAt(i);
			if (view instanceof CustomEdit) {
                CustomEdit edit = (CustomEdit)view;
                edit.setDisplayMode();
            } else if (!(view instanceof TextView)) {
                view.setEnabled(false);
            }
			// Also recurses into a CustomEdit when it is a ViewGroup with children, so its inner
			// views are handled as well.
			if (view instanceof ViewGroup && (((ViewGroup)view).getChildCount() > 0))
				disableForm((ViewGroup)view);
		}
	}
}
