/*
 * Shows one OS&D detail record for viewing, creating or editing, and sends changes to the server.
 * onCreate reads the mode and the header and detail rows from the Intent, binds the views, wires
 * the reason picker and reads the user's update and delete permissions. The options menu and
 * changeEditMode move the screen between viewing and editing through the static MODE. Three
 * AsyncTasks make the GET, PUT and DELETE calls, sharing one progress dialog and finishing with
 * RESULT_OK on success.
 */
package com.tms.android.carrierdrivers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.parsers.OsdDetailParser;

import java.util.HashMap;

public class CarrierDriverOsdDtlDetailsActivity extends LmeCarrierDriverActivity {

    public final String functionalArea = "M";

    /**
     * Static, so every instance of this activity shares it; onCreate sets it from the "mode" extra
     * and defaults to 2 when the extra is absent.
     */
    public static int MODE; // 0 = NEW, 1 = EDIT, 2 = VIEW

    private TableRow mRowOsdHdr, mRowOsdDtl;
    private String mOsdDetailId;
    /**
     * mEditMode is recomputed from MODE each time the menu is built; the two permission flags are
     * read once in onCreate and decide which menu items appear.
     */
    private boolean mEditMode, mIsAllowedToUpdateDetails, mIsAllowedToDeleteDetails;

    /**
     * Request code for the reason picker, matched in onActivityResult.
     */
    static final int REASON_REQUEST = 1;

    @Bind(R.id.upc)
    CustomEdit editUpc;
    @Bind(R.id.description)
    CustomEdit editDescription;
    @Bind(R.id.cases)
    CustomEdit editCases;
    @Bind(R.id.weight)
    CustomEdit editWeight;
    @Bind(R.id.osdReasonCode)
    CustomThumbEdit editOsdReasonCode;
    @Bind(R.id.osdReasonCodeThumb)
    ImageButton osdReasonCodeThumb;

