/*
 * Shows, creates, edits and deletes one OS&D detail row belonging to a header row, both passed in
 * the starting intent. The static MODE drives the screen: 0 fetches a default row from the server
 * and opens it for entry, 2 shows the passed row read-only, and 1 is the editing state reached
 * from the menu. onCreateOptionsMenu rereads MODE each time the menu is rebuilt. Saving serializes
 * the fields into an osd_dtl XML element and PUTs it, deleting sends a DELETE by row id, and both
 * finish with RESULT_OK on any status below 400. Each network call runs in an AsyncTask that
 * reuses the single mProgressDialog field.
 */
package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.parsers.OsdDetailParser;

import java.util.HashMap;

public class CarrierOsdDtlDetailsActivity extends LmeCarrierActivity {

	@Bind(R.id.upc) CustomEdit editUpc;
	@Bind(R.id.description) CustomEdit editDescription;
	@Bind(R.id.cases) CustomEdit editCases;
	@Bind(R.id.weight) CustomEdit editWeight;
	@Bind(R.id.osdReasonCode) CustomThumbEdit editOsdReasonCode;
	@Bind(R.id.osdReasonCodeThumb) ImageButton osdReasonCodeThumb;
	
	private ProgressDialog mProgressDialog;

	/**
	 * Permission flags read once in onCreate; they decide whether the edit, send and delete menu
	 * items are shown.
	 */
	private boolean mIsAllowedToUpdateDetails;
	private boolean mIsAllowedToDeleteDetails;
	/**
	 * Row id captured when delete is chosen, so the confirmation dialog's positive button can hand
	 * it to DeleteOsdDtlTask.
	 */
	private String mOsdDetailId;

	private TableRow mRowOsdDtl;
	private TableRow mRowOsdHdr;

	/**
	 * Recomputed from MODE whenever the menu is built; it is true in modes 0 and 1.
	 */
	private boolean mEditMode;

	public final String functionalArea = "M";
	
	static final int REASON_REQUEST = 1;

	/**
	 * 0 is add, 1 is edit and 2 is display; onCreate defaults to 2 when the intent has no mode
	 * extra.
	 */
	public static int MODE = 0;

