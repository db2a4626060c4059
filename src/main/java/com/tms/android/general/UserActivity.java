/*
 * Shows one server-side user record in a tabbed pager and lets the operator search users, create a
 * new one, edit it, dial or email it, open its images and copy it into the device contacts. The
 * static MODE is read by both the activity and its general-tab fragment and picks the flow: 3
 * search, 0 new (defaults fetched from /users/new), 1 edit, 2 view. The record travels as the
 * "data" intent extra, and the fragment's background tasks write the server's reply back into that
 * extra, so the activity's menu and contact code read the latest row. Menu visibility follows
 * mEditMode, which the fragment flips before refreshing the menu with invalidateOptionsMenu.
 */
package com.tms.android.general;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.UserParser;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static android.support.v4.app.ActivityCompat.invalidateOptionsMenu;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * mTabLayout, used below, is not declared here and comes from LmeUserActivity.
 */
public class UserActivity extends LmeUserActivity {

    private static final int REQUEST_PHONE_PERMS = 0;
    /**
     * Request code sent with the WRITE_CONTACTS request in addToDeviceContacts and matched in
     * onRequestPermissionsResult to resume the insert.
     */
    private static final int REQUEST_CONTACT_PERMS = 1;

    /**
     * Passed to the comment list fragment and as the "functionalArea" extra to ImagesListActivity;
     * the images "type" extra uses the same letter.
     */
    final public String functionalArea = "U";

    /**
     * Kept so the menu_add action can look up the comment fragment at the selected tab.
     */
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * Always page 0; search, edit, cancel and send menu actions are forwarded to it.
     */
    private UserGeneralFragment mUserGeneralFragment;
    @Bind(R.id.view_pager) ViewPager mViewPager;
    /**
     * Copy of the "data" extra taken in onCreate; it is only written to and read back from the
     * instance state under "user".
     */
    private RowUsers mRowUsers;

    /**
     * Drives which menu items onCreateOptionsMenu shows. It is forced true there for MODE 0 and is
     * otherwise changed only by the fragment through setEditMode.
     */
    private boolean mEditMode;
    // 0 = new, 1 = edit, 2 = view, 3 = search
    static int MODE;

