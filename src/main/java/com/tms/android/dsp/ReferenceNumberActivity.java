/*
 * Shows, adds or edits one reference number record for a stop, and returns either the record or a
 * delete request to the caller. onCreate reads the mode and the records from the intent, then
 * fills the fields, unlocks them, or both, before pairing the yes/no toggles. The qualifier button
 * opens QualifierThumbListActivity, and onActivityResult writes the picked value into the
 * qualifier field. Send, cancel and delete all finish the screen. Send and cancel first run
 * getChanges, which copies edited values into mRefno and reports whether any of them differed.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

/*
 * Intent extras:
 *   "mode"     0 = add, 2 = display (default); anything else displays and allows editing
 *   "data"     RowStop the reference number belongs to
 *   "refno"    TableRow of the reference number, if any
 *   "position" passed back unchanged in the result
 */
public class ReferenceNumberActivity extends LmeActivity {

	@Bind(R.id.toolbar) Toolbar mToolbar;

	@Bind(R.id.qualifier) CustomThumbEdit editQualifier;
	@Bind(R.id.qualifierThumb) ImageButton qualifierThumb;
	@Bind(R.id.referenceNumber) CustomEdit editReferenceNumber;
	@Bind(R.id.weight) CustomEdit editWeight;
	@Bind(R.id.pieces) CustomEdit editPieces;
	@Bind(R.id.isSendToDriver) YesNoToggle isSendToDriver;
	@Bind(R.id.isNotSendToDriver) YesNoToggle isNotSendToDriver;

	/**
	 * Static, so it holds the mode of the most recently created instance.
	 */
	static int MODE;
	/**
	 * Request code that onActivityResult matches for the qualifier pick.
	 */
	static final int QUALIFIER_REQUEST = 0;

	private TableRow mRefno;
	private RowStop mRowStop;
	public final String functionalArea = "D";

	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_reference_number, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		MODE = getIntent().getIntExtra("mode", 2);
		mRowStop = (RowStop) getIntent().getSerializableExtra("data");
		mRefno = (TableRow)getIntent().getExtras().getSerializable("refno");		

		// Mode 2 only displays. Mode 0 without a record starts a blank one and only unlocks the
		// fields. Every other case, such as mode 0 with a record or mode 1, fills the fields from
		// the record and then unlocks them.
		if(MODE == 2)
			setupDisplay();
		else if(MODE == 0 && mRefno == null){
			mRefno = new TableRow();
			setupAdd();
		}
		else{
			setupDisplay();
			setupAdd();
		}

