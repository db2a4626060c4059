/*
 * Shows, edits, creates or deletes one equipment preference row for the current user's carrier.
 * The mode from the intent picks the start: view and edit fill the fields from the passed row,
 * while add first fetches a default row from the server. The options menu switches between view
 * and edit, and Send builds an XML element from the fields and PUTs it to a create or update path.
 * Delete asks for confirmation, then sends a DELETE. Each of the four background tasks shows the
 * shared progress dialog, and on success sets RESULT_OK and finishes.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.EquipPrefParser;

import java.util.HashMap;

public class EquipmentPrefsDetailsActivity extends LmeActivity {
	// Request IDs
	private static final int REQUEST_EQUIPTYPE = 3;

	// Extras
	private static int MODE; // 0 = add, 1 = edit, 2 = view

	/**
	 * Filled by the generated ViewBinder. The tag of isDefaultTrailer names the row column that
	 * holds the default-trailer flag.
	 */
	@Bind(R.id.equipType) CustomThumbEdit equipmentType;
	@Bind(R.id.equipTypeThumb) ImageButton equipmentTypeThumb;
	@Bind(R.id.equipmentCount) CustomEdit equipmentCount;
	@Bind(R.id.isDefaultTrailer) YesNoToggle isDefaultTrailer;
	@Bind(R.id.isNotDefaultTrailer) YesNoToggle isNotDefaultTrailer;

	/**
	 * The row on screen. It comes from the intent in view and edit mode and is replaced by the
	 * server default in add mode, and the toggle listeners write into it.
	 */
	private TableRow mEquipPref;
	// The default-trailer flag of mEquipPref as last shown by setupDisplay, put back on cancel.
	private boolean mDefaultTrailerBeforeEdit;
	/**
	 * Shared by all four tasks: each onPreExecute assigns it and the matching onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Passed both to setContentView and to the equipment type picker's intent.
	 */
	public final String functionalArea = "M";

	/**
	 * Both start true and are overwritten in onCreate from META; false hides the Edit or Delete
	 * menu item.
	 */
	private boolean mIsPermittedUpdate = true;
	private boolean mIsPermittedDelete = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_prefs_details, false, functionalArea);
		ButterKnife.bind(this);

		// A missing extra means view mode. MODE is static, so one value is shared by every
		// instance of this activity.
		MODE = getIntent().getIntExtra("mode", 2);
		// May be null, in which case the title is just "Trailer Type ".
		mEquipPref = (TableRow) getIntent().getSerializableExtra("equipPref");

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("Trailer Type " + ((mEquipPref != null) ? mEquipPref.getString("__equipment_type_desc") : ""));
		}

        mIsPermittedUpdate = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid:buttonUpdate");
        mIsPermittedDelete = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid:buttonDelete");

        // Listeners are attached before setupDisplay, so its setChecked may fire them when the
        // state differs, which marks the toggle as changed.
        setupThumbs();
		setupToggles();

		// A mode other than 0, 1 or 2 leaves the fields unfilled.
		if (MODE == 2 || MODE == 1) {
			setupDisplay();
		} else if (MODE == 0) {
			setupAdd();
		}
	}

	private void setupThumbs() {
		equipmentType.setThumbBox(equipmentTypeThumb);
		equipmentType.setThumbKind("TRAILER_EQUIPTYPE", "Equipment Type");
		// The edit builds the picker intent; the result comes back through onActivityResult under
		// REQUEST_EQUIPTYPE.
		equipmentType.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = equipmentType.getIntent();
				i.putExtra("functionalArea", functionalArea);
				startActivityForResult(i, REQUEST_EQUIPTYPE);
			}
		});
	}

	private void setupToggles() {
		// The pair is linked both ways. Both listeners store isDefaultTrailer's checked state
		// under its tag, so the row flag follows the "yes" toggle whichever one is pressed.
		isDefaultTrailer.addCompanionToggle(isNotDefaultTrailer);
		isDefaultTrailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

				if(mEquipPref != null) {
					mEquipPref.setBoolean(isDefaultTrailer.getTag().toString(), isDefaultTrailer.isChecked());
				}
                isDefaultTrailer.setHasChanged(true);
			}
		});

		isNotDefaultTrailer.addCompanionToggle(isDefaultTrailer);
		isNotDefaultTrailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(mEquipPref != null) {
					mEquipPref.setBoolean(isDefaultTrailer.getTag().toString(), isDefaultTrailer.isChecked());
				}
                isNotDefaultTrailer.setHasChanged(true);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker leaves the edit unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_EQUIPTYPE:
				equipmentType.setText(data.getStringExtra("result"));
				break;
			}
		}
	}

	private void setupDisplay() {
		// Needs mEquipPref to be non-null. View mode shows the type description, other modes show
		// equipment_type_id and enable the fields. The flag saved at the end is what Cancel
		// restores.
		if (MODE == 2) { // EquipPref is passed in.
			setFieldsEnabled(false);
			equipmentType.setText(mEquipPref.getString("__equipment_type_desc"));
		} else {
			setFieldsEnabled(true);
			equipmentType.setText(mEquipPref.getString("equipment_type_id"));
		}
		equipmentCount.setText(mEquipPref.getString("equipment_count"));
		mDefaultTrailerBeforeEdit = mEquipPref.getBoolean(isDefaultTrailer.getTag().toString());
		isDefaultTrailer.setChecked(mDefaultTrailerBeforeEdit);
	}

	/**
	 * Keeps all five views in one enabled state.
	 */
	private void setFieldsEnabled(boolean editable) {
		equipmentType.setEnabledMode(editable);
		equipmentTypeThumb.setEnabled(editable);
		equipmentCount.setEnabledMode(editable);
		isDefaultTrailer.setEnabled(editable);
		isNotDefaultTrailer.setEnabled(editable);
	}

	private void setupAdd() {
        // The fields stay as laid out until the task returns. On success setupDisplay runs with
        // MODE 0, which takes the else branch, enables the fields and shows the default type id.
        new GetDefaultRecordTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_cancel_edit_delete, menu);

		// Add and edit show Send and Cancel and hide Edit and Delete; view does the reverse.
		// Example: MODE 2 with mIsPermittedDelete false leaves only Edit visible.
		boolean showSendCancel = (MODE == 0 || MODE == 1);

		for (int i = 0; i < menu.size(); i++) {
			switch (menu.getItem(i).getItemId()) {
			case R.id.menu_edit:
				if (showSendCancel) {
					menu.getItem(i).setVisible(false);
				}
				if (!mIsPermittedUpdate) {
                    menu.getItem(i).setVisible(false);
                }
				break;
			case R.id.menu_delete:
				if (showSendCancel) {
					menu.getItem(i).setVisible(false);
				}
				if (!mIsPermittedDelete) {
                    menu.getItem(i).setVisible(false);
                }
				break;
			case R.id.menu_cancel:
				if (!showSendCancel) {
					menu.getItem(i).setVisible(false);
				}
				break;
			case R.id.menu_send:
				if (!showSendCancel) {
					menu.getItem(i).setVisible(false);
				}
				break;
			}
		}

		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// Read from the intent, not mEquipPref, so Delete does nothing unless a row was passed in;
		// the delete itself still uses mEquipPref's id.
		final TableRow equipPref =(TableRow) getIntent().getSerializableExtra("equipPref");

        switch (item.getItemId()) {
        case R.id.menu_edit:
        	MODE = 1;
            setupDisplay();
            // Rebuilds the menu through onCreateOptionsMenu so it matches the new mode.
            invalidateOptionsMenu();
            break;
        case R.id.menu_delete:
			if(equipPref != null){
			new AlertDialog.Builder(this)
					.setMessage("Delete equipment preference?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener)
					.show();
			}
            break;
        case R.id.menu_cancel:
        	// Reloads the fields from mEquipPref, dropping text edits. The toggle listeners wrote
        	// into the row, so its flag is put back first.
        	if (mEquipPref == null) {
        		// With no row to go back to, Cancel closes the screen.
        		finish();
        		break;
        	}
        	mEquipPref.setBoolean(isDefaultTrailer.getTag().toString(), mDefaultTrailerBeforeEdit);
        	// In add mode with a loaded default row, Cancel turns to view mode rather than
        	// closing.
        	MODE = 2;
            setupDisplay();
            invalidateOptionsMenu();
            break;
        case R.id.menu_send:
			verifyAndPost();
            break;
        }

        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

	private void verifyAndPost() {
		// Only the equipment type is checked; an empty count is sent as is.
		if(Util.isEmptyString(equipmentType.getText().toString())) {
			Toast.makeText(this, "Equipment type is required to save an equipment preference.", Toast.LENGTH_LONG).show();
		} else {
			if(MODE == 0) {
				new CreateEquipPrefTask().execute(getPostXml());
			} else if(MODE == 1) {
				new UpdateEquipPrefTask().execute(getPostXml());
			}
		}
	}

	/**
	 * Example: MODE 1, row id 42, master code C1 gives `<drs_payee_equip id="42" payee_id="C1" `
	 * followed by the helpers' attributes and `/>`. In add mode the id attribute is left out.
	 */
	private String getPostXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<drs_payee_equip ");
		if(MODE != 0 && mEquipPref != null ) {
			xml.append("id=\"").append(mEquipPref.getString("id")).append("\" ");
		}
		xml.append("payee_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");
		XmlHelper.getThumbEditXmlForUpdate(xml, equipmentType);
		XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDefaultTrailer);
		XmlHelper.getEditTextXmlForUpdate(xml, equipmentCount);
		xml.append("/>");

		return xml.toString();
	}

	/**
	 * Keeps the response body and code for the failure toast and log. If an exception is thrown,
	 * the result is false, with an empty message and code 0.
	 */
	class UpdateEquipPrefTask extends AsyncTask<String, Void, Boolean> {
		private String mMessage = "";
		private int mCode = 0;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this, "", "Updating equipment preference...");
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			try {
				String xml = arg[0];

                HashMap<String,String> params = new HashMap<String, String>();
                params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());

				final HttpRequest request
						= TmsHttpRequest.put(getApplicationContext(), "/equipmentPreferences/update", params, xml);

				mMessage = request.body();
				mCode = request.code();
				// Example: 204 counts as success, while 409 fails and the toast shows the body.
				return (request.code() < 400);
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to update equipment preference", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(EquipmentPrefsDetailsActivity.this, "Could not update equipment preference: [" + mMessage + "].", Toast.LENGTH_LONG).show();
				Log.e(Util.getTag(getApplicationContext()), "UpdateEquipPrefTask: HTTP [" + mCode + "]: [" + mMessage + "]");
			}
		}
	}

	/**
	 * Same flow as UpdateEquipPrefTask, also using PUT, but against the create path and with its
	 * own messages.
	 */
	class CreateEquipPrefTask extends AsyncTask<String, Void, Boolean> {
		private String mMessage = "";
		private int mCode = 0;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this, "", "Creating equipment preference...");
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			try {
				String xml = arg[0];

                HashMap<String,String> params = new HashMap<String, String>();
                params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());

                final HttpRequest request
                        = TmsHttpRequest.put(getApplicationContext(), "/equipmentPreferences/create", params, xml);

				mMessage = request.body();
				mCode = request.code();
				return (request.code() < 400);
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to create equipment preference", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(EquipmentPrefsDetailsActivity.this, "Could not create equipment preference: [" + mMessage + "].", Toast.LENGTH_LONG).show();
				Log.e(Util.getTag(getApplicationContext()), "CreateEquipPrefTask: HTTP [" + mCode + "]: [" + mMessage + "]");
			}
		}
	}

	/**
	 * Yes starts the delete with mEquipPref's id; No only closes the dialog.
	 */
	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					new DeleteEquipPrefTask().execute(mEquipPref.getString("id"));
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	/**
	 * Sends DELETE to /equipmentPreferences/<id>. A null request counts as failure, and no body is
	 * kept, so the failure toast is generic.
	 */
	private class DeleteEquipPrefTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this, "", "Deleting equipment preference...");
		}

		@Override
		protected Boolean doInBackground(String... id) {
			try {
				final HttpRequest request = TmsHttpRequest.delete(
                        getApplicationContext(),
                        "/equipmentPreferences/" + String.valueOf(id[0]), null);

				return (request != null && (request.code() < 400));
			} catch (Exception e) {
                Log.e(Util.getTag(), "Unable to delete equipment preference", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if(result){
				setResult(RESULT_OK);
				finish();
			}else{
				Toast.makeText(EquipmentPrefsDetailsActivity.this,
						"Could not delete equipment preference, please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fetches a default equipment preference record used when adding a new one.
	 */
	private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this,
					"", "Getting default information...");
		}

		@Override
		protected TableRow doInBackground(Void... params) {

			try {
                final HttpRequest request
                        = TmsHttpRequest.get(getApplicationContext(), "/equipmentPreferences/new", null);

				String responseStr = request.body();
				// An empty body, a code of 400 or above, or a null parse result all give null,
				// which leads to the toast in onPostExecute.
				if (!responseStr.isEmpty() && (request.code() < 400)) {
                    EquipPrefParser parser = new EquipPrefParser();
					TableRow row = parser.parseDataSet(responseStr);

                    if (row != null) {
                        return row;
                    }
                }
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get default equipment preference record", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(TableRow result) {
			mProgressDialog.dismiss();

			if (result != null) {
				// Replacing the row makes later Send and Cancel work on the default record.
				mEquipPref = result;
				setupDisplay();
				setFieldsEnabled(true);
			} else {
                Toast.makeText(EquipmentPrefsDetailsActivity.this,
                        "Could not get default equipment preference details.", Toast.LENGTH_SHORT).show();
            }
		}
	}
}
