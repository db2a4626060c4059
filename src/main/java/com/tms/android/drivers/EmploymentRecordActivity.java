/*
 * Edits one employment history entry and hands it back to the screen that started it through the
 * activity result. A TableRow in the data extra puts the screen in edit mode: the form is filled
 * from it and the delete item is shown. Send validates the form, writes the fields into that row
 * or a new one, and returns it with the position extra under RESULT_OK. Cancel returns
 * RESULT_CANCELED, and delete returns RESULT_DELETE with the position. The city is chosen in a
 * separate activity started for CITY_REQUEST and applied in onActivityResult.
 */
package com.tms.android.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

import java.util.Date;

public class EmploymentRecordActivity extends LmeActivity {

	private final String functionalArea = "M";
	static final int           CITY_REQUEST  = 0;
	/**
	 * RESULT_FIRST_USER is 1, so this is 2, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	static final int           RESULT_DELETE = RESULT_FIRST_USER + 1;
	@Bind(R.id.toolbar)
	Toolbar mToolbar;

	@Bind(R.id.address)
	CustomEdit         editAddress;
	@Bind(R.id.phone)
	PhoneNumberEdit    editPhone;
	@Bind(R.id.startDate)
	CustomDateEdit     editStartDate;
	@Bind(R.id.endDate)
	CustomDateEdit     editEndDate;
	@Bind(R.id.reasonForLeaving)
	CustomEdit         editReasonForLeaving;
	@Bind(R.id.positionHeld)
	CustomEdit         editPositionHeld;
	@Bind(R.id.numberOfStates)
	CustomEdit         editNumberOfStates;
	@Bind(R.id.companyName)
	CustomEdit         editCompanyName;
	@Bind(R.id.cszThumb)
	ImageButton        btnCszThumb;
	@Bind(R.id.csz)
	CustomCityEdit editCSZ;

	/**
	 * Null for a new record. In edit mode submit writes into this same row, so columns the form
	 * does not touch keep their values.
	 */
	private TableRow mTableRow;

	public EmploymentRecordActivity()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_cancel_delete, menu);
		// Delete is shown only when a data extra came in, since a new record has nothing to
		// remove.
		Boolean displayMode = this.getIntent().hasExtra("data");
		for(int i=0; i<menu.size(); i++){
			switch(menu.getItem(i).getItemId()){
				case R.id.menu_delete:
					if(!displayMode)
						menu.getItem(i).setVisible(false);
					break;
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case R.id.menu_send:
				submit();
				break;
			case R.id.menu_cancel:
				cancelEdit();
				break;
			case R.id.menu_delete:
				deleteRecord();
				break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle save)
	{
		super.onCreate(save);
		setContentView(R.layout.activity_employment_record, false, "M");
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		if(getIntent().hasExtra("data")){
			this.mTableRow = (TableRow)getIntent().getSerializableExtra("data");
		}
		// The city text cannot be typed in; it changes only through the picker started by the
		// button.
		editCSZ.setThumbBox(btnCszThumb);
		editCSZ.setEnabled(Boolean.FALSE);
		editCSZ.setButtonEnabled(Boolean.TRUE);
		editCSZ.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmploymentRecordActivity.this.startActivityForResult(editCSZ.getIntent(), CITY_REQUEST);
			}
		});
		// mTableRow is read from the intent above, so the form is filled only in edit mode.
		if(mTableRow != null)
		{
			setupDisplay();
		}

	}

	private void setupDisplay()
	{
		editCompanyName.setText(mTableRow.getString("employer_name"));
		editAddress.setText(mTableRow.getString("address1"));
		editPhone.setText(mTableRow.getString("phone"));
		editStartDate.setDate(mTableRow.getDate("from_date"));
		editEndDate.setDate(mTableRow.getDate("to_date"));
		editReasonForLeaving.setText(mTableRow.getString("leave_reason"));
		editPositionHeld.setText(mTableRow.getString("position_held"));
		editNumberOfStates.setText(mTableRow.getString("number_states"));
		RowCity city = new RowCity();
		// The row's city, state and zip_code columns map to the RowCity keys name, state_id and
		// zip_code.
		city.setString("name", mTableRow.getString("city"));
		city.setString("state_id", mTableRow.getString("state"));
		city.setString("zip_code", mTableRow.getString("zip_code"));
		editCSZ.setCity(city);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are dropped without calling super.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case CITY_REQUEST:
					editCSZ.setCity((RowCity)data.getSerializableExtra("CITY"));
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	private void cancelEdit()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	private void deleteRecord()
	{
		Intent i = new Intent();
		// position is -1 when the caller sent none.
		i.putExtra("position", getIntent().getIntExtra("position", -1));
		setResult(RESULT_DELETE, i);
		finish();
	}

	private void submit()
	{
		// Checks run in order: a blank company name stops first, then the date order; nothing is
		// returned until both pass.
		if(Util.isEmptyString(editCompanyName.getText().toString())){
			Toast.makeText(this, "Company Name is required to save this record.", Toast.LENGTH_LONG).show();
		}else{
			if(!startDateBeforeEndDate()){
				Toast.makeText(this, "The start date must be before the end date to save this record.", Toast.LENGTH_LONG).show();
			}else{
				if(mTableRow == null)
					mTableRow = new TableRow();
				mTableRow.setTableName("driver_emphistory");
				mTableRow.setString("__name", "employments");
				mTableRow.setString("employer_name", editCompanyName.getText().toString());
				mTableRow.setString("address1", editAddress.getText().toString());
				mTableRow.setString("phone", editPhone.getText().toString());
				// A null date writes no key, so in edit mode the row keeps its earlier from_date
				// or to_date.
				if(editStartDate.getDate()!=null)
					mTableRow.setDateTime("from_date", editStartDate.getDate());
				if(editEndDate.getDate()!=null)
					mTableRow.setDateTime("to_date", editEndDate.getDate());
				mTableRow.setString("leave_reason", editReasonForLeaving.getText().toString());
				mTableRow.setString("position_held", editPositionHeld.getText().toString());
				mTableRow.setString("number_states", editNumberOfStates.getText().toString());
				RowCity city = editCSZ.getCity();
				// With no city chosen, the city, zip_code and state columns are left as they were.
				if(city != null){
					mTableRow.setString("city", city.getCity());
					mTableRow.setString("zip_code", city.getZip());
					mTableRow.setString("state", city.getState());
				}
				Intent i = new Intent();
				i.putExtra("result", mTableRow);
				i.putExtra("position", getIntent().getIntExtra("position", -1));
				setResult(RESULT_OK, i);
				finish();
			}
		}
	}

	private boolean startDateBeforeEndDate()
	{
		Date startDate = editStartDate.getDate();
		Date endDate = editEndDate.getDate();

		// Returns true when either date is missing. Otherwise compareTo < 1 means start <= end, so
		// equal dates pass and a start one day after the end fails.
		return	(startDate==null&&endDate==null)||	//both are missing, it's valid
				startDate==null||//start date is missing, it's valid
				endDate==null||//end date is missing, it's valid
				startDate.compareTo(endDate)<1;//start date is on or before end date, it's valid
	}
}
