/*
 * Shows, adds, edits or deletes one OS&D detail row that belongs to a header row passed in the
 * intent. The static MODE (0 add, 1 edit, 2 display), set in onCreate and changed by the menu,
 * decides which fields are enabled, which menu items show, and whether a send creates or updates.
 * Add first fetches a default row from the server and then fills the form. Send builds an XML
 * element from the fields and PUTs it. Delete asks for confirmation and then calls the server.
 * Each network task stores its progress dialog in a shared field, and on success sets RESULT_OK
 * and finishes.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.parsers.OsdDetailParser;

import java.util.HashMap;

public class DriverOsdDtlDetailsActivity extends LmeDriverActivity {

    /**
     * Static, so it is shared by every instance; CreateOsdDtlTask reads it on its background
     * thread to choose the create or update verb.
     */
    public static int MODE;
    /**
     * Each bound field's tag holds the column name used to read its value from mRowOsdDtl.
     */
    @Bind(R.id.upc) CustomEdit editUpc;
    @Bind(R.id.description) CustomEdit editDescription;
    @Bind(R.id.cases) CustomEdit editCases;
    @Bind(R.id.weight) CustomEdit editWeight;
    @Bind(R.id.osdReasonCode) CustomThumbEdit editOsdReasonCode;
    @Bind(R.id.osdReasonCodeThumb) ImageButton osdReasonCodeThumb;
    /**
     * Both permission flags are computed once in onCreate and are false when ContextWrapper.META
     * is null.
     */
    private boolean mIsAllowedToUpdateDetails;
    private boolean mIsAllowedToDeleteDetails;
    /**
     * True in add or edit mode; onCreateOptionsMenu and changeEditMode both set it.
     */
    private boolean mEditMode;
    private TableRow mRowOsdHdr;
    private TableRow mRowOsdDtl;
    /**
     * Shared by all three tasks: each onPreExecute replaces it and the matching onPostExecute
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private final String functionalArea = "M";
    /**
     * Captured when Delete is chosen so the confirmation listener can pass it to DeleteOsdDtlTask.
     */
    private String mOsdDetailId;
    static final int REASON_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_osd_dtl_details, false, functionalArea);
        ButterKnife.bind(this);
        // When the caller passes no mode, it defaults to 2, which is display only.
        MODE = getIntent().getIntExtra("mode", 2);
        mRowOsdHdr = (TableRow) getIntent().getSerializableExtra("osdHdr");
        mRowOsdDtl = (TableRow) getIntent().getSerializableExtra("osdDtl");
        setTitle("OS&D Details");
        setupThumbs();
        // Both checks use the same screen key and differ only in the grid button name.
        mIsAllowedToUpdateDetails = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonUpdate");
        mIsAllowedToDeleteDetails = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");

        // Modes: 0 = add, 1 = edit, 2 = display
        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 0) {
            setupAdd();
        }
    }

    /**
     * The thumb button opens a picker using the edit's own intent, and the chosen reason comes
     * back through onActivityResult under REASON_REQUEST.
     */
    private void setupThumbs() {
        // setup thumbs
        editOsdReasonCode.setThumbBox(osdReasonCodeThumb);
        editOsdReasonCode.setThumbKind("CLAIM_REASON", "Reason");
        editOsdReasonCode.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editOsdReasonCode.getIntent(), REASON_REQUEST);
            }
        });
    }

    /**
     * The fields stay unfilled until the default row arrives in
     * GetDefaultRecordTask.onPostExecute.
     */
    private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    /**
     * Locks every field, then fills each one from mRowOsdDtl using the field's tag as the column
     * name. The reason field shows a combined string built from its code column and
     * "__reason_desc".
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
     * Reuses setupDisplay to fill the fields, then unlocks them and replaces the combined reason
     * text with the bare code stored in the row.
     */
    private void setupEdit() {
        setupDisplay();
        setFieldsEnabled(true);
        editOsdReasonCode.setText(mRowOsdDtl.getString(editOsdReasonCode.getTag().toString()));
    }

    /**
     * Every field is switched together, so the form is never partly editable.
     */
    private void setFieldsEnabled(boolean enabled) {
        editUpc.setEnabledMode(enabled);
        editDescription.setEnabledMode(enabled);
        editCases.setEnabledMode(enabled);
        editWeight.setEnabledMode(enabled);
        editOsdReasonCode.setEnabledMode(enabled);
    }

    /**
     * Only RESULT_OK replies are applied, so a cancelled picker leaves the reason unchanged; the
     * picker returns its choice in the "result" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REASON_REQUEST:
                    editOsdReasonCode.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }

    /**
     * The post runs in the background, and CreateOsdDtlTask decides whether the screen closes or
     * shows a toast.
     */
    private void verifyAndPost() {
        new CreateOsdDtlTask().execute(getPostXml());
    }

    /**
     * Builds a single self-closing osd_dtl element. For example, editing detail 7 under header 3
     * starts with <osd_dtl id="7" osd_id="3", then takes the attributes appended by the XmlHelper
     * calls and ends with />. Add mode leaves out id because the row is not saved yet.
     */
    private String getPostXml() {
        StringBuilder xml = new StringBuilder("<osd_dtl ");
        if (MODE != 0) {
            xml.append("id=\"").append(mRowOsdDtl.getString("id")).append("\" ");
        }
        xml.append("osd_id=\"").append(mRowOsdHdr.getString("id")).append("\" ");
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
        // Visibility is recomputed each time the menu is built, and changeEditMode invalidates the
        // menu so this method runs again.
        getMenuInflater().inflate(R.menu.new_edit_delete, menu);
        mEditMode = MODE == 0 || MODE == 1;
        // Send shows only while adding or editing with update permission, and Cancel only while
        // adding or editing. Edit shows only in display mode with update permission, and Delete
        // only in display mode with delete permission.
        for (int x = 0;x < menu.size();x++) {
            switch (menu.getItem(x).getItemId()) {
                case R.id.menu_send:
                    if (!mEditMode || !mIsAllowedToUpdateDetails) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
                case R.id.menu_cancel:
                    if (!mEditMode) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
                case R.id.menu_edit:
                    if (mEditMode || !mIsAllowedToUpdateDetails) {
                        menu.getItem(x).setVisible(false);
                    }
                    break;
                case R.id.menu_delete:
                    if (mEditMode || !mIsAllowedToDeleteDetails) {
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
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_edit:
                // MODE becomes 1 first, so changeEditMode skips its 2-to-1 branch and goes
                // straight to setupEdit.
                MODE = 1;
                changeEditMode(true);
                break;
            case R.id.menu_delete:
                mOsdDetailId = mRowOsdDtl.getString("id");
                new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                        .setMessage("Delete current OSD Detail record?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();
                break;
            case R.id.menu_send:
                verifyAndPost();
                break;
        }
        return true;
    }

    /**
     * Cancelling an add closes the screen because no saved row exists to show; cancelling an edit
     * returns to display mode.
     */
    private void cancelEdit() {
        if (MODE == 0) {
            finish();
        } else {
            changeEditMode(false);
        }
    }

    /**
     * Moves MODE from 2 to 1 when entering edit and from 1 to 2 when leaving it, and leaves add
     * mode (0) as it is. Any mode other than 2 afterwards leads to setupEdit.
     */
    private void changeEditMode(boolean editmode) {
        mEditMode = editmode;
        if (MODE == 2 && editmode) {
            MODE = 1;
        } else if (MODE == 1 && !mEditMode) {
            MODE = 2;
        }
        // Rebuilds the menu so the Send, Cancel, Edit and Delete items match the new mode.
        ActivityCompat.invalidateOptionsMenu(this);
        if (MODE == 2) {
            setupDisplay();
        } else {
            setupEdit();
        }
    }

    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "", "Getting default information...");
        }

        @Override
        protected TableRow doInBackground(Void... params) {
            HttpRequest request;
            request = TmsHttpRequest.get(getApplicationContext(), "/osd/detail/new", null);
            OsdDetailParser parser;
            // Parses only when the body is non-empty and the status is below 400; every other
            // outcome returns null and leads to the failure toast.
            if (!request.isBodyEmpty() && request.code() < 400) {
                parser = new OsdDetailParser();
                TableRow row = parser.parseDataSet(request.body());
                if (row != null)
                    return row;
            }
            return null;
        }

        @Override
        protected void onPostExecute(TableRow tableRow) {
            mProgressDialog.dismiss();
            if (tableRow != null) {
                // The default row becomes the working row, so the fields show its defaults and are
                // then unlocked for entry.
                mRowOsdDtl = tableRow;
                setupDisplay();
                setFieldsEnabled(true);
            } else {
                Toast.makeText(DriverOsdDtlDetailsActivity.this, "Could not get default OS&D details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class CreateOsdDtlTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "", "Creating OS&D detail...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String verb = "create";
            // Any mode other than 1, including add (0), posts to the create path.
            if (MODE == 1)
                verb = "update";
            HttpRequest request;
            HashMap<String, String> qParams = new HashMap<>();
            // The XML goes in the request body with an empty query map.
            request = TmsHttpRequest.put(getApplicationContext(), "/osd/detail/" + verb, qParams, params[0]);
            if (request == null)
                return false;
            // Any status below 400 counts as success; a null request above counts as failure.
            boolean isSuccess = request.code() < 400;
            return isSuccess;
        }

        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                // RESULT_OK tells the calling screen that the detail was saved.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(DriverOsdDtlDetailsActivity.this, "Could not create OS&D detail.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dismisses the dialog first; only the positive button starts the delete, and any other button
     * does nothing.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    new DeleteOsdDtlTask().execute(mOsdDetailId);
                    break;
                default:
                    //No button clicked
                    break;
            }
        }
    };

    private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "", "Deleting OS&D detail...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpRequest request;
            try {
                // The detail id captured at menu time becomes the last path segment.
                request = TmsHttpRequest.delete(getApplicationContext(), "/osd/detail/" + params[0], null);
            } catch (HttpRequest.HttpRequestException e) {
                // The server could not be reached: the same failure toast as an error status.
                return false;
            }
            // A null request is treated the same as an error status.
            if (request != null) {
                boolean isSuccess = request.code() < 400;
                return isSuccess;
            } else
                return false;
        }

        protected void onPostExecute(Boolean isSuccess) {
            mProgressDialog.dismiss();
            if (isSuccess) {
                // RESULT_OK tells the caller the detail was removed, so it can refresh before this
                // screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // A long toast is used here, unlike the short failure toasts for create and the
                // default fetch.
                Toast.makeText(DriverOsdDtlDetailsActivity.this, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