    private RowUsers mLastUserDialed = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager, TRUE, functionalArea);
        ButterKnife.bind(this);

        // Without a "data" extra mRowUsers stays null; in new mode the fragment then relies on
        // GetDefaultUserTask for a record.
        if (getIntent().hasExtra("data"))
            mRowUsers = (RowUsers) getIntent().getSerializableExtra("data");

        // A missing "mode" extra means view mode (2). MODE must be set before setupViewPager,
        // because the tab choice and the fragment's start-up both read it.
        MODE = getIntent().getIntExtra("mode", 2);

        setupViewPager(mViewPager);
        // Tabs are built from the pager's adapter; the menu_add action later identifies the
        // comments tab by its text.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page 0 is always the general tab. The comments tab is added as page 1 only in view and
        // edit modes, so MODE 0 and 3 show a single tab.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mUserGeneralFragment = new UserGeneralFragment();
        mViewPagerAdapter.addFragment(mUserGeneralFragment,
                getString(R.string.activity_general_general_title));

        if (MODE != 3 && MODE != 0) {
            CommentListFragment cmlf = new CommentListFragment();
            cmlf.setFunctionalArea(functionalArea);
            // The comment list's add button is tied to this permission key pair, on the same
            // screen key that the edit menu item checks.
            cmlf.setCanAddPermission("com.tms.client.loadmaster.general.EntryLMEUser",
                    "commentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidateOptionsMenu call, so visibility here is recomputed
        // from the current MODE and mEditMode.
        getMenuInflater().inflate(R.menu.user, menu);

        // Read from the intent rather than from mRowUsers, because the fragment's tasks replace
        // the "data" extra after a fetch or a save.
        RowUsers mUser = (RowUsers) getIntent().getSerializableExtra("data");

        if (MODE == 3) {
            // Search mode hides the whole main group; items outside it keep the visibility they
            // were inflated with.
            menu.setGroupVisible(R.id.menuGroup_user_main, false);
        } else {
            if (MODE == 0) {
                // New mode counts as edit mode from the start, since the fragment's own setupEdit
                // runs only after its default-user fetch completes.
                mEditMode = true;
            }

            // Each case here only hides items. Example: in view mode for a user whose "editPhone"
            // is empty, advanced search, send, cancel and call are hidden, and edit stays visible
            // if the permission allows it.
            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {
                    case R.id.menu_advanced_search:
                        menu.getItem(i).setVisible(false);
                        break;
                    case R.id.menu_send:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_cancel:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_edit:
                        // Edit also requires the updateAction toolbar permission on the user entry
                        // screen.
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "toolbar:updateAction")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_call_user:
                        // The phone is read under the "editPhone" key, the same key that
                        // launchPhone dials and addToDeviceContacts stores.
                        if (mEditMode || mUser == null
                                || Util.isEmptyString(mUser.getString("editPhone"))) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_email_user:
                        if (mEditMode || mUser == null
                                || Util.isEmptyString(mUser.getString("email_address"))) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_contact:
                        if (mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_images:
                        // Images need imaging permission for "users" as well as view mode.
                        if (mEditMode || !ContextWrapper.META
                                .hasImagingPerms("users")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent emailIntent;

        // The call and email items are hidden when this is null, so their cases can read it.
        RowUsers user = (RowUsers) getIntent().getSerializableExtra("data");

        switch (item.getItemId()) {
            case R.id.menu_advanced_search:
                mUserGeneralFragment.performSearch();
                break;
            case R.id.menu_edit:
                // MODE must be 1 before setupEdit, which keeps the ID fixed only in edit mode;
                // switching to page 0 puts the general tab on screen first.
                MODE = 1;
                mViewPager.setCurrentItem(0);
                mUserGeneralFragment.setupEdit();
                break;
            case R.id.menu_cancel:
                mUserGeneralFragment.cancelEdit();
                break;
            case R.id.menu_send:
                mUserGeneralFragment.sendUpdateRequest();
                break;
            case R.id.menu_call_user:
                launchPhone(user);
                break;
            case R.id.menu_email_user:
                // The email is checked again here, and a device without a mail app gets a toast
                // instead of an uncaught ActivityNotFoundException.
                if (!Util.isEmptyString(user.getString("email_address"))) {
                    emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", user.getString("email_address"), null));
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No email application found", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.menu_images:
                Intent imagesIntent = new Intent();
                imagesIntent.setClass(getApplicationContext(),
                        ImagesListActivity.class);
                // Images are listed for type "U" and this user's ID.
                imagesIntent.putExtra("type", "U");
                imagesIntent.putExtra("id", user.getId());
                imagesIntent.putExtra("functionalArea", functionalArea);
                startActivity(imagesIntent);
                break;
            case R.id.menu_contact:
                addToDeviceContacts();
                break;
            case R.id.menu_add:
                // The comments tab is found by its title rather than by a fixed index, so on the
                // general tab this action does nothing.
                int selectedTabPosition = mTabLayout.getSelectedTabPosition();
                String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();
                if (tabTitle.equals(getString(R.string.comments))) {
                    // The cast assumes the adapter returns, for that position, the
                    // CommentListFragment added in setupViewPager.
                    CommentListFragment frag = (CommentListFragment) mViewPagerAdapter.instantiateItem(mViewPager,
                            selectedTabPosition);
                    frag.addComment();
                }
                break;
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    public void launchPhone(RowUsers user) {
        mLastUserDialed = user;
        // ACTION_DIAL only opens the dialer with the number filled in, so no phone permission is
        // needed.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + user.getString("editPhone")));
        try {
            startActivity(phoneIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No phone application found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array leaves this true. addToDeviceContacts checks the permission
        // again itself, so that case ends in the explanation dialog rather than in an insert.
        boolean allPermsGranted = true;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allPermsGranted = false;
            }
        }

        switch (requestCode) {
            case REQUEST_CONTACT_PERMS: // Contact request
                if (allPermsGranted) {
                    // Clear the flag for denying permissions.
                    Util.clearContactsPermissionDenyFlag(this);
                    addToDeviceContacts();
                } else {
                    // While this denial is stored, addToDeviceContacts keeps showing the
                    // explanation dialog even if the permission is granted later in settings. That
                    // lasts until a granted result here clears the flag.
                    Util.setContactsPermissionDenyFlag(this);
                }
                break;
        }
    }

    /**
     * Both callers in the fragment call invalidateOptionsMenu right after this, so the menu is
     * rebuilt with the new flag.
     */
    private void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    private void showMessageToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Inserts the shown user ("data" extra) as a new device contact under the first device
     * account (or on the device only when it has none). It runs only when WRITE_CONTACTS is granted and no denial is stored; otherwise it
     * explains why and asks again.
     */
    private void addToDeviceContacts() {
        // Both conditions must hold: the system permission is granted and no earlier refusal is
        // stored.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED)
                && !Util.isContactsPermissionDenyFlagSet(this)) {

            Intent i = getIntent();
            Bundle b = i.getExtras();
            // The "data" extra is read at call time, so after a save it holds the row the server
            // returned.
            RowUsers user = (RowUsers) b.getSerializable("data");

            // With no record there is nothing to insert and no message is shown.
            if (user == null)
                return;

            // Each value is read from the row by key. Every data operation below uses a back
            // reference to index 0, the raw contact insert, so that insert must stay first in ops.
            String name = user.getString("name");
            String phone = user.getString("editPhone");
            String email = user.getString("email_address");
            // Both the phone and the email are stored as work entries.
            int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
            int emailType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;

            // Main code for adding a contact is here.
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            // The first account returned becomes the owner of the new raw contact.
            // Without any account on the device the contact is kept on the device only.
            Account account = accounts.length > 0 ? accounts[0] : null;

            // Create a list of operations to perform.
            ArrayList<ContentProviderOperation> ops =
                    new ArrayList<>();

            // Add an operation to create a new contact (raw contact in the provider model), and
            // provide the account type and name.
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
                    .build());

            // Add an operation to insert display name for a contact (new entry in the the
            // ContactsContract.Data table) and attach to the above contact operation.
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());

            // Add an operation to create a phone number for this contact, and attach it the above
            // new contact operation.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                    .build());

            // Add an operation to create an email address for this contact, and attach it the above
            // new contact operation.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
                    .build());

            // Add an operation to add the created contact to group 1 by default.
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, 1)
                    .build());

            // The logged account reads null when the device has no accounts.
            Log.i(getString(R.string.tag), "Selected account: " + account);
            Log.i(getString(R.string.tag), "Creating contact: " + name);

            try {
                // All built operations go to the contacts provider in one applyBatch call. Any
                // exception lands in the catch below, which shows a short toast and logs the
                // error.
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                Toast.makeText(getApplicationContext(), "Successfully created contact",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Unable to create contact record.",
                        Toast.LENGTH_SHORT).show();
                Log.e(getString(R.string.tag), "Exception encoutered while inserting contact: " + e);
            }
        } else {
            String appName = getResources().getString(R.string.app_name);
            // The explanation comes first, and only its button starts the system request. The
            // result of that request returns through onRequestPermissionsResult with
            // REQUEST_CONTACT_PERMS.
            Util.showDialogInfo(this, appName + " accesses your contacts when you choose to add " +
                            "someone from your server.\n\nTo enable phone contact adding, turn on " +
                            "contacts permissions in your phone's settings for this app.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UserActivity.this,
                                    new String[]{Manifest.permission.WRITE_CONTACTS},
                                    REQUEST_CONTACT_PERMS);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // In new or edit mode, Back acts as cancel, which may finish the activity, return to
        // display or ask before discarding. Other modes leave normally.
        if (MODE == 0 || MODE == 1) {
            mUserGeneralFragment.cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null record is saved.
        if (mRowUsers != null) {
            outState.putSerializable("user", mRowUsers);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already run at this point, so the saved copy is used only when the intent
        // gave no record.
        if (mRowUsers == null) {
            if (savedInstanceState.containsKey("user")) {
                mRowUsers = (RowUsers) savedInstanceState.getSerializable("user");
            }
        }
    }

    /**
     * General tab: fills the six user fields in view mode, opens them for search or edit, and
     * turns edits into the XML sent to the server. Each field's view tag is the key of its value
     * in the RowUsers row, and it is used both to fill the field and to compare it.
     */
    public static class UserGeneralFragment extends Fragment {
        @Bind(R.id.mainLayout) ViewGroup mViewGroup;

        @Bind(R.id.id) CustomEdit editId;
        @Bind(R.id.userName) CustomEdit editUserName;
        @Bind(R.id.phone) PhoneNumberEdit editPhone;
        @Bind(R.id.extension) CustomEdit editExtension;
        @Bind(R.id.fax) CustomEdit editFax;
        @Bind(R.id.email) EmailEdit editEmail;

        /**
         * The current record, taken from the activity's "data" extra or replaced by the background
         * tasks; in new mode it is null until the defaults arrive.
         */
        private RowUsers mRowUserFragment;
        /**
         * Edit-deny rows for the "users" table; each row's "item" names a field by its tag.
         */
        private List<TableRow> mPerms;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_user_general, container, false);
            ButterKnife.bind(this, rootView);

            // Only filled when still null, so a row fetched or saved earlier survives view
            // recreation.
            if (mRowUserFragment == null) {
                mRowUserFragment = (RowUsers) getActivity().getIntent().getExtras()
                        .getSerializable("data");
            }

            if (ContextWrapper.META != null) {
                mPerms = ContextWrapper.META
                        .getTableEditDenies("users");
            }

            // Fields configured as hidden for "users" are hidden across the layout, and email gets
            // its own single-field check.
            LmeUtil.setFieldsHiddenByTable(mViewGroup, "users");
            LmeUtil.setSingleFieldHidden(editEmail, "users");

            // MODE chooses how the form starts. Search opens empty fields, and new waits for
            // GetDefaultUserTask to fetch defaults and call setupEdit. Any other mode fills the
            // fields from the record with input disabled.
            if (UserActivity.MODE == 3) {
                setupSearch();
            } else if (UserActivity.MODE == 0) {
                new GetDefaultUserTask().execute();
            } else {
                setupDisplay();
            }

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears the bound view fields; they stay null until the next onCreateView binds them
            // again.
            ButterKnife.unbind(this);
        }

        private void setupSearch() {
            setFieldsEnabled(TRUE);

            getActivity().setTitle("User Search");

            editEmail.setSearchMode();
            editPhone.setSearchMode();
        }

        private void performSearch() {
            // Values from every field inside mViewGroup are turned into request parameters by
            // RowUsers.buildSearchXml. The results are shown by UserSearchActivity, not by this
            // screen.
            HashMap<String, String> params = RowUsers.buildSearchXml(
                    LmeUtil.getSearchValuesAsMap(mViewGroup));

            // Each parameter is logged at debug level.
            for (String s : params.keySet())
                Log.d(Util.getTag(getActivity().getApplicationContext()), s + ": " + params.get(s));

            Intent searchIntent = new Intent();
            searchIntent.setClass(getActivity().getApplicationContext(),
                    UserSearchActivity.class);
            // HashMap is Serializable, so it can travel as the "params" extra.
            searchIntent.putExtra("params", params);
            startActivity(searchIntent);
        }

        /**
         * Returns the screen to view mode: it clears edit mode, rebuilds the menu, sets MODE to 2
         * and refills every field from the record. It runs on first show, after a save, after a
         * send with no changes, and when an edit is cancelled or discarded.
         */
        private void setupDisplay() {
            ((UserActivity) getActivity()).setEditMode(FALSE);
            ActivityCompat.invalidateOptionsMenu(getActivity());
            // MODE changes here, so a caller that needs the previous mode must read it first, as
            // SendUpdateUserTask does.
            UserActivity.MODE = 2;

            getActivity().setTitle("User");

            if (mRowUserFragment == null) {
                mRowUserFragment = (RowUsers) getActivity().getIntent().getSerializableExtra("data");
            }

            setFieldsEnabled(FALSE);

            // The ID comes from getId, and the other fields are read from the row under each
            // view's tag.
            editId.setText(mRowUserFragment.getId());
            editUserName.setText(mRowUserFragment.getString(editUserName.getTag().toString()));
            editPhone.setText(mRowUserFragment.getString(editPhone.getTag().toString()));
            editExtension.setText(mRowUserFragment.getString(editExtension.getTag().toString()));
            editFax.setText(mRowUserFragment.getString(editFax.getTag().toString()));
            editEmail.setText(mRowUserFragment.getString(editEmail.getTag().toString()));
        }

        private void setFieldsEnabled(boolean enabled) {
            editId.setEnabledMode(enabled);
            editUserName.setEnabledMode(enabled);
            editExtension.setEnabledMode(enabled);
            editFax.setEnabledMode(enabled);
            editPhone.setEnabledMode(enabled);
            editEmail.setEnabledMode(enabled);
        }

        /**
         * Runs after setupEdit has enabled every field. Each deny row whose "item" equals a
         * field's tag puts that field back into display mode. The ID field is not matched here,
         * because setupEdit handles it. Example: a row whose item equals editFax's tag leaves fax
         * in display mode while the other fields stay enabled.
         */
        private void setEditPermissions() {
            for (TableRow row : mPerms) {
                if (row.getString("item").equals(editUserName.getTag().toString())) {
                    editUserName.setDisplayMode();
                } else if (row.getString("item").equals(editExtension.getTag().toString())) {
                    editExtension.setDisplayMode();
                } else if (row.getString("item").equals(editFax.getTag().toString())) {
                    editFax.setDisplayMode();
                } else if (row.getString("item").equals(editPhone.getTag().toString())) {
                    editPhone.setDisplayMode();
                } else if (row.getString("item").equals(editEmail.getTag().toString())) {
                    editEmail.setDisplayMode();
                }
            }
        }

        /**
         * Opens the fields for input. In edit mode the ID stays in display mode. In new mode, the
         * "__autogen" setting of the default row decides whether the ID field stays open with
         * focus, or is put in display mode with focus on the user name.
         */
        private void setupEdit() {
            ((UserActivity) getActivity()).setEditMode(TRUE);
            ActivityCompat.invalidateOptionsMenu(getActivity());
            setFieldsEnabled(TRUE);
            if (UserActivity.MODE == 1) {
                editId.setDisplayMode();
            } else if (UserActivity.MODE == 0) {
                // Without a default row, or without its "__autogen" key, focus and the ID field
                // are left as setFieldsEnabled set them.
                if (mRowUserFragment != null && mRowUserFragment.containsKey("__autogen")) {
                    Long autogen = mRowUserFragment.getLong("__autogen");

                    if (AutoGenSettings.isAutogenActive(autogen)
                            && !AutoGenSettings.isManualEntryAllowed(autogen)) {
                        editUserName.requestFocus();
                        editId.setDisplayMode();
                    } else {
                        editId.requestFocus();
                    }
                }
            }

            // Runs last, so the per-field denials apply on top of the blanket enable above.
            setEditPermissions();
        }

        private void cancelEdit() {
            // A new user without a default row has nothing to compare against, so the activity
            // just closes.
            if (UserActivity.MODE == 0 && mRowUserFragment == null) {
                getActivity().finish();
                return;
            }

            HashMap<String, Object> results = getChanges();

            Boolean hasChanged = (Boolean) results.get("hasChanged");
            // With no changes, edit mode returns to display and new mode closes the activity; in
            // other modes nothing happens.
            if (!hasChanged) {
                if (UserActivity.MODE == 1) {
                    setupDisplay();
                } else if (UserActivity.MODE == 0) {
                    getActivity().finish();
                }
            } else {
                // Discard repeats the no-change path, while Cancel only dismisses the dialog and
                // leaves the fields as edited.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),
                        R.style.McLeod_Dialogs);
                alert.setMessage(getResources().getString(R.string.cancel_message));
                alert.setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.menu_discard),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (UserActivity.MODE == 1) {
                                            setupDisplay();
                                        } else if (UserActivity.MODE == 0) {
                                            getActivity().finish();
                                        }
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.menu_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        }

        private void sendUpdateRequest() {
            // A new user needs an ID when autogen is active and does not allow
            // manual entry.
            if (UserActivity.MODE == 0 && mRowUserFragment != null
                    && mRowUserFragment.containsKey("__autogen")) {
                Long autogen = mRowUserFragment.getLong("__autogen");

                if (AutoGenSettings.isAutogenActive(autogen)
                        && !AutoGenSettings.isManualEntryAllowed(autogen)) {
                    // Only empty text is rejected: a toast is shown and nothing is sent.
                    if (Util.isEmptyString(editId.getText().toString())) {
                        Toast.makeText(getActivity(), "Manual entry of the user ID is required",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            HashMap<String, Object> results = getChanges();

            Boolean hasChanged = (Boolean) results.get("hasChanged");
            // With no field changed nothing is sent and the screen drops to view mode. That also
            // happens for a new user left at its defaults, which leaves MODE at 2.
            if (!hasChanged) {
                ((UserActivity) getActivity()).showMessageToast("No values have changed.");
                setupDisplay();
            } else {
                String xml = (String) results.get("xml");
                // The XML built by getChanges is the task's only argument.
                new SendUpdateUserTask().execute(xml);
            }
        }

        /**
         * Builds a self-closing users element holding the record ID and only the changed fields,
         * plus a flag saying whether any field changed. It needs mRowUserFragment to be non-null.
         * Example: for ID "42" where only the fax text differs, the XML starts with <users
         * id="42", followed by the fax attribute written by XmlHelper and then "/>", and
         * hasChanged is true.
         */
        private HashMap<String, Object> getChanges() {
            boolean hasChanged = false;
            StringBuilder xml = new StringBuilder("<users ");

            // An existing ID is copied from the row; with none, as for a new user, the typed ID is
            // written instead. Neither path sets hasChanged, so an edited ID alone counts as no
            // change.
            if (!Util.isEmptyString(mRowUserFragment.getId())) {
                xml.append("id=\"").append(mRowUserFragment.getId()).append("\" ");
            } else {
                XmlHelper.getEditTextXmlForUpdate(xml, editId);
            }

            // Each remaining field is compared with Util.hasChanged against the row value under
            // its tag, and only differing fields are written.
            if (Util.hasChanged(mRowUserFragment.getString(
                    editUserName.getTag().toString()), editUserName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editUserName);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editExtension.getTag().toString()),
                    editExtension.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editExtension);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editFax.getTag().toString()),
                    editFax.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editFax);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editPhone.getTag().toString()),
                    editPhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editPhone);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editEmail.getTag().toString()),
                    editEmail.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editEmail);
                hasChanged = true;
            }

            xml.append("/>");

            // The map carries "hasChanged" as a Boolean and "xml" as a String, and callers unbox
            // hasChanged directly.
            HashMap<String, Object> results = new HashMap<>();
            results.put("hasChanged", hasChanged);
            results.put("xml", xml.toString());

            return results;
        }


        /**
         * Fetches the template for a new user from /users/new while a progress dialog is up, then
         * opens the form for entry.
         */
        private class GetDefaultUserTask extends AsyncTask<Void, Void, Void> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Getting default user information...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                            "/users/new", null);

                    // Only a non-empty body with a status below 400 is parsed; anything else
                    // leaves mRowUserFragment null.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        UserParser parser = new UserParser(UserParser.USER_DETAIL);
                        List<RowUsers> users = parser.parseDataSet(request.body());
                        if (users.size() > 0) {
                            // The first row becomes the record and is also written to the
                            // activity's "data" extra, so the menu and the contact code see it.
                            mRowUserFragment = users.get(0);
                            getActivity().getIntent().putExtra("data", mRowUserFragment);
                        }
                    }
                } catch (Exception ex) {
                    // Failures are only logged here; onPostExecute reports them to the user.
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to get default user data due to " + ex.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();

                // Runs on the main thread, where touching the views is allowed. setupEdit is
                // reached only with a row, so its "__autogen" check has data to read.
                if (mRowUserFragment != null) {
                    editId.requestFocus();
                    setupEdit();
                } else {
                    ((UserActivity) getActivity()).showMessageToast("Could not get default "
                            + "user values.");
                }
            }
        }


        /**
         * Sends the XML from getChanges to the server and, on success, shows the returned record
         * in view mode.
         */
        private class SendUpdateUserTask extends AsyncTask<String, Void, Void> {
            private ProgressDialog mProgressDialog;
            private boolean mUpdateSuccess;
            /**
             * Set only on failure and shown through TmsHttpRequest.cleanErrorResponse.
             */
            private String mMessage = "";

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Updating user...");
            }


            @Override
            protected Void doInBackground(String... xml) {
                try {
                    HttpRequest request;

                    // MODE is read on the worker thread: new users go to /users/create and all
                    // others to /users/update, both with the XML as the body.
                    if (UserActivity.MODE == 0) {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(),
                                "/users/create", xml[0]);
                    } else {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(),
                                "/users/update", xml[0]);
                    }

                    // An empty reply is treated as a failure by throwing into the catch below,
                    // which sets the generic message.
                    if (request.isBodyEmpty()) {
                        mUpdateSuccess = false;
                        throw new Exception("User data could not be received from the server.");
                    }

                    // Below 400 the reply is parsed as the saved user, which replaces both the
                    // record and the "data" extra. A reply with no rows still counts as success.
                    if (request.code() < 400) {
                        UserParser parser = new UserParser(UserParser.USER_DETAIL);
                        List<RowUsers> users = parser.parseDataSet(request.body());
                        if (users.size() > 0) {
                            mRowUserFragment = users.get(0);
                            getActivity().getIntent().putExtra("data", mRowUserFragment);
                        }

                        mUpdateSuccess = true;
                    } else {
                        // A status of 400 or more keeps the server's body as the message.
                        mUpdateSuccess = false;
                        mMessage = request.body();
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to reload user data due to " + ex.getMessage());
                    // mUpdateSuccess stays false here, whether from its default or from the
                    // earlier assignment.
                    mMessage = "Unable to reload user data. "
                            + "Please requery the location manually.";
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                // The dialog is closed before any outcome is shown.
                mProgressDialog.dismiss();

                if (mUpdateSuccess) {
                    // setupDisplay() switches MODE to view, so remember whether this was a new user.
                    boolean wasNew = UserActivity.MODE == 0;
                    setupDisplay();
                    if (wasNew) {
                        Toast.makeText(getActivity(), "User added successfully.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On failure MODE is unchanged, so the form stays in edit or new mode with the
                    // entered values.
                    Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
