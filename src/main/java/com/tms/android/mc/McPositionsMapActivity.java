/*
 * Reads a list of serialized TableRow positions from an app-private file named by the
 * "savedPositionFilename" intent extra and plots each one as a map marker. A tap on a marker opens
 * a dialog of detail buttons. Loading in LoadPositionsTask and map readiness in onMapReady can
 * finish in either order, and whichever finishes second calls setMarkers, using mPositionsLoaded
 * and mGoogleMap as the shared signals. Each detail button starts a thread that fetches a record
 * over HTTP and parses it, then posts back to sUiHandler to open the next activity or show a toast
 * before dismissing the progress dialog.
 */
package com.tms.android.mc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdate;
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
import com.tms.android.dsp.MovementActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDriver;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowTractor;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DriverParser;
import com.tms.android.lib.parsers.McMessageParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.TractorParser;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class McPositionsMapActivity extends FragmentActivity implements OnMapReadyCallback {
	private GoogleMap mGoogleMap;
	/**
	 * Keyed by Marker id. It is filled only in setMarkers and read in onMarkerClick so that a
	 * tapped marker can be traced back to its row. Entries are never removed.
	 */
	private HashMap<String, TableRow> mPositionMap = new HashMap<String, TableRow>();
	/**
	 * Static, so every instance shares the handler built by the first onCreate. Because it is
	 * created on the main thread it is bound to the main looper, which is what lets worker threads
	 * post UI work through it.
	 */
	private static Handler sUiHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * Assigned on the background thread by loadPositions. The UI thread reads it only after
	 * mPositionsLoaded becomes true in onPostExecute.
	 */
	private ArrayList<TableRow> mPositions;
	private boolean mPositionsLoaded;
	/**
	 * Recorded in doInBackground and read again in onDestroy.
	 */
	private String mSavedPositionsTempFilename;
	/**
	 * Green marks positions newer than one day before now; red marks older ones (see setMarkers).
	 */
	private BitmapDescriptor mGreenMarker;
	private BitmapDescriptor mRedMarker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map);

		if (sUiHandler == null)
			sUiHandler = new Handler();

		Intent i = getIntent();
		// getExtras() must be non-null, so the launching intent has to carry this extra. The value
		// is used as a name for openFileInput, not as a path.
		String savedPosFilename = (String) i.getExtras().get("savedPositionFilename");

		// Loading is started before the map is requested, so nothing fixes which of the two
		// callbacks finishes first.
		new LoadPositionsTask().execute(savedPosFilename);

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		mGreenMarker = BitmapDescriptorFactory.fromResource(R.drawable.green_marker);
		mRedMarker = BitmapDescriptorFactory.fromResource(R.drawable.red_marker);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mGoogleMap = googleMap;
		// The camera opens on fixed coordinates at zoom level 3, before any markers exist.
		final LatLng starting = new LatLng(40.85, -96.75);
		CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(starting, 3);
		googleMap.moveCamera(camera);
		googleMap.setOnMarkerClickListener(mapListener);
		// Markers are added here only if loading has already finished; otherwise onPostExecute
		// adds them once the file has been read.
		if (mPositionsLoaded)
			setMarkers(mPositions);
	}

	private class LoadPositionsTask extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			// The final true makes the dialog indeterminate. onPostExecute dismisses it after
			// loading.
			mProgressDialog = ProgressDialog.show(McPositionsMapActivity.this, "",
					getString(R.string.activity_mc_list_tempfile_progress_msg), true);
		}

		protected Void doInBackground(String... params) {
			// The filename is stored here so that onDestroy can find the temp file later.
			mSavedPositionsTempFilename = params[0];
			loadPositions(mSavedPositionsTempFilename);
			return null;
		}

		protected void onPostExecute(Void result) {
			// This runs on the UI thread after the file is read, so markers are added only once
			// loading is over; if the map is not ready yet, onMapReady adds them.
			mPositionsLoaded = true;
			if (mGoogleMap != null)
				setMarkers(mPositions);
			mProgressDialog.dismiss();
		}
	}

	/**
	 * ObjectInputStream has no object count, so the loop reads until readObject throws
	 * EOFException, which is the normal way it ends. Any other failure is logged, such as a
	 * missing file, an unknown class or an object that is not a TableRow, and mPositions keeps the
	 * rows read before it.
	 */
	private void loadPositions(final String filename) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// The list is created before the file is opened, so mPositions is non-null even when
		// opening fails and setMarkers simply gets an empty list.
		mPositions = new ArrayList<TableRow>();
		TableRow pos;

		try {
			fis = this.openFileInput(filename);
			ois = new ObjectInputStream(fis);

			do {
				pos = (TableRow) ois.readObject();
				mPositions.add(pos);
			} while (true);
		} catch (EOFException e) {
			try {
				if (ois != null)
					ois.close();

				// fis is non-null here, because an EOFException can only come after openFileInput
				// has succeeded. That includes an empty file, which fails inside the
				// ObjectInputStream constructor.
				fis.close();
			} catch (IOException ioe) {
				Log.e(Util.getTag(this.getApplicationContext()), "Error closing map position file.", ioe);
			}
		} catch (Exception e) {
			Log.e(Util.getTag(this.getApplicationContext()), "Error reading map position file.", e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mSavedPositionsTempFilename != null && !mSavedPositionsTempFilename.isEmpty()) {
			File ref = new File(mSavedPositionsTempFilename);
			// This only schedules deletion for when the VM exits; nothing is removed immediately.
			ref.deleteOnExit();
		}
	}

	// Set the markers with our collection of waypoints.
	private void setMarkers(ArrayList<TableRow> positions) {
		// The cutoff is the current time minus one day. For example, if it is 10:00 now, a
		// position stamped 11:00 yesterday is after the cutoff and gets green, while one stamped
		// 09:00 yesterday gets red.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Marker m;

		for (int i = 0; i < positions.size(); i++) {
			TableRow pos = positions.get(i);

			String latitude = pos.getString("latitude");
			String longitude = pos.getString("longitude");

			// Rows without both coordinates get no marker and no mPositionMap entry.
			// Double.valueOf throws NumberFormatException if a coordinate is not numeric.
			if (!Util.isEmptyString(latitude) && !Util.isEmptyString(longitude)) {
				LatLng l = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

				Date posDate = pos.getDate("position_date");
				// A missing date counts as now, so an undated position always shows green.
				if (posDate == null)
					posDate = Calendar.getInstance().getTime();

				m = mGoogleMap.addMarker(new MarkerOptions().position(l)
						.icon(posDate.after(yesterday.getTime()) ? mGreenMarker : mRedMarker)
						.title(pos.getString("mc_unit_no")));

				// The marker id links the marker to its row for the click listener.
				mPositionMap.put(m.getId(), pos);
			}
		}
	}

	/**
	 * This dismisses whichever dialog mProgressDialog refers to when it runs, which is the one
	 * shown by the most recent button click.
	 */
	private Runnable dismissPDRunnable = new Runnable() {
		@Override
		public void run() {
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Returning true consumes the click, so the map skips its default info window and camera move
	 * and shows this dialog instead.
	 */
	GoogleMap.OnMarkerClickListener mapListener = new GoogleMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			// Markers are added only by setMarkers, which always stores their id, so every marker
			// tapped here has a row.
			final TableRow pos = mPositionMap.get(marker.getId());

			// Create custom dialog object
			final Dialog dialog = new Dialog(McPositionsMapActivity.this);

			// Include map_dialog.xml layout
			dialog.setContentView(R.layout.map_dialog);

			dialog.setTitle("Unit: " + pos.getString("mc_unit_no"));

			dialog.setCancelable(true);

			// Look up the dialog's buttons and text
			Button viewTractor = (Button) dialog.findViewById(R.id.btnViewTractor);
			Button viewMovement = (Button) dialog.findViewById(R.id.btnViewMovement);
			Button viewPosition = (Button) dialog.findViewById(R.id.btnViewPosition);
			Button viewDriver = (Button) dialog.findViewById(R.id.btnViewDriver);
			Button viewMessage = (Button) dialog.findViewById(R.id.btnViewMessage);
			TextView txtPosition = (TextView) dialog.findViewById(R.id.textViewPosition);
			txtPosition.setText(pos.getString("near_s_city"));

			// The driver button is hidden when the row has no driver_id or when the driver entry
			// screen is not allowed.
			if (pos.getString("driver_id") == null || pos.getString("driver_id").isEmpty()
					|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
				viewDriver.setVisibility(View.GONE);
			} else {
				viewDriver.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The progress dialog is shown on the UI thread before the worker starts.
						// The worker's final post of dismissPDRunnable closes it.
						mProgressDialog = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);

						// Start thread to access the Internet
						Thread t = new Thread() {
							@Override
							public void run() {

								Looper.prepare(); // For Preparing Message Pool for the child Thread
								try {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("includeComments", "true");
									params.put("includeContacts", "true");

									HttpRequest request = TmsHttpRequest
											.get(getApplicationContext(), "/drivers/" + pos.getString("driver_id"),
													params);
									// An empty body skips parsing and goes straight to a toast.
									if (!request.isBodyEmpty()) {
										final DriverParser parser = new DriverParser(DriverParser.DRIVER_DETAIL);
										final List<RowDriver> driver = parser.parseDataSet(request.body());

										// Parsing runs on the worker thread; only the list is
										// handed to the UI thread, where the activity is started.
										sUiHandler.post(new Runnable() {
											@Override
											public void run() {
												if (driver.size() > 0) {
													Intent i = new Intent();
													i.setClass(getApplicationContext(), DriverActivity.class);
													i.putExtra("data", driver.get(0));
													startActivity(i);
												} else {
													displayMessage(
															"Unable to load info for driver [" + pos.getString("driver_id") + "].");
												}
											}
										});
									} else {
										// displayMessage posts through sUiHandler, so it is safe
										// to call here from the worker thread.
										displayMessage("Unable to load info for driver [" + pos.getString("driver_id") + "].");
									}
								} catch (Exception ex) {
									Log.e(Util.getTag(getApplicationContext()),
											"Unable to get driver details for MC position", ex);
								}
								// This post follows the result runnable on the same handler, so
								// the dialog closes after the result has been handled. Because it
								// sits outside the try block, it also runs when the request or
								// parsing throws.
								sUiHandler.post(dismissPDRunnable);
							}
						};
						t.start();
					}
				});
			}

			// The movement button is hidden when there is no movement_id or when the movement
			// screen is not allowed.
			if (pos.getString("movement_id") == null || pos.getString("movement_id").isEmpty()
					|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
				viewMovement.setVisibility(View.GONE);
			} else {
				viewMovement.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mProgressDialog = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);

						// Start thread to access the Internet
						Thread t = new Thread() {
							@Override
							public void run() {

								Looper.prepare(); // For Preparing Message Pool for the child Thread
								try {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("includeComments", "true");

									HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
											"/movements/" + pos.getString("movement_id"), params);
									if (!request.isBodyEmpty()) {
										MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
										final List<RowMovement> singleMovement = mParser.parseDataSet(request.body());

										sUiHandler.post(new Runnable() {
											@Override
											public void run() {
												// An empty parse result shows a toast instead of
												// opening MovementActivity with no data.
												if (singleMovement.isEmpty()) {
													displayMessage("Unable to load info for movement [" + pos.getString("movement_id") + "].");
													return;
												}
												Intent movementActivity = new Intent();
												movementActivity.setClass(getApplicationContext(),
														MovementActivity.class);
												movementActivity.putExtra("data",
														singleMovement.get(0));
												mProgressDialog.dismiss();
												startActivity(movementActivity);
											}
										});
									} else {
										displayMessage("Unable to load info for movement [" + pos.getString("movement_id") + "].");
									}
								} catch (Exception e) {
									Log.e(Util.getTag(getApplicationContext()),
											"Unable to get movement details for MC position", e);
								}
								sUiHandler.post(dismissPDRunnable);
							}
						};
						t.start();
					}
				});
			}

			// The position button is always shown. It passes the row itself to
			// McPositionViewActivity without any network call.
			viewPosition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent positionActivity = new Intent();
					positionActivity.setClass(getApplicationContext(), McPositionViewActivity.class);
					positionActivity.putExtra("position", pos);
					startActivity(positionActivity);
				}
			});

			// The tractor is looked up by mc_unit_no, the same value used as the marker title.
			if (Util.isEmptyString(pos.getString("mc_unit_no"))
					|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
				viewTractor.setVisibility(View.GONE);
			} else {
				viewTractor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mProgressDialog = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);

						// Start thread to access the Internet
						Thread t = new Thread() {
							@Override
							public void run() {

								Looper.prepare(); // For Preparing Message Pool for the child Thread
								try {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("includeComments", "true");

									HttpRequest request = TmsHttpRequest
											.get(getApplicationContext(), "/tractors/" + pos.getString("mc_unit_no"),
													params);
									if (!request.isBodyEmpty()) {
										final TractorParser tParser = new TractorParser(TractorParser.TRACTOR_DETAIL);
										final List<RowTractor> tractor = tParser.parseDataSet(request.body());

										sUiHandler.post(new Runnable() {
											@Override
											public void run() {
												if (tractor.size() > 0) {
													Intent tractorActivity = new Intent();
													tractorActivity.setClass(getApplicationContext(),
															TractorActivity.class);
													tractorActivity.putExtra("data",
															tractor.get(0));
													mProgressDialog.dismiss();
													startActivity(tractorActivity);
												} else {
													displayMessage("Unable to load info for tractor [" + pos.getString("mc_unit_no") + "].");
												}
											}
										});
									} else {
										displayMessage("Unable to load info for tractor [" + pos.getString("mc_unit_no") + "].");
									}
								} catch (Exception e) {
									Log.e(Util.getTag(getApplicationContext()),
											"Unable to get tractor for MC position", e);
								}
								sUiHandler.post(dismissPDRunnable);
							}
						};
						t.start();
					}
				});
			}

			if (Util.isEmptyString(pos.getString("mc_message_id"))
					|| !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")) {
				viewMessage.setVisibility(View.GONE);
			} else {
				viewMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mProgressDialog = ProgressDialog.show(McPositionsMapActivity.this, "", "Searching", true);

						// Start thread to access the Internet
						Thread t = new Thread() {
							@Override
							public void run() {

								Looper.prepare(); // For Preparing Message Pool for the child Thread
								try {
									// Only the message id is URL-encoded as UTF-8, and no query
									// parameters are sent.
									HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
											"/mcmessages/" + URLEncoder.encode(pos.getString("mc_message_id"), "UTF-8"),
											null);
									if (!request.isBodyEmpty()) {
										McMessageParser parser = new McMessageParser(McMessageParser.MCMESSAGE_DETAIL);
										final List<RowMcMessage> message = parser.parseDataSet(request.body());

										sUiHandler.post(new Runnable() {
											@Override
											public void run() {
												// The intent is built before the emptiness check but
												// is started only when a message was parsed.
												Intent messageViewIntent = new Intent();
												messageViewIntent.setClass(getApplicationContext(),
														McMessageActivity.class);

												if (!message.isEmpty()) {
													messageViewIntent.putExtra("mcMessage",
															message.get(0));
													startActivity(messageViewIntent);
												} else {
													displayMessage("Unable to load info for position [" + pos.getString("mc_message_id") + "].");
												}
											}
										});
									} else {
										displayMessage("Unable to load info for position [" + pos.getString("mc_message_id") + "].");
									}
								} catch (Exception e) {
									Log.e(Util.getTag(getApplicationContext()),
											"Unable to get message details for MC position", e);
								}

								sUiHandler.post(dismissPDRunnable);
							}
						};
						t.start();
					}
				});
			}


			// The dialog is shown at once, while any network lookup happens later, when a button
			// is clicked.
			dialog.show();

			return true;
		}
	};

	/**
	 * The toast is posted to the main looper with a 500 ms delay, so workers can call this method,
	 * and the toast appears after the UI runnables posted just before it.
	 */
	private void displayMessage(final String message) {
		sUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}, 500);
	}
}
