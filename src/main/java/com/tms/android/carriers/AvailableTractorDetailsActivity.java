/*
 * A screen for showing, adding, editing and searching one available tractor record for the current
 * user's carrier. The int intent extra "mode" drives it: 0 means add, 1 edit, 2 display, 3 search,
 * and display is used when the extra is absent. onCreate binds views, wires the lookup buttons and
 * picks a setup path. Add mode first fetches a default record on a background task, while display
 * fills fields from the "tractor" row passed in the intent. Send checks the location, serializes
 * the fields into one XML element and PUTs it to a create or update endpoint; delete sends the
 * record id. The static MODE, the mTractor row and the single progress dialog are shared by the UI
 * methods and the four tasks, and each successful task ends with RESULT_OK and finish.
 */
package com.tms.android.carriers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

import java.util.HashMap;
import java.util.List;

public class AvailableTractorDetailsActivity extends LmeActivity {

    public final String functionalArea = "M";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One menu holds all four actions, and the loop hides the pair that does not fit the mode.
        // Modes 0 and 1 count as editing, which keeps send and cancel and hides edit and delete.
        // Modes 2 and 3 keep edit and delete and hide send and cancel. The system calls this again
        // after invalidateOptionsMenu, so the menu follows later MODE changes.
        getMenuInflater().inflate(R.menu.send_cancel_edit_delete, menu);

        boolean editMode = (MODE == 0 || MODE == 1);

