/*
 * Lets the user search for, view, add or edit one trailer in a tabbed pager, with the behaviour
 * chosen by the static MODE taken from the launching intent. The activity builds the pager and
 * shows menu items by mode, edit state and permission. It routes menu and back actions to the
 * general fragment and looks up the trailer's current movement. The fragment fills its fields from
 * the intent's RowTrailer and diffs them against that row into XML, which it sends to create or
 * update the trailer. The activity, the fragment and its tasks all read and write the shared
 * static MODE, and setupDisplay resets it to 2.
 */
package com.tms.android.equip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.LocateActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.general.CommentListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.filters.DecimalInputFilter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowTrailer;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.TrailerParser;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.YesNoToggle;

import java.util.HashMap;
import java.util.List;

/**
 * The tab layout and progress bar used below are not declared here; they are inherited through
 * LmeUserActivity, whose setContentView also takes the functional area.
 */
public class TrailerActivity extends LmeUserActivity {
    /**
     * Functional area code passed to the layout setup, to the comments tab and to the images
     * screen.
     */
    public final String functionalArea = "M";
    // 0 = new, 1 = edit, 2 = display, 3 = search
    static int MODE;

    /**
     * Request codes for the type and fleet picker screens. The fragment's onActivityResult uses
     * them to decide which field receives the picked value.
     */
    static final int TYPE_REQUEST = 1;
    static final int FLEET_REQUEST = 2;

    /**
     * Whether the record is being edited. onCreateOptionsMenu reads it to show cancel and send in
     * place of the view actions. The fragment sets it through setEditMode in setupEdit and
     * setupDisplay.
     */
    private boolean mEditMode;
    /**
     * Row from the intent's data extra, kept across instance-state saves. The fragment keeps its
     * own baseline row and writes new rows into the intent, so this copy does not follow the
     * fragment's updates.
     */
    private RowTrailer mRowTrailer;

    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Always the first page. Menu and back actions call its private methods directly, which works
     * because it is nested in this class.
     */
    private TrailerGeneralFragment mTrailerGeneralFragment;

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Shared filter arrays. Only setupSearch applies them: the decimal filter goes on the numeric
     * search fields and the date filter on the date fields.
     */
    static InputFilter[] sDecimalFilter = new InputFilter[] {
            new DecimalInputFilter()
    };

    static InputFilter[] sDateFilter = new InputFilter[] {
            new DateInputFilter()
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager, true, functionalArea);
        // Binding fills mViewPager; setupViewPager below would get null without it.
        ButterKnife.bind(this);

        mRowTrailer = (RowTrailer)getIntent().getSerializableExtra("data");
        // If the intent has no mode extra, MODE defaults to 2 (display). It must be set before
        // setupViewPager, which uses it to decide on the comments tab, and before the pager
        // creates the fragment's views.
        MODE = getIntent().getIntExtra("mode", 2);

        setupViewPager(mViewPager);
        // Tabs are linked after the adapter is set, so each page title becomes a tab.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The general page is added in every mode. A comments page is added only when MODE is neither
     * 0 nor 3, as in edit and display; in add and search mode the pager has a single page. The
     * comments fragment gets the functional area and the permission keys that decide whether it
     * may add comments.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mTrailerGeneralFragment = new TrailerGeneralFragment();
        mViewPagerAdapter.addFragment(mTrailerGeneralFragment, getString(R.string.activity_general_general_title));

