/*
 * Shows, edits, creates and deletes one carrier driver record held in a TableRow. The intent's
 * "mode" (0 add, 1 edit, 2 view) and optional "row" decide whether the form is filled from that
 * row or from a default record fetched from the server. The static MODE then drives which menu
 * items show, whether fields are enabled, and whether Send creates or updates. Send checks the
 * required fields, writes the form as a carrier_driver XML element and PUTs it, while Delete asks
 * for confirmation and issues an HTTP DELETE. Each request runs in an AsyncTask that shows the
 * shared progress dialog and, on success, sets RESULT_OK and finishes.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.CarrierDriverParser;

import java.util.HashMap;

public class CarrierDriverDetailsActivity extends LmeActivity {

    /**
     * Static, so one value is shared by all instances of this activity and outlives each of them;
     * onCreate resets it from the intent every time.
     */
    private static int MODE;
    public final String functionalArea = "M";
    @Bind(R.id.isActive)
    YesNoToggle isActive;
    @Bind(R.id.isNotActive)
    YesNoToggle isNotActive;
    @Bind(R.id.driverName)
    CustomEdit driverName;
    @Bind(R.id.cellPhoneNumber)
    CustomEdit cellPhoneNumber;
    @Bind(R.id.emailAddress)
    CustomEdit emailAddress;
    @Bind(R.id.tractorNumber)
    CustomEdit tractorNumber;
    @Bind(R.id.notes)
    CustomEdit notes;
    /**
     * The record on screen: the intent's row, or the default record from GetDefaultRecordTask in
     * add mode; null until then. The toggle listeners write into it directly.
     */
    private TableRow mRow;
    /**
     * The active flag of mRow as last shown by setupDisplay, put back into mRow on cancel.
     */
    private boolean mActiveBeforeEdit;
    /**
     * Each task assigns this in onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes deletes mRow's id in the background; No does nothing, since the dialog closes
            // itself.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    new DeleteCarrierDriverTask().execute(mRow.getString("id"));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_driver_details, Boolean.FALSE, "M");
        // Must follow setContentView so the bound views exist.
        ButterKnife.bind(this);

        // 2, and 1 with a row, fill the form here and 0 fetches a default record. Any other value
        // leaves the fields as inflated until a menu action runs.
        MODE = getIntent().getIntExtra("mode", 2/*VIEW*/);
        mRow = (TableRow) getIntent().getSerializableExtra("row");
        // With a row the title is its driver_name followed by " Detail"; without one it reads
        // "Driver Detail".
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle((mRow != null ? mRow.getString("driver_name") + " " : "Driver ") + "Detail");
        // Toggles are wired before setupDisplay, so a setChecked there that flips the toggle goes
        // through these listeners.
        setupToggles();
        if (MODE == 2/*VIEW*/ || (MODE == 1/*EDIT*/ && mRow != null))
            setupDisplay();
        else if (MODE == 0)/*ADD*/
            setupAdd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_cancel_edit_delete, menu);
        // Add and edit show Cancel and Send and hide Delete and Edit; view mode shows the reverse.
        boolean editMode = (Boolean) (MODE == 0/*ADD*/ || MODE == 1/*EDIT*/);

        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_cancel:
                    if (!editMode) menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_delete:
                    if (editMode) menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_edit:
                    if (editMode) menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_send:
                    if (!editMode) menu.getItem(i).setVisible(false);
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read again from the intent rather than mRow, so the Delete dialog only opens when the
        // activity was started with a row.
        TableRow row = (TableRow) getIntent().getSerializableExtra("row");

        switch (item.getItemId()) {
            case R.id.menu_cancel:
                // In add mode, or with no row, Cancel just closes the activity.
                if (mRow == null) {
                    finish();
                    break;
                }
                // The toggle listeners already wrote edits into mRow, so the flag saved at the
                // last setupDisplay is put back first; text edits never reach mRow, so
                // setupDisplay then refills them from it.
                mRow.setBoolean(isActive.getTag().toString(), mActiveBeforeEdit);
                MODE = 2/*VIEW*/;
                setupDisplay();
                // Rebuilds the menu through onCreateOptionsMenu for the new MODE.
                invalidateOptionsMenu();
                break;

            case R.id.menu_delete:
                if (row != null)
                    new AlertDialog.Builder(CarrierDriverDetailsActivity.this)
                            .setMessage("Delete driver?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener)
                            .show();
                break;

            case R.id.menu_edit:
                // setupDisplay refills the form from mRow and, since MODE is no longer view,
                // enables the fields.
                MODE = 1/*EDIT*/;
                setupDisplay();
                invalidateOptionsMenu();
                break;

            case R.id.menu_send:
                verifyAndPost();
                break;

            default:
                break;
        }
        // The superclass's result is returned for every item, including the handled ones.
        return super.onOptionsItemSelected(item);
    }

    private void verifyAndPost() {
        // Both name and cell phone must pass Util.isEmptyString as non-empty; otherwise nothing is
        // sent.
        if (Util.isEmptyString(driverName.getText().toString()) ||
                Util.isEmptyString(cellPhoneNumber.getText().toString())) {
            Toast.makeText(this, "Driver name and cell phone are both required to save a driver.", Toast.LENGTH_LONG).show();
        } else {
            // In view mode Send is hidden, and MODE 2 would match neither branch here.
            if (MODE == 0/*ADD*/)
                new CreateCarrierDriverTask().execute(getPostXml());
            else if (MODE == 1/*EDIT*/)
                new UpdateCarrierDriverTask().execute(getPostXml());
        }
    }

    /**
     * Builds one self-closing element: in edit mode with id 42 it starts <carrier_driver id="42"
     * carrier_id="..." , then XmlHelper appends each field and the active toggle. The id is
     * omitted in add mode.
     */
    private String getPostXml() {
        StringBuilder xml = new StringBuilder("<carrier_driver ");

        if (MODE != 0/*ADD*/ && mRow != null)
            xml.append("id=\"").append(mRow.getString("id")).append("\" ");
        // carrier_id is always the current user's type master code, not a value from mRow.
        xml.append("carrier_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");

        XmlHelper.getEditTextXmlForUpdate(xml, driverName);
        XmlHelper.getEditTextXmlForUpdate(xml, cellPhoneNumber);
        XmlHelper.getEditTextXmlForUpdate(xml, emailAddress);
        XmlHelper.getEditTextXmlForUpdate(xml, tractorNumber);
        XmlHelper.getEditTextXmlForUpdate(xml, notes);

        XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isActive);

        xml.append("/>");
        return xml.toString();
    }

    private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    /**
     * Needs a non-null mRow. Each field's tag names the column it reads, so the tags must match
     * the row's keys.
     */
    private void setupDisplay() {
        if (MODE == 2/*VIEW*/)
            setFieldsEnabled(false);
        else setFieldsEnabled(true);

        // The flag saved here is what Cancel restores.
        mActiveBeforeEdit = mRow.getBoolean(isActive.getTag().toString());
        isActive.setChecked(mActiveBeforeEdit);

        driverName.setText(mRow.getString(driverName.getTag().toString()));
        cellPhoneNumber.setText(mRow.getString(cellPhoneNumber.getTag().toString()));
        emailAddress.setText(mRow.getString(emailAddress.getTag().toString()));
        tractorNumber.setText(mRow.getString(tractorNumber.getTag().toString()));
        notes.setText(mRow.getString(notes.getTag().toString()));

    }

    private void setFieldsEnabled(boolean enabled) {
        isActive.setEnabled(enabled);
        isNotActive.setEnabled(enabled);

        driverName.setEnabledMode(enabled);
        cellPhoneNumber.setEnabledMode(enabled);
        emailAddress.setEnabledMode(enabled);
        tractorNumber.setEnabledMode(enabled);
        notes.setEnabledMode(enabled);
    }

    /**
     * Both listeners store isActive's checked state under isActive's tag, so the row holds the
     * active flag whichever toggle was tapped; each marks only its own toggle as changed.
     */
    private void setupToggles() {
        //reference its companion so changes to one will reflect on the other
        isActive.addCompanionToggle(isNotActive);
        isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mRow != null)
                    mRow.setBoolean(isActive.getTag().toString(), isActive.isChecked());
                isActive.setHasChanged(true);
            }
        });

        //reference its companion so changes to one will reflect on the other
        isNotActive.addCompanionToggle(isActive);

        isNotActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (mRow != null)
                    mRow.setBoolean(isActive.getTag().toString(), isActive.isChecked());
                isNotActive.setHasChanged(true);
            }
        });
    }


    /**
     * params[0] is the driver id; success means a non-null request with status below 400, and any
     * exception counts as failure.
     */
    private class DeleteCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Deleting driver...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/carrierDriver/" + params[0], null);
                return request != null && request.code() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to delete carrier driver", e);
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // On failure the activity stays open with its current form, so the user can retry.
            mProgressDialog.dismiss();
            if (isSuccess) {
                Util.hideSoftKeyboard(CarrierDriverDetailsActivity.this);
                CarrierDriverDetailsActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierDriverDetailsActivity.this, "Could not remove driver, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * PUTs the XML body to /carrierDriver/update with a carrierId query parameter, keeping the
     * response body and status for the failure message.
     */
    class UpdateCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
        private String mMessage = "";
        private int mCode = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Updating driver...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String xml = params[0];
                HashMap<String, String> qParams = new HashMap<String, String>();
                qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/carrierDriver/update", qParams, xml);
                mMessage = request.body();
                mCode = request.code();
                // If an exception is thrown first, mMessage stays "" and mCode 0, so the toast
                // shows empty brackets.
                return request.code() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to update carrier driver", e);
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                Util.hideSoftKeyboard(CarrierDriverDetailsActivity.this);
                CarrierDriverDetailsActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierDriverDetailsActivity.this, "Could not update driver: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "UpdateCarrierDriverTask: HTTP [" + mCode + "]: [" + mMessage + "]");
            }
        }
    }

    /**
     * Same shape as the update task but targets /carrierDriver/create, also by PUT.
     */
    class CreateCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
        private String mMessage = "";
        private int mCode = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Creating driver...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String xml = params[0];
                HashMap<String, String> qParams = new HashMap<String, String>();
                qParams.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/carrierDriver/create", qParams, xml);
                mMessage = request.body();
                mCode = request.code();
                return request.code() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to create carrier driver", e);
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                Util.hideSoftKeyboard(CarrierDriverDetailsActivity.this);
                CarrierDriverDetailsActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierDriverDetailsActivity.this, "Could not create driver: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "CreateCarrierDriverTask: HTTP [" + mCode + "]: [" + mMessage + "]");
            }
        }
    }

    /**
     * Fetches the blank record used in add mode by GET /carrierDriver/new.
     */
    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Getting default information...");
        }

        @Override
        protected TableRow doInBackground(Void... args) {
            try {
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(), "/carrierDriver/new", null);
                String result = req.body();
                // The body is parsed only when it is non-empty and the status is below 400; a null
                // parse, an error status or any exception all end in null.
                if ((!result.isEmpty()) && req.code() < 400) {
                    CarrierDriverParser parser = new CarrierDriverParser();
                    TableRow row = parser.parseDataSet(result);
                    if (row != null) return row;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get default carrier driver record", e);
            }
            return null;

        }

        @Override
        protected void onPostExecute(TableRow row) {
            mProgressDialog.dismiss();
            // On null mRow stays null, so the form keeps its inflated contents and Cancel simply
            // finishes.
            if (row != null) {
                mRow = row;
                // MODE is 0 here, so setupDisplay enables the fields and loads the default values.
                setupDisplay();
                setFieldsEnabled(true);

            } else
                Toast.makeText(CarrierDriverDetailsActivity.this, "Could not get default driver details.", Toast.LENGTH_SHORT).show();

        }
    }
}