		// The listeners are attached only after the initial checked states are set, so filling the
		// form does not mark the send flag as changed.
		setupToggles();
	}

	private void setupToggles() {
		// Each toggle lists the other as its companion. A change on either one marks
		// isSendToDriver as changed, and getChanges reads only isSendToDriver, so that one toggle
		// carries the value.
		isSendToDriver.addCompanionToggle(isNotSendToDriver);
		isSendToDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSendToDriver.setHasChanged(true);
			}
		});

		isNotSendToDriver.addCompanionToggle(isSendToDriver);
		isNotSendToDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSendToDriver.setHasChanged(true);
			}
		});
	}

	private void setupDisplay() {
		// When a description exists, the qualifier shows the code and the description through the
		// colon_seperator string; otherwise it shows the bare code.
		if(!Util.isEmptyString(mRefno.getString("__referenceQualDescr")))
			editQualifier.setText(getString(R.string.colon_seperator, mRefno.getString("reference_qual"), mRefno.getString("__referenceQualDescr")));
		else
			editQualifier.setText(mRefno.getString("reference_qual"));

		editReferenceNumber.setText(mRefno.getString("reference_number"));

		if(!Util.isEmptyString(mRefno.getString("weight")))
			editWeight.setText(mRefno.getString("weight"));

		// Exactly one toggle is checked from the record, and the no side is checked when
		// send_to_driver is false.
		if(mRefno.getBoolean("send_to_driver"))
			isSendToDriver.setChecked(Boolean.TRUE);
		else
			isNotSendToDriver.setChecked(Boolean.TRUE);

		editPieces.setText(mRefno.getString("pieces"));

		// Display always ends read-only. When setupAdd follows, it unlocks the fields again.
		setFieldsEnabled(false);
	}

	private void setupAdd() {
		setFieldsEnabled(true);

		// A new record, with neither toggle checked, defaults to the no side.
		if(!isSendToDriver.isChecked())
			isNotSendToDriver.setChecked(Boolean.TRUE);

		editQualifier.setThumbBox(qualifierThumb);
		editQualifier.setButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The picker opens only while the qualifier field is focusable. It asks for
				// QUALIFIER rows and delivers the chosen value under QUALIFIER_REQUEST.
				if(editQualifier.isFocusable()){
					Intent i = new Intent(getApplicationContext(), QualifierThumbListActivity.class);
					i.putExtra("stopId", mRowStop.getString("id"));
					i.putExtra("kind", "QUALIFIER");
					startActivityForResult(i, QUALIFIER_REQUEST);
				}
			}
		});
	}
	
	private void setFieldsEnabled(boolean state){
		isSendToDriver.setEnabled(state);
		isNotSendToDriver.setEnabled(state);

		if(state){
			editQualifier.setEditMode();
			editReferenceNumber.setEditMode();
			editWeight.setEditMode();
			editPieces.setEditMode();
		} else {
			editQualifier.setDisplayMode();
			editReferenceNumber.setDisplayMode();
			editWeight.setDisplayMode();
			editPieces.setDisplayMode();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.send_cancel_delete, menu);

		// Reads the mode from the intent again, with the same default of 2, and hides
		// menuGroup_all in display mode.
		int intentMode = getIntent().getIntExtra("mode", 2);
		if(intentMode == 2)
			menu.setGroupVisible(R.id.menuGroup_all, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			cancelEdit();
			break;
		case R.id.menu_send:
			saveChanges();
			break;
		case R.id.menu_delete:
			deleteRecord();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the qualifier pick replaces the field, using the picker's
		// "result" string as given.
		if (resultCode == RESULT_OK) {
			if(requestCode == QUALIFIER_REQUEST){
				editQualifier.setText(data.getStringExtra("result"));
			}
		}
	}
	
	private void saveChanges(){
		// The qualifier is checked before the reference number, so only the first missing one is
		// reported. Weight and pieces may stay empty.
		if(Util.isEmptyString(editQualifier.getText().toString()))
			Toast.makeText(this, "A qualifier code must be selected to save this record.", Toast.LENGTH_SHORT).show();
		else if(Util.isEmptyString(editReferenceNumber.getText().toString()))
			Toast.makeText(this, "A reference number must be entered to save this record.", Toast.LENGTH_SHORT).show();
		else {
			//Copy whatever changes occurred into the record
			getChanges();

			//Send the record back to the calling activity
			Intent returnIntent = new Intent();
			// The whole TableRow goes back, and the position string from the incoming intent is
			// echoed unchanged.
			returnIntent.putExtra("result", mRefno);
			returnIntent.putExtra("position", getIntent().getStringExtra("position"));
			setResult(RESULT_OK, returnIntent);

			//Close this activity
			finish();
		}
	}

	private void cancelEdit(){
		//If the user made no changes, just close
		if (!getChanges()) finish();
		//Otherwise, show the alert dialog and see what our user wants to do
		else {
			// By this point getChanges has already copied the edits into mRefno. Choosing discard
			// finishes without setResult, so the caller gets no record back.
			AlertDialog.Builder alert =
					new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
			alert.setMessage(getResources().getString(R.string.cancel_message));
					alert.setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.menu_discard),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}
						)
						.setNegativeButton(getResources().getString(R.string.menu_cancel),
								new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}
						).show();
		}
	}

	// Go through each view and see if it changed
	private boolean getChanges() {
		//Determine if anything changed
		boolean hasChanged = false;

		// Each field is compared with its stored value and copied into mRefno only when
		// Util.hasChanged reports a difference.
		if (Util.hasChanged(mRefno.getString("reference_qual"), editQualifier.getText().toString())) {
			mRefno.put("reference_qual", editQualifier.getText().toString());
			hasChanged = true;
		}
		if (Util.hasChanged(mRefno.getString("reference_number"), editReferenceNumber.getText().toString())) {
			mRefno.put("reference_number", editReferenceNumber.getText().toString());
			hasChanged = true;
		}
		if (Util.hasChanged(mRefno.getString("weight"), editWeight.getText().toString())) {
			mRefno.put("weight", editWeight.getText().toString());
			hasChanged = true;
		}
		if (Util.hasChanged(mRefno.getString("pieces"), editPieces.getText().toString())) {
			mRefno.put("pieces", editPieces.getText().toString());
			hasChanged = true;
		}
		// The flag is read as a Boolean but written back as "Y" or "N". For example, a stored
		// false with the yes toggle checked stores "Y".
		if (Util.hasChanged(mRefno.getBoolean("send_to_driver").booleanValue(), isSendToDriver.isChecked())) {
			mRefno.put("send_to_driver", isSendToDriver.isChecked() ? "Y" : "N");
			hasChanged = true;
		}

		//If anything changed, set the table name;
		//always make sure the record carries a __name
		if(hasChanged)
			mRefno.setTableName("reference_number");
		if(!mRefno.containsKey("__name"))
			mRefno.put("__name", "referenceNumbers");

		return hasChanged;
	}
	
	/**
	 * Asks for confirmation using the cancel message and the discard label. Confirming returns
	 * only the delete flag and the position, not the record.
	 */
	private void deleteRecord(){
		AlertDialog.Builder alert =
				new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		alert.setMessage(getResources().getString(R.string.cancel_message));
		alert.setCancelable(true)
			.setPositiveButton(getResources().getString(R.string.menu_discard),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							//Build response to send to the initiating activity
							Intent returnIntent = new Intent();
							returnIntent.putExtra("delete", true);
							returnIntent.putExtra("position", getIntent().getStringExtra("position"));

							//Send the response informing them that a record delete should occur
							setResult(RESULT_OK, returnIntent);

							//Close this activity
							finish();
						}
					}
			)
			.setNegativeButton(getResources().getString(R.string.menu_cancel),
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// Declining just closes the dialog and keeps the screen open.
							dialog.dismiss();
						}
					}
			).show();
	}
}
