/*
 * Shows one stop record passed in the intent as a RowStop and lets the user view, add or edit it,
 * then hands the edited stop back to the caller. onCreate binds the views and fills every field
 * from the stop with editing off. For mode 0 (add) or 1 (edit) it then switches on the editable
 * fields, subject to order status, stop status and per-field deny rules. Typing or picking a
 * location id starts a background fetch whose details overwrite the location and contact fields.
 * On send the input is validated, changed values are copied back into the stop, and the stop is
 * returned with the caller's position; notes and reference numbers come back from child screens
 * into the stop's child rows.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowLocation;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.LocationParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StopActivity
	extends LmeUserActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which child screen answered.
	 */
	private static final int LOCATION_REQUEST = 0;
	private static final int CITY_REQUEST = 1;
	private static final int REFNO_REQUEST = 2;
	private static final int STOPNOTE_REQUEST = 3;

	/**
	 * Root layout handed to LmeUtil.setRowHidden with the table name "stop" before any field is
	 * filled.
	 */
	@Bind(R.id.mainLayout) ViewGroup mViewGroup;

	/**
	 * Each bound field's tag names the RowStop key it shows. setupDisplay reads with it,
	 * getChanges writes with it, and setEditPermissions matches deny rules against it.
	 */
	@Bind(R.id.locationId) CustomThumbEdit editLocationId;
	@Bind(R.id.locationIdThumb) ImageButton locationIdThumb;
	@Bind(R.id.locationName) CustomEdit editLocationName;
	@Bind(R.id.locationAddress) GeocodedEdit editLocationAddress;
	@Bind(R.id.locationCsz) CustomCityEdit editLocationCsz;
	@Bind(R.id.locationCszThumb) ImageButton cszThumb;
	@Bind(R.id.locationZone) CustomEdit editLocationZone;
	@Bind(R.id.contactName) CustomEdit editContactName;
	@Bind(R.id.contactPhone) PhoneNumberEdit editContactPhone;
	@Bind(R.id.ediLoc) CustomEdit editEdiLoc;
	@Bind(R.id.status) Spinner spinStatus;
	@Bind(R.id.type) Spinner spinType;
	@Bind(R.id.scheduledArrivalEarly) CustomDateEdit editScheduledArrivalEarly;
	@Bind(R.id.scheduledArrivalLate) CustomDateEdit editScheduledArriveLate;
	@Bind(R.id.actualArrival) CustomDateEdit editActualArrival;
	@Bind(R.id.actualDeparture) CustomDateEdit editActualDeparture;

	/**
	 * Yes/no pairs: only the yes toggle's tag is read or written for the stop, and each no toggle
	 * is set to the inverse of its partner.
	 */
	@Bind(R.id.isApptRequired) YesNoToggle isApptRequired;
	@Bind(R.id.isNotApptRequired) YesNoToggle isNotApptRequired;
	@Bind(R.id.isApptConfirmed) YesNoToggle isApptConfirmed;
	@Bind(R.id.isNotApptConfirmed) YesNoToggle isNotApptConfirmed;

	@Bind(R.id.stopCases) CustomEdit editCases;
	@Bind(R.id.stopWeight) CustomEdit editWeight;
	@Bind(R.id.stopVolume) CustomEdit editVolume;
	@Bind(R.id.stopHub) CustomEdit editHub;

	/**
	 * One dialog slot shared by both background tasks. Each task's onPreExecute stores its dialog
	 * here, and its onPostExecute dismisses whichever dialog is stored at that time.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Functional-area code passed to setContentView in onCreate.
	 */
	public final String functionalArea = "D";
	/**
	 * The stop being shown. getChanges writes edits into it, and returnChanges sends this same
	 * object back to the caller.
	 */
	private RowStop mRowStop;
	private Intent mIntent;

	// 0 = add, 1 = edit, 2 = view
	static int MODE;

	private Resources mResources;
	/**
	 * Location id last accepted in the id field; the focus listener compares new text against it
	 * to decide whether to clear, fetch or do nothing.
	 */
	private String mOldLocationId;
	/**
	 * Read from the optional "isEdiStop" extra and used only to forward the flag to the note and
	 * reference-number screens.
	 */
	private boolean mIsEdiStop;

	/**
	 * Order matters: views must be bound before any setup touches them. setupDisplay fills the
	 * fields and disables them all, and setupAddUpdate then re-enables the editable ones, in add
	 * or edit mode only.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop, Boolean.FALSE, functionalArea);

		ButterKnife.bind(this);

		mIntent = getIntent();
		mResources = getResources();
		// A missing "mode" extra defaults to 2, view only. MODE is static, so every instance
		// shares the value set last.
		MODE = mIntent.getIntExtra("mode", 2);

		LmeUtil.setRowHidden(mViewGroup, "stop");

		setupToggles();
		setupDisplay();
		if (MODE == 0 || MODE == 1) {
			setupAddUpdate();
		}
	}

	private void setFieldsEnabled(boolean enabled) {
		editLocationId.setEnabledMode(enabled);
		editLocationName.setEnabledMode(enabled);
		editLocationAddress.setEnabledMode(enabled);
		editLocationCsz.setEnabledMode(enabled);
		editLocationZone.setEnabledMode(enabled);
		editContactName.setEnabledMode(enabled);
		editContactPhone.setEnabledMode(enabled);
		spinStatus.setEnabled(enabled);
		spinType.setEnabled(enabled);
		editEdiLoc.setEnabledMode(enabled);
		editScheduledArrivalEarly.setEnabledMode(enabled);
		editScheduledArriveLate.setEnabledMode(enabled);
		editActualArrival.setEnabledMode(enabled);
		editActualDeparture.setEnabledMode(enabled);
		isApptRequired.setEnabled(enabled);
		isNotApptRequired.setEnabled(enabled);
		isApptConfirmed.setEnabled(enabled);
		isNotApptConfirmed.setEnabled(enabled);
		editVolume.setEnabledMode(enabled);
		editWeight.setEnabledMode(enabled);
		editCases.setEnabledMode(enabled);
		editHub.setEnabledMode(enabled);
	}

	/**
	 * Loads the stop from the "stop" extra, so a call after a discard replaces mRowStop with the
	 * extra's stop and redraws every field from it. All fields are disabled first; the caller
	 * decides what to enable afterwards.
	 */
	private void setupDisplay() {
		mRowStop = (RowStop) mIntent.getExtras().getSerializable("stop");

		setFieldsEnabled(false);

		setTitle(mRowStop.getString("__typeDescr") + " at "
			+ mRowStop.getString("location_name"));

		// mOldLocationId is only overwritten with a non-empty id, so a stop without a location
		// leaves the previous value in place.
		if (!Util.isEmptyString(mRowStop.getString("location_id"))) {
			mOldLocationId = mRowStop.getString("location_id");
		}

		if (mIntent.hasExtra("isEdiStop")) {
			mIsEdiStop = mIntent.getExtras().getBoolean("isEdiStop");
		}

		editLocationId.setText(mRowStop.getString(editLocationId.getTag()
			.toString()));
		editLocationName.setText(mRowStop.getString(editLocationName.getTag()
			.toString()));
		// Tapping the location id or name opens the location's detail screen. This is wired only
		// in view mode, only for a stop that has a location id, and only when the location entry
		// screen is allowed.
		if (!Util.isEmptyString(mRowStop.getString("location_id"))
			&& ContextWrapper.META
				.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
			&& MODE == 2) {
			editLocationId.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					new LaunchLocationTask().execute(mRowStop
						.getString("location_id"));
				}
			});
		}
		if (!Util.isEmptyString(mRowStop.getString("location_id"))
			&& ContextWrapper.META
				.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
			&& MODE == 2) {
			editLocationName.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					new LaunchLocationTask().execute(mRowStop
						.getString("location_id"));
				}
			});
		}
		editLocationAddress.setText(mRowStop.getAddr1());
		editLocationAddress.setGeocodable(mRowStop);
		editLocationCsz.setText(mRowStop.getCityStateZip());
		editLocationCsz.setGeocodable(mRowStop);

		// Spinner positions are found by matching the stop's description text against the display
		// arrays. If the description equals the third array entry, index is 2; a description not
		// in the array gives -1.
		List<String> statusArray = Arrays.asList(mResources
			.getStringArray(R.array.stop_status));
		int index = statusArray.indexOf(mRowStop.getString("__statusDescr"));
		spinStatus.setSelection(index);

		List<String> typeArray = Arrays.asList(mResources
			.getStringArray(R.array.stop_type));
		index = typeArray.indexOf(mRowStop.getString("__typeDescr"));
		spinType.setSelection(index);

		editContactName.setText(mRowStop.getString(editContactName.getTag()
			.toString()));
		editScheduledArrivalEarly.setDate(mRowStop
			.getDate(editScheduledArrivalEarly.getTag().toString()));
		editActualArrival.setText(mRowStop.getDateTimeAsString(editActualArrival
			.getTag().toString()));
		editActualDeparture.setText(mRowStop
			.getDateTimeAsString(editActualDeparture.getTag().toString()));
		editScheduledArriveLate.setDate(mRowStop
			.getDate(editScheduledArriveLate.getTag().toString()));
		editLocationZone.setText(mRowStop.getString(editLocationZone.getTag()
			.toString()));
		// Each no toggle is set to the inverse of its yes partner, so each pair starts out showing
		// one answer.
		isApptRequired.setChecked(mRowStop.getBoolean(isApptRequired.getTag()
			.toString()));
		isNotApptRequired.setChecked(!mRowStop.getBoolean(isApptRequired
			.getTag().toString()));
		isApptConfirmed.setChecked(mRowStop.getBoolean(isApptConfirmed.getTag()
			.toString()));
		isNotApptConfirmed.setChecked(mRowStop.getBoolean(
			isApptConfirmed.getTag().toString())
			? false : true);
		editVolume.setText(mRowStop.getString(editVolume.getTag().toString()));
		editWeight.setText(mRowStop.getString(editWeight.getTag().toString()));
		editCases.setText(mRowStop.getString(editCases.getTag().toString()));
		editEdiLoc.setText(mRowStop.getString(editEdiLoc.getTag().toString()));
		editContactPhone.setText(mRowStop.getString(editContactPhone.getTag()
			.toString()));
		editHub.setText(mRowStop.getString(editHub.getTag().toString()));

		// Both scheduled-date edits go to display mode here; setupAddUpdate can switch them to
		// search mode later.
		editScheduledArrivalEarly.setDisplayMode();
		editScheduledArriveLate.setDisplayMode();

		// The city edit only gets a RowCity when the stop names a city. getChanges later reads the
		// city id, name, zip and state from that object.
		if (!Util.isEmptyString(mRowStop.getCity())) {
			editLocationCsz.setCity(mRowStop.getRowCity());
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stop, menu);

		boolean editMode;
		// Visibility follows MODE, which starts from the "mode" extra. With no extra, the default
		// of 2 hides cancel and send.
		if (MODE != 2) {
			editMode = true;
		} else {
			editMode = false;
		}
		int x;
		// Only cancel and send are affected: they are hidden in view mode and otherwise left as
		// the menu resource declares. changeEditMode invalidates the menu, so this runs again
		// after a mode switch.
		for (x = 0; x < menu.size(); x++) {
			switch (menu.getItem(x).getItemId()) {
				case R.id.menu_cancel:
					if (!editMode)
						menu.getItem(x).setVisible(false);
					break;
				case R.id.menu_send:
					if (!editMode)
						menu.getItem(x).setVisible(false);
					break;
				default:
					break;
			}
		}

		return true;
	}

	/**
	 * Notes and reference numbers open child list screens, passing the stop, the EDI flag when it
	 * is set, and the current MODE; their results are stored in onActivityResult. Every item
	 * returns true, including unknown ids.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = getIntent();
		Intent newIntent;
		RowStop stop = mRowStop;

		switch (item.getItemId()) {
			case R.id.menu_cancel:
				cancelEdit();
				break;
			case R.id.menu_note:
				newIntent = new Intent();
				newIntent.setClass(getApplicationContext(),
					StopNoteListActivity.class);
				newIntent.putExtra("stop", stop);
				if (mIsEdiStop) {
					newIntent.putExtra("isEdiStop", true);
				}
				newIntent.putExtra("mode", MODE);
				startActivityForResult(newIntent, STOPNOTE_REQUEST);
				break;
			case R.id.menu_refno:
				newIntent = new Intent();
				newIntent.setClass(getApplicationContext(),
					ReferenceNumberListActivity.class);
				newIntent.putExtra("stop", stop);
				if (mIsEdiStop) {
					newIntent.putExtra("isEdiStop", true);
				}
				newIntent.putExtra("mode", MODE);
				startActivityForResult(newIntent, REFNO_REQUEST);
				break;
			case R.id.menu_send:
				returnChanges();
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Compares each editable field with the stop's stored value through Util.hasChanged and writes
	 * each differing value into mRowStop as it goes. Calling it only to test for edits therefore
	 * still updates the stop. Zone, EDI location, status and actual times are not compared.
	 */
	private boolean getChanges() {
		boolean hasChanged = false;

		if (Util.hasChanged(
			mRowStop.getString(editLocationId.getTag().toString()),
			editLocationId.getText().toString())) {
			mRowStop.put(editLocationId.getTag().toString(), editLocationId
				.getText().toString());
			hasChanged = true;
		}

		if (Util.hasChanged(mRowStop.getString(editLocationName.getTag()
			.toString()), editLocationName.getText().toString())) {
			mRowStop.put(editLocationName.getTag().toString(),
				editLocationName.getText().toString());
			hasChanged = true;
		}

		if (Util.hasChanged(mRowStop.getString(editLocationAddress.getTag()
			.toString()), editLocationAddress.getText().toString())) {
			mRowStop.put(editLocationAddress.getTag().toString(),
				editLocationAddress.getText().toString());
			hasChanged = true;
		}

		// City is compared by its displayed city/state/zip text. On a difference the four city
		// keys are taken from the RowCity held by the city edit, or all set to empty strings when
		// it holds none.
		if (Util.hasChanged(mRowStop.getCityStateZip(), editLocationCsz.getText()
			.toString())) {
			if (editLocationCsz.getCity() != null) {
				mRowStop.put("city_id", editLocationCsz.getCity().get("id"));
				mRowStop.put("city_name", editLocationCsz.getCity().getCity());
				mRowStop.put("zip_code", editLocationCsz.getCity().getZip());
				mRowStop.put("state", editLocationCsz.getCity().getState());
			} else {
				mRowStop.put("city_id", "");
				mRowStop.put("city_name", "");
				mRowStop.put("zip_code", "");
				mRowStop.put("state", "");
			}
			hasChanged = true;
		}

		if (Util.hasChanged(mRowStop.getString(editContactName.getTag().toString()),
			editContactName.getText().toString())) {
			mRowStop.put(editContactName.getTag().toString(), editContactName
				.getText().toString());
			hasChanged = true;
		}

		// Dates are compared as values. A set date is stored as the XML date string from
		// DataFormatter, and a cleared date as an empty string.
		if (Util.hasChanged(
			mRowStop.getDate(editScheduledArrivalEarly.getTag().toString()),
			editScheduledArrivalEarly.getDate())) {
			if (editScheduledArrivalEarly.getDate() != null) {
				mRowStop.put(editScheduledArrivalEarly.getTag().toString(),
					DataFormatter.dateXmlConvert(editScheduledArrivalEarly.getDate()));
			} else {
				mRowStop.put(editScheduledArrivalEarly.getTag().toString(), "");
			}
			hasChanged = true;
		}

		if (Util.hasChanged(
			mRowStop.getDate(editScheduledArriveLate.getTag().toString()),
			editScheduledArriveLate.getDate())) {
			if (editScheduledArriveLate.getDate() != null) {
				mRowStop.put(editScheduledArriveLate.getTag().toString(),
					DataFormatter.dateXmlConvert(editScheduledArriveLate.getDate()));
			} else {
				mRowStop.put(editScheduledArriveLate.getTag().toString(), "");
			}
			hasChanged = true;
		}

		if (Util.hasChanged(mRowStop.getString(editWeight.getTag().toString()),
			editWeight.getText().toString())) {
			mRowStop.put(editWeight.getTag().toString(), editWeight.getText()
				.toString());
			hasChanged = true;
		}

		if (Util.hasChanged(mRowStop.getString(editVolume.getTag().toString()),
			editVolume.getText().toString())) {
			mRowStop.put(editVolume.getTag().toString(), editVolume.getText()
				.toString());
			hasChanged = true;
		}

		if (Util.hasChanged(mRowStop.getString(editCases.getTag().toString()),
			editCases.getText().toString())) {
			mRowStop.put(editCases.getTag().toString(), editCases.getText()
				.toString());
			hasChanged = true;
		}

		if (Util.hasChanged(
			mRowStop.getString(editContactPhone.getTag().toString()),
			editContactPhone.getText().toString())) {
			mRowStop.put(editContactPhone.getTag().toString(), editContactPhone
				.getText().toString());
			hasChanged = true;
		}

		if (Util.hasChanged(mRowStop.getString(editHub.getTag().toString()), editHub
			.getText().toString())) {
			mRowStop.put(editHub.getTag().toString(), editHub.getText()
				.toString());
			hasChanged = true;
		}

		// Only the yes toggles are compared, and the stored value is the string "Y" or "N" rather
		// than a boolean.
		if (Util.hasChanged(
			mRowStop.getBoolean(isApptRequired.getTag().toString()).booleanValue(),
			isApptRequired.isChecked())) {
			mRowStop.put(isApptRequired.getTag().toString(), isApptRequired
				.isChecked() ? "Y" : "N");
			hasChanged = true;
		}

		if (Util.hasChanged(
			mRowStop.getBoolean(isApptConfirmed.getTag().toString()).booleanValue(),
			isApptConfirmed.isChecked())) {
			mRowStop.put(isApptConfirmed.getTag().toString(), isApptConfirmed
				.isChecked() ? "Y" : "N");
			hasChanged = true;
		}

		// The type is written only while the stop has no type description. The selected position
		// indexes stop_type_db_values, which must line up with the display array. Position 3
		// stores entry 3 of the value array as the type and the spinner's text as the description.
		// This step does not set hasChanged.
		if (Util.isEmptyString(mRowStop.getString("__typeDescr"))) {
			List<String> typeArray = Arrays.asList(mResources
				.getStringArray(R.array.stop_type_db_values));
			mRowStop.put(spinType.getTag().toString(),
				typeArray.get(spinType.getSelectedItemPosition()));
			mRowStop.put("__typeDescr", spinType.getSelectedItem().toString());
		}

		return hasChanged;
	}

	/**
	 * With no differences the screen simply closes. Otherwise a dialog asks first. Discarding in
	 * edit mode returns to view mode and redraws the stop from the extra; discarding in add mode
	 * finishes. getChanges has already written the edits into mRowStop before the question is
	 * asked.
	 */
	private void cancelEdit() {
		if (!getChanges()) {
			finish();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this,
				R.style.McLeod_Dialogs);

			alert.setMessage(getResources().getString(R.string.cancel_message));
			alert.setCancelable(true)
				.setPositiveButton(
					getResources().getString(R.string.menu_discard),
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog,
							int which) {
							if (MODE == 1) {
								changeEditMode(false);
								setupDisplay();
							} else if (MODE == 0) {
								finish();
							}
						}
					})
				.setNegativeButton(
					getResources().getString(R.string.menu_cancel),
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog,
							int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Enables or disables every field, sets MODE to 1 or 2 to match, and rebuilds the menu so
	 * cancel and send follow. The address and city edits get their own mode calls after the bulk
	 * toggle.
	 */
	private void changeEditMode(boolean editMode) {
		setFieldsEnabled(editMode);
		if (!editMode) {
			MODE = 2;
		} else {
			MODE = 1;
		}

		editLocationAddress.setSearchedMode(editMode);
		editLocationCsz.setEnabledMode(editMode);

		ActivityCompat.invalidateOptionsMenu(this);
	}

	/**
	 * Applies the deny rules for table "stop". A rule whose item equals a field's tag locks that
	 * field: display mode for edits, disabled for toggles. Rules that match no tag are ignored. It
	 * runs last in setupAddUpdate, so it wins over the modes set before it.
	 */
	private void setEditPermissions() {
		for (TableRow row : ContextWrapper.META.getTableEditDenies("stop")) {
			if (row.getString("item").equals(editLocationId.getTag().toString()))
				this.editLocationId.setDisplayMode();
			else if (row.getString("item").equals(editLocationName.getTag()
				.toString()))
				this.editLocationName.setDisplayMode();
			else if (row.getString("item").equals(editLocationAddress.getTag()
				.toString()))
				this.editLocationAddress.setDisplayMode();
			else if (row.getString("item").equals(editLocationCsz.getTag()
				.toString()))
				this.editLocationCsz.setDisplayMode();
			else if (row.getString("item").equals(editLocationZone.getTag()
				.toString()))
				this.editLocationZone.setDisplayMode();
			else if (row.getString("item").equals(editContactName.getTag()
				.toString()))
				this.editContactName.setDisplayMode();
			else if (row.getString("item").equals(editContactPhone.getTag()
				.toString()))
				this.editContactPhone.setDisplayMode();
			else if (row.getString("item").equals(editEdiLoc.getTag()
				.toString()))
				this.editEdiLoc.setDisplayMode();
			else if (row.getString("item").equals(editScheduledArrivalEarly
				.getTag().toString()))
				this.editScheduledArrivalEarly.setDisplayMode();
			else if (row.getString("item").equals(editScheduledArriveLate
				.getTag().toString()))
				this.editScheduledArriveLate.setDisplayMode();
			else if (row.getString("item").equals(isApptRequired.getTag()
				.toString()))
				this.isApptRequired.setEnabled(false);
			else if (row.getString("item").equals(isNotApptRequired.getTag()
				.toString()))
				this.isNotApptRequired.setEnabled(false);
			else if (row.getString("item").equals(isApptConfirmed.getTag()
				.toString()))
				this.isApptConfirmed.setEnabled(false);
			else if (row.getString("item").equals(isNotApptConfirmed.getTag()
				.toString()))
				this.isNotApptConfirmed.setEnabled(false);
			else if (row.getString("item").equals(editCases.getTag().toString()))
				this.editCases.setDisplayMode();
			else if (row.getString("item").equals(editWeight.getTag()
				.toString()))
				this.editWeight.setDisplayMode();
			else if (row.getString("item").equals(editVolume.getTag()
				.toString()))
				this.editVolume.setDisplayMode();
			else if (row.getString("item").equals(editHub.getTag().toString()))
				this.editHub.setDisplayMode();
		}
	}

	/**
	 * When validation fails, nothing happens beyond the toast. On success the edits are copied
	 * into the stop, and the result carries the stop plus the caller's "position" extra echoed
	 * back, or 0 when that extra is absent.
	 */
	private void returnChanges() {
		if (verifyRequiredData()) {
			getChanges();

			Intent returnIntent = new Intent();

			returnIntent
				.putExtra("position", getIntent().getIntExtra("position", 0));
			returnIntent.putExtra("result", mRowStop);
			setResult(RESULT_OK, returnIntent);

			finish();
		}
	}

	/**
	 * Only add mode asks before leaving. Edit and view mode go straight back through the default
	 * handling, without setting a result here.
	 */
	@Override public void onBackPressed() {
		if (MODE == 0) {
			cancelEdit();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Pairs each yes toggle with its no toggle in both directions. A check change on either toggle
	 * of a pair marks the yes toggle, never the no toggle, as changed.
	 */
	private void setupToggles() {
		isApptRequired.addCompanionToggle(isNotApptRequired);
		isApptRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				isApptRequired.setHasChanged(true);
			}
		});

		isNotApptRequired.addCompanionToggle(isApptRequired);
		isNotApptRequired
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					isApptRequired.setHasChanged(true);
				}
			});

		isApptConfirmed.addCompanionToggle(isNotApptConfirmed);
		isApptConfirmed
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					isApptConfirmed.setHasChanged(true);
				}
			});

		isNotApptConfirmed.addCompanionToggle(isApptConfirmed);
		isNotApptConfirmed
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					isApptConfirmed.setHasChanged(true);
				}
			});
	}

	/**
	 * Re-reads the stop, enables all fields, then locks the ones never edited here: status, zone,
	 * actual arrival and departure, and EDI location. Each later step narrows this further, and
	 * setEditPermissions runs last.
	 */
	private void setupAddUpdate() {
		mRowStop = (RowStop) mIntent.getExtras().getSerializable("stop");
		setFieldsEnabled(Boolean.TRUE);
		spinStatus.setEnabled(false);
		editLocationZone.setDisplayMode();
		editActualArrival.setDisplayMode();
		editActualDeparture.setDisplayMode();
		editEdiLoc.setDisplayMode();

		// the location can only be searched while the order status is "A"
		if (getIntent().hasExtra("orderStatus")) {
			// Any order status other than "A" locks the four location fields; with no
			// "orderStatus" extra they keep the state set above.
			if ("A".equals(getIntent().getStringExtra("orderStatus"))) {
				editLocationId.setSearchMode();
				editLocationName.setSearchMode();
				editLocationAddress.setSearchMode();
				editLocationCsz.setSearchMode();
			} else {
				editLocationId.setDisplayMode();
				editLocationName.setDisplayMode();
				editLocationAddress.setDisplayMode();
				editLocationCsz.setDisplayMode();
			}
		}

		// A non-empty id at this point comes from setupDisplay, so a stop that already has a
		// location starts with its detail and contact fields locked.
		if (!Util.isEmptyString(editLocationId.getText().toString())) {
			// we have a preselected location
			setLocationFieldsEnabled(false);
		}
		// Scheduled arrival dates are editable only when no stop was passed or the stop's status
		// is "A".
		if (mRowStop == null || "A".equals(mRowStop.getString("status"))) {
			editScheduledArrivalEarly.setSearchMode();
			editScheduledArriveLate.setSearchMode();
		} else {
			editScheduledArrivalEarly.setDisplayMode();
			editScheduledArriveLate.setDisplayMode();
		}

		// Outside add mode the location id and city are locked, whatever the order status.
		if (MODE != 0) {
			editLocationId.setDisplayMode();
			editLocationCsz.setDisplayMode();
		}

		editLocationId.setThumbBox(locationIdThumb);
		editLocationId.setThumbKind("LOCATION", "Locations");
		editLocationId.setButtonOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startActivityForResult(editLocationId.getIntent(),
					LOCATION_REQUEST);
			}
		});

		// On leaving the id field, an emptied field with a previous id clears the location fields.
		// A new id that differs from the previous one, ignoring case, starts a fetch; "abc" after
		// "ABC" does not. The text then becomes the previous id, and an empty field unlocks the
		// location fields for manual entry.
		editLocationId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (Util.isEmptyString(((CustomThumbEdit) v).getText()
						.toString())
						&& !Util.isEmptyString(mOldLocationId)) {
						clearLocationFields();
					} else if (!Util.isEmptyString(((CustomThumbEdit) v).getText()
						.toString())
						&& (mOldLocationId == null || !mOldLocationId
							.equalsIgnoreCase(((CustomThumbEdit) v).getText()
								.toString()))) {
						new UpdateLocationFieldsTask().execute(((CustomThumbEdit) v)
							.getText()
							.toString());

					}

					mOldLocationId = ((CustomThumbEdit) v).getText()
						.toString();

					if (Util.isEmptyString(((CustomThumbEdit) v).getText()
						.toString())) {
						setLocationFieldsEnabled(true);
					}
				}
			}
		});

		editLocationCsz.setThumbBox(cszThumb);
		editLocationCsz.setEditMode();
		editLocationCsz.setButtonOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startActivityForResult(editLocationCsz.getIntent(),
					CITY_REQUEST);
			}
		});

		// A stop that already has a type keeps it, so the spinner is locked.
		if (mRowStop != null
			&& !Util.isEmptyString(mRowStop.getString("__typeDescr"))) {
			spinType.setEnabled(false);
		}

		setEditPermissions();
	}

	/**
	 * Any result other than RESULT_OK is ignored. A picked location records the field's current
	 * text as the previous id before fetching the picked one; a successful fetch then overwrites
	 * both with the fetched id. Notes and reference numbers replace the matching child-row entry
	 * of the stop.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode,
		Intent data) {
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case LOCATION_REQUEST:
					mOldLocationId = editLocationId.getText().toString();
					new UpdateLocationFieldsTask().execute(data
						.getStringExtra("result"));
					break;
				case CITY_REQUEST:
					editLocationCsz
						.setCity((RowCity) data.getSerializableExtra("CITY"));
					break;
				case REFNO_REQUEST:
					mRowStop
						.getChildRows()
						.put("referenceNumbers",
							data.getSerializableExtra("result"));
					break;
				case STOPNOTE_REQUEST:
					mRowStop
						.getChildRows()
						.put("stopNotes",
							data.getSerializableExtra("result"));
					break;
			}
	}

	/**
	 * Fetches one location by id and copies it into the form. The location fields are cleared
	 * before the request, so a failed fetch leaves them empty and shows a toast asking for manual
	 * entry.
	 */
	private class UpdateLocationFieldsTask
		extends AsyncTask<String, Void, RowLocation> {
		@Override protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(StopActivity.this, "",
				"Getting location details...");
			clearLocationFields();
		}

		/**
		 * The id is URL-encoded for the path, falling back to the raw id if UTF-8 is unsupported.
		 * Only a 200 response with a body is parsed, and only its first row is used; a request
		 * exception is logged and yields null.
		 */
		@Override protected RowLocation doInBackground(String... s) {
			RowLocation location = null;
			String locationId;
			try {
				locationId = URLEncoder.encode(s[0], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				locationId = s[0];
			}
			HashMap<String, String> qParams = new HashMap<>();
			qParams.put("includeContacts", "true");
			try {
				HttpRequest request = TmsHttpRequest
					.get(getApplicationContext(), "/locations/" + locationId, qParams);
				if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
					LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
					List<RowLocation> locs = parser
						.parseDataSet(request.body());
					if (locs.size() > 0) {
						location = locs.get(0);
					}
				}
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(getApplicationContext()),
					"Location request failed.", e);
				location = null;
			}
			return location;
		}

		@Override protected void onPostExecute(RowLocation loc) {
			super.onPostExecute(loc);
			if (loc != null) {
				editLocationId.setText(loc.getId());
				editLocationName.setText(loc.getString("name"));
				editLocationAddress.setText(loc.getAddr1());
				editLocationZone.setText(loc.getString("__dispatchZone"));

				// The city edit receives a RowCity built from the location's city id, name, state
				// and zip.
				RowCity city = new RowCity();
				city.put("id", loc.getString("city_id"));
				city.put("name", loc.getCity());
				city.put("state_id", loc.getState());
				city.put("zip_code", loc.getZip());
				editLocationCsz.setCity(city);

				// Only the first contact is copied; a location without contacts leaves the contact
				// fields cleared.
				if (loc.getContacts() != null && loc.getContacts().size() > 0) {
					editContactName.setText(loc.getContacts().get(0)
						.getString("name"));
					editContactPhone.setText(loc.getContacts().get(0)
						.getString("phone"));
				}
				// A successful fetch makes the fetched id the previous id and locks the filled
				// fields.
				mOldLocationId = loc.getId();
				setLocationFieldsEnabled(false);
			} else {
				Log.e(Util.getTag(getApplicationContext()),
					"Could not get location details. ");
				Toast.makeText(
					StopActivity.this,
					"Unable to get location details. Please enter location details manually.",
					Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Leaves the id field alone and blanks only the fields that depend on it.
	 */
	private void clearLocationFields() {
		editLocationName.setText("");
		editLocationAddress.setText("");
		editLocationCsz.setText("");
		editContactName.setText("");
		editContactPhone.setText("");
		editLocationZone.setText("");
	}

	/**
	 * Covers the fields filled by a location fetch except zone, which setupAddUpdate keeps in
	 * display mode.
	 */
	private void setLocationFieldsEnabled(boolean enabled) {
		editLocationName.setEnabledMode(enabled);
		editLocationAddress.setEnabledMode(enabled);
		editLocationCsz.setEnabledMode(enabled);
		editContactName.setEnabledMode(enabled);
		editContactPhone.setEnabledMode(enabled);
	}

	/**
	 * Used only from view mode: fetches the location with contacts and comments and opens
	 * LocationActivity with it. The intent is built off the main thread and started in
	 * onPostExecute. When the body is empty, parses to no rows, or the request throws, nothing
	 * opens.
	 */
	private class LaunchLocationTask
		extends AsyncTask<String, Void, Void> {
		private Intent mLocationIntent;

		@Override protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(StopActivity.this, "",
				"Searching...", true);
		}

		@Override protected Void doInBackground(String... id) {
			String locationId;
			try {
				locationId = URLEncoder.encode(id[0], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				locationId = id[0];
			}
			HashMap<String, String> qParams = new HashMap<>();
			qParams.put("includeContacts", "true");
			qParams.put("includeComments", "true");
			try {
				HttpRequest request = TmsHttpRequest
					.get(getApplicationContext(), "/locations/" + locationId,
						qParams);

				if (!request.isBodyEmpty()) {
					LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
					List<RowLocation> singleLocation = parser
						.parseDataSet(request.body());
					if (singleLocation.size() > 0) {
						mLocationIntent = new Intent(getApplicationContext(),
							LocationActivity.class);
						mLocationIntent.putExtra("data", singleLocation.get(0));
					}
				}
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(getApplicationContext()),
					"Location request failed.", e);
			}
			return null;
		}

		@Override protected void onPostExecute(Void v) {
			mProgressDialog.dismiss();
			if (mLocationIntent != null) {
				startActivity(mLocationIntent);
			}
		}
	}

	/**
	 * Checks city/state/zip, then the early scheduled arrival, then the type; the first missing
	 * value shows its toast and the method returns false. Type position 0 counts as no type
	 * selected.
	 */
	private boolean verifyRequiredData() {
		boolean valid = false;
		if (Util.isEmptyString(editLocationCsz.getText().toString())) {
			Toast.makeText(getApplicationContext(),
				"City/State/Zip is required to update this stop.",
				Toast.LENGTH_SHORT).show();
		} else if (editScheduledArrivalEarly.getDate() == null) {
			Toast.makeText(getApplicationContext(),
				"Scheduled arrival time is required to update this stop.",
				Toast.LENGTH_SHORT).show();
		} else if (spinType.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(),
				"Stop type is required to update this stop.",
				Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Saves the current stop, including any edits already written by getChanges, under the same
	 * key as the intent extra.
	 */
	@Override protected void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
		if (mRowStop != null) {
			toSave.putSerializable("stop", mRowStop);
		}
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the saved stop over the one loaded in onCreate.
		if (savedInstanceState.containsKey("stop")) {
			mRowStop = (RowStop) savedInstanceState.getSerializable("stop");
		}
	}
}
