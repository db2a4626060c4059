/*
 * Shows one contact record passed in the intent, and lets the user edit it, create a new one, or
 * copy it into the device address book. A static MODE drives the flow: 2 is read-only display, 1
 * is editing an existing record and 0 is creating one. onCreate sets MODE from the intent, the
 * options menu reads it to choose which actions are visible, and getChanges, cancelEdit and
 * SendUpdateTask all branch on it. getChanges builds a single contact XML element from the fields,
 * and SendUpdateTask sends it with an HTTP PUT to a create or an update path. A response code
 * below 400 closes the activity with RESULT_OK; copying to the device needs the contacts
 * permission plus a deny flag kept through Util.
 */
package com.tms.android.general;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Contactable;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactActivity extends LmeActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACT_PERMS = 0;

    /**
     * Record from the "contact" extra; each edit view's tag is the column key looked up in it, and
     * in mode 1 it is the baseline that getChanges compares edits against.
     */
    private TableRow mContactRow;
    /**
     * Parent of the contact; supplies the parent_row_type and parent_row_id attributes of every
     * XML request.
     */
    private Contactable mContactable;
    private String functionalArea;

    /**
     * Static, so one value is shared by every instance of this activity; 0 is create, 1 is edit, 2
     * is display.
     */
    static int MODE;

    /**
     * Filled by the generated ContactActivity$$ViewBinder when ButterKnife.bind runs; each view's
     * tag must hold the column name for mContactRow.
     */
    @Bind(R.id.contactName) CustomEdit editContactName;
    @Bind(R.id.contactTitle) CustomEdit editContactTitle;
    @Bind(R.id.contactPhone) PhoneNumberEdit editContactPhone;
    @Bind(R.id.contactMobile) PhoneNumberEdit editContactMobile;
    @Bind(R.id.contactFax) PhoneNumberEdit editContactFax;
    @Bind(R.id.contactEmail) EmailEdit editContactEmail;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_contact, false);
        // Must come after setContentView, because the views are looked up in the layout that call
        // installs.
        ButterKnife.bind(this);

        // getExtras must not be null here; a missing "contact" extra is tolerated only when no
        // code reads mContactRow, as in mode 0.
        mContactRow = (TableRow) getIntent().getExtras().getSerializable("contact");
        mContactable = (Contactable) getIntent().getSerializableExtra("contactable");

        functionalArea = getIntent().getExtras().getString("functionalArea", "U");
        setAppBarColorForFunctionalArea(functionalArea);

        // With no "mode" extra the screen opens read-only. A passed mode of 1 matches neither
        // branch below, so the fields keep the layout's enabled state.
        MODE = getIntent().getIntExtra("mode", 2);

        if (MODE == 2) {
            setupDisplay();
        }else if (MODE == 0) {
            setFieldsEnabled(true);
        }
    }

    private void setFieldsEnabled(boolean enabled) {
        editContactName.setEnabledMode(enabled);
        editContactTitle.setEnabledMode(enabled);
        editContactPhone.setEnabledMode(enabled);
        editContactMobile.setEnabledMode(enabled);
        editContactFax.setEnabledMode(enabled);
        editContactEmail.setEnabledMode(enabled);
    }

    /**
     * Disables every field and fills each from mContactRow by its tag; after a discard it also
     * restores the stored values over the user's edits.
     */
    private void setupDisplay() {
        setFieldsEnabled(false);

        setTitle(mContactRow.getString(editContactName.getTag().toString()));
        editContactName.setText(mContactRow.getString(editContactName.getTag().toString()));
        editContactTitle.setText(mContactRow.getString(editContactTitle.getTag().toString()));
        editContactPhone.setText(mContactRow.getString(editContactPhone.getTag().toString()));
        editContactMobile.setText(mContactRow.getString(editContactMobile.getTag().toString()));
        editContactFax.setText(mContactRow.getString(editContactFax.getTag().toString()));
        editContactEmail.setText(mContactRow.getString(editContactEmail.getTag().toString()));
    }

    /**
     * Leaving edit mode resets MODE to 2, but entering it does not set MODE, so callers set 1 or 0
     * first. Invalidating the menu reruns onCreateOptionsMenu, which picks the visible actions
     * from the new MODE.
     */
    private void changeEditMode(boolean editMode) {
        if (!editMode)
            MODE = 2;

        setFieldsEnabled(editMode);
        supportInvalidateOptionsMenu();
    }

    /**
     * Writes the contact's name, phone and email to the device address book under the first
     * account the AccountManager returns, or on the device only when it has none.
     */
    private void addToDeviceContacts() {

        // Writes only when the permission is granted and the stored deny flag is clear; otherwise
        // an explanation dialog is shown, and its button asks for the permission again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && !Util.isContactsPermissionDenyFlagSet(this)) {
            Intent i = getIntent();
            // Reads the record again from the intent, the same extra as mContactRow, so the device
            // copy holds the values as first loaded, not the on-screen edits.
            TableRow contact = (TableRow) i.getExtras().getSerializable("contact");

            if (contact != null) {

                // Only name, phone and email are copied, looked up by fixed keys rather than the
                // view tags; title, mobile and fax are left out.
                final String name = contact.getString("name");
                final String phone = contact.getString("phone");
                final String email = contact.getString("email");
                final int phoneType = 3;
                final int emailType = 2;

                AccountManager manager = AccountManager.get(getApplicationContext());
                Account[] accounts = manager.getAccounts();

                // Without any account on the device the contact is kept on the device only.
                Account account = accounts.length > 0 ? accounts[0] : null;

                // The raw contact insert must stay first in ops, because every data row below
                // takes its RAW_CONTACT_ID from the result of operation 0 through
                // withValueBackReference.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // create a raw contact
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
                        .withValue(RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
                        .build());

                // add name -- link to above account
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, name).build());

                // add phone -- link to above account
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.DATA, phone).withValue(Phone.TYPE, phoneType).build());

                //add email -- link to above account
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, email).withValue(Email.TYPE, emailType).build());


                // add group membership (group row id 1)
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                        1)
                                .build());

                Log.i(Util.getTag(getApplicationContext()), "Selected account: " + account);
                Log.i(Util.getTag(getApplicationContext()), "Creating contact: " + name);

                try {
                    // All operations go in one batch call; any exception it throws is caught
                    // below, reported with a toast and logged.
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                    showMessage("Successfully created contact");
                }
                catch (Exception e)
                {
                    showMessage("Unable to create contact record.");
                    Log.e(Util.getTag(getApplicationContext()), "Exception encountered while inserting contact: " + e);
                }
            }
        }else {
            final String appName = getResources().getString(R.string.app_name);

            Util.showDialogInfo(this,
                    appName + " accesses your contacts when you choose to add someone from your server.\n\nTo enable phone contact adding, turn on contacts permissions in your phone's settings for this app.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ContactActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACT_PERMS);
                }
            });
        }
    }

    /**
     * Any result that is not granted counts as a denial and sets the deny flag. Full grant clears
     * the flag and retries the add, whose permission check now passes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allPermsGranted = true;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                allPermsGranted = false;
        }

        if (requestCode == REQUEST_CONTACT_PERMS) {
            if (allPermsGranted) {
                Util.clearContactsPermissionDenyFlag(this);
                addToDeviceContacts();
            } else {
                Util.setContactsPermissionDenyFlag(this);
            }
        }
    }

    /**
     * Cancel and send are shown only while editing (MODE 0 or 1); contact and edit are shown only
     * outside it. For example, with MODE 2 only the contact and edit items stay visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact, menu);

        boolean editMode = false;

        if (MODE == 0 || MODE == 1)
            editMode = true;

        for (int i = 0; i < menu.size(); i++) {
            final int id = menu.getItem(i).getItemId();

            switch (id) {
                case R.id.menu_cancel:
                    if (!editMode) menu.getItem(i).setVisible(false);
                    break;

                case R.id.menu_send:
                    if (!editMode) menu.getItem(i).setVisible(false);
                    break;

                case R.id.menu_contact:
                    if (editMode) menu.getItem(i).setVisible(false);
                    break;

                case R.id.menu_edit:
                    if (editMode) menu.getItem(i).setVisible(false);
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
            case R.id.menu_contact:
                addToDeviceContacts();
                break;
            case R.id.menu_edit:
                // MODE is set to 1 before changeEditMode, because the menu invalidation there
                // reads MODE to decide which items to show.
                MODE = 1;
                changeEditMode(true);
                break;
            case R.id.menu_send:
                sendUpdateRequest();
                break;
        }

        return true;
    }

    private void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves edit mode at once when nothing changed, and otherwise asks before discarding. In mode
     * 0 getChanges always reports a change, so cancelling a new contact always shows the dialog.
     */
    private void cancelEdit() {
        if (!(boolean) getChanges().get("hasChanged")) {

            if (MODE == 1)
                changeEditMode(false);
            else if (MODE == 0) {
                finish();
            }

        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            alert.setMessage(getResources().getString(R.string.cancel_message));
            alert.setCancelable(true);

            alert.setPositiveButton(getResources().getString(R.string.menu_discard),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Discarding an edit goes back to display mode and then reloads the
                            // stored values, so the typed text does not stay in the disabled
                            // fields.
                            if (MODE == 1) {
                                changeEditMode(false);
                                setupDisplay();
                            } else if (MODE == 0) {
                                finish();  // Close current Activity
                            }
                        }
                    });

            alert.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert.show();
        }
    }

    /**
     * Returns a map with "xml", the contact element as a String, and "hasChanged", a Boolean. For
     * example, in mode 1 with only the title edited, the element holds the parent type, parent id,
     * the record id and the title's attributes, and hasChanged is true. In mode 2 it holds only
     * the parent attributes, and hasChanged is false.
     */
    private HashMap<String, Object> getChanges() {
        HashMap<String, Object> results = new HashMap<>();
        boolean hasChanged = false;

        StringBuilder xml = new StringBuilder("<contact ");
        xml.append("parent_row_type=\"" + mContactable.getContactRowType() + "\" ");
        xml.append("parent_row_id=\"" + mContactable.getId() + "\" ");

        // Edit mode sends the record id plus only the fields whose text differs from the stored
        // value under that view's tag.
        if (MODE == 1) {
            xml.append("id=\"" + mContactRow.getString("id") + "\" ");

            if (Util.hasChanged(mContactRow.getString(editContactName.getTag().toString()), editContactName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editContactName);
                hasChanged = true;
            }
            if (Util.hasChanged(mContactRow.getString(editContactTitle.getTag().toString()), editContactTitle.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editContactTitle);
                hasChanged = true;
            }
            if (Util.hasChanged(mContactRow.getString(editContactPhone.getTag().toString()), editContactPhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editContactPhone);
                hasChanged = true;
            }
            if (Util.hasChanged(mContactRow.getString(editContactMobile.getTag().toString()), editContactMobile.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editContactMobile);
                hasChanged = true;
            }
            if (Util.hasChanged(mContactRow.getString(editContactFax.getTag().toString()), editContactFax.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editContactFax);
                hasChanged = true;
            }
            if (Util.hasChanged(mContactRow.getString(editContactEmail.getTag().toString()), editContactEmail.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editContactEmail);
                hasChanged = true;
            }
        } else if (MODE == 0) {
            XmlHelper.getEditTextXmlForUpdate(xml, editContactName);
            if (!Util.isEmptyString(editContactTitle.getText().toString()))
                XmlHelper.getEditTextXmlForUpdate(xml, editContactTitle);
            if (!Util.isEmptyString(editContactPhone.getText().toString()))
                XmlHelper.getEditTextXmlForUpdate(xml, editContactPhone);
            if (!Util.isEmptyString(editContactMobile.getText().toString()))
                XmlHelper.getEditTextXmlForUpdate(xml, editContactMobile);
            if (!Util.isEmptyString(editContactFax.getText().toString()))
                XmlHelper.getEditTextXmlForUpdate(xml, editContactFax);
            if (!Util.isEmptyString(editContactEmail.getText().toString()))
                XmlHelper.getEditTextXmlForUpdate(xml, editContactEmail);

            hasChanged = true;
        }
        // Self-closing the element lets each XmlHelper call append attributes to the open tag
        // built above.
        xml.append("/>");

        results.put("xml", xml.toString());
        results.put("hasChanged", hasChanged);

        return results;
    }

    private void sendUpdateRequest() {
        // The name check runs before getChanges, so an empty name never reaches the server in
        // either mode.
        if (Util.isEmptyString(editContactName.getText().toString()))
            showMessage("Contact name is required to create/update this record.");
        else {

            HashMap<String, Object> results = getChanges();

            if (!(boolean) results.get("hasChanged")) {
                showMessage("No values have changed.");
                // Nothing to send, so the screen returns to display mode.
                changeEditMode(false);
            } else {
                new SendUpdateTask().execute((String) results.get("xml"));
            }
        }
    }

    /**
     * Takes the XML as params[0] and PUTs it off the main thread. The progress bar is shown before
     * the request and hidden after it.
     */
    private class SendUpdateTask extends AsyncTask<String, Void, HashMap<String, Object>> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            HashMap<String, Object> results = new HashMap<>();

            try {
                HttpRequest request;

                // MODE is read on the background thread: 0 goes to the create path, and any other
                // value to update.
                if (MODE == 0) {
                    request = TmsHttpRequest.put(getApplicationContext(), "/contacts/create", params[0]);
                } else {
                    request = TmsHttpRequest.put(getApplicationContext(), "/contacts/update", params[0]);
                }

                results.put("code", request.code());
                results.put("reason", request.body());
            } catch (Exception ex) {
                Log.d(Util.getTag(getApplicationContext()), "Unable to create or update contact", ex);
                // Any failure is reported as code 500 with the exception message, so onPostExecute
                // shows it as a server error.
                results.put("code", 500);
                results.put("reason", ex.getMessage());
            }

            return results;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> results) {
            mProgressBar.setVisibility(View.GONE);

            // Below 400 counts as success: for example, 200 finishes with RESULT_OK, while 404 or
            // the 500 from an exception keeps the screen open and shows the reason.
            if ((int) results.get("code") < 400) {
                setResult(RESULT_OK);
                finish();
            } else
                showMessage("Unable to add/update contact record. " + results.get("reason"));
        }
    }
}
