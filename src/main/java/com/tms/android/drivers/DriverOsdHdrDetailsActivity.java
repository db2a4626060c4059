/*
 * Shows one OS&D header and lets a driver create, edit or delete it, with detail and comment tabs
 * added for existing records. The activity reads the header row and a mode (0 new, 1 edit, 2 view)
 * from its intent into static fields, which the header fragment copies when its view is built.
 * From then on the fragment's own MODE drives its menu, which fields are enabled, and whether a
 * save is a create or an update. For a new record the activity fetches the driver's current
 * movement and then has the fragment preselect that movement's first order.
 */
package com.tms.android.drivers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.general.CommentListFragment;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.CustomEdit;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * This activity shows and edits information for an OSD header.
 */
public class DriverOsdHdrDetailsActivity extends LmeDriverActivity {

    /**
     * Tab positions follow the order setupViewPager adds pages: Info, details, comments; a new
     * record has only the Info page.
     */
    private static final int TAB_INFO = 0;
    private static final int TAB_DETAIL_LIST = 1;
    private static final int TAB_COMMENTS = 2;

    @Bind(R.id.view_pager) ViewPager mViewPager;
    /**
     * Request codes checked in onActivityResult; only a RESULT_OK result with one of these codes
     * triggers a refresh.
     */
    static final int NEW_DETAIL_REQUEST = 0;
    static final int NEW_COMMENT_REQUEST = 2;

    /** Mode for this record: 0 new, 1 edit, 2 view. */
    private static int MODE;

    /** The OS&D Row */
    protected static RowOsdHdr sRowOsdHdr;

    /** The fragments shown in the pager. */
    private OsdHeaderDetailFragment mOsdHdrDetailFragment;
    private DriverOsdDtlListFragment mOsdDtlListFragment;
    private CommentListFragment mCommentListFragment;
    private ViewPagerAdapter mPagerAdapter;

    /** Allowed actions texts. */
    private boolean mIsAllowedToAddHeader;
    private boolean mIsAllowedToAddDetails;
    private boolean mIsAllowedToAddComments;

    /** Handler for background threads to use. */
    private Handler mUIHandler;

    /** The current movement. */
    private static RowMovement sMovementRow;

    /** Dialog for showing messages to the user. */
    private ProgressDialog mProgressDialog;

    private final String functionalArea;

    public DriverOsdHdrDetailsActivity() {
        functionalArea = "M";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, true, "M");
        ButterKnife.bind(this);

        // Get the parameters we need.
        if (getIntent().hasExtra("osdHdr")) {
            // Stored statically so the header fragment can read it when its view is created.
            sRowOsdHdr = (RowOsdHdr) getIntent().getSerializableExtra("osdHdr");
        }
        if (getIntent().hasExtra("mode")) {
            // Without a "mode" extra this line is skipped, and MODE keeps whatever value an
            // earlier launch left in the static field.
            MODE = getIntent().getIntExtra("mode", 2);
        }

        // Passed to the caching HTTP helper by the background tasks.
        mUIHandler = new Handler();
        // The pager gets its adapter before the tab layout is attached, so the tabs are created
        // from the adapter's page titles.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

