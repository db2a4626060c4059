/*
 * First application page: name, address, a city picked on another screen, contact numbers, birth
 * date, two yes/no questions and a tax id. onCreateView binds the views and wires the city picker
 * button and the toggle pairs. The chosen city comes back through onActivityResult. bindDataFields
 * copies these values into the shared record under the driver_application table, which the
 * activity then keeps and validates.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.models.RowDriverApplication;

public class DriverApplicationStep1 extends DriverApplicationStep {

	/**
	 * Request code that lets onActivityResult tell the city picker's result apart from others.
	 */
	private final static int CITY_REQUEST = 1111;

	@Bind(R.id.firstName) CustomEdit editFirstName;
	@Bind(R.id.middleInitial) CustomEdit editMiddleInitial;
	@Bind(R.id.lastName) CustomEdit editLastName;
	@Bind(R.id.address) CustomEdit editAddress;
	@Bind(R.id.csz) CustomCityEdit editCsz;
	@Bind(R.id.cszThumb) ImageButton btnCszThumb;
	@Bind(R.id.email) EmailEdit editEmail;
	@Bind(R.id.homePhone) PhoneNumberEdit editHomePhone;
	@Bind(R.id.mobilePhone) PhoneNumberEdit editMobilePhone;
	@Bind(R.id.workPhone) PhoneNumberEdit editWorkPhone;
	@Bind(R.id.dateOfBirth) CustomDateEdit editDateOfBirth;
	@Bind(R.id.isUSCitizen) YesNoToggle isUSCitizen;
	@Bind(R.id.isNotUSCitizen) YesNoToggle isNotUSCitizen;
	@Bind(R.id.isRightToWork) YesNoToggle isRightToWork;
	@Bind(R.id.isNotRightToWork) YesNoToggle isNotRightToWork;
	@Bind(R.id.taxId) CustomEdit editTaxId;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_driver_application_step_1, container, false);
		ButterKnife.bind(this, rootView);

		// The city text cannot be typed; it is filled only from the picker that the button
		// launches.
		editCsz.setThumbBox(btnCszThumb);
		editCsz.setEnabled(false);
		editCsz.setButtonEnabled(true);
		editCsz.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(editCsz.getIntent(), CITY_REQUEST);
			}
		});

		// Each toggle of a pair is registered as the other's companion, and the negative answer of
		// each pair starts checked. Only the positive toggles are read in bindDataFields.
		isUSCitizen.addCompanionToggle(isNotUSCitizen);
		isNotUSCitizen.addCompanionToggle(isUSCitizen);
		isRightToWork.addCompanionToggle(isNotRightToWork);
		isNotRightToWork.addCompanionToggle(isRightToWork);
		isNotUSCitizen.setChecked(true);
		isNotRightToWork.setChecked(true);

        return rootView;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the view fields that bind set.
		ButterKnife.unbind(this);
	}

	@Override
	public void setRowDriverApplication(RowDriverApplication rowDriverApplication) {
		// Stores the activity's record by reference, so later bindDataFields writes go into the
		// shared object.
		applicationRecord = rowDriverApplication;
	}

	@Override
	public RowDriverApplication getRowDriverApplication() {
		return applicationRecord;
	}

	@Override
	public void bindDataFields() {
		// Each call builds a fresh record holding only this page's fields. Birth date and
		// city/state/zip stay unset when none is chosen.
		// Keeps what the other steps have already put into the shared record.
		if (applicationRecord == null) {
			// Happens only if the activity never handed this step a record. The new record is
			// returned by getRowDriverApplication and becomes the shared one.
			applicationRecord = new RowDriverApplication();
		}
		applicationRecord.setTableName("driver_application");
		// Text values are stored as typed, empty strings included, and the activity checks five of
		// these keys for emptiness.
		applicationRecord.setString("driver_fname", editFirstName.getText().toString());
		applicationRecord.setString("driver_initial", editMiddleInitial.getText().toString());
		applicationRecord.setString("driver_lname", editLastName.getText().toString());
		applicationRecord.setString("driver_address", editAddress.getText().toString());
		applicationRecord.setString("driver_email", editEmail.getText().toString());
		applicationRecord.setString("driver_phone", editHomePhone.getText().toString());
		applicationRecord.setString("driver_cell_phone", editMobilePhone.getText().toString());
		applicationRecord.setString("driver_work_phone", editWorkPhone.getText().toString());
		if (editDateOfBirth.getDate() != null)
		{
			applicationRecord.setDateTime("birth_date", editDateOfBirth.getDate());
		}
		applicationRecord.setBoolean("citizen", isUSCitizen.isChecked());
		applicationRecord.setBoolean("right_to_work", isRightToWork.isChecked());
		applicationRecord.setString("social_security_no", editTaxId.getText().toString());

		RowCity city = editCsz.getCity();
		if (city != null)
		{
			// driver_city is the key the activity requires, so an application without a picked
			// city fails its check.
			applicationRecord.setString("driver_city", city.getCity());
			applicationRecord.setString("driver_state", city.getState());
			applicationRecord.setString("driver_zip", city.getZip());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick leaves the current city in place. The picker returns the city as a
		// RowCity under the CITY extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CITY_REQUEST:
					editCsz.setCity((RowCity)data.getSerializableExtra("CITY"));
					break;
			}
		}
	}
}