    /**
     * Each task assigns this dialog in onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_osd_dtl_details, false, "M");

        // Binding must come before setupThumbs and the setup methods, because they all use the
        // bound fields.
        ButterKnife.bind(this);

        MODE = getIntent().getIntExtra("mode", 2);
        mRowOsdHdr = (TableRow) getIntent().getSerializableExtra("osdHdr");
        mRowOsdDtl = (TableRow) getIntent().getSerializableExtra("osdDtl");

        setTitle("OS&D Details");

        setupThumbs();

        // Permissions are checked for the current PIN against the OSD entry screen's update and
        // delete buttons, and are set before the menu is built.
        mIsAllowedToUpdateDetails = PINUtil.getMetadataForPIN(
                PINUtil.getCurrentPIN()).isAllowed(
                "com.tms.client.loadmaster.dsp.EntryOSD",
                "gridDetail:buttonUpdate");
        mIsAllowedToDeleteDetails = PINUtil.getMetadataForPIN(
                PINUtil.getCurrentPIN()).isAllowed(
                "com.tms.client.loadmaster.dsp.EntryOSD",
                "gridDetail:buttonDelete");

        // View mode fills read-only fields from the passed detail row; new mode starts a fetch of
        // a default record, so its fields stay empty until that task finishes.
        if (MODE == 2)
            setupDisplay();
        else if (MODE == 0)
            setupAdd();
    }

    /**
     * Links the reason field to its thumb button with the CLAIM_REASON lookup kind; tapping the
     * button starts the field's picker Intent, and the choice returns through onActivityResult.
     */
    private void setupThumbs() {
        editOsdReasonCode.setThumbBox(osdReasonCodeThumb);
        editOsdReasonCode.setThumbKind("CLAIM_REASON", "Reason");
        editOsdReasonCode.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editOsdReasonCode.getIntent(), REASON_REQUEST);
            }
        });
    }

    private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    /**
     * Each field's tag is used as the column name read from mRowOsdDtl, so the layout tags must
     * match the row's keys; the reason shows a display string built from its column and
     * __reason_desc.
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
     * Reuses setupDisplay to fill the fields, then enables them and replaces the reason's display
     * string with the stored value of its column.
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
        // A cancelled picker leaves the field unchanged; the chosen value arrives in the "result"
        // extra.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case REASON_REQUEST:
                    editOsdReasonCode.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }

    private void verifyAndPost() {
        new CreateOsdDtlTask().execute(getPostXml());
    }

    /**
     * Builds one self-closing osd_dtl element. The id attribute is added when MODE is not 0, and
     * osd_id always links to the header row. For detail id 7 and header id 3 in MODE 1, it starts
     * <osd_dtl id="7" osd_id="3" and XmlHelper then appends the five field values.
     */
    private String getPostXml() {
        StringBuilder xml = new StringBuilder("<osd_dtl ");
        if (MODE != 0)
            xml.append("id=\"").append(mRowOsdDtl.getString("id")).append("\" ");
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_edit_delete, menu);

        // Modes 0 and 1 count as editing. The loop shows cancel only while editing, delete and
        // edit only while viewing with the matching permission, and send only while editing with
        // update permission. For example, MODE 0 with update allowed leaves only cancel and send.
        mEditMode = MODE == 0 || MODE == 1;

        for (int x=0; x<menu.size(); x++) {
            switch (menu.getItem(x).getItemId()) {
                case R.id.menu_cancel:
                    if (!mEditMode)
                        menu.getItem(x).setVisible(false);
                    break;
                case R.id.menu_delete:
                    if (!mEditMode && mIsAllowedToDeleteDetails)
                        break;
                    menu.getItem(x).setVisible(false);
                    break;
                case R.id.menu_edit:
                    if (!mEditMode && mIsAllowedToUpdateDetails)
                        break;
                    menu.getItem(x).setVisible(false);
                    break;
                case R.id.menu_send:
                    if (mEditMode && mIsAllowedToUpdateDetails)
                        break;
                    menu.getItem(x).setVisible(false);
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
            case R.id.menu_delete:
                // The id is captured here so the Yes handler can delete it later.
                mOsdDetailId = mRowOsdDtl.getString("id");
                new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                        .setMessage("Delete current OSD Detail record?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();
                break;
            case R.id.menu_edit:
                // Setting MODE first skips changeEditMode's 2-to-1 branch, but the menu is still
                // rebuilt and setupEdit still runs.
                MODE = 1;
                changeEditMode(true);
                break;
            case R.id.menu_send:
                verifyAndPost();
                break;
        }
        return true;
    }

    /**
     * Cancelling a new record closes the screen without setting a result. Cancelling an edit
     * returns to view mode and refills the fields from mRowOsdDtl, discarding typed changes.
     */
    private void cancelEdit() {
        if (MODE == 0)
            finish();
        else
            changeEditMode(false);
    }

    /**
     * Switches MODE between 1 and 2 to match editmode and leaves 0 as it is. It then rebuilds the
     * menu so item visibility is recomputed, and refills the fields as read-only or editable.
     */
    private void changeEditMode(boolean editmode) {
        mEditMode = editmode;
        if (MODE == 2 && editmode)
            MODE = 1;
        else if (MODE == 1 && !mEditMode)
            MODE = 2;

        ActivityCompat.invalidateOptionsMenu(this);

        if (MODE == 2)
            setupDisplay();
        else
            setupEdit();
    }

    /**
     * After dismissing, only the positive button starts the delete of mOsdDetailId, so No just
     * closes the dialog.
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

    @SuppressLint("StaticFieldLeak")
    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverOsdDtlDetailsActivity.this, "", "Getting default information...");
        }

        @Override
        protected TableRow doInBackground(Void... params) {
            HttpRequest request;
            try {
                request = TmsHttpRequest.get(getApplicationContext(), "/osd/detail/new", null);
                if (request.isBodyEmpty() || request.code() >= 400) {
                    return null;
                }

                OsdDetailParser parser = new OsdDetailParser();
                return parser.parseDataSet(request.body());
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "GetDefaultRecordTask: Unable to get record.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(TableRow tableRow) {
            mProgressDialog.dismiss();
            if (tableRow != null) {
                // The fetched row replaces the detail row, so later display and edit calls read
                // the defaults.
                mRowOsdDtl = tableRow;
                setupDisplay();
                setFieldsEnabled(true);
            } else {
                Toast.makeText(CarrierDriverOsdDtlDetailsActivity.this, "Could not get default OS&D details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CreateOsdDtlTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverOsdDtlDetailsActivity.this, "", "Creating OS&D detail...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String mode = "create";
                if (MODE == 1) {
                    mode = "update";
                }
                HashMap<String, String> qParams = new HashMap<>();
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/osd/detail/" + mode, qParams, params[0]);
                return request != null && request.code() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "CreateOsdDtlTask: Unable to create", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierDriverOsdDtlDetailsActivity.this, "Could not create OS&D detail.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverOsdDtlDetailsActivity.this, "", "Deleting OS&D detail...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/osd/detail/"+params[0], null);
                return request != null && request.code() < 400;
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(),"DeleteOsdDtlTask: unable to delete", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mProgressDialog.dismiss();
            if(isSuccess) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierDriverOsdDtlDetailsActivity.this, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