        // Each permission flag is false when no metadata has been loaded.
        mIsAllowedToAddHeader = ContextWrapper.META != null &&
                ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:addAction");
        mIsAllowedToAddDetails = ContextWrapper.META != null &&
                ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonAdd");
        mIsAllowedToAddComments = ContextWrapper.META != null &&
                ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "commentsGrid:buttonAdd");

        // In any mode except new, the header row must already be set because its id is read here;
        // e.g. header 17 is titled "OS&D 17", while a new record gets just "OS&D ".
        String title = "OS&D " + ((MODE != 0) ? sRowOsdHdr.getString("id") : "");
        setTitle(title);

        // Only new records preselect an order from the current movement; the task calls setupEdit
        // on the header fragment when it finishes.
        if (MODE == 0) {
            // If we are starting a NEW osd header, get the current movement.
            new GetCurrentMovementTask().execute();
        }

    }

    /**
     * Build the activity View Pager.
     * @param viewPager The view pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mOsdHdrDetailFragment = new OsdHeaderDetailFragment();
        mPagerAdapter.addFragment(mOsdHdrDetailFragment, "Info");

        // Existing records get three pages; the detail and comment fragments are only created in
        // this branch.
        if (MODE != 0) {
            mOsdDtlListFragment = new DriverOsdDtlListFragment();
            String osdDtlTabName = "OS&D Details";
            // When the detail adapter already exists, the title shows one less than its item
            // count; e.g. 4 items give "OS&D Details (3)". Otherwise the title has no count.
            if (mOsdDtlListFragment.getOsdDtlListAdapter() != null) {
                osdDtlTabName += " (" + (mOsdDtlListFragment.getOsdDtlListAdapter().getItemCount() - 1) + ")";
            }
            mPagerAdapter.addFragment(mOsdDtlListFragment, osdDtlTabName);

            // The header row is put into this activity's intent under "data" before the comment
            // tab is created.
            getIntent().putExtra("data", sRowOsdHdr);
            mCommentListFragment = new CommentListFragment();
            // The comment tab uses functional area "M" and can add comments only under the same
            // permission that mIsAllowedToAddComments checks.
            mCommentListFragment.setFunctionalArea("M");
            mCommentListFragment.setCanAddPermission("com.tms.client.loadmaster.dsp.EntryOSD", "commentsGrid:buttonAdd");
            mPagerAdapter.addFragment(mCommentListFragment, getString(R.string.comments));
        }

        viewPager.setAdapter(mPagerAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add is routed by the exact title of the selected tab; on the Info tab the add item does
        // nothing here.
        if (item.getItemId() == R.id.menu_add) {
            // For details and comments, let the fragment handle the addition.
            int selectedTabPosition = mTabLayout.getSelectedTabPosition();
            String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();
            if (tabTitle.equals(getString(R.string.comments))) {
                // Asks the adapter for the fragment at the selected position so addComment runs on
                // the comment tab being shown.
                CommentListFragment frag = (CommentListFragment) mPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
                frag.addComment();
            } else if (tabTitle.equals("OS&D Details")) {
                mOsdDtlListFragment.onOptionsItemSelected(item);
            }
        } else {
            // Everything else goes to the detail fragment.
            mOsdHdrDetailFragment.onOptionsItemSelected(item);
        }


        // Returning true marks every item as handled, including ones no branch acted on.
        return true;
    }


    /**
     * Return the activity pager adapter object.
     * @return The activity pager adapter.
     */
    @Override
    public ViewPagerAdapter getPagerAdapter() {
        // Null until onCreate has run setupViewPager.
        return mPagerAdapter;
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Subscribe to any bus events specific to this activity.
        getBusInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Otto throws when unregistering an object that is not registered, so the error is logged
        // instead of ending the activity.
        try {
            getBusInstance().unregister(this);
        }
        catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }

    /**
     * Receives detected-activity type codes posted on the bus, but only between register in
     * onResume and unregister in onPause.
     */
    @Subscribe
    public void busEvent(Integer activityType) {
        // Only IN_VEHICLE is acted on. The warning screen replaces this one when shouldCheckActivty()
        // allows it.
        if (activityType == DetectedActivity.IN_VEHICLE) {
            if (shouldCheckActivty()) {
                Intent intent = new Intent(getApplicationContext(), DriverWarningActivity.class);
                // finish removes this screen, so going back from the warning does not return to
                // the OS&D form.
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the child returned RESULT_OK; both cases use the detail and
        // comment fragments, which exist only for records that are not new.
        if (resultCode == Activity.RESULT_OK && mOsdHdrDetailFragment != null) {
            switch (requestCode) {
                case NEW_DETAIL_REQUEST:
                    mOsdDtlListFragment.refreshListAndParent();
                    break;
                case NEW_COMMENT_REQUEST:
                    mCommentListFragment.loadComments(true);
                    break;
                default:
                    break;
            }
        }
    }


//===================================================================
// OsdHeaderDetailsFragment
//===================================================================

    /**
     * Fragment for displaying OS&D header information.
     */
    public static class OsdHeaderDetailFragment extends Fragment {

        /** Edit fields for the fragment header info. */
        @Bind(R.id.orderId) Spinner spinOrderId;
        @Bind(R.id.sealNumber) CustomEdit editSealNumber;
        @Bind(R.id.casesShipped) CustomEdit editCasesShipped;
        @Bind(R.id.casesReceived) CustomEdit editCasesReceived;
        @Bind(R.id.bol) CustomEdit editBOL;
        @Bind(R.id.problem) CustomEdit editProblem;

        /** Mode of operation for the fragment. */
        static int MODE;

        /** Handler for background threads to use. */
        private Handler mUIHandler;

        /** The parent activity for this fragment. */
        private Activity mParentActivity;

        /** Progress dialog shown by the fragment's tasks. */
        private ProgressDialog mFragmentProgressDialog;

        /** Adapter for the order id spinner. */
        private ArrayAdapter<TableRow> orderIdAdapter;

        /** The OS&D header row. */
        private RowOsdHdr mRowOsdHdr;

        /** The OSD header ID. */
        private String mOsdHeaderId;

        /** Is fragment in edit mode  or not. */
        private boolean mEditMode;

        /** Allowed actions texts. */
        private boolean mIsAllowedToUpdateHeader;
        private boolean mIsAllowedToDeleteHeader;

        /** Listening for alert dialog events for delete. */
        private final DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener and only Yes acts, deleting the header
                        // id captured when the delete item was chosen.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteOsdHdr(mOsdHeaderId);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };


        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_driver_osd_hdr_details, container, false);
            ButterKnife.bind(this, rootView);

            // Tasks and dialogs use mParentActivity later, so it is captured here before any menu
            // action can run.
            mParentActivity = getActivity();
            mUIHandler = new Handler();
            // Copies the activity's mode and header row; after this only the fragment's MODE
            // changes, e.g. pressing edit sets it to 1 while the activity's MODE stays 2.
            MODE = DriverOsdHdrDetailsActivity.MODE;
            mRowOsdHdr = DriverOsdHdrDetailsActivity.sRowOsdHdr;

            // The spinner starts empty; entries are added later by setOrderIDSpinnerSelection or
            // FillOrderIDSpinnerTask.
            orderIdAdapter = new ArrayAdapter<>(mParentActivity, android.R.layout.simple_spinner_item);
            orderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinOrderId.setAdapter(orderIdAdapter);

            // View mode fills the fields now; new mode waits for the current movement task to call
            // setupEdit, and edit mode fills nothing here.
            if (MODE == 2) {
                setupDisplay();
            }

            // Set security actions for this service.
            mIsAllowedToUpdateHeader = ContextWrapper.META != null &&
                    ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:updateAction");
            mIsAllowedToDeleteHeader = ContextWrapper.META != null &&
                    ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "toolbar:deleteAction");

            // Tell the app that this fragment has options menu.
            setHasOptionsMenu(true);

            return rootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Items are inflated visible and then hidden by mode. In edit mode (MODE 0 or 1), send
            // shows only with update permission and cancel always shows. Otherwise edit shows with
            // update permission and delete with delete permission.
            inflater.inflate(R.menu.new_edit_delete, menu);
            // mEditMode is recomputed from MODE each time the menu is rebuilt, so a mode change
            // must update MODE and invalidate the menu.
            mEditMode = (MODE == 0 || MODE == 1);

            // E.g. viewing (MODE 2) with update permission but no delete permission leaves only
            // edit visible among these four; any other items in the menu are untouched.
            for (int x = 0; x < menu.size(); x++) {
                switch (menu.getItem(x).getItemId()) {
                    case R.id.menu_send:
                        if (!mEditMode || !mIsAllowedToUpdateHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_cancel:
                        if (!mEditMode) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;

                    case R.id.menu_edit:
                        if (mEditMode || !mIsAllowedToUpdateHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;

                    case R.id.menu_delete:
                        if (mEditMode || !mIsAllowedToDeleteHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                }

            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Process the Menu Selection
            switch (item.getItemId()) {
                case R.id.menu_send:
                    // verifyAndPost requires an order selection before anything is sent.
                    verifyAndPost();
                    break;

                case R.id.menu_cancel:
                    cancelEdit();
                    break;

                case R.id.menu_edit:
                    // Switch to edit mode
                    MODE = 1;
                    changeEditMode(true);
                    break;

                case R.id.menu_delete:
                    // The id is saved so the dialog listener can delete this header when the user
                    // confirms.
                    mOsdHeaderId = mRowOsdHdr.getString("id");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity, R.style.McLeod_Dialogs);
                    builder.setMessage("Delete OSD " + mOsdHeaderId + "?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                    break;

            }

            // True is returned for every item, including ones not handled by the switch.
            return true;
        }

        /** Changes the edit mode setting of this fragment. */
        private void changeEditMode(boolean editmode) {
            // Only modes 1 and 2 swap: entering edit from view sets 1, and leaving edit sets 2. A
            // new record (0) stays 0 either way, e.g. cancel on an edit of header 17 goes from 1
            // to 2 and redisplays its saved values.
            mEditMode = editmode;
            if ((MODE == 2) && editmode) {
                MODE = 1;
            }
            else if ((MODE == 1) && !mEditMode) {
                MODE = 2;
            }

            if (mParentActivity != null) {
                // Rebuilds the menu so onCreateOptionsMenu shows the items for the new mode.
                mParentActivity.invalidateOptionsMenu();
            }
            if (MODE == 2) {
                setupDisplay();
            }
            else {
                setupEdit();
            }
        }


        /**
         * User wants to cancel the editing. A new record closes the activity, otherwise
         * the fragment goes back to display mode.
         */
        private void cancelEdit() {
            if (MODE == 0) {
                // New record, just close.
                mParentActivity.finish();
            }
            else {
                changeEditMode(false);
            }
        }


        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            // The pager changes this hint as tabs are swiped, and the menu is rebuilt to match;
            // getActivity is null while the fragment is not attached.
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Sets the bound views to null, so nothing that touches them may run until
            // onCreateView binds again.
            ButterKnife.unbind(this);
        }


        /**
         * This method shows data for the selected OSD header record.
         */
        public void setupDisplay() {
            // Each field's view tag names the header row column it shows, so the layout tags
            // decide which values appear.
            setFieldsEnabled(false);
            setOrderIDSpinnerSelection(mRowOsdHdr.getString(spinOrderId.getTag().toString()));
            editSealNumber.setText(mRowOsdHdr.getString(editSealNumber.getTag().toString()));
            editCasesShipped.setText(mRowOsdHdr.getString(editCasesShipped.getTag().toString()));
            editCasesReceived.setText(mRowOsdHdr.getString(editCasesReceived.getTag().toString()));
            editBOL.setText(mRowOsdHdr.getString(editBOL.getTag().toString()));
            editProblem.setText(mRowOsdHdr.getString(editProblem.getTag().toString()));
        }


        private void setOrderIDSpinnerSelection(String orderID) {
            // Builds an entry whose id is the given order and whose shown text is "Current load",
            // adds it at the end of the adapter and then selects index 0; that index is this entry
            // only when the adapter was empty before.
            TableRow orderIDDummyMove = new TableRow();
            orderIDDummyMove.setDescriptionField("descr");
            orderIDDummyMove.setString("id", orderID);
            orderIDDummyMove.setString("descr", "Current load");
            Log.d(Util.getTag(), "setOrderIDSpinnerSelection: picking order [" + orderIDDummyMove + "]");
            orderIdAdapter.add(orderIDDummyMove);

            // Pick the first one.
            spinOrderId.setSelection(0);
        }


        /** This method sets up controls for editing. */
        public void setupEdit() {
            // setFieldsEnabled locks the spinner unless a new record has no selection yet; the
            // branches below then set the spinner's state for each mode.
            setFieldsEnabled(true);
            if (MODE == 1) {
                spinOrderId.setEnabled(false);
            }
            else if (MODE == 0) {
                // A new record with a loaded movement takes that movement's first order and locks
                // the spinner. If the movement has no orders, the spinner stays as
                // setFieldsEnabled left it.
                if (sMovementRow != null) {
                    // The raw cast relies on the "orders" child rows being RowOrders.
                    List<RowOrders> orderRows = (List) sMovementRow.getChildRows().get("orders");
                    if (orderRows != null && !orderRows.isEmpty()) {
                        setOrderIDSpinnerSelection(orderRows.get(0).getString("id"));
                        spinOrderId.setEnabled(false);
                    }
                }
                else {
                    // Pick the first blank one.
                    spinOrderId.setSelection(0);
                }
            }
        }


        /**
         * Sets the fields enabled state, or disabled.
         * @param enabled True to enable the field, false to disable them.
         */
        private void setFieldsEnabled(boolean enabled) {

            // Order ID is only selectable for a new record that has no selection yet.
            if (MODE == 0 && spinOrderId.getSelectedItem() == null) {
                spinOrderId.setEnabled(true);
            }
            else {
                spinOrderId.setEnabled(false);
            }

            // The enabled argument affects only the text fields; the spinner's state depends on
            // mode and selection alone.
            editSealNumber.setEnabledMode(enabled);
            editCasesShipped.setEnabledMode(enabled);
            editCasesReceived.setEnabledMode(enabled);
            editBOL.setEnabledMode(enabled);
            editProblem.setEnabledMode(enabled);

        }


        /**
         * Build the XML used to create or update the OSD header.
         * @return The XML for the OSD header.
         */
        String getPostXml() {
            // Produces one self-closing element, e.g. for an edit of header 17 by driver D1 on
            // order 500: <osd_hdr id="17" driver_id="D1" order_id="500" .../>. XmlHelper writes
            // the five edit fields after these attributes, and a record that is not in edit mode
            // omits the id.
            StringBuilder xml = new StringBuilder("<osd_hdr ");
            if (MODE == 1) {
                xml.append("id=\"").append(mRowOsdHdr.getString("id")).append("\" ");
            }
            xml.append("driver_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");
            // The spinner must have a selection, as verifyAndPost checks, or this cast and lookup
            // fail.
            xml.append("order_id=\"").
                    append(((TableRow)spinOrderId.getSelectedItem()).getString("id")).append("\" ");
            XmlHelper.getEditTextXmlForUpdate(xml, editSealNumber);
            XmlHelper.getEditTextXmlForUpdate(xml, editCasesShipped);
            XmlHelper.getEditTextXmlForUpdate(xml, editCasesReceived);
            XmlHelper.getEditTextXmlForUpdate(xml, editBOL);
            XmlHelper.getEditTextXmlForUpdate(xml, editProblem);


            xml.append("/>");
            Log.d(Util.getTag(getActivity().getApplicationContext()), xml.toString());
            return xml.toString();
        }

        /**
         * Verifies that the required fields are present, and then initiates post to the
         * web server.
         */
        void verifyAndPost() {
            // A null selection, or one whose text is empty, stops the post and shows a toast.
            if (spinOrderId.getSelectedItem() == null
                    || Util.isEmptyString(spinOrderId.getSelectedItem().toString())) {
                Toast.makeText(getActivity(), "You must specify an order ID to save a new OS&D header record.", Toast.LENGTH_SHORT).show();
            }
            else {
                // The XML is built on the UI thread before the task starts because it reads the
                // views.
                new CreateOsdHeaderTask().execute(getPostXml());
            }
        }

        /**
         * Delete the OSD header specified.
         * @param osdHdrId The OSD header identifier.
         */
        void deleteOsdHdr(String osdHdrId) {
            new DeleteOsdHdrTask().execute(osdHdrId);
        }


//===================================================================
// Async Task to Create the new OSD Header
//===================================================================

        /**
         * Creates or updates an OSD Header record.
         */
        private class CreateOsdHeaderTask extends AsyncTask<String, Void, Boolean> {
            @Override
            protected void onPreExecute() {
                // The dialog is dismissed in onPostExecute for both outcomes.
                mFragmentProgressDialog = ProgressDialog.show(mParentActivity, "", "Creating OS&D...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = true;
                // The fragment's MODE picks the endpoint: 1 sends to /osd/header/update, and any
                // other value sends to /osd/header/create.
                String verb = "create";
                if (MODE == 1) {
                    verb = "update";
                }

                // Sent empty; the XML travels as the request body.
                HashMap<String, String> qParams = new HashMap<>();


                HttpRequest request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/osd/header/" + verb, qParams, params[0]);
                // A missing response or any status of 400 or above counts as failure; e.g. 404
                // fails and 204 succeeds.
                if (request == null || request.code() >= 400) {
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                mFragmentProgressDialog.dismiss();
                if (success) {
                    // Success closes the whole activity and returns to the caller.
                    getActivity().finish();
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "Could not create OS&D.", Toast.LENGTH_SHORT).show();
                }
            }
        }


//===================================================================
// Async Task to delete an OSD header
//===================================================================

        /**
         * Deletes an OSD header.
         */
        private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean> {
            /**
             * Holds the response body so a failed delete can show the server's text; it stays
             * empty when no response arrived.
             */
            private String mMessage = "";

            @Override
            protected void onPreExecute() {
                mFragmentProgressDialog = ProgressDialog.show(mParentActivity, "", "Deleting OSD...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = false;

                try {
                    // The header id is appended to the path, e.g. id 17 sends a delete to
                    // /osd/header/17.
                    HttpRequest request = TmsHttpRequest.delete(mParentActivity, "/osd/header/" + params[0], null);
                    if (request != null) {
                        mMessage = request.body();

                    }
                    // Success needs a response with a status below 400; an HttpRequestException
                    // leaves result false.
                    result = (request != null && request.code() < 400);
                } catch (HttpRequest.HttpRequestException e) {
                    Log.e(Util.getTag(), "Unable to delete OS&D header", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                mFragmentProgressDialog.dismiss();
                if (isSuccess) {
                    mParentActivity.finish();
                } else {
                    Toast.makeText(mParentActivity, "Could not remove OSD header: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                }

            }

        }


//===================================================================
// FillOrderIDSpinnerTask
//===================================================================

        /**
         * Task to get a list of valid order IDs and fill them in the spinner.
         */
        @SuppressLint("StaticFieldLeak")
        class FillOrderIDSpinnerTask extends AsyncTask<Void, Void, Boolean> {

            /**
             * Filled by doInBackground and read by onPostExecute on the UI thread.
             */
            List<RowMovement> mRowMovements;

            Context mContext;
            Handler mUiHandler;

            /** Preferences specific to this list (filter). */
            private SharedPreferences mPrefs;


            /** Saved list filter data. */
            private Date mStartDate;
            private Date mEndDate;
            private boolean mLoadedOnly;

            /**
             * Constructor.
             * @param ctx The application context.
             * @param handler The handler for synch processing.
             */
            FillOrderIDSpinnerTask(Context ctx, Handler handler) {
                mContext = ctx;
                mUiHandler = handler;
                // Preferences are read in the constructor, so the date range is fixed when the
                // task is created, not when it runs.
                mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                loadSavedFilterPreferences();
            }


            @Override
            protected void onPreExecute() {

            }


            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean loaded;

                try {

                    HashMap<String, String> reqParams = new HashMap<>();
                    reqParams.put("loadedOnly", "N");
                    reqParams.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(mStartDate));
                    reqParams.put("endDate", DataFormatter.DATETIME_SEND_FORMATTER.format(mEndDate));
                    // This put replaces the earlier "loadedOnly" entry, so the saved preference
                    // decides the value sent.
                    reqParams.put("loadedOnly", mLoadedOnly ? "Y" : "N");

                    // Requests the current driver's assignments within the saved date range,
                    // passing the fragment's mUIHandler to the caching helper.
                    String body =
                            TmsHttpRequest.getWithCaching(mContext,
                                    mUIHandler, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/assignments", reqParams);


                    loaded = false;
                    // Only a non-empty body that starts with an XML declaration is parsed;
                    // anything else leaves loaded false and mRowMovements null.
                    if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                        OneRingParser parser = new OneRingParser();
                        mRowMovements = (List<RowMovement>)parser.parseDataSet(body, RowMovement.class);
                        loaded = true;
                    }
                }
                catch (Exception e) {
                    // Any exception, such as a missing current user or a parse failure, is logged
                    // and reported as not loaded.
                    Log.e(Util.getTag(), "Unable to get moves for carrier for order combo", e);
                    loaded = false;
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {

                if (isSuccess) {

                    if (mRowMovements != null) {
                        // Add an empty row right off the bat.
                        orderIdAdapter.add(new TableRow());

                        // Each move adds an entry whose id is its origin stop's order and whose
                        // text is that stop's location name.
                        for (RowMovement move : mRowMovements) {
                            TableRow orderIDDummyMove = new TableRow();
                            orderIDDummyMove.setDescriptionField("descr");
                            orderIDDummyMove.setString("id", move.getOriginStop().getOrderId());
                            orderIDDummyMove.setString("descr", move.getOriginStop().getLocationName());
                            orderIdAdapter.add(orderIDDummyMove);
                        }

                        // For an adapter that started empty, a blank row plus exactly one move
                        // gives a count of 2, so the single order is selected automatically. With
                        // several moves the blank row stays selected.
                        if (orderIdAdapter.getCount() == 2) {
                            // Select the first order ID.
                            spinOrderId.setSelection(1);
                        }
                    }
                    else {
                        Toast.makeText(mContext, "Unable to retrieve list of moves for this user.", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(mContext, "Unable to retrieve list of moves for this user.", Toast.LENGTH_LONG).show();
                }

                // The fields are refreshed by mode even after a failure; edit mode (1) is left as
                // it is.
                if (MODE == 0) {
                    setupEdit();
                }
                else if (MODE == 2) {
                    setupDisplay();
                }

            }

            /**
             * Load the list filter data saved the last time the filter was
             * used.
             */
            private void loadSavedFilterPreferences() {
                // Load the start and end dates from preferences. If the preference
                // value is -1, then set default (last few days).
                if (mPrefs.getLong("MyLoads.startDate", -1) == -1) {
                    // Default.
                    GregorianCalendar gcal = new GregorianCalendar();
                    // A stored -1 means the date was never saved. With no saved start, the range
                    // runs from NUM_DAYS_BACK_DEFAULT days ago to now, e.g. N days back from 10:00
                    // today starts at 10:00 N days earlier.
                    gcal.add(Calendar.DAY_OF_MONTH, -DriverMyLoadsListActivity.NUM_DAYS_BACK_DEFAULT);
                    mStartDate = gcal.getTime();
                    mEndDate = new Date();
                } else {
                    mStartDate = new Date();
                    mStartDate.setTime(mPrefs.getLong("MyLoads.startDate", -1));
                    // A saved start with no saved end uses the current time as the end.
                    if (mPrefs.getLong("MyLoads.endDate", -1) == -1) {
                        // Default to current date.
                        mEndDate = new Date();
                    } else {
                        mEndDate = new Date();
                        mEndDate.setTime(mPrefs.getLong("MyLoads.endDate", -1));
                    }
                }

                // Any stored value other than "Y" sends "N".
                mLoadedOnly = "Y".equals(mPrefs.getString("MyLoads.loadedOnly", "N"));
            }

        }


    }




//===================================================================
// GetCurrentMovementTask
//===================================================================

    /**
     * Gets the current movement for the current driver.
     */
    private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the activity field so onPostExecute can dismiss it.
            mProgressDialog = ProgressDialog.show(DriverOsdHdrDetailsActivity.this, "", "Getting current movement details", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            // Without a current user, no request is made and the task reports failure.
            if (RowUsers.getCurrentUser() != null) {
                String body =
                        TmsHttpRequest.getWithCaching(getApplicationContext(),
                                mUIHandler, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);


                // Only an XML body is parsed, using MovementParser in detail mode.
                if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                    MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> moves = parser.parseDataSet(body);

                    // The first parsed movement becomes the current one; an empty list counts as
                    // failure and leaves sMovementRow with its earlier value.
                    if (!moves.isEmpty()) {
                        result = true;
                        sMovementRow = moves.get(0);
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed only if it exists and is still showing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (!success) {
                Toast.makeText(DriverOsdHdrDetailsActivity.this, "Could not get current movement details.", Toast.LENGTH_SHORT).show();
            }
            else {
                // setupEdit reads sMovementRow to preselect and lock the movement's first order;
                // on failure setupEdit is not called.
                mOsdHdrDetailFragment.setupEdit();
            }
        }

    }



}