        for (int i = 0; i < menu.size(); i++) {

            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_cancel:
                    if (!editMode)
                        menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_edit:
                    if (editMode)
                        menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_delete:
                    if (editMode)
                        menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_send:
                    if (!editMode)
                        menu.getItem(i).setVisible(false);
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The row is read from the launch intent, not from mTractor. Delete therefore uses the id
        // the screen was opened with, and does nothing when no "tractor" extra was passed.
        TableRow tractor = (TableRow) getIntent().getSerializableExtra("tractor");
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Switching to edit sets MODE before invalidateOptionsMenu, so the rebuilt menu
                // sees mode 1 and shows send and cancel instead of edit and delete.
                MODE = 1;
                setupUpdate();
                invalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                finish();
                break;
            case R.id.menu_send:
                verifyAndPost();
                break;
            case R.id.menu_delete:
                if (tractor != null) {
                    new DeleteTractorTask().execute(tractor.getString("id"));
                }
                break;
        }

        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(AvailableTractorDetailsActivity.this, "", "Getting default information...");
        }

        @Override
        protected TableRow doInBackground(Void...params) {
            try {
                HashMap<String, String> qParams = new HashMap<>();
                qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/availableTractors/new", qParams);
                if (request.isBodyEmpty() || request.code() >= 400) return null;
                String xml = request.body();
                OneRingParser parser = new OneRingParser();
                // Only the first row of the parsed data set is used as the new tractor.
                TableRow row = (TableRow) parser.parseDataSet(xml).get(0);
                if (row != null) return row;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get new tractor record", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(TableRow tableRow) {
            // Runs on the UI thread. The row is stored before setupDisplay reads mTractor. Fields
            // are enabled only after setupDisplay, because setupDisplay starts by disabling them
            // all. If this order were reversed, the add form would stay read-only.
            mProgressDialog.dismiss();
            if (tableRow != null) {
                setTractor(tableRow);
                setupDisplay();
                setFieldsEnabled(true);
            } else {
                Toast.makeText(AvailableTractorDetailsActivity.this, "Could not get default tractor details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CreateTractorTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(AvailableTractorDetailsActivity.this, "", "Creating available tractor...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HashMap<String, String> qParams = new HashMap<>();
                qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                // The request code is read on the background thread, so the network wait happens
                // here and not on the UI thread.
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/availableTractors/create", qParams, params[0]);
                return request != null && request.code() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to create tractor", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(AvailableTractorDetailsActivity.this, "Could not create available tractor.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateTractorTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(AvailableTractorDetailsActivity.this, "", "Updating available tractor...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/availableTractors/update", null, params[0]);
                return request != null && request.code() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to update tractor", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(AvailableTractorDetailsActivity.this, "Could not update available tractor.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteTractorTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(AvailableTractorDetailsActivity.this, "", "Deleting available tractor...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/availableTractors/" + params[0], null);
                return request != null && request.code() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to delete tractor", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressDialog.dismiss();
            // A failed delete leaves the screen open with a long toast, so the user can try again.
            if (isSuccess) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(AvailableTractorDetailsActivity.this, "Could not remove available tractor, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

	//------------------------------------------------------------------------------
	// Thumb item keys

	private static final int CITY_REQUEST = 0,
	                         TRAILER_TYPE_REQUEST = 1,
	                         CONTACT_REQUEST = 2,
	                         STATUS_REQUEST = 3,
	                         DISPATCHER_REQUEST = 4;

	//------------------------------------------------------------------------------
	// Activity state: 0 = add, 1 = edit, 2 = display, 3 = search
	
	private static int MODE;


    /**
     * These fields are filled by ButterKnife.bind in onCreate. Each lookup edit is paired with the
     * image button bound just after it.
     */
    @Bind(R.id.tractor_id)
    CustomEdit editTractorId;

    @Bind(R.id.trailer_type)
    CustomThumbEdit editTrailerType;
    @Bind(R.id.trailerTypeThumb)
    ImageButton btnTrailerType;

    @Bind(R.id.location)
    CustomCityEdit editLocation;
    @Bind(R.id.locationThumb)
    ImageButton btnLocation;

    @Bind(R.id.load_to_city)
    CustomEdit editLoadToCity;
    @Bind(R.id.load_to_state)
    CustomEdit editLoadToState;

    @Bind(R.id.contact_name)
    CustomThumbEdit editContactName;
    @Bind(R.id.contact_name_thumb)
    ImageButton btnContactName;
    @Bind(R.id.phone)
    PhoneNumberEdit editPhone;
    @Bind(R.id.fax)
    CustomEdit editFax;
    @Bind(R.id.email)
    CustomEdit editEmail;

    @Bind(R.id.status)
    CustomThumbEdit editStatus;
    @Bind(R.id.status_thumb)
    ImageButton btnStatus;

    @Bind(R.id.distanceToLoad)
    CustomEdit editDistanceToLoad;

    @Bind(R.id.available_date)
    CustomDateEdit editAvailable;

    @Bind(R.id.expiration_date)
    CustomDateEdit editExpires;

    @Bind(R.id.dispatcher)
    CustomThumbEdit editDispatcher;
    @Bind(R.id.dispatcher_thumb)
    ImageButton btnDispatcher;

    /**
     * getPostXml reads position 1 as teams "Y" and any other position as "N". setupDisplay selects
     * 1 or 2.
     */
    @Bind(R.id.team_drivers)
    Spinner spinTeamDrivers;

    @Bind(R.id.comments)
    CustomEdit editComments;

    // Data store
	private TableRow mTractor;

	// Dialog / Progress member variables.
	private ProgressDialog mProgressDialog;

	//------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The superclass runs before the layout is set, as Android requires.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_available_tractor_details, false, "M");
        // Binding has to follow setContentView, because the views are looked up in the layout just
        // inflated.
        ButterKnife.bind(this);

		// A missing "mode" extra gives 2, so a plain launch shows a record read-only. Because MODE
		// is static, a new launch overwrites the mode of any earlier instance.
		MODE = getIntent().getIntExtra("mode", 2);

		// Display mode needs this row to be non-null, because setupDisplay reads it directly. Add
		// mode replaces it when GetDefaultRecordTask returns.
		mTractor = (TableRow)getIntent().getSerializableExtra("tractor");

		// Lookup buttons are wired in every mode. Whether a user can press them depends on the
		// enable state that each setup path sets later.
		setupThumbs();

		// Select a mode and set up widgets...
		if (MODE == 2)
			setupDisplay();
		else if (MODE == 0)
			setupAdd();
		else if (MODE == 3)
			setupSearch();
	}
	
	/**
	 * Each lookup field is given its button and, except for location, a kind code and a dialog
	 * title. Each button launches the field's own intent with functionalArea "M" under its own
	 * request code, and onActivityResult uses that code to route the answer back to the same
	 * field.
	 */
	private void setupThumbs()
	{
		// Trailer type
		editTrailerType.setThumbBox(btnTrailerType);
		editTrailerType.setThumbKind("TRAILER_EQUIPTYPE", "Equipment Type");
		editTrailerType.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = editTrailerType.getIntent();
                intent.putExtra("functionalArea", "M");
				startActivityForResult(intent, TRAILER_TYPE_REQUEST);
			}
		});

		// City
		editLocation.setThumbBox(btnLocation);
		editLocation.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = editLocation.getIntent();
                intent.putExtra("functionalArea", "M");
				startActivityForResult(intent, CITY_REQUEST);
			}
		});
        
        // Contact name
		editContactName.setThumbBox(btnContactName);
		editContactName.setThumbKind("CARRIER_CONTACT", "Contact");
		editContactName.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = editContactName.getIntent();
                intent.putExtra("functionalArea", "M");
				// The contact lookup is limited to contacts whose parent_row_id equals the current
				// user's carrier code.
				intent.putExtra("param", new String[] { "parent_row_id", RowUsers.getCurrentUser().getTypeMasterCode() });
				startActivityForResult(intent, CONTACT_REQUEST);
			}
		});

		// Status
		editStatus.setThumbBox(btnStatus);
		editStatus.setThumbKind("BROKERAGE_STATUS", "Status");
		editStatus.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = editStatus.getIntent();
                intent.putExtra("functionalArea", "M");
				startActivityForResult(intent, STATUS_REQUEST);
			}
		});

		// Dispatcher
		editDispatcher.setThumbBox(btnDispatcher);
		editDispatcher.setThumbKind("USER", "Dispatcher");
		editDispatcher.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = editDispatcher.getIntent();
                intent.putExtra("functionalArea", "M");
				startActivityForResult(intent, DISPATCHER_REQUEST);
			}
		});
	}


	/**
	 * Only starts the fetch. Fields are filled and enabled when GetDefaultRecordTask finishes, and
	 * until then they are in their layout state.
	 */
	private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    private void setTractor(TableRow tractor) {
        mTractor = tractor;
    }
	
	/**
	 * Disables input, then copies each column of mTractor into its widget.
	 */
	private void setupDisplay() {
        setFieldsEnabled(false);
        setTitle("Tractor " + mTractor.getString("tractor_id"));
		editTractorId.setText(mTractor.getString("tractor_id"));
		editTrailerType.setText(Util.getThumbDisplayString(mTractor, "equipment_type_id", "__equipmentTypeDescr"));
        // The location widget takes a RowCity built from three columns: location_city becomes
        // name, location_state becomes state_id, and city_id becomes id. verifyAndPost later needs
        // that id to be non-empty.
        RowCity locationCity = new RowCity();
        locationCity.setString("name", mTractor.getString("location_city"));
        locationCity.setString("state_id", mTractor.getString("location_state"));
        locationCity.setString("id", mTractor.getString("city_id"));
        editLocation.setCity(locationCity);
		editLoadToCity.setText(mTractor.getString("load_to_city"));
        editLoadToState.setText(mTractor.getString("load_to_state"));
        editContactName.setText(mTractor.getString("contact"));
        editPhone.setText(mTractor.getString("carrier_phone"));
        editFax.setText(mTractor.getString("carrier_fax"));
        editEmail.setText(mTractor.getString("carrier_email"));
		editStatus.setText(Util.getThumbDisplayString(mTractor, "status"));
		editDistanceToLoad.setText(mTractor.getString("distance_radius"));
		editAvailable.setDate(mTractor.getDate("available_date"));
		editExpires.setDate(mTractor.getDate("expires_date"));
		editDispatcher.setText(Util.getThumbDisplayString(mTractor, "dispatcher", "__dispatcherUser"));
        // Example: teams true selects position 1, which getPostXml sends back as "Y". Teams false
        // selects position 2, which is sent as "N".
        spinTeamDrivers.setSelection(mTractor.getBoolean("teams") ? 1 : 2);
		editComments.setText(mTractor.getString("comments"));
        // Only in add mode does the first "contacts" child, when there is one, replace the
        // contact, phone, fax and email just copied from the row. An absent or empty list keeps
        // the row's values.
        if (MODE == 0) {
            List<TableRow> contacts = (List<TableRow>)mTractor.getChildRows().get("contacts");
            if (contacts != null && contacts.size() > 0) {
                TableRow defaultContact = contacts.get(0);
                editContactName.setText(defaultContact.getString("name"));
                editPhone.setText(defaultContact.getString("phone"));
                editFax.setText(defaultContact.getString("fax"));
                editEmail.setText(defaultContact.getString("email"));
            }
        }
	}

    private void setupUpdate()
    {
        // Everything is enabled first and then the seven fields below are turned off again.
        // Swapping the two steps would leave those fields editable.
        setFieldsEnabled(true);

        // Fields that stay read-only while editing
        editAvailable.setEnabledMode(false);
        editExpires.setEnabledMode(false);
        editLoadToCity.setEnabledMode(false);
        editLoadToState.setEnabledMode(false);
        editPhone.setEnabledMode(false);
        editFax.setEnabledMode(false);
        editEmail.setEnabledMode(false);
    }

	/**
	 * Fields are disabled first, then the two date editors and the phone editor are switched into
	 * their search mode.
	 */
	private void setupSearch() {
        setFieldsEnabled(false);
        editAvailable.setSearchMode();
        editAvailable.setSearchMode();
        editExpires.setSearchMode();
        editPhone.setSearchMode();
	}

	private void setFieldsEnabled(boolean enabled) {
        // The tractor id is disabled whatever the argument is.
        editTractorId.setEnabledMode(false);
        editLocation.setEnabledMode(enabled);
        editTrailerType.setEnabledMode(enabled);
        btnTrailerType.setEnabled(enabled);
		editLoadToCity.setEnabledMode(enabled);
        editLoadToState.setEnabledMode(enabled);
        editContactName.setEnabledMode(enabled);
        editPhone.setEnabledMode(enabled);
        editFax.setEnabledMode(enabled);
        editEmail.setEnabledMode(enabled);
		editStatus.setEnabledMode(enabled);
		editDispatcher.setEnabledMode(enabled);
        spinTeamDrivers.setEnabled(enabled);
		editComments.setEnabledMode(enabled);

		// Field always disabled
		editDistanceToLoad.setEnabledMode(false);
	}
	
	/**
	 * Results other than RESULT_OK leave every field unchanged. Each request code comes from
	 * setupThumbs, and each one updates only the field whose button launched the lookup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
			switch (requestCode)
	        {
				case CITY_REQUEST:
					// The city lookup returns a RowCity under "CITY". The other lookups return a
					// "result" string.
					RowCity city = (RowCity)data.getSerializableExtra("CITY");
                    editLocation.setCity(city);
                    break;
                case TRAILER_TYPE_REQUEST:
                    editTrailerType.setText(data.getStringExtra("result"));
					break;
                case CONTACT_REQUEST:
                    String contactID = data.getStringExtra("result");
                    fillContactFieldsForID(contactID);
					break;
                case STATUS_REQUEST:
					editStatus.setText(data.getStringExtra("result"));
					break;
		        case DISPATCHER_REQUEST:
					editDispatcher.setText(data.getStringExtra("result"));
		        	break;
				default: break;
	        }
	}

    /**
     * Scans every contact child of mTractor, and the last one whose name equals contactID wins.
     * Example: with contacts named X and Y, a result of "Y" fills the name, phone, fax and email
     * from Y's row. When nothing matches, the name field is left as it was and the phone, fax and
     * email are emptied.
     */
    private void fillContactFieldsForID(String contactID) {
        // find contact ID and search through contacts
        TableRow rowContact = null;
        List<TableRow> contacts = (List<TableRow>) mTractor.getChildren("contacts");
        for (TableRow contact : contacts) {
            if (contact.getString("name").equals(contactID))
                rowContact = contact;
        }
        if (rowContact != null) {
            editContactName.setText(rowContact.getString("name"));
            editPhone.setText(rowContact.getString("phone"));
            editFax.setText(rowContact.getString("fax"));
            editEmail.setText(rowContact.getString("email"));
        } else {
            // just clear the contact detail fields
            editPhone.setText("");
            editFax.setText("");
            editEmail.setText("");
        }
    }
	
	/**
	 * A location counts as chosen only when the widget holds a city whose id is non-empty.
	 * Otherwise a toast is shown and nothing is sent. Mode 0 then creates the record and mode 1
	 * updates it; any other mode is only logged.
	 */
	private void verifyAndPost() {
		// verify before sending to server
        // require a location
        if (editLocation.getCity() == null || Util.isEmptyString(editLocation.getCity().getString("id"))) {
            Toast.makeText(this, "You must select a location to create a new tractor.", Toast.LENGTH_SHORT).show();
		} else if (MODE == 0) {
            new CreateTractorTask().execute(getPostXml());
		} else if (MODE == 1) {
            new UpdateTractorTask().execute(getPostXml());
		} else {
			// Illegal Action
			Log.e(Util.getTag(), "verifyAndPost: Illegal screen mode [" + MODE + "].");
		}
	}

	/**
	 * Builds one self-closing element. Empty text fields and unset dates are left out rather than
	 * sent as empty attributes. Text values go through htmlEncode; for example, comments `A & "B"`
	 * become comments="A &amp; &quot;B&quot;".
	 */
	private String getPostXml() {
        // The attributes below are appended in a fixed order, each followed by a space, and the
        // element is closed at the end.
        StringBuilder xml = new StringBuilder("<avail_tract_detail ");
        // An update names the record it changes.
        if (MODE == 1 && mTractor != null) {
            // Only an update carries the record id. A create leaves it out.
            xml.append("id=\"").append(TextUtils.htmlEncode(mTractor.getString("id"))).append("\" ");
        }
        if (Util.isEmptyString(editTrailerType.getText().toString())) {
        } else {
            xml.append("equipment_type_id=\"").append(TextUtils.htmlEncode(editTrailerType.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editLoadToCity.getText().toString())) {
            xml.append("load_to_city=\"").append(TextUtils.htmlEncode(editLoadToCity.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editLoadToState.getText().toString())) {
            xml.append("load_to_state=\"").append(TextUtils.htmlEncode(editLoadToState.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editContactName.getText().toString())) {
            xml.append("contact=\"").append(TextUtils.htmlEncode(editContactName.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editPhone.getText().toString())) {
            xml.append("carrier_phone=\"").append(TextUtils.htmlEncode(editPhone.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editFax.getText().toString())) {
            xml.append("carrier_fax=\"").append(TextUtils.htmlEncode(editFax.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editEmail.getText().toString())) {
            xml.append("carrier_email=\"").append(TextUtils.htmlEncode(editEmail.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editStatus.getText().toString())) {
            xml.append("status=\"").append(TextUtils.htmlEncode(editStatus.getText().toString())).append("\" ");
        }
        // Dates pass through DataFormatter.dateXmlConvert instead of htmlEncode, and an editor
        // with no date adds no attribute.
        if (editAvailable.getDate() != null) {
            xml.append("available_date=\"").append(DataFormatter.dateXmlConvert(editAvailable.getDate())).append("\" ");
        }
        if (editExpires.getDate() != null) {
            xml.append("expires_date=\"").append(DataFormatter.dateXmlConvert(editExpires.getDate())).append("\" ");
        }
        if (!Util.isEmptyString(editComments.getText().toString())) {
            xml.append("comments=\"").append(TextUtils.htmlEncode(editComments.getText().toString())).append("\" ");
        }
            // Teams is written whether or not the spinner was changed. With nothing else filled
            // in, the element includes teams="N", unless position 1 is selected.
            xml.append("teams=\"").append(spinTeamDrivers.getSelectedItemPosition() == 1 ? "Y" : "N").append("\" ");
		// The location attributes are appended into the same builder under the three names given
		// here, so they land before carrier_id.
		XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editLocation, "location_city", "location_state", "location_zip");
        // carrier_id comes from the current user on every send, not from the record.
        xml.append("carrier_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");
        xml.append("/>");
		return xml.toString();
	}
}
