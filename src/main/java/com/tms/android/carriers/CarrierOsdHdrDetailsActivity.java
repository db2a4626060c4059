/*
 * Shows one carrier OS&D header in a tabbed pager: an Info tab holds the header form, and except
 * when creating there are also tabs for its detail lines and comments. The activity reads the
 * header and mode from its intent into static fields. The nested header fragment copies them in
 * onCreateView, so they must be set before that fragment's view exists. The fragment loads the
 * carrier's active moves in the background to fill the load spinner, then fills or enables the
 * form by mode. It sends create, update or delete requests, and a success closes the activity. Add
 * actions are routed by the selected tab; every other menu item goes to the header fragment.
 */
package com.tms.android.carriers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowOsdHdr;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.OneRingParser;
import com.tms.android.lib.views.CustomEdit;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class CarrierOsdHdrDetailsActivity extends LmeCarrierActivity {

    /**
     * Request codes for startActivityForResult
     */
    static final int NEW_DETAIL_REQUEST = 0;
    /**
     * onActivityResult checks both codes only on RESULT_OK: code 0 refreshes the detail list and
     * its parent, and code 2 reloads the comments.
     */
    static final int NEW_COMMENT_REQUEST = 2;

    /**
     * Current view mode: 0 = new, 1 = edit, 2 = view
     */
    private static int MODE;

    /**
     * The currently selected OS&D header
     */
    protected static RowOsdHdr sRowOsdHdr;

    /**
     * The currently selected move row
     */
    private static RowMovement sMovementRow;

    /**
     * Detail list tab; it is created only when MODE is not 0, so it stays null for a new header.
     */
    private CarrierOsdDtlListFragment mOsdDtlListFragment;

    /**
     * Adapter for the viewpager
     */
    private ViewPagerAdapter mPagerAdapter;

    /**
     * Info tab fragment, always the first page; it receives every menu item except the add action.
     */
    private OsdHeaderDetailFragment mOsdHdrDetailFragment;

    /**
     * Comments tab; like the detail tab, it is created only when MODE is not 0, and it is reloaded
     * after a comment is added.
     */
    private CommentListFragment mCommentListFragment;

    @Bind(R.id.view_pager) ViewPager mViewPager;

    private ProgressDialog mProgressDialog;

    /**
     * Passed to setContentView and to the comments fragment. The permission checks use the local
     * osdScreen instead.
     */
    public final String functionalArea = "M";

    /**
     * Permission flags computed in onCreate from ContextWrapper.META; each one is false when META
     * is null.
     */
    private boolean mIsAllowedToAddDetails;
    private boolean mIsAllowedToAddHeader;
    private boolean mIsAllowedToAddComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_action, Boolean.TRUE, functionalArea);
        // Binding has to follow setContentView so that R.id.view_pager exists in the inflated
        // layout.
        ButterKnife.bind( this );

        // Get the selected OS&D header and view mode
        if (getIntent().hasExtra("osdHdr")) {
            // Without this extra, the static keeps whatever header an earlier instance stored,
            // because static fields outlive the activity.
            sRowOsdHdr = (RowOsdHdr) getIntent().getSerializableExtra("osdHdr");
        }

        if (getIntent().hasExtra("mode")) {
            // Without the extra, MODE keeps its earlier static value, which is 0 before any
            // instance has set it.
            MODE = getIntent().getIntExtra("mode", 2);
        }

        // Setup the Viewpager
        setupViewPager(mViewPager);

        // Bind the tablayout
        mTabLayout.setupWithViewPager(mViewPager);

        // This local is the permission area. Only the three checks below use it; setupViewPager
        // uses the field functionalArea, "M".
        String osdScreen = "com.tms.client.loadmaster.dsp.EntryOSD";
        // All three checks use the EntryOSD screen key; a null META denies all three instead of
        // throwing.
        mIsAllowedToAddHeader = ContextWrapper.META != null && ContextWrapper.META.isAllowed(osdScreen, "toolbar:addAction");
        mIsAllowedToAddDetails = ContextWrapper.META != null && ContextWrapper.META.isAllowed(osdScreen, "gridDetail:buttonAdd");
        mIsAllowedToAddComments = ContextWrapper.META != null && ContextWrapper.META.isAllowed(osdScreen, "commentsGrid:buttonAdd");

        // In edit or view mode the title carries the header id, e.g. id 42 gives "OS&D 42". A new
        // header shows "OS&D " and sRowOsdHdr is not read, so it may be null then.
        setTitle("OS&D " + (MODE != 0 ? sRowOsdHdr.getString("id") : ""));
    }

    /**
     * Adds the pages in tab order: Info first, then OS&D Details and Comments in edit or view
     * mode. onOptionsItemSelected compares the tab titles set here to route the add action.
     */
    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Create and add Fragment
        mOsdHdrDetailFragment = new OsdHeaderDetailFragment();
        mPagerAdapter.addFragment(mOsdHdrDetailFragment, "Info");

        // A new header (MODE 0) has no id yet, so only the Info tab is added.
        if (MODE != 0) {
            mOsdDtlListFragment = new CarrierOsdDtlListFragment();
            String title = "OS&D Details";
            // The count leaves out one adapter item, e.g. 6 items give "OS&D Details (5)"; when no
            // adapter exists yet, the plain title is used.
            if (mOsdDtlListFragment.getOsdDtlListAdapter() != null)
                title += " (" +  (mOsdDtlListFragment.getOsdDtlListAdapter().getItemCount() - 1) + ")";
            mPagerAdapter.addFragment(mOsdDtlListFragment, title);

            // Create and add the Comments Fragment
            getIntent().putExtra("data", sRowOsdHdr);
            mCommentListFragment = new CommentListFragment();
            mCommentListFragment.setFunctionalArea(functionalArea);
            // Adding comments is gated by the same EntryOSD permission key as
            // mIsAllowedToAddComments.
            mCommentListFragment.setCanAddPermission("com.tms.client.loadmaster.dsp.EntryOSD", "commentsGrid:buttonAdd");
            mPagerAdapter.addFragment(mCommentListFragment, getString(R.string.comments));
        }
        // The adapter is set only after every page is registered, so the tab layout bound in
        // onCreate sees all of them.
        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add action is resolved by the text of the selected tab. Comments adds a comment
        // through the pager's fragment, OS&D Details hands the item to the detail list, and on the
        // Info tab nothing happens.
        if (item.getItemId() == R.id.menu_add) {
            // Check what Tab is selected
            int currIndex = mTabLayout.getSelectedTabPosition();
            String currTitle = mTabLayout.getTabAt(currIndex).getText().toString();

            if (currTitle.equals(getString(R.string.comments))) {
                CommentListFragment frag = (CommentListFragment)mPagerAdapter.instantiateItem(mViewPager, currIndex);
                frag.addComment();
            } else if (currTitle.equals("OS&D Details")) {
                mOsdDtlListFragment.onOptionsItemSelected(item);
            }
        } else {
            // Edit, send, cancel and delete all go to the header fragment, whichever tab is
            // showing.
            mOsdHdrDetailFragment.onOptionsItemSelected(item);
        }
        // Returning true marks every item as handled, so the framework does not pass it further.
        return true;
   }

    @Override
    public ViewPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; a successful result is routed by request code
        // only once the Info fragment exists.
        if (resultCode == RESULT_OK) {
            if (mOsdHdrDetailFragment != null) {
                switch (requestCode) {
                    case NEW_DETAIL_REQUEST: {
                        mOsdDtlListFragment.refreshListAndParent();
                        break;
                    }
                    case NEW_COMMENT_REQUEST: {
                        mCommentListFragment.loadComments(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Class Definition for the OS&D Header fragment
     */
    public static class OsdHeaderDetailFragment extends Fragment {

        /**
         * Hosting activity, captured in onCreateView; it is used for dialogs, toasts, and finish()
         * after a save or delete.
         */
        private Activity mParentActivity;

        /**
         * Shared by the three tasks: each one shows a dialog in onPreExecute and dismisses it in
         * onPostExecute, replacing the reference each time.
         */
        private ProgressDialog mFragmentProgressDialog;

        /**
         * Created on the main thread in onCreateView and passed to the request that loads the
         * moves.
         */
        private Handler mUIHandler;

        /**
         * The fragment's own static copy of the view mode. It is taken from the activity's MODE in
         * onCreateView, and the edit and cancel actions then change it here without touching the
         * activity's value.
         */
        static int MODE;

        /**
         * The same header object as the activity's static sRowOsdHdr; setupDisplay, getPostXml and
         * delete all read it.
         */
        private RowOsdHdr mRowOsdHdr;

        // Id of the header pending deletion
        private String mOsdHeaderId;

        // Edit Mode
        private boolean mEditMode;

        /**
         * These decide which menu actions are visible; both are false when META is null.
         */
        private boolean mIsAllowedToUpdateHeader;
        private boolean mIsAllowedToDeleteHeader;

        /**
         * Spinner rows: a blank first row, then one row per active move, added by
         * FillOrderIDSpinnerTask.
         */
        private ArrayAdapter<TableRow> orderIdAdapter;

        @Bind(R.id.orderId) Spinner spinOrderId;
        @Bind(R.id.sealNumber) CustomEdit editSealNumber;
        @Bind(R.id.casesShipped) CustomEdit editCasesShipped;
        @Bind(R.id.casesReceived) CustomEdit editCasesReceived;
        @Bind(R.id.bol) CustomEdit editBOL;
        @Bind(R.id.problem) CustomEdit editProblem;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false because the pager adds the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_driver_osd_hdr_details, container, false);
            ButterKnife.bind( this, rootView );

            mParentActivity = getActivity();
            mUIHandler = new Handler();

            // Set view mode
            MODE = CarrierOsdHdrDetailsActivity.MODE;
            // The activity must have set MODE and the header before this view is created, because
            // they are copied only once, here.
            mRowOsdHdr = CarrierOsdHdrDetailsActivity.sRowOsdHdr;

            orderIdAdapter = new ArrayAdapter<>(mParentActivity, android.R.layout.simple_spinner_item);
            orderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The adapter starts empty and rows arrive after the background load, so form setup
            // waits for that task to finish.
            spinOrderId.setAdapter(orderIdAdapter);

            String osdScreen = "com.tms.client.loadmaster.dsp.EntryOSD";
            mIsAllowedToUpdateHeader = ContextWrapper.META != null && ContextWrapper.META.isAllowed(osdScreen, "toolbar:updateAction");
            mIsAllowedToDeleteHeader = ContextWrapper.META != null && ContextWrapper.META.isAllowed(osdScreen, "toolbar:deleteAction");

            // Without this, onCreateOptionsMenu would not run for this fragment.
            setHasOptionsMenu(true);

            // Fill out the orderID spinner
            new FillOrderIDSpinnerTask(mParentActivity.getApplicationContext(), mUIHandler).execute();

            return rootView;
        }

        /**
         * Inflates the AppBar menu and shows only the options allowed in the current mode
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            super.onCreateOptionsMenu( menu, inflater );
            // Each invalidateOptionsMenu call re-runs this method, so visibility follows the
            // current MODE.
            inflater.inflate( R.menu.new_edit_delete, menu );

            // New and edit modes count as editing
            mEditMode = MODE == 0 || MODE == 1;

            // Hide/Show options based on current mode

            for (int x = 0; x < menu.size(); x++) {
                // Edit shows only in view mode and send only while editing, and both also need
                // update permission. Cancel shows only while editing, and delete only in view mode
                // with delete permission. E.g. MODE 0 with update permission shows only send and
                // cancel.
                switch (menu.getItem(x).getItemId()) {
                    case R.id.menu_edit:
                        if (mEditMode || !mIsAllowedToUpdateHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_send:
                        if (!mEditMode || !mIsAllowedToUpdateHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                    case R.id.menu_cancel:
                        if (!mEditMode) menu.getItem(x).setVisible(false);
                        break;
                    case R.id.menu_delete:
                        if (mEditMode || !mIsAllowedToDeleteHeader) {
                            menu.getItem(x).setVisible(false);
                        }
                        break;
                }
            }
        }

        /**
         * Handles click on the appbar menu items
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.menu_edit:
                    // MODE is set to 1 before changeEditMode, so neither mode swap there fires and
                    // setupEdit runs.
                    MODE = 1;
                    changeEditMode(true);
                    break;
                case R.id.menu_cancel:
                    cancelEdit();
                    break;
                case R.id.menu_send:
                    verifyAndPost();
                    break;
                case R.id.menu_delete:
                    // The id is kept in a field because the dialog listener runs later and needs
                    // it; nothing is deleted until Yes is clicked.
                    mOsdHeaderId = mRowOsdHdr.getString("id");

                    AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity, R.style.McLeod_Dialogs);
                    builder.setMessage("Delete OSD " + mOsdHeaderId + "?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                    break;
            }
            return true;
        }

        /**
         * Both dialog buttons share this listener; only the positive button acts, and No simply
         * lets the dialog close.
         */
        private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteOsdHdr(mOsdHeaderId);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        /**
         * Switches between edit and display mode
         */
        private void changeEditMode(boolean editmode) {

            // Transitions: view (2) entering edit becomes 1, and edit (1) leaving edit becomes 2.
            // New (0) is left unchanged here, which is why cancelEdit handles cancelling a new
            // header separately.
            mEditMode = editmode;

            if( MODE == 2 && editmode) {
                MODE = 1;
            } else if( MODE == 1 && !mEditMode) {
                MODE = 2;
            }

            // Invalidating re-runs onCreateOptionsMenu, which recomputes mEditMode from MODE and
            // swaps the visible actions.
            if (mParentActivity != null) {
                // Invalidate the options menu
                mParentActivity.invalidateOptionsMenu();
            }

            // setup the fragment visually
            if (MODE == 2)
                setupDisplay();
            else
                setupEdit();

        }

        /**
         * Cancels edit or closes the activity
         */
        private void cancelEdit() {
            // A new header has nothing to revert to, so cancel closes the activity. Otherwise the
            // form goes back to view mode, and setupDisplay refills it from the stored header.
            if (MODE == 0) { // Close the activity
                mParentActivity.finish();
            } else { changeEditMode(false); }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // The pager calls this as pages change visibility; getActivity() is null until the
            // fragment is attached, hence the check.
            if (getActivity() != null) {
                // Refresh the options menu for the visible page
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the six bound widgets so the fragment drops its references to the destroyed
            // views.
            ButterKnife.unbind( this );
        }

        @SuppressLint("StaticFieldLeak")
        class FillOrderIDSpinnerTask extends AsyncTask<Void, Void, Boolean> {

            /**
             * Application context and main-thread handler supplied at construction; mRowMovements
             * carries the parsed moves from doInBackground to onPostExecute.
             */
            Context mContext;
            Handler mUiHandler;
            List<RowMovement> mRowMovements;

            FillOrderIDSpinnerTask(Context ctx, Handler handler) {
                mContext = ctx;
                mUiHandler = handler;
            }

            @Override
            protected void onPreExecute() {
                mFragmentProgressDialog = ProgressDialog.show(mParentActivity, "", "Loading OS&D...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success;

                try {
                    // Fetches the carrier's active moves, possibly from cache. Any response that
                    // is not a non-empty XML document counts as failure and is not parsed.
                    String xml = TmsHttpRequest.getWithCaching(mContext, mUiHandler, "/payees/activeMoves", null, null, null);
                    if (!Util.isEmptyString(xml) && xml.startsWith("<?xml")) {

                        // Create instance for parser
                        OneRingParser parser = new OneRingParser();
                        // The parser returns the data set as a list of RowMovement rows; this cast
                        // is unchecked.
                        mRowMovements = (List<RowMovement>) parser.parseDataSet(xml, RowMovement.class);
                        success = true;
                    } else {
                        success = false;
                    }

                } catch (Exception ex) {
                    success = false;
                    // Any exception, network or parsing, becomes a false result, which
                    // onPostExecute reports with a toast.
                    Log.e(Util.getTag(), "Unable to get moves for carrier for order combo", ex);
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // The form is set up by mode even when loading failed: a new header gets an
                // editable form, view mode fills it read-only, and edit mode fills it from the
                // header and then enables it.
                if (mFragmentProgressDialog != null) {
                    mFragmentProgressDialog.dismiss();
                }

                if (result) {
                    if (mRowMovements != null) {

                        // The blank first row means no order is chosen until the user or the code
                        // picks one.
                        orderIdAdapter.add(new TableRow());
                        for (RowMovement m : mRowMovements) {
                            TableRow orderIDDummyMove = new TableRow();
                            // Each move becomes a spinner row keyed by its origin stop's order id
                            // and labelled with that stop's location name.
                            orderIDDummyMove.setDescriptionField("descr");
                            orderIDDummyMove.setString("id", m.getOriginStop().getOrderId());
                            orderIDDummyMove.setString("descr", m.getOriginStop().getLocationName());
                            orderIdAdapter.add(orderIDDummyMove);
                        }

                        // With exactly one move the adapter holds the blank row plus that move, a
                        // count of 2, so the move is selected automatically.
                        if (orderIdAdapter.getCount() == 2) {
                            spinOrderId.setSelection(1);
                        }

                    } else {
                        Toast.makeText(mContext, "Unable to retrieve list of moves for this user.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(mContext, "Unable to retrieve list of moves for this user.", Toast.LENGTH_LONG).show();
                }

                // Setup the display for view
                if (MODE == 0) setupEdit();
                else if (MODE == 2) setupDisplay();
                else { setupDisplay(); setupEdit(); }
            }
        }

        /**
         * Fills Edit text fields w/ data from row object and enables/disables the fields based on VIEW MODE
         */
        public void setupDisplay() {

            // Disables the widgets first, then copies header values in. Each widget's tag names
            // the header column it shows, so the layout tags must match the row's keys.
            setFieldsEnabled(false);

            setOrderIDSpinnerSelection(mRowOsdHdr.getString(spinOrderId.getTag().toString()));
            editSealNumber.setText(mRowOsdHdr.getString(editSealNumber.getTag().toString()));
            editCasesShipped.setText(mRowOsdHdr.getString(editCasesShipped.getTag().toString()));
            editCasesReceived.setText(mRowOsdHdr.getString(editCasesReceived.getTag().toString()));
            editBOL.setText(mRowOsdHdr.getString(editBOL.getTag().toString()));
            editProblem.setText(mRowOsdHdr.getString(editProblem.getTag().toString()));
        }

        /**
         * Selects the first row whose id matches, ignoring case; if nothing matches, the current
         * selection stays.
         */
        private void setOrderIDSpinnerSelection(String orderID) {

            for (int x = 0; x < spinOrderId.getCount(); x++) {
                TableRow tempTblRow = (TableRow) spinOrderId.getItemAtPosition(x);
                if (tempTblRow.getString("id").equalsIgnoreCase(orderID)) {
                    spinOrderId.setSelection(x);
                    break;
                }
            }
        }

        /**
         * Enables/Disables Edit text fields based on VIEW MODE
         */
        public void setupEdit() {

            // In edit mode (1) the load is locked. In new mode (0) the spinner is locked only when
            // a move supplies a non-empty order list, whose first order is preselected; with no
            // move the user may choose.
            setFieldsEnabled(true);

            if (MODE == 1) {
                spinOrderId.setEnabled(false);
            } else if (MODE == 0) {

                // sMovementRow is the activity's static move; its child rows under "orders" drive
                // the preselection.
                if (sMovementRow != null) {
                    // Preselect the move's first order
                    List<RowOrders> listOrders = (List) sMovementRow.getChildRows().get("orders");
                    if (listOrders != null) {

                        if (!listOrders.isEmpty()) {
                            setOrderIDSpinnerSelection(listOrders.get(0).getString("id"));
                            spinOrderId.setEnabled(false);
                        }
                    }
                } else {
                    // No move was given: the user picks the load (a single load is already picked).
                    spinOrderId.setEnabled(true);
                }
            }
        }
        
        private void setFieldsEnabled(boolean enabled) {
            // The spinner ignores the argument: it is enabled only in new mode with nothing
            // selected, and setupEdit may change that afterwards. The five text fields follow the
            // argument.
            if (MODE == 0 && spinOrderId.getSelectedItem() == null) spinOrderId.setEnabled(true);
            else spinOrderId.setEnabled(false);
            editSealNumber.setEnabledMode(enabled);
            editCasesShipped.setEnabledMode(enabled);
            editCasesReceived.setEnabledMode(enabled);
            editBOL.setEnabledMode(enabled);
            editProblem.setEnabledMode(enabled);
        }

        /**
         * Builds the OS&D header and returns it as a XML string to post body
         */
        String getPostXml() {
            // Builds one self-closing element, e.g. in edit mode <osd_hdr id="7" carrier_id="C1"
            // order_id="O9" .../>, with attributes for the edit fields appended by XmlHelper.
            StringBuilder postXml = new StringBuilder();
            postXml.append("<osd_hdr ");

            // Only an update sends the header id; a create sends none.
            if (MODE == 1)
                postXml.append("id=\"").append(mRowOsdHdr.getString("id")).append("\" ");

            // Add carrier_id
            RowUsers carUser = RowUsers.getCurrentUser();
            // The carrier attribute comes from the current user's type master code, not from the
            // form.
            postXml.append("carrier_id=\"").append(carUser.getTypeMasterCode()).append("\" ");

            // Uses the id of the selected spinner row; verifyAndPost checks that a selection
            // exists before calling this.
            String orderId = ((TableRow)spinOrderId.getSelectedItem()).getString("id");
            postXml.append("order_id=\"").append(orderId).append("\" ");

            // Add the editable fields
            XmlHelper.getEditTextXmlForUpdate(postXml, editSealNumber);
            XmlHelper.getEditTextXmlForUpdate(postXml, editCasesShipped);
            XmlHelper.getEditTextXmlForUpdate(postXml, editCasesReceived);
            XmlHelper.getEditTextXmlForUpdate(postXml, editBOL);
            XmlHelper.getEditTextXmlForUpdate(postXml, editProblem);

            // Close root node
            postXml.append("/>");

            Log.d(Util.getTag(getActivity().getApplicationContext()), postXml.toString());

            // Return xml
            return postXml.toString();
        }

        void verifyAndPost() {
            // A missing selection, or one whose text is empty, is rejected with a toast before any
            // XML is built.
            if (spinOrderId.getSelectedItem() == null
                    || Util.isEmptyString(spinOrderId.getSelectedItem().toString())) {
                Toast.makeText(getActivity(),
                        "You must pick an Load Number to save a new OS&D header record.",
                        Toast.LENGTH_SHORT).show();

            } else {
                // getPostXml runs here on the main thread because it reads widgets; only the
                // finished XML string goes to the background task.
                new CreateOsdHeaderTask().execute(getPostXml());
            }
        }

        /**
         * Runs the delete request in the background for the id stored when delete was chosen from
         * the menu.
         */
        void deleteOsdHdr(String osdHdrId) {
            new DeleteOsdHdrTask().execute(osdHdrId);
        }

        /**
         * Creates or updates an OS&D header
         */
        @SuppressLint("StaticFieldLeak")
        private class CreateOsdHeaderTask extends AsyncTask<String, Void, Boolean> {
            @Override
            protected void onPreExecute() {
                mFragmentProgressDialog = ProgressDialog.show(mParentActivity, "", "Creating OS&D...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean success;
                try {
                    String url = "create";
                    // MODE 1 sends to /osd/header/update and any other mode to /osd/header/create;
                    // both are PUT requests with the XML as body and an empty query map.
                    if (MODE == 1) url = "update";

                    HashMap<String, String> reqQryParams = new HashMap<>();

                    HttpRequest req = TmsHttpRequest.put(getActivity().getApplicationContext(),
                            "/osd/header/" + url, reqQryParams,
                            params[0]);

                    Log.d(null, "Create OS&D Return code: " + req.code());
                    Log.d(null, "Create OS&D Body: " + req.body());

                    // Any status below 400 counts as success.
                    success =  req != null && req.code() < HttpURLConnection.HTTP_BAD_REQUEST;

                } catch (Exception ex) {
                    success = false;
                    Log.e(Util.getTag(), "Unable to create carrier OS&D header", ex);
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                if (mFragmentProgressDialog != null)  {
                    mFragmentProgressDialog.dismiss();
                }

                if (success) {
                    // On success the activity closes; on failure a toast is shown and the form
                    // stays open for another try.
                    getActivity().finish();

                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Could not create OS&D.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Deletes an OS&D header
         */
        @SuppressLint("StaticFieldLeak")
        private class DeleteOsdHdrTask extends AsyncTask<String, Void, Boolean> {
            /**
             * Holds the response body for the failure toast; it stays empty when no request object
             * came back.
             */
            private String mMessage = "";
            @Override
            protected void onPreExecute() {
                mFragmentProgressDialog = ProgressDialog.show(mParentActivity, "", "Deleting OSD...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean success;

                try {
                    // Sends a DELETE to /osd/header/<id>; the body is read before the status so
                    // the failure message can show it.
                    HttpRequest request = TmsHttpRequest.delete(mParentActivity,"/osd/header/" + params[0], null);
                    if (request != null) {
                        mMessage = request.body();
                    }
                    success = request != null && request.code() < HttpURLConnection.HTTP_BAD_REQUEST;

                } catch (Exception ex) {
                    success = false;
                    Log.e(Util.getTag(), "Unable to delete carrier OS&D header", ex);
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                if (mFragmentProgressDialog != null)  {
                    mFragmentProgressDialog.dismiss();
                }

                // A status below 400 closes the activity; otherwise the toast shows the response
                // body in brackets.
                if (success) {
                    mParentActivity.finish();

                } else {
                    Toast.makeText(mParentActivity, "Could not remove OSD header: ["+ mMessage+"].", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