        if (MODE != 3 && MODE != 0) {
            CommentListFragment cmlf = new CommentListFragment();
            cmlf.setFunctionalArea(functionalArea);
            cmlf.setCanAddPermission("com.tms.client.loadmaster.sf.EntryTrailer", "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(cmlf, getString(R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Long toast used by the fragment for validation and fetch messages.
     */
    private void showMessageToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the lookup in the background; ShowCurrentMovementTask either opens the movement or
     * shows a toast.
     */
    private void showCurrentMovement(String movementId) {
        new ShowCurrentMovementTask().execute(movementId);
    }

    /**
     * Only sets the flag. The caller must invalidate the options menu for the change to show, as
     * setupEdit and setupDisplay do.
     */
    private void setEditMode(boolean mode) {
        mEditMode = mode;
    }

    boolean getEditMode() {
        return mEditMode;
    }

    /**
     * In search mode the whole main trailer group is hidden. Otherwise each item is shown or
     * hidden by edit state: cancel and send appear only while editing, and advanced search never
     * appears. Edit, images, move, movement, preassignment and trailer revenue appear only while
     * not editing and when the user's permissions allow them. Items with no case keep their
     * default visibility. The method runs again each time the fragment invalidates the menu after
     * changing edit state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trailer, menu);

        if (MODE != 3) {
            if (MODE == 0) {
                // Add mode always counts as editing here, and the flag stays set after this call.
                mEditMode = true;
            }

            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {
                    case R.id.menu_advanced_search:
                        menu.getItem(i).setVisible(false);
                        break;

                    case R.id.menu_cancel:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case R.id.menu_edit:
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTrailer", "toolbar:updateAction"))
                        {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case R.id.menu_images:
                        if (mEditMode || !ContextWrapper.META.hasImagingPerms("trailer")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case R.id.menu_move:
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Move Trailer")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case R.id.menu_movement:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case R.id.menu_preassignment:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelPreassignmentGrid")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case R.id.menu_send:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case R.id.menu_trailer_revenue:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamTrailerRevenue")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                }
            }

        } else {
            menu.setGroupVisible(R.id.menuGroup_trailer_main, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The trailer is read from the intent's data extra on each call. The fragment's tasks
        // replace that extra after loading a default or saved row, so these actions always use the
        // latest row. Actions that need a trailer return false when there is none; every other
        // path returns true, including unmatched ids.
        Intent trailerIntent = getIntent();
        RowTrailer trailer = (RowTrailer)trailerIntent.getExtras().getSerializable("data");

        switch (item.getItemId()) {
            case R.id.menu_add:
                // Adding a comment works only when the selected tab is the comments tab. The tab
                // is found by comparing its title with the comments string; any other tab makes
                // this a no-op.
                int selectedTabPosition = mTabLayout.getSelectedTabPosition();
                String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();
                if (tabTitle.equals(getString(R.string.comments))) {
                    CommentListFragment frag = (CommentListFragment)mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
                    frag.addComment();
                }
                break;

            case R.id.menu_advanced_search:
                mTrailerGeneralFragment.performSearch();
                break;

            case R.id.menu_cancel:
                mTrailerGeneralFragment.cancelEdit();
                break;

            case R.id.menu_edit:
                // MODE is set to 1 before setupEdit, because setupEdit keeps the id read-only and
                // sets the title only in that mode. The pager moves to the general page so the
                // unlocked fields are visible.
                MODE = 1;
                mViewPager.setCurrentItem(0);
                mTrailerGeneralFragment.setupEdit();
                break;

            case R.id.menu_images:
                if (trailer == null) return false;

                // Goto images view page
                Intent imagesIntent = new Intent();
                imagesIntent.setClass(getApplicationContext(), ImagesListActivity.class);
                imagesIntent.putExtra("type", "E");
                imagesIntent.putExtra("id", trailer.getId());
                imagesIntent.putExtra("functionalArea", functionalArea);

                startActivity(imagesIntent);
                break;

            case R.id.menu_move:
                if (trailer == null) return false;
                Intent intent = new Intent(getApplicationContext(), LocateActivity.class);

                intent.putExtra("equipmentId", trailer.getId());
                intent.putExtra("type", "TRAILER");
                startActivity(intent);
                break;

            case R.id.menu_movement:
                if (trailer == null) return false;

                // The current movement id is stored in the row under the __currentMovementId
                // field.
                String movementId = trailer.getString("__currentMovementId");

                showCurrentMovement(movementId);
                break;

            case R.id.menu_preassignment:
                if (trailer == null) return false;

                // Open preassignment list
                Intent preassignmentsListActivity = new Intent();

                preassignmentsListActivity.setClass(getApplicationContext(), PreassignmentListActivity.class);
                String[] params = {"L", trailer.getId()};
                preassignmentsListActivity.putExtra("params", params);

                startActivity(preassignmentsListActivity);

                break;

            case R.id.menu_send:
                // Send runs the fragment's status check and diff, so nothing goes to the server if
                // no valid status is chosen or nothing has changed.
                mTrailerGeneralFragment.sendUpdateRequest();
                break;

            case R.id.menu_trailer_revenue:
                if (trailer == null) return false;
                Intent trailerRevenueReport = new Intent();
                trailerRevenueReport.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
                trailerRevenueReport.putExtra("id", trailer.getId());
                trailerRevenueReport.putExtra("rowType", "l");
                startActivity(trailerRevenueReport);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While adding or editing, back goes through cancelEdit, which may ask before discarding
        // changes, instead of leaving the screen. In add mode an unchanged form finishes the
        // activity from there.
        if (MODE == 1 || MODE == 0) {
            mTrailerGeneralFragment.cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the activity's own row is saved, under the key trailer. Field contents and MODE are
        // not saved here.
        if (mRowTrailer != null) {
            outState.putSerializable("trailer", mRowTrailer);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onCreate has already read the row from the intent, so
        // the saved row is used only when the intent carried none.
        if (mRowTrailer == null && savedInstanceState.containsKey("trailer")) {
            mRowTrailer = (RowTrailer)savedInstanceState.getSerializable("trailer");
        }
    }

    /**
     * Loads one movement by id off the main thread and opens it. The inherited progress bar stays
     * visible while the request runs.
     */
    private class ShowCurrentMovementTask extends AsyncTask<String, Void, List<RowMovement>> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowMovement> doInBackground(String... moveId) {
            // Stays null when the body is empty or when the request or parsing throws;
            // onPostExecute treats null and an empty list the same way.
            List<RowMovement> list = null;

            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + moveId[0], null);

                if (!request.isBodyEmpty()) {
                    MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    list = mParser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get movement info for trailer", e);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<RowMovement> singleMovement) {
            // The progress bar is hidden before either outcome is handled.
            mProgressBar.setVisibility(View.GONE);

            // Only the first parsed movement is opened, passed under the same data and mode extras
            // that this activity reads. A null or empty list shows a toast instead.
            if (singleMovement != null && singleMovement.size() > 0) {
                Intent movementActivity = new Intent();
                movementActivity.setClass(getApplicationContext(), MovementActivity.class);
                movementActivity.putExtra("mode", 2);
                movementActivity.putExtra("data", singleMovement.get(0));
                startActivity(movementActivity);
            }
            else {
                // Show message
                Toast.makeText(getApplicationContext(), "No current movement found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows and edits the trailer's general fields. Each bound field's view tag is the field name
     * in RowTrailer. setupDisplay uses that tag to read the value, getChanges to compare it, and
     * setEditPermissions to match deny rows. Being static, the fragment reaches the activity only
     * through getActivity, casting it to TrailerActivity for edit state and toasts.
     */
    public static class TrailerGeneralFragment extends Fragment {
        private View mRootView;

        /**
         * The activity's intent. setupDisplay reads the data extra from it only when no baseline
         * row is held yet.
         */
        private Intent mIntent;
        private Activity mParentActivity;
        /**
         * Baseline row that the form is compared against. setupDisplay takes it from the intent
         * when it is unset, and the tasks replace it with the row the server returns. That
         * returned row then becomes the baseline for the next diff.
         */
        private RowTrailer mRowTrailerFragment;

        @Bind(R.id.mainLayout)          ViewGroup mViewGroup;
        @Bind(R.id.id)                  CustomEdit editId;
        @Bind(R.id.type)                CustomThumbEdit editType;
        @Bind(R.id.typeThumb)           ImageButton btnTypeThumb;
        @Bind(R.id.year)                CustomEdit editYear;
        @Bind(R.id.make)                CustomEdit editMake;
        @Bind(R.id.height)              CustomEdit editHeight;
        @Bind(R.id.length)              CustomEdit editLength;
        @Bind(R.id.width)               CustomEdit editWidth;
        @Bind(R.id.volume)              CustomEdit editVolume;
        @Bind(R.id.minTemp)             CustomEdit editMinTemp;
        @Bind(R.id.maxTemp)             CustomEdit editMaxTemp;
        @Bind(R.id.serialNumber)        CustomEdit editSerialNumber;
        @Bind(R.id.licenseNo)           CustomEdit editLicenseNumber;
        @Bind(R.id.licenseState)        CustomEdit editLicenseState;
        @Bind(R.id.licenseExpiration)   CustomDateEdit editLicenseExpiration;
        @Bind(R.id.owner)               CustomEdit editOwner;
        @Bind(R.id.fleet)               CustomThumbEdit editFleet;
        @Bind(R.id.fleetThumb)          ImageButton btnFleetThumb;
        @Bind(R.id.serviceStatus)       Spinner spinServiceStatus;
        @Bind(R.id.inServiceDate)       CustomDateEdit editInServiceDate;
        @Bind(R.id.outOfServiceDate)    CustomDateEdit editOutServiceDate;
        @Bind(R.id.inspectionDate)      CustomDateEdit editLastInspection;
        @Bind(R.id.isEmpty)             YesNoToggle isEmpty;
        @Bind(R.id.isNotEmpty)          YesNoToggle isNotEmpty;

        /**
         * Deny rows for the trailer table. Each row's item names a field that must stay read-only
         * while editing.
         */
        private List<TableRow> mPerms;

        /**
         * Builds the view, wires the two pickers, then runs the setup for the current mode.
         * Binding must come first, since every field used below is null until ButterKnife fills
         * it.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_trailer_general, container, false);
            ButterKnife.bind(this, mRootView);
            mPerms = ContextWrapper.META.getTableEditDenies("trailer");
            mParentActivity = getActivity();

            mIntent = mParentActivity.getIntent();

            // The two toggles are registered as companions of each other, in both directions.
            isEmpty.addCompanionToggle(isNotEmpty);
            isNotEmpty.addCompanionToggle(isEmpty);

            editType.setThumbBox(btnTypeThumb);
            editType.setThumbKind("TRAILER_EQUIPTYPE", "Trailer Types");
            // Started from the fragment so the result returns to this fragment's onActivityResult
            // tagged with TYPE_REQUEST; the fleet picker works the same with FLEET_REQUEST.
            editType.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(editType.getIntent(), TYPE_REQUEST);
                }
            });

            editFleet.setThumbBox(btnFleetThumb);
            editFleet.setThumbKind("TRAILER_FLEET_ACTIVE", "Trailer Fleets");
            editFleet.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(editFleet.getIntent(), FLEET_REQUEST);
                }
            });

            LmeUtil.setFieldsHiddenByTable(mViewGroup, "trailer");

            // Mode 3 sets up search. Mode 0 fetches default values and leaves the form as inflated
            // until they arrive. Any other mode, including 1, goes to setupDisplay, which sets
            // MODE to 2, so a screen opened with mode 1 starts in display.
            if (MODE == 3) {
                setupSearch();
            } else if (MODE == 0) {
                new GetDefaultTrailerTask().execute();
            } else {
                setupDisplay();
            }

            return mRootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears every bound field, so nothing in the fragment may touch its views after this.
            ButterKnife.unbind(this);
        }

        /**
         * Unlocks every field for entering search criteria and sets the title. Numeric fields get
         * the decimal filter; date fields get the date filter and search mode. Nothing is read
         * from a row here.
         */
        private void setupSearch() {
            setFieldsEnabled(true);
            mParentActivity.setTitle("Trailer Search");

            editYear.setFilters(sDecimalFilter);
            editHeight.setFilters(sDecimalFilter);
            editWidth.setFilters(sDecimalFilter);
            editVolume.setFilters(sDecimalFilter);
            editWidth.setFilters(sDecimalFilter);
            editLength.setFilters(sDecimalFilter);
            editMinTemp.setFilters(sDecimalFilter);
            editMaxTemp.setFilters(sDecimalFilter);

            editLastInspection.setFilters(sDateFilter);
            editInServiceDate.setFilters(sDateFilter);
            editOutServiceDate.setFilters(sDateFilter);
            editLicenseExpiration.setFilters(sDateFilter);

            editLastInspection.setSearchMode();
            editInServiceDate.setSearchMode();
            editOutServiceDate.setSearchMode();
            editLicenseExpiration.setSearchMode();
        }

        /**
         * The custom fields switch through setEnabledMode, while the spinner and the two toggles
         * use plain setEnabled.
         */
        private void setFieldsEnabled(boolean enabled) {
            editId.setEnabledMode(enabled);
            editType.setEnabledMode(enabled);
            editYear.setEnabledMode(enabled);
            editMake.setEnabledMode(enabled);
            editHeight.setEnabledMode(enabled);
            editLength.setEnabledMode(enabled);
            editWidth.setEnabledMode(enabled);
            editVolume.setEnabledMode(enabled);
            editMinTemp.setEnabledMode(enabled);
            editMaxTemp.setEnabledMode(enabled);
            editSerialNumber.setEnabledMode(enabled);
            editLicenseNumber.setEnabledMode(enabled);
            editLicenseState.setEnabledMode(enabled);
            editLicenseExpiration.setEnabledMode(enabled);
            editOwner.setEnabledMode(enabled);
            editFleet.setEnabledMode(enabled);
            spinServiceStatus.setEnabled(enabled);
            editInServiceDate.setEnabledMode(enabled);
            editOutServiceDate.setEnabledMode(enabled);
            editLastInspection.setEnabledMode(enabled);
            isEmpty.setEnabled(enabled);
            isNotEmpty.setEnabled(enabled);
        }

        /**
         * Unlocks the form for editing the current baseline row. Setting edit state and
         * invalidating the menu makes onCreateOptionsMenu swap the view actions for cancel and
         * send. Deny rows are applied last so they override the general enabling.
         */
        private void setupEdit() {
            ((TrailerActivity)getActivity()).setEditMode(Boolean.TRUE);

            ActivityCompat.invalidateOptionsMenu(getActivity());
            setFieldsEnabled(Boolean.TRUE);

            // Only an existing record keeps its id locked. In add mode the id stays editable,
            // because getChanges sends the typed id when the row has none.
            if (MODE == 1) {
                editId.setDisplayMode();
                mParentActivity.setTitle("Trailer " + mRowTrailerFragment.getId());
            }

            // In display, type appears as code, separator, description. Only the text before the
            // first " : " is kept, so "A : Trailer" becomes "A". Without this the text would
            // differ from the row's code, and getChanges would report a change.
            if (!Util.isEmptyString(editType.getText().toString())) {
                String[] tokens = editType.getText().toString().split(" : ");
                editType.setText(tokens[0]);
            }

            if (!Util.isEmptyString(editFleet.getText().toString())) {
                String[] tokens = editFleet.getText().toString().split(" : ");
                editFleet.setText(tokens[0]);
            }

            setEditPermissions();
        }

        /**
         * Each deny row locks at most one field: the first one whose tag equals the row's item. A
         * match on the empty toggle disables both toggles. Rows that match no field are ignored,
         * and the id field is not checked. This must run after setFieldsEnabled(true), which would
         * otherwise undo it.
         */
        private void setEditPermissions() {
            for(TableRow row: mPerms) {
                if (row.getString("item").equals(isEmpty.getTag().toString())) {
                    isEmpty.setEnabled(false);
                    isNotEmpty.setEnabled(false);
                }
                else if (row.getString("item").equals(editMake.getTag().toString())) {
                    editMake.setDisplayMode();
                }
                else if (row.getString("item").equals(editYear.getTag().toString())) {
                    editYear.setDisplayMode();
                }
                else if (row.getString("item").equals(editType.getTag().toString())) {
                    editType.setDisplayMode();
                }
                else if (row.getString("item").equals(editHeight.getTag().toString())) {
                    editHeight.setDisplayMode();
                }
                else if (row.getString("item").equals(editWidth.getTag().toString())) {
                    editWidth.setDisplayMode();
                }
                else if (row.getString("item").equals(editVolume.getTag().toString())) {
                    editVolume.setDisplayMode();
                }
                else if (row.getString("item").equals(editMinTemp.getTag().toString())) {
                    editMinTemp.setDisplayMode();
                }
                else if (row.getString("item").equals(editMaxTemp.getTag().toString())) {
                    editMaxTemp.setDisplayMode();
                }
                else if (row.getString("item").equals(editSerialNumber.getTag().toString())) {
                    editSerialNumber.setDisplayMode();
                }
                else if (row.getString("item").equals(editOwner.getTag().toString())) {
                    editOwner.setDisplayMode();
                }
                else if (row.getString("item").equals(editFleet.getTag().toString())) {
                    editFleet.setDisplayMode();
                }
                else if (row.getString("item").equals(spinServiceStatus.getTag().toString())) {
                    spinServiceStatus.setEnabled(false);
                }
                else if (row.getString("item").equals(editInServiceDate.getTag().toString())) {
                    editInServiceDate.setDisplayMode();
                }
                else if (row.getString("item").equals(editOutServiceDate.getTag().toString())) {
                    editOutServiceDate.setDisplayMode();
                }
                else if (row.getString("item").equals(editLastInspection.getTag().toString())) {
                    editLastInspection.setDisplayMode();
                }
                else if (row.getString("item").equals(editLength.getTag().toString())) {
                    editLength.setDisplayMode();
                }
                else if (row.getString("item").equals(editLicenseNumber.getTag().toString())) {
                    editLicenseNumber.setDisplayMode();
                }
                else if (row.getString("item").equals(editLicenseState.getTag().toString())) {
                    editLicenseState.setDisplayMode();
                }
                else if (row.getString("item").equals(editLicenseExpiration.getTag().toString())) {
                    editLicenseExpiration.setDisplayMode();
                }
            }
        }

        /**
         * Shows the baseline row read-only and sets MODE to 2 on every call. The row is reloaded
         * from the intent only when none is held, so after a task stores a server row, that row is
         * shown. Edit state is cleared and the menu rebuilt before the fields are filled.
         */
        private void setupDisplay() {
            ((TrailerActivity)getActivity()).setEditMode(Boolean.FALSE);
            MODE = 2;

            ActivityCompat.invalidateOptionsMenu(getActivity());
            setFieldsEnabled(false);

            if (mRowTrailerFragment == null) {
                mRowTrailerFragment = (RowTrailer)mIntent.getSerializableExtra("data");
            }

            mParentActivity.setTitle("Trailer " + mRowTrailerFragment.getId());
            editId.setText(mRowTrailerFragment.getId());

            // Type shows as the code, " : ", then the description. With code A and no description
            // the text is "A : "; with no code it is the description alone.
            StringBuilder typeString = new StringBuilder();
            if (!Util.isEmptyString(mRowTrailerFragment.getString(editType.getTag().toString()))) {
                typeString.append(mRowTrailerFragment.getString(editType.getTag().toString())).append(" : ");
            }

            if (!Util.isEmptyString(mRowTrailerFragment.getString("__trailerTypeDescr"))) {
                typeString.append(mRowTrailerFragment.getString("__trailerTypeDescr"));
            }

            editType.setText(typeString.toString());

            // Fleet puts the separator before the description instead. Code F alone gives "F", and
            // a description D alone gives " : D".
            StringBuilder fleetString = new StringBuilder();
            if (!Util.isEmptyString(mRowTrailerFragment.getString(editFleet.getTag().toString()))) {
                fleetString.append(mRowTrailerFragment.getString(editFleet.getTag().toString()));
            }

            if (!Util.isEmptyString(mRowTrailerFragment.getString("__fleetDescr"))) {
                fleetString.append(" : ").append(mRowTrailerFragment.getString("__fleetDescr"));
            }

            editFleet.setText(fleetString.toString());

            editMake.setText(mRowTrailerFragment.getString(editMake.getTag().toString()));
            editYear.setText(mRowTrailerFragment.getString(editYear.getTag().toString()));
            editHeight.setText(mRowTrailerFragment.getString(editHeight.getTag().toString()));
            editLength.setText(mRowTrailerFragment.getString(editLength.getTag().toString()));
            editWidth.setText(mRowTrailerFragment.getString(editWidth.getTag().toString()));
            editVolume.setText(mRowTrailerFragment.getString(editVolume.getTag().toString()));
            editMinTemp.setText(mRowTrailerFragment.getString(editMinTemp.getTag().toString()));
            editMaxTemp.setText(mRowTrailerFragment.getString(editMaxTemp.getTag().toString()));
            editSerialNumber.setText(mRowTrailerFragment.getString(editSerialNumber.getTag().toString()));
            editLicenseNumber.setText(mRowTrailerFragment.getString(editLicenseNumber.getTag().toString()));
            editLicenseState.setText(mRowTrailerFragment.getString(editLicenseState.getTag().toString()));
            // Date fields are filled through setDate with the row's date values rather than with
            // text.
            editLicenseExpiration.setDate(mRowTrailerFragment.getDate(editLicenseExpiration.getTag().toString()));
            editOwner.setText(mRowTrailerFragment.getString(editOwner.getTag().toString()));

            editInServiceDate.setDate(mRowTrailerFragment.getDate(editInServiceDate.getTag().toString()));
            editOutServiceDate.setDate(mRowTrailerFragment.getDate(editOutServiceDate.getTag().toString()));
            editLastInspection.setDate(mRowTrailerFragment.getDate(editLastInspection.getTag().toString()));

            isEmpty.setChecked(mRowTrailerFragment.getBoolean(isEmpty.getTag().toString()));

            spinServiceStatus.setSelection(Util.getSpinnerFirstCharPosition(spinServiceStatus, mRowTrailerFragment.getString(spinServiceStatus.getTag().toString())));
        }

        /**
         * Collects the entered search values from the main layout and turns them into request
         * parameters through RowTrailer.buildSearchXml. It logs each pair at debug level and
         * passes the map to TrailerSearchActivity under params.
         */
        private void performSearch() {
            HashMap<String, String> params = RowTrailer.buildSearchXml(LmeUtil.getSearchValuesAsMap(mViewGroup));

            for (String s : params.keySet()) {
                Log.d(Util.getTag(getActivity().getApplicationContext()), s + ": " + params.get(s));
            }

            Intent searchIntent = new Intent();
            searchIntent.setClass(getActivity().getApplicationContext(), TrailerSearchActivity.class);
            searchIntent.putExtra("params", params);
            startActivity(searchIntent);
        }

        /**
         * Only the hasChanged flag from getChanges is used here. With no changes, edit mode
         * returns to display and add mode closes the activity. With changes, the same action runs
         * only after the user picks discard, and the negative button leaves the form as it is. In
         * any other mode nothing happens.
         */
        private void cancelEdit() {
            HashMap<String, Object> changes = getChanges();
            boolean hasChanged = (Boolean) changes.get("hasChanged");

            if (!hasChanged) {
                if (MODE == 1) {
                    setupDisplay();
                } else if (MODE == 0) {
                    getActivity().finish();
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
                alert.setMessage(getResources().getString(R.string.cancel_message));

                alert.setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (MODE == 1) {
                                    setupDisplay();
                                } else if (MODE == 0) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

        /**
         * Diffs each field against the baseline row and builds one self-closing trailer element
         * holding only the changed attributes. It returns the result as a Boolean under hasChanged
         * and the XML string under xml. The id is always written but never counts as a change, so
         * a form whose only entry is an id reports no change. If only make differs, the element
         * holds the id and make, and hasChanged is true.
         */
        private HashMap<String, Object> getChanges() {
            HashMap<String, Object> results = new HashMap<>();
            boolean hasChanged = false;
            StringBuilder xml = new StringBuilder("<trailer ");

            // An existing row identifies itself by its id. A new row has no id yet, so the typed
            // id is written like any other field.
            if (!Util.isEmptyString(mRowTrailerFragment.getId())) {
                xml.append("id=\"").append(mRowTrailerFragment.getId()).append("\" ");
            } else {
                XmlHelper.getEditTextXmlForUpdate(xml, editId);
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editMake.getTag().toString()), editMake.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMake);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editYear.getTag().toString()), editYear.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editYear);
                hasChanged = true;
            }

            // Type and fleet are compared as text, which setupEdit has cut back to the code, and
            // are written through the thumb-edit helper.
            if (Util.hasChanged(mRowTrailerFragment.getString(editType.getTag().toString()), editType.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editType);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editHeight.getTag().toString()), editHeight.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editHeight);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editWidth.getTag().toString()), editWidth.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editWidth);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editVolume.getTag().toString()), editVolume.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editVolume);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editMinTemp.getTag().toString()), editMinTemp.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMinTemp);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editMaxTemp.getTag().toString()), editMaxTemp.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMaxTemp);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editSerialNumber.getTag().toString()), editSerialNumber.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editSerialNumber);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editOwner.getTag().toString()), editOwner.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editOwner);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editFleet.getTag().toString()), editFleet.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editFleet);
                hasChanged = true;
            }

            // Dates are compared as the row's date value against the field's date, not as text.
            if (Util.hasChanged(mRowTrailerFragment.getDate(editInServiceDate.getTag().toString()), editInServiceDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editInServiceDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getDate(editOutServiceDate.getTag().toString()), editOutServiceDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editOutServiceDate);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowTrailerFragment.getDate(editLastInspection.getTag().toString()), editLastInspection.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editLastInspection);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowTrailerFragment.getString(editLength.getTag().toString()), editLength.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLength);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editLicenseNumber.getTag().toString()), editLicenseNumber.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLicenseNumber);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editLicenseState.getTag().toString()), editLicenseState.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLicenseState);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getDate(editLicenseExpiration.getTag().toString()), editLicenseExpiration.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editLicenseExpiration);
                hasChanged = true;
            }

            // Only the empty toggle is compared and written; its companion is not sent.
            if (Util.hasChanged(mRowTrailerFragment.getBoolean(isEmpty.getTag().toString()).booleanValue(), isEmpty.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isEmpty);
                hasChanged = true;
            }

            // Service status is compared by first character only, matching how setupDisplay
            // selects the spinner entry. When the row holds no status (as a new trailer may), a
            // picked status is sent as its first character. Otherwise, when the row holds a status,
            // a differing first character is sent as that single character.
            String svcStatusFromRow = mRowTrailerFragment.getString(spinServiceStatus.getTag().toString());
            String svcStatusPick = spinServiceStatus.getSelectedItem().toString();

            if (svcStatusFromRow.isEmpty() && Util.hasChanged(svcStatusFromRow, svcStatusPick)) {
                String val = String.valueOf(svcStatusPick.charAt(0));

                // The spinner's tag is the attribute name, and the value is escaped before it goes
                // into the attribute.
                xml.append(spinServiceStatus.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");

                hasChanged = true;
            } else if (!svcStatusFromRow.isEmpty() && Util.hasChanged(svcStatusFromRow.charAt(0), svcStatusPick.charAt(0))) {
                String val = String.valueOf(svcStatusPick.charAt(0));

                xml.append(spinServiceStatus.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(val)).append("\" ");

                hasChanged = true;
            }

            // With no changes, the element holds only the id part.
            xml.append("/>");
            results.put("hasChanged", hasChanged);
            results.put("xml", xml.toString());

            return results;
        }

        /**
         * Position 0 of the status spinner is rejected before any diff, so nothing is sent until a
         * later entry is chosen. An unchanged form shows a toast and returns to display, in add
         * mode as well. Otherwise the XML goes to SendUpdateTrailerTask, which picks create or
         * update by MODE.
         */
        private void sendUpdateRequest() {
            if (spinServiceStatus.getSelectedItemPosition() == 0) {
                ((TrailerActivity)getActivity()).showMessageToast("You must select a valid service status.");
                return;
            }

            HashMap<String, Object> results = getChanges();
            boolean hasChanged = (Boolean)results.get("hasChanged");
            String xml = (String)results.get("xml");

            if (!hasChanged) {
                ((TrailerActivity)getActivity()).showMessageToast("No values have changed.");
                setupDisplay();
            } else {
                new SendUpdateTrailerTask().execute(xml);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult( requestCode, resultCode, data );

            // Only successful picker results are used. The picked text goes straight into the type
            // or fleet field, where the next getChanges compares it with the row. A cancelled
            // picker leaves the field as it was.
            if( resultCode == RESULT_OK ) {
                if (requestCode == TYPE_REQUEST) {
                    editType.setText(data.getStringExtra("result"));
                }

                if( requestCode == FLEET_REQUEST) {
                    editFleet.setText(data.getStringExtra("result"));
                }
            }
        }

        /**
         * Fetches a new trailer's default values while a progress dialog blocks the screen. If the
         * body is not empty and the status is below 400, the first parsed row becomes both the
         * baseline and the intent's data extra, so menu actions and later redisplays use it. Any
         * failure is only logged; onPostExecute then finds no row and shows a toast.
         */
        private class GetDefaultTrailerTask extends AsyncTask<Void, Void, Void>
        {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default trailer information...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/trailers/new", null);

                    if (!request.isBodyEmpty() && request.code() < 400) {
                        TrailerParser parser = new TrailerParser(TrailerParser.TRAILER_DETAIL);
                        List<RowTrailer> trailers = parser.parseDataSet(request.body());

                        if (trailers.size() > 0) {
                            mRowTrailerFragment = trailers.get(0);
                            getActivity().getIntent().putExtra("data", mRowTrailerFragment);
                        }
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get default trailer info", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();

                if (mRowTrailerFragment != null) {
                    // setupDisplay fills the fields from the default row, then setupEdit unlocks
                    // them. The order matters because setupDisplay disables every field. setupDisplay
                    // also sets MODE to 2, so the add mode is set again before editing.
                    setupDisplay();
                    MODE = 0;
                    setupEdit();
                    // Focus goes to the id, the one field that add mode expects the user to type.
                    editId.requestFocus();
                } else {
                    ((TrailerActivity)getActivity()).showMessageToast("Could not get default trailer values.");
                }
            }
        }

        /**
         * Sends the change XML and reloads the row from the response. MODE 0 creates the trailer;
         * any other mode updates it and asks for comments in the response. mUpdateSuccess and
         * mMessage carry the outcome from the background thread to onPostExecute.
         */
        private class SendUpdateTrailerTask extends AsyncTask<String, Void, Void>
        {
            private ProgressDialog mProgressDialog;
            /**
             * Starts false, so every path that does not reach the success branch reports failure.
             */
            private boolean mUpdateSuccess;
            private String mMessage = "";

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating trailer...");
            }

            @Override
            protected Void doInBackground(String... xml) {
                try {
                    HttpRequest request;

                    if (MODE == 0) {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/trailers/create", xml[0]);
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("includeComments", "true");
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/trailers/update", params, xml[0]);
                    }

                    // An empty body is turned into an exception so the catch block sets the reload
                    // message.
                    if (request.isBodyEmpty()) {
                        mUpdateSuccess = false;
                        throw new Exception("Trailer data could not be received from the server.");
                    } else if (request.code() < 400) {
                        TrailerParser parser = new TrailerParser(TrailerParser.TRAILER_DETAIL);
                        List<RowTrailer> trailers = parser.parseDataSet(request.body());

                        // Success is reported even when no row can be parsed. In that case the
                        // baseline keeps the previous row, and setupDisplay shows that row.
                        if (trailers.size() > 0) {
                            mRowTrailerFragment = trailers.get(0);
                            getActivity().getIntent().putExtra("data", mRowTrailerFragment);
                        }

                        mUpdateSuccess = true;
                    } else {
                        // A status of 400 or more keeps the server's body as the message, which is
                        // shown after cleanErrorResponse.
                        mUpdateSuccess = false;
                        mMessage = request.body();
                    }
                } catch (Exception ex) {
                    // Any exception here leaves mUpdateSuccess false, because it is set true only
                    // as the last step of the success branch. The message is replaced with a
                    // request to requery.
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload trailer data", ex);
                    mMessage = "Unable to reload trailer data. Please requery the trailer manually.";
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();

                if (mUpdateSuccess) {
                    // Checked before setupDisplay, which sets MODE to 2.
                    if (MODE == 0) {
                        Toast.makeText(getActivity(), "Trailer added successfully.", Toast.LENGTH_SHORT).show();
                    }

                    setupDisplay();
                } else {
                    // On failure the form stays in edit or add mode with the user's entries, so
                    // the send can be retried.
                    Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