	/**
	 * Dismisses on either button, and only the positive button starts the delete, using the id
	 * stored in mOsdDetailId.
	 */
	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				new DeleteOsdDtlTask().execute(mOsdDetailId);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_osd_dtl_details, false, functionalArea);
		ButterKnife.bind(this);
		
		// A mode other than 0 or 2 runs neither setup below, which leaves the fields as the layout
		// defines them.
		MODE = getIntent().getIntExtra("mode", 2);
		mRowOsdHdr = (TableRow) getIntent().getSerializableExtra("osdHdr");
		mRowOsdDtl = (TableRow) getIntent().getSerializableExtra("osdDtl");
		setTitle("OS&D Details");

		setupThumbs();
		// Both checks are false when ContextWrapper.META is null, which hides the edit, send and
		// delete items.
		mIsAllowedToUpdateDetails = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonUpdate");
		mIsAllowedToDeleteDetails = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");
		if (MODE == 2) {
			setupDisplay();
		}
		else if (MODE == 0) {
			setupAdd();
		}
	}
	
	/**
	 * Links the reason field to its thumb button and makes the button open the field's
	 * CLAIM_REASON picker; the choice comes back in onActivityResult under REASON_REQUEST.
	 */
	private void setupThumbs() 
	{
		editOsdReasonCode.setThumbBox(osdReasonCodeThumb);
		editOsdReasonCode.setThumbKind("CLAIM_REASON", "Reason");
		editOsdReasonCode.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = editOsdReasonCode.getIntent();
				intent.putExtra("functionalArea", functionalArea);
				startActivityForResult(intent, REASON_REQUEST);
			}
		});

	}

	private void setupAdd() {
		new GetDefaultRecordTask().execute();
	}

	/**
	 * Each view's tag names the column read from mRowOsdDtl. The reason field shows the display
	 * string that Util.getThumbDisplayString builds with __reason_desc, not the bare column value.
	 */
	private void setupDisplay() {
		setFieldsEnabled(false);
		editUpc.setText(mRowOsdDtl.getString(editUpc.getTag().toString()));
		editDescription.setText(mRowOsdDtl.getString(editDescription.getTag().toString()));
		editCases.setText(mRowOsdDtl.getString(editCases.getTag().toString()));
		editWeight.setText(mRowOsdDtl.getString(editWeight.getTag().toString()));
		editOsdReasonCode.setText(Util.getThumbDisplayString(mRowOsdDtl, editOsdReasonCode.getTag().toString(), "__reason_desc"));
	}

	/**
	 * Reuses setupDisplay to fill the fields, then replaces the reason's display string with the
	 * raw column value for editing.
	 */
	private void setupEdit() {
		setupDisplay();
		setFieldsEnabled(true);
		editOsdReasonCode.setText(mRowOsdDtl.getString(editOsdReasonCode.getTag().toString()));
	}

	private void setFieldsEnabled(boolean enabled) {
		editUpc.setEnabledMode(enabled);
		editDescription.setEnabledMode(enabled);
		editCases.setEnabledMode(enabled);
		editWeight.setEnabledMode(enabled);
		editOsdReasonCode.setEnabledMode(enabled);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REASON_REQUEST:
			editOsdReasonCode.setText(data.getStringExtra("result"));
			break;
		}
	}

	private void verifyAndPost() {
		new CreateOsdDtlTask().execute(getPostXml());
	}

	/**
	 * Builds one self-closing element. For example, in add mode with header id 7 it starts as
	 * <osd_dtl osd_id="7" with no id attribute, while edit mode also puts id from mRowOsdDtl
	 * first; the XmlHelper calls then append the field contents.
	 */
	private String getPostXml() {
		StringBuilder xml = new StringBuilder("<osd_dtl ");
		if (MODE != 0) {
			xml.append("id=\"" + mRowOsdDtl.getString("id") + "\" ");
		}
		xml.append("osd_id=\"" + mRowOsdHdr.getString("id") + "\" ");
		XmlHelper.getEditTextXmlForUpdate(xml, editUpc);
		XmlHelper.getEditTextXmlForUpdate(xml, editDescription);
		XmlHelper.getEditTextXmlForUpdate(xml, editCases);
		XmlHelper.getEditTextXmlForUpdate(xml, editWeight);
		XmlHelper.getThumbEditXmlForUpdate(xml, editOsdReasonCode);
		
		xml.append("/>");
		return xml.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_edit_delete, menu);

		// Resulting visibility: cancel shows only while editing, send only while editing with
		// update rights, edit only when viewing with update rights, and delete only when viewing
		// with delete rights.
		mEditMode = MODE == 0 || MODE == 1;

		for (int x = 0; x < menu.size(); x++) {
			switch (menu.getItem(x).getItemId()) {
			case R.id.menu_cancel:
				if (!mEditMode) {
					menu.getItem(x).setVisible(false);
				}
				break;
			case R.id.menu_delete:
				if (mEditMode || !mIsAllowedToDeleteDetails) {
					menu.getItem(x).setVisible(false);
				}
				break;
			case R.id.menu_edit:
				if (mEditMode || !mIsAllowedToUpdateDetails) {
					menu.getItem(x).setVisible(false);
				}
				break;
			case R.id.menu_send:
				if (!mEditMode || !mIsAllowedToUpdateDetails) {
					menu.getItem(x).setVisible(false);
				}
				break;
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete:
			// The id is read before the dialog opens, because the listener works from mOsdDetailId
			// rather than from the row.
			mOsdDetailId = mRowOsdDtl.getString("id");
			new AlertDialog.Builder(this, R.style.McLeod_Dialogs).setMessage("Delete current OSD Detail record?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
			break;
		case R.id.menu_edit:
			// MODE is set to 1 first, so changeEditMode skips its own 2-to-1 switch and goes
			// straight to setupEdit.
			MODE = 1;
			changeEditMode(true);
			break;
		case R.id.menu_cancel:
			cancelEdit();
			break;
		case R.id.menu_send:
			// CreateOsdDtlTask chooses create or update from MODE at the moment it runs.
			verifyAndPost();
			break;
		}
		return true;
	}

	/**
	 * Add mode has no stored row to return to, so cancel closes the screen; otherwise it goes back
	 * to read-only display.
	 */
	private void cancelEdit() {
		if (MODE == 0) {
			finish();
		}
		else {
			changeEditMode(false);
		}
	}

	/**
	 * invalidateOptionsMenu rebuilds the menu, and onCreateOptionsMenu then recomputes mEditMode
	 * from MODE, so MODE has to be updated first. Example: cancel in mode 1 sets MODE to 2, which
	 * hides send and cancel and redisplays the row.
	 */
	private void changeEditMode(boolean editmode) {
		mEditMode = editmode;

		if (MODE == 2 && editmode) {
			MODE = 1;
		}
		else if (MODE == 1 && !mEditMode) {
			MODE = 2;
		}
		
		ActivityCompat.invalidateOptionsMenu(this);

		if (MODE == 2) {
			setupDisplay();
		}
		else {
			setupEdit();
		}
	}

	private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierOsdDtlDetailsActivity.this, "", "Deleting OS&D detail...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Success needs a non-null request with a status below 400, so 204 succeeds and 404
			// fails; any exception gives false.
			boolean result = false;
			try {
				HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/osd/detail/" + params[0], null);
				result = (request != null && request.code() < 400);
			}
			catch (Exception ex) {
				Log.e(Util.getTag(), "Unable to delete carrier OS&D detail", ex);
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			// On success the caller receives RESULT_OK and this screen closes; otherwise the user
			// stays on the row and can try again.
			mProgressDialog.dismiss();

			if (isSuccess) {
				setResult(RESULT_OK);
				finish();
			}
			else {
				Toast.makeText(CarrierOsdDtlDetailsActivity.this, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
			}
		}

	}

	private class CreateOsdDtlTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierOsdDtlDetailsActivity.this, "", "Creating OS&D detail...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				String verb = "create";
				// Modes 0 and 2 both post to create, and only mode 1 uses update; both send a PUT
				// with an empty query map and the XML as the body.
				if (MODE == 1) verb = "update";
				HashMap<String, String> qParams = new HashMap<String, String>();
				HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/osd/detail/" + verb, qParams, params[0]);
				result = (request != null && request.code() < 400);
			}
			catch (Exception ex) {
				Log.e(Util.getTag(), "Unable to create carrier OS&D detail", ex);
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			mProgressDialog.dismiss();
			if (success) {
				setResult(RESULT_OK);
				finish();
			}
			else {
				Toast.makeText(CarrierOsdDtlDetailsActivity.this, "Could not create OS&D detail.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierOsdDtlDetailsActivity.this, "", "Getting default information...");
		}

		@Override
		protected TableRow doInBackground(Void... params) {
			// Any failure returns null: an empty body, a status of 400 or more, a null parse
			// result or a thrown exception.
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/osd/detail/new", null);
				if (!request.isBodyEmpty() && request.code() < 400) {
					OsdDetailParser parser = new OsdDetailParser();
					TableRow row = parser.parseDataSet(request.body());
					if (row != null) {
						return row;
					}
				}
			}
			catch (Exception ex) {
				Log.e(Util.getTag(), "Unable to get carrier OS&D default record", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(TableRow tableRow) {
			mProgressDialog.dismiss();

			// The fetched row becomes mRowOsdDtl, then it is shown and unlocked for entry; unlike
			// setupEdit, this leaves the reason field showing its display string.
			if (tableRow != null) {
				mRowOsdDtl = tableRow;
				setupDisplay();
				setFieldsEnabled(true);
			}
			else {
				Toast.makeText(CarrierOsdDtlDetailsActivity.this, "Could not get default OS&D details.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
