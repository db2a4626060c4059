/*
 * Shows one motor accident record on a tabbed pager and lets the user create or edit it. The
 * static MODE (new, edit or display) is read both by the activity and by its three nested tab
 * fragments, and the record reaches the fragments through the Intent's "data" extra, which each
 * setupDisplay reads. In new mode a background task fetches a default record, prefills the driver,
 * tractor and trailer ids, and fills the tabs. Send diffs every tab's fields against the record
 * into one motoraccident XML element and PUTs it to create or update, and a successful reply
 * replaces the record and returns the tabs to display mode.
 */
package com.tms.android.safety;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.models.RowMotorAccident;
import com.tms.android.parsers.MotorAccidentParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The General tab starts its lookups through this activity, so lookup results, like
 * COMMENT_REQUEST results, arrive in onActivityResult here.
 */
public class MotorAccidentsDetailActivity extends LmeDriverActivity {
    /**
     * Passed to setContentView along with the layout; the comments tab is given the same "M"
     * literal separately.
     */
    public final String functionalArea = "M";  // Motor Accident

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Kept after setupViewPager so menu_add can fetch the comments fragment by its tab position.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * The tab fragments are kept so activity methods can read and toggle their views directly; a
     * fragment may have no bound views, which is why callers check isAdded, isVisible or a view
     * for null first.
     */
    private GeneralFragment mGeneralFragment;
    private DetailsFragment mDetailsFragment;
    private ContactsFragment mContactsFragment;
    /**
     * Stays null in new mode, because no comments tab is added then.
     */
    private CommentListFragment mCommentListFragment;

    /**
     * Baseline for change detection: getChanges compares every field with this record. It comes
     * from the launch Intent, the default-record task, saved instance state or the send task's
     * reply.
     */
    private RowMotorAccident mRowMotorAccident;
    // 0 = new, 1 = edit, 2 = display
    static int MODE;

    /**
     * Kept apart from the lookup codes 1 to 7 below; onActivityResult reloads the comment list
     * when a result arrives with this code.
     */
    static final int COMMENT_REQUEST = 262143 + 12;

    /**
     * Lookup request codes: the General tab's buttons start their lookups through the activity
     * with these, and onActivityResult uses the code to pick which field receives the result.
     */
    static final int CITY_REQUEST = 1;
    static final int ACCIDENT_TYPE_REQUEST = 2;
    static final int ROAD_COND_REQUEST = 3;
    static final int ROAD_TYPE_REQUEST = 4;
    static final int WEATHER_COND_REQUEST = 5;
    static final int CON_FACTOR_REQUEST = 6;
    static final int TIME_OF_DAY_REQUEST = 7;

    /**
     * Builds the menu from MODE and the record; the invalidateOptionsMenu call in
     * changeAllEditModes makes it run again whenever MODE changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_and_edit, menu);

        // True for both new (0) and edit (1) modes; only display mode (2) counts as read-only.
        Boolean editMode = MODE != 2;
        // Editing an existing record needs status "O"; until a record is loaded this stays false,
        // so Edit stays hidden.
        Boolean isEditableStatus = false;
        if (mRowMotorAccident != null) {
            isEditableStatus = mRowMotorAccident.getString("status").equals("O");
        }

        // Cancel and Send show only while editing; Edit shows only in display mode, when the
        // permission check passes and the status allows it. Items not named here keep the
        // visibility the menu resource gives them.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_cancel:
                    if (!editMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_edit:
                    if (editMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident",
                            "toolbar:updateAction") || !isEditableStatus) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_send:
                    if (!editMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                default:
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
            case R.id.menu_add:
                // Add acts only on the Comments tab, found by comparing the selected tab's title
                // with the comments string; on any other tab it does nothing.
                int selectedTabPosition = mTabLayout.getSelectedTabPosition();
                String tabTitle = mTabLayout.getTabAt(selectedTabPosition).getText().toString();
                if (tabTitle.equals(getString(R.string.comments))) {
                    // Reaches the comments fragment through the adapter by position rather than
                    // through the mCommentListFragment field.
                    CommentListFragment frag = (CommentListFragment) mViewPagerAdapter.instantiateItem(mViewPager, selectedTabPosition);
                    frag.addComment();
                }
                break;
            case R.id.menu_edit:
                // Edit jumps to the General tab first, where the required fields are;
                // changeAllEditModes also sets MODE to 1 and refreshes the menu.
                MODE = 1;
                mViewPager.setCurrentItem(0);
                changeAllEditModes(true);
                break;
            case R.id.menu_send:
                sendUpdateRequest();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        // A record passed by the caller becomes the baseline for display and edit; in new mode it
        // may be absent until the default task loads one.
        if (getIntent().hasExtra("data")) {
            mRowMotorAccident = (RowMotorAccident) getIntent().getSerializableExtra("data");
        }
        // MODE must be set before setupViewPager, which adds the comments tab only when MODE is
        // not 0, and before the fragments create their views, which call setupDisplay when MODE is
        // 2. Without a "mode" extra the screen opens read-only.
        MODE = getIntent().getIntExtra("mode", 2);

        mFloatingActionButton.setVisibility(View.GONE);

        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

        // The navigation drawer is hidden for users whose web user type is "U".
        if(RowUsers.getCurrentUser().getWebUserType().equals("U")) {
            showNavigationDrawer(false);
        }

        // Only new mode fetches a default record; its values reach the tabs through
        // setupTabsWithDefaultData.
        if (MODE == 0) {
            new GetDefaultAccidentTask().execute();
        }
    }

    /**
     * Tabs are added in a fixed order: General at position 0, then Details, Contacts and, when
     * present, Comments last. menu_edit relies on General being item 0.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mGeneralFragment = new GeneralFragment();
        mViewPagerAdapter.addFragment(mGeneralFragment, getString(R.string.general));

        mDetailsFragment = new DetailsFragment();
        mViewPagerAdapter.addFragment(mDetailsFragment, getString(R.string.details));

        mContactsFragment = new ContactsFragment();
        mViewPagerAdapter.addFragment(mContactsFragment, getString(R.string.activity_contacts_list_title));

        if (MODE != 0) {
            // Comments belong to a saved record, so this tab exists only outside new mode; it
            // receives the functional area letter and a permission pair for adding comments.
            mCommentListFragment = new CommentListFragment();
            mCommentListFragment.setFunctionalArea("M");
            mCommentListFragment.setCanAddPermission("com.tms.client.loadmaster.sf.EntryMotorAccident",
                    "gridComments:buttonAdd");
            mViewPagerAdapter.addFragment(mCommentListFragment, getString(R.string.comments));
        }
        // Send reads the fields of every tab (getChanges, requiredFieldsArePopulated): keep all
        // tab views alive, or sending from the Comments tab finds the General tab's views gone.
        viewPager.setOffscreenPageLimit(mViewPagerAdapter.getCount());
        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Registering on resume and unregistering on pause limits busEvent delivery to the time the
     * screen is in the foreground.
     */
    @Override
    protected void onResume(){
        super.onResume();
        LmeDriverActivity.getBusInstance().register(this);
    }
    @Override
    protected void onPause(){
        super.onPause();
        // An unregister failure is logged instead of thrown, so pausing cannot crash the screen.
        try {
            LmeDriverActivity.getBusInstance().unregister(this);
        }catch(Exception ex){
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }
    /**
     * An activity type of IN_VEHICLE sends the user to DriverWarningActivity and closes this screen, but
     * only when shouldCheckActivty agrees. Other values are ignored.
     */
    @Subscribe
    public void busEvent(Integer activityType){
        if(activityType == DetectedActivity.IN_VEHICLE){
            if(shouldCheckActivty()){
                Intent intent = new Intent(getApplicationContext(), DriverWarningActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
    /**
     * Called once the default record is in the Intent's "data" extra. Each visible tab reloads its
     * values from it and is then reopened for input; on General, setDefaults must follow
     * setupDisplay, or the record's accident date would overwrite today's date. Tabs that are not
     * visible at that moment are skipped, and MODE stays 0 throughout.
     */
    private void setupTabsWithDefaultData() {
        if (mGeneralFragment != null && mGeneralFragment.isVisible()) {
            mGeneralFragment.setupDisplay();
            mGeneralFragment.setupEdit();
            mGeneralFragment.setDefaults();
        }
        if (mDetailsFragment != null && mDetailsFragment.isVisible()) {
            mDetailsFragment.setupDisplay();
            // Details re-enables its description with setEnabled, not with the setEditMode call
            // that changeAllEditModes uses.
            mDetailsFragment.editDescription.setEnabled(true);
        }
        if (mContactsFragment != null && mContactsFragment.isVisible()) {
            mContactsFragment.setupDisplay();
            mContactsFragment.setFieldsEnabled(true);
        }
    }

    /**
     * Requests started by the fragments through getActivity() land here with their plain request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(Util.getTag(getApplicationContext()), "Activity onActivityResult()");

        // A cancelled lookup changes nothing; every case except COMMENT_REQUEST writes into
        // General tab views.
        if (resultCode == RESULT_OK && mGeneralFragment != null) {
            switch (requestCode) {
                case CITY_REQUEST:
                    // The city lookup returns a RowCity under "CITY"; it is stored on the field,
                    // which getChanges reads through getCity, as well as shown as text.
                    RowCity city = (RowCity) data.getSerializableExtra("CITY");
                    mGeneralFragment.editCityState.setCity(city);
                    mGeneralFragment.editCityState.setText(city.toString());
                    break;
                case ACCIDENT_TYPE_REQUEST:
                    // The six thumb lookups each return a plain string under "result" that
                    // replaces the matching field's text.
                    mGeneralFragment.editAccidentType.setText(data.getStringExtra("result"));
                    break;
                case TIME_OF_DAY_REQUEST:
                    mGeneralFragment.editTimeOfDay.setText(data.getStringExtra("result"));
                    break;
                case ROAD_COND_REQUEST:
                    mGeneralFragment.editRoadCond.setText(data.getStringExtra("result"));
                    break;
                case ROAD_TYPE_REQUEST:
                    mGeneralFragment.editRoadType.setText(data.getStringExtra("result"));
                    break;
                case WEATHER_COND_REQUEST:
                    mGeneralFragment.editWeatherCond.setText(data.getStringExtra("result"));
                    break;
                case CON_FACTOR_REQUEST:
                    mGeneralFragment.editContribFactors.setText(data.getStringExtra("result"));
                    break;
                case COMMENT_REQUEST:
                    mCommentListFragment.loadComments(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one self-closing motoraccident element whose attributes are only the fields that
     * differ from mRowMotorAccident, and returns it under "xml" with a "hasChanged" flag. Each
     * field's view tag holds the record key it mirrors, so the record value is read by that tag,
     * compared with the view's current value, and on a difference an XmlHelper call appends the
     * attribute. Callers must check mRowMotorAccident for null first. With nothing changed the
     * result is "<motoraccident />", plus the id attribute when the record has one.
     */
    private HashMap<String, Object> getChanges() {
        // The literal text NULL is sent as an attribute value to clear a stored day or city.
        final String NULL = "NULL";
        boolean hasChanged = false;

        HashMap<String, Object> results = new HashMap<>();
        StringBuilder xml = new StringBuilder("<motoraccident ");

        // The id goes in whenever the record has one, even when no field changed.
        if (!Util.isEmptyString(mRowMotorAccident.getId())) {
            xml.append("id=\"").append(mRowMotorAccident.getString("id")).append("\" ");
        }

        // General's fields are read only while the fragment is added; the offscreen limit in
        // setupViewPager keeps its views bound.
        if (mGeneralFragment != null && mGeneralFragment.isAdded()) {
            // In new mode the date, tractor, trailer and driver attributes are always written,
            // even when a field still equals the prefilled default; a default tractor "T1" left
            // untouched would otherwise compare as unchanged and be dropped from the create
            // request. This also makes hasChanged true in new mode whenever General is added.
            if (MODE == 0 || Util.hasChanged(mRowMotorAccident.getDate(mGeneralFragment.editAccidentDate.getTag().toString()),
                    mGeneralFragment.editAccidentDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, mGeneralFragment.editAccidentDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editAccidentType.getTag().toString()),
                    mGeneralFragment.editAccidentType.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, mGeneralFragment.editAccidentType);
                hasChanged = true;
            }
            if (MODE == 0 || Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editTractorId.getTag().toString()),
                    mGeneralFragment.editTractorId.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mGeneralFragment.editTractorId);
                hasChanged = true;
            }
            if (MODE == 0 || Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editTrailerId.getTag().toString()),
                    mGeneralFragment.editTrailerId.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mGeneralFragment.editTrailerId);
                hasChanged = true;
            }
            if (MODE == 0 || Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editDriverId.getTag().toString()),
                    mGeneralFragment.editDriverId.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mGeneralFragment.editDriverId);
                hasChanged = true;
            }

            // Spinner position 0 means no day: with a stored day it sends NULL to clear it.
            // Otherwise the selected label is turned into its stored form by getDayOfWeekDBValue
            // and compared with day_of_week.
            if (mGeneralFragment.spinDayOfWeek.getSelectedItemPosition() == 0 &&
                    !Util.isEmptyString(mRowMotorAccident.getString("day_of_week"))) {
                xml.append("day_of_week=\"").append(NULL).append("\" ");
                hasChanged = true;
            } else if (Util.hasChanged(mRowMotorAccident.getString("day_of_week"),
                    mRowMotorAccident.getDayOfWeekDBValue(mGeneralFragment.spinDayOfWeek.getSelectedItem().toString()))) {
                xml.append("day_of_week=\"").append(mRowMotorAccident.getDayOfWeekDBValue(
                        mGeneralFragment.spinDayOfWeek.getSelectedItem().toString())).append("\" ");
                hasChanged = true;
            }

            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editAddress.getTag().toString()),
                    mGeneralFragment.editAddress.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mGeneralFragment.editAddress);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editTimeOfDay.getTag().toString()),
                    mGeneralFragment.editTimeOfDay.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, mGeneralFragment.editTimeOfDay);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editVehiclesTowed.getTag().toString()),
                    mGeneralFragment.editVehiclesTowed.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mGeneralFragment.editVehiclesTowed);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editRoadCond.getTag().toString()),
                    mGeneralFragment.editRoadCond.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, mGeneralFragment.editRoadCond);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editRoadType.getTag().toString()),
                    mGeneralFragment.editRoadType.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, mGeneralFragment.editRoadType);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editWeatherCond.getTag().toString()),
                    mGeneralFragment.editWeatherCond.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, mGeneralFragment.editWeatherCond);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mGeneralFragment.editContribFactors.getTag().toString()),
                    mGeneralFragment.editContribFactors.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, mGeneralFragment.editContribFactors);
                hasChanged = true;
            }

            // No city picked while the record has one clears both city and state; a picked city is
            // compared by its "name" with the stored city, and on a difference its city and state
            // are both written.
            if (mGeneralFragment.editCityState.getCity() == null &&
                    !Util.isEmptyString(mRowMotorAccident.getString("city"))) {
                xml.append("city=\"").append(NULL).append("\" ");
                xml.append("state=\"").append(NULL).append("\" ");
                hasChanged = true;
            } else if (mGeneralFragment.editCityState.getCity() != null &&
                    Util.hasChanged(mGeneralFragment.editCityState.getCity().getString("name"),
                            mRowMotorAccident.getString("city"))) {
                xml.append("city=\"").append(mGeneralFragment.editCityState.getCity().getCity()).append("\" ");
                xml.append("state=\"").append(mGeneralFragment.editCityState.getCity().getState()).append("\" ");
                hasChanged = true;
            }
        }

        // Details is checked through editDescription rather than isAdded, since unbinding nulls
        // that view once the tab's view is destroyed.
        if (mDetailsFragment != null && mDetailsFragment.editDescription != null &&
                Util.hasChanged(mRowMotorAccident.getString(mDetailsFragment.editDescription.getTag().toString()),
                        mDetailsFragment.editDescription.getText().toString())) {
            XmlHelper.getEditTextXmlForUpdate(xml, mDetailsFragment.editDescription);
            hasChanged = true;
        }

        // Only the yes toggles for police report and citation are compared and sent; their no
        // companions are not read here.
        if (mContactsFragment != null && mContactsFragment.isAdded() && mContactsFragment.editContactName != null) {
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editContactName.getTag().toString()),
                    mContactsFragment.editContactName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editContactName);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editContactPhone.getTag().toString()),
                    mContactsFragment.editContactPhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editContactPhone);
                hasChanged = true;
            }
            // Boolean fields compare the record's Boolean, unboxed, with the toggle's checked
            // state.
            if (Util.hasChanged(mRowMotorAccident.getBoolean(mContactsFragment.isPoliceReport.getTag().toString()).booleanValue(),
                    mContactsFragment.isPoliceReport.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, mContactsFragment.isPoliceReport);
                hasChanged = Boolean.TRUE;
            }
            if (Util.hasChanged(mRowMotorAccident.getBoolean(mContactsFragment.isCitationIssued.getTag().toString()).booleanValue(),
                    mContactsFragment.isCitationIssued.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, mContactsFragment.isCitationIssued);
                hasChanged = Boolean.TRUE;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editOfficersName.getTag().toString()),
                    mContactsFragment.editOfficersName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editOfficersName);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editBadgeNumber.getTag().toString()),
                    mContactsFragment.editBadgeNumber.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editBadgeNumber);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editReportNumber.getTag().toString()),
                    mContactsFragment.editReportNumber.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editReportNumber);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editPoliceDept.getTag().toString()),
                    mContactsFragment.editPoliceDept.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editPoliceDept);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editPoliceContact.getTag().toString()),
                    mContactsFragment.editPoliceContact.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editPoliceContact);
                hasChanged = true;
            }
            if (Util.hasChanged(mRowMotorAccident.getString(mContactsFragment.editPolicePhone.getTag().toString()),
                    mContactsFragment.editPolicePhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, mContactsFragment.editPolicePhone);
                hasChanged = true;
            }
        }

        // The map always holds both keys, a Boolean under "hasChanged" and a String under "xml";
        // the method never returns null.
        xml.append("/>");
        results.put("hasChanged", hasChanged);
        results.put("xml", xml.toString());

        return results;
    }

    /**
     * With no record or nothing changed, edit mode drops back to display and new mode closes the
     * screen, while display mode does nothing. Otherwise a dialog asks before discarding.
     */
    private void cancelEdit() {
        if (mRowMotorAccident == null || !(boolean) getChanges().get("hasChanged")) {
            if (MODE == 1) {
                changeAllEditModes(false);
                MODE = 2;
            } else if (MODE == 0) {
                finish();
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            alert.setMessage(getResources().getString(R.string.cancel_message));
            alert.setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.menu_discard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding in edit mode also reloads each tab from the record
                                // with setupAllDisplays, so typed values are replaced by the
                                // stored ones.
                                if (MODE == 1) {
                                    changeAllEditModes(false);
                                    MODE = 2;
                                    setupAllDisplays();
                                } else if (MODE == 0) {
                                    finish();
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
     * Send path: diff the tabs, stop if nothing changed, check the required fields, then start
     * SendUpdateTask with the XML; the outcome is handled in SendUpdateTask.onPostExecute.
     */
    private void sendUpdateRequest() {
        if (mRowMotorAccident == null) {
            Toast.makeText(this, "Could not get default accident record.", Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, Object> results = getChanges();
        if (results == null) {
            changeAllEditModes(false);
        } else {
            boolean hasChanged = (boolean) results.get("hasChanged");
            // With no changes the screen returns to display mode. Because getChanges forces the
            // date attribute in new mode, new mode takes this branch only when General is not
            // added.
            if (!hasChanged) {
                Toast.makeText(this, "No values have changed.", Toast.LENGTH_SHORT).show();
                changeAllEditModes(false);
            } else if (requiredFieldsArePopulated()) {
                String xml = (String) results.get("xml");
                new SendUpdateTask().execute(xml);
            }
        }
    }

    /**
     * Checks the four General fields that carry the required hint and shows one toast naming each
     * empty one, comma-separated with a closing period; with no date and no driver the list reads
     * "Accident date, Driver ID.". It reads General's views directly, so they must be bound.
     */
    private boolean requiredFieldsArePopulated() {
        List<String> listNotPopulated = new ArrayList<>();
        boolean passesCheck = true;

        if (mGeneralFragment.editAccidentDate.getDate() == null) {
            listNotPopulated.add("Accident date");
            passesCheck = false;
        }
        if (Util.isEmptyString(mGeneralFragment.editAccidentType.getText().toString())) {
            listNotPopulated.add("Accident type");
            passesCheck = false;
        }
        if (Util.isEmptyString(mGeneralFragment.editTractorId.getText().toString())) {
            listNotPopulated.add("Tractor ID");
            passesCheck = false;
        }
        if (Util.isEmptyString(mGeneralFragment.editDriverId.getText().toString())) {
            listNotPopulated.add("Driver ID");
            passesCheck = false;
        }

        if (!passesCheck) {
            // firstPass puts the separator only between names, never before the first one.
            boolean firstPass = true;
            StringBuilder builder = new StringBuilder("The following required fields must be populated to submit this report:\n\n");
            for (String field: listNotPopulated) {
                if (!firstPass) {
                    builder.append(", ");
                } else {
                    firstPass = false;
                }
                builder.append(field);
            }
            builder.append(".");
            Toast.makeText(this, builder.toString(), Toast.LENGTH_LONG).show();
        }

        return passesCheck;
    }

    /**
     * Switches every added tab between editing and display, then sets MODE to match and refreshes
     * the menu so Cancel, Send and Edit follow. General's display call also reloads its values
     * from the record, while Details and Contacts only change their fields' mode and keep the text
     * they hold.
     */
    private void changeAllEditModes(boolean editMode) {
        if (mGeneralFragment != null && mGeneralFragment.isAdded()) {
            if (editMode) {
                mGeneralFragment.setupEdit();
            } else {
                mGeneralFragment.setupDisplay();
            }
        }

        if (mDetailsFragment != null && mDetailsFragment.isAdded()) {
            if (editMode) {
                mDetailsFragment.editDescription.setEditMode();
            } else {
                mDetailsFragment.editDescription.setDisplayMode();
            }

        }

        if (mContactsFragment != null && mContactsFragment.isAdded()) {
            if (editMode) {
                mContactsFragment.setFieldsEnabled(true);
            } else {
                mContactsFragment.setFieldsEnabled(false);
            }
        }

        if (editMode) {
            MODE = 1;
        } else {
            MODE = 2;
        }
        // Without this the menu would keep showing the items for the previous MODE.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Reloads each added tab's values from the record in the Intent's "data" extra, which also
     * puts those tabs into display state; MODE is left unchanged.
     */
    private void setupAllDisplays() {
        if (mGeneralFragment != null && mGeneralFragment.isAdded()) {
            mGeneralFragment.setupDisplay();
        }
        if (mDetailsFragment != null && mDetailsFragment.isAdded()) {
            mDetailsFragment.setupDisplay();
        }
        if (mContactsFragment != null && mContactsFragment.isAdded()) {
            mContactsFragment.setupDisplay();
        }
    }

    /**
     * Only the record is saved; MODE is a static field and is set again from the Intent in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mRowMotorAccident != null) {
            outState.putSerializable("accident", mRowMotorAccident);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onCreate, so a record already taken from the Intent
        // wins over the saved one.
        if (mRowMotorAccident == null && savedInstanceState.containsKey("accident")) {
            mRowMotorAccident = (RowMotorAccident) savedInstanceState.getSerializable("accident");
        }
    }

    /**
     * Tab with the accident's date, vehicles, place and conditions. Its values come from the
     * record in the host Intent's "data" extra, and its six thumb buttons plus the city button
     * start their lookups through the activity, which fills the field when the result returns.
     */
    public static class GeneralFragment extends Fragment {
        private View mRootView;
        private Activity mParentActivity;
        private Intent mIntent;
        /**
         * Set by setupDisplay and read by onResume to restore the accident date.
         */
        private RowMotorAccident mRowMotorAccidentFragment;

        @Bind(R.id.mainLayout) ViewGroup mViewGroup;
        @Bind(R.id.accidentDate) CustomDateEdit editAccidentDate;
        @Bind(R.id.accidentType) CustomThumbEdit editAccidentType;
        @Bind(R.id.accidentTypeThumb) ImageButton btnAccidentTypeThumb;
        @Bind(R.id.tractorId) CustomEdit editTractorId;
        @Bind(R.id.trailerId) CustomEdit editTrailerId;
        @Bind(R.id.driverId) CustomEdit editDriverId;
        @Bind(R.id.accidentDay) Spinner spinDayOfWeek;
        @Bind(R.id.timeOfDay) CustomThumbEdit editTimeOfDay;
        @Bind(R.id.timeOfDayThumb) ImageButton btnTimeOfDayThumb;
        @Bind(R.id.address) GeocodedEdit editAddress;
        @Bind(R.id.cityState) CustomCityEdit editCityState;
        @Bind(R.id.cityStateThumb) ImageButton btnCityStateThumb;
        @Bind(R.id.vehiclesTowed) CustomEdit editVehiclesTowed;
        @Bind(R.id.roadCondition) CustomThumbEdit editRoadCond;
        @Bind(R.id.roadConditionThumb) ImageButton btnRoadCondThumb;
        @Bind(R.id.roadType) CustomThumbEdit editRoadType;
        @Bind(R.id.roadTypeThumb) ImageButton btnRoadTypeThumb;
        @Bind(R.id.weatherCondition) CustomThumbEdit editWeatherCond;
        @Bind(R.id.weatherConditionThumb) ImageButton btnWeatherCondThumb;
        @Bind(R.id.contributingFactors) CustomThumbEdit editContribFactors;
        @Bind(R.id.contributingFactorsThumb) ImageButton btnContribFactorsThumb;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Views are bound here and unbound in onDestroyView, so the activity may reach them
            // only between those two calls.
            mRootView = inflater.inflate(R.layout.fragment_motor_accident_general, container, false);
            ButterKnife.bind(this, mRootView);
            mParentActivity = getActivity();
            mIntent = mParentActivity.getIntent();

            // The four required hints match the fields checked by requiredFieldsArePopulated.
            editAccidentDate.setHint(getResources().getString(R.string.required));
            editAccidentType.setHint(getResources().getString(R.string.required));
            editTractorId.setHint(getResources().getString(R.string.required));
            editDriverId.setHint(getResources().getString(R.string.required));
            // The driver id starts in display mode here; later, setupDisplay and setupEdit only
            // call setEnabledMode on it.
            editDriverId.setDisplayMode();

            LmeUtil.setFieldsHiddenByTable(mViewGroup, "motoraccident");

            // Each lookup field is given its button, and the button starts the field's intent
            // through getActivity() so the result reaches the activity's onActivityResult with the
            // matching request code.
            editCityState.setThumbBox(btnCityStateThumb);
            editCityState.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(editCityState.getIntent(), CITY_REQUEST);
                }
            });

            editAccidentType.setThumbBox(btnAccidentTypeThumb);
            // Each thumb lookup uses a SAFETY_MASTERS kind with its own label, and a "param" extra
            // pairing "type" with a one-letter code for that field.
            editAccidentType.setThumbKind("SAFETY_MASTERS", "Accident Code");
            editAccidentType.getIntent().putExtra("param", new String[]{"type", "M"});
            editAccidentType.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(editAccidentType.getIntent(), ACCIDENT_TYPE_REQUEST);
                }
            });
            
            editTimeOfDay.setThumbBox(btnTimeOfDayThumb);
            editTimeOfDay.setThumbKind("SAFETY_MASTERS", "Time of Day");
            editTimeOfDay.getIntent().putExtra("param", new String[]{"type", "T"});
            editTimeOfDay.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(editTimeOfDay.getIntent(), TIME_OF_DAY_REQUEST);
                }
            });

            editRoadCond.setThumbBox(btnRoadCondThumb);
            editRoadCond.setThumbKind("SAFETY_MASTERS", "Road Condition");
            editRoadCond.getIntent().putExtra("param", new String[]{"type", "R"});
            editRoadCond.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(editRoadCond.getIntent(), ROAD_COND_REQUEST);
                }
            });

            editRoadType.setThumbBox(btnRoadTypeThumb);
            editRoadType.setThumbKind("SAFETY_MASTERS", "Road Type");
            editRoadType.getIntent().putExtra("param", new String[]{"type", "B"});
            editRoadType.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(editRoadType.getIntent(), ROAD_TYPE_REQUEST);
                }
            });

            editWeatherCond.setThumbBox(btnWeatherCondThumb);
            editWeatherCond.setThumbKind("SAFETY_MASTERS", "Weather Condition");
            editWeatherCond.getIntent().putExtra("param", new String[]{"type", "W"});
            editWeatherCond.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(editWeatherCond.getIntent(), WEATHER_COND_REQUEST);
                }
            });

            editContribFactors.setThumbBox(btnContribFactorsThumb);
            editContribFactors.setThumbKind("SAFETY_MASTERS", "Contributing Factors");
            editContribFactors.getIntent().putExtra("param", new String[]{"type", "C"});
            editContribFactors.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(editContribFactors.getIntent(), CON_FACTOR_REQUEST);
                }
            });

            // Only display mode fills the fields from the record when the view is created; in new
            // mode setupTabsWithDefaultData fills them after the default record loads.
            if (MotorAccidentsDetailActivity.MODE == 2) {
                setupDisplay();
            }

            return mRootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // After this the bound fields are null until the view is created again.
            ButterKnife.unbind(this);
        }

        /**
         * Once a record has been loaded, every resume in display mode resets the date field to
         * the record's accident date.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (mRowMotorAccidentFragment != null && MotorAccidentsDetailActivity.MODE == 2) {
                editAccidentDate.setDate(mRowMotorAccidentFragment.getDate("accident_date"));
            }
        }

        /**
         * Only enables the fields; their values are left as they are.
         */
        private void setupEdit() {
            setFieldsEnabled(true);
        }

        /**
         * The spinner uses plain setEnabled; every other field uses setEnabledMode.
         */
        private void setFieldsEnabled(boolean enabled) {
            editAccidentDate.setEnabledMode(enabled);
            editAccidentType.setEnabledMode(enabled);
            editTractorId.setEnabledMode(enabled);
            editTrailerId.setEnabledMode(enabled);
            editDriverId.setEnabledMode(enabled);
            spinDayOfWeek.setEnabled(enabled);
            editTimeOfDay.setEnabledMode(enabled);
            editAddress.setEnabledMode(enabled);
            editCityState.setEnabledMode(enabled);
            editVehiclesTowed.setEnabledMode(enabled);
            editRoadCond.setEnabledMode(enabled);
            editRoadType.setEnabledMode(enabled);
            editWeatherCond.setEnabledMode(enabled);
            editContribFactors.setEnabledMode(enabled);
        }

        /**
         * Dates the new report today; setupTabsWithDefaultData calls it after setupDisplay so the
         * record's date does not replace it.
         */
        void setDefaults() {
            editAccidentDate.setDate(new Date());
        }

        /**
         * Disables the fields and copies the record from the Intent into them. Unlike the other
         * two tabs it has no null check on the record, so the "data" extra must be present before
         * it runs.
         */
        void setupDisplay() {
            setFieldsEnabled(false);

            mRowMotorAccidentFragment = (RowMotorAccident) mIntent.getSerializableExtra("data");

            editAccidentDate.setDate(mRowMotorAccidentFragment.getDate("accident_date"));
            editAccidentType.setText(mRowMotorAccidentFragment.getString("accident_code"));
            editTractorId.setText(mRowMotorAccidentFragment.getString("tractor_id"));
            editTrailerId.setText(mRowMotorAccidentFragment.getString("trailer_id"));
            editDriverId.setText(mRowMotorAccidentFragment.getString("driver_id"));
            editTimeOfDay.setText(mRowMotorAccidentFragment.getString("time_of_day"));
            editVehiclesTowed.setText(mRowMotorAccidentFragment.getString("number_towed"));
            editRoadCond.setText(mRowMotorAccidentFragment.getString("road_cond"));
            editRoadType.setText(mRowMotorAccidentFragment.getString("road_type"));
            editWeatherCond.setText(mRowMotorAccidentFragment.getString("weather_cond"));
            editContribFactors.setText(mRowMotorAccidentFragment.getString("contrib_factor"));
            editAddress.setText(mRowMotorAccidentFragment.getString("address"));

            // A RowCity holding only name and state_id is rebuilt from the record, so getChanges
            // reads the same name back and sees no city change until the user picks another.
            RowCity city = new RowCity();
            city.setString("name", mRowMotorAccidentFragment.getString("city"));
            city.setString("state_id", mRowMotorAccidentFragment.getString("state"));
            editCityState.setCity(city);

            // The stored day_of_week number is used directly as the spinner position, matching
            // getChanges, where position 0 stands for no day.
            spinDayOfWeek.setSelection(mRowMotorAccidentFragment.getInt("day_of_week"));
        }
    }

    /**
     * Tab holding only the description, filled from the host Intent's record.
     */
    public static class DetailsFragment extends Fragment {
        private View mRootView;
        private Activity mParentActivity;
        private Intent mIntent;
        private RowMotorAccident mRowMotorAccidentFragment;

        @Bind(R.id.mainLayout) RelativeLayout layout;
        @Bind(R.id.description) CustomEdit editDescription;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_motor_accident_details, container, false);
            ButterKnife.bind(this, mRootView);
            mParentActivity = getActivity();
            mIntent = mParentActivity.getIntent();

            LmeUtil.setFieldsHiddenByTable(layout, "motoraccident");

            if (MotorAccidentsDetailActivity.MODE == 2) {
                setupDisplay();
            }

            return mRootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.unbind(this);
        }

        /**
         * Switches the description to display mode and sets its text only when a record is
         * present, so before one exists the text is left alone.
         */
        void setupDisplay() {
            mRowMotorAccidentFragment = (RowMotorAccident) mIntent.getSerializableExtra("data");
            editDescription.setDisplayMode();

            if (mRowMotorAccidentFragment != null) {
                editDescription.setText(mRowMotorAccidentFragment.getString("description"));
            }
        }
    }

    /**
     * Tab with the contact, the police report and citation answers and the police details, filled
     * from the host Intent's record.
     */
    public static class ContactsFragment extends Fragment {
        private View mRootView;
        private Activity mParentActivity;
        private Intent mIntent;
        private RowMotorAccident mRowMotorAccidentFragment;

        @Bind(R.id.mainLayout) ViewGroup mViewGroup;
        @Bind(R.id.contactName) CustomEdit editContactName;
        @Bind(R.id.contactPhone) PhoneNumberEdit editContactPhone;
        @Bind(R.id.isPoliceReport) YesNoToggle isPoliceReport;
        @Bind(R.id.isNotPoliceReport) YesNoToggle isNotPoliceReport;
        @Bind(R.id.isCitationIssued) YesNoToggle isCitationIssued;
        @Bind(R.id.isNotCitationIssued) YesNoToggle isNotCitationIssued;
        @Bind(R.id.officersName) CustomEdit editOfficersName;
        @Bind(R.id.badgeNumber) CustomEdit editBadgeNumber;
        @Bind(R.id.reportNumber) CustomEdit editReportNumber;
        @Bind(R.id.policeDept) CustomEdit editPoliceDept;
        @Bind(R.id.internalContact) CustomEdit editPoliceContact;
        @Bind(R.id.policePhone) PhoneNumberEdit editPolicePhone;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_motor_accident_contacts, container, false);
            ButterKnife.bind(this, mRootView);
            mParentActivity = getActivity();
            mIntent = mParentActivity.getIntent();

            LmeUtil.setFieldsHiddenByTable(mViewGroup, "motoraccident");

            // Each yes toggle and its no counterpart are registered as companions of each other in
            // both directions.
            isPoliceReport.addCompanionToggle(isNotPoliceReport);
            isNotPoliceReport.addCompanionToggle(isPoliceReport);
            isCitationIssued.addCompanionToggle(isNotCitationIssued);
            isNotCitationIssued.addCompanionToggle(isCitationIssued);

            if (MotorAccidentsDetailActivity.MODE == 2) {
                setupDisplay();
            }

            return mRootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.unbind(this);
        }

        /**
         * Disables the fields, then fills them from the record when one is present. Only the two
         * yes toggles are set from the record's booleans; the no toggles are not set directly
         * here.
         */
        public void setupDisplay() {
            setFieldsEnabled(false);
            mRowMotorAccidentFragment = (RowMotorAccident) mIntent.getSerializableExtra("data");

            if (mRowMotorAccidentFragment != null) {
                editContactName.setText(mRowMotorAccidentFragment.getString("contact_name"));
                editContactPhone.setText(mRowMotorAccidentFragment.getString("phone"));
                isPoliceReport.setChecked(mRowMotorAccidentFragment.getBoolean("police_report"));
                isCitationIssued.setChecked(mRowMotorAccidentFragment.getBoolean("citation_issued"));
                editOfficersName.setText(mRowMotorAccidentFragment.getString("police_name"));
                editBadgeNumber.setText(mRowMotorAccidentFragment.getString("police_badge"));
                editReportNumber.setText(mRowMotorAccidentFragment.getString("police_report_no"));
                editPoliceDept.setText(mRowMotorAccidentFragment.getString("police_dept"));
                editPoliceContact.setText(mRowMotorAccidentFragment.getString("police_contact"));
                editPolicePhone.setText(mRowMotorAccidentFragment.getString("police_phone"));
            }
        }

        /**
         * The toggles use setEnabled and the text fields setEnabledMode; both toggles of each pair
         * are switched.
         */
        private void setFieldsEnabled(boolean enabled) {
            editContactName.setEnabledMode(enabled);
            editContactPhone.setEnabledMode(enabled);
            isPoliceReport.setEnabled(enabled);
            isNotPoliceReport.setEnabled(enabled);
            isCitationIssued.setEnabled(enabled);
            isNotCitationIssued.setEnabled(enabled);
            editOfficersName.setEnabledMode(enabled);
            editBadgeNumber.setEnabledMode(enabled);
            editReportNumber.setEnabledMode(enabled);
            editPoliceDept.setEnabledMode(enabled);
            editPoliceContact.setEnabledMode(enabled);
            editPolicePhone.setEnabledMode(enabled);
        }
    }

    // ASYNC TASK TO GET NEW MOTOR ACCIDENT INFO
    private class GetDefaultAccidentTask extends AsyncTask<Void, Void, Void> {
        /**
         * Blocks the screen while the default record is fetched; onPostExecute dismisses it in
         * every outcome.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(MotorAccidentsDetailActivity.this, "",
                    "Getting default accident information...");
        }

        /**
         * Runs off the UI thread and only sets mRowMotorAccident and the Intent extra; the tabs
         * are filled later in onPostExecute on the UI thread. Any exception is logged and
         * swallowed.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/motorAccidents/new", null);

                // An empty body or an HTTP status of 400 or more is treated as no default record.
                if (!request.isBodyEmpty() && request.code() < 400) {
                    MotorAccidentParser parser = new MotorAccidentParser(MotorAccidentParser.ACCIDENT_DETAIL);
                    List<RowMotorAccident> accidents = parser.parseDataSet(request.body());

                    if (accidents != null && accidents.size() > 0) {
                        // Only the first parsed record is used.
                        mRowMotorAccident = accidents.get(0);

                        // The current user's type master code becomes the driver id even when it
                        // is empty; a non-empty one also triggers the current-move lookup.
                        final String driverId = RowUsers.getCurrentUser().getTypeMasterCode();
                        mRowMotorAccident.setString("driver_id", driverId);
                        try {
                            if (!Util.isEmptyString(driverId)) {
                                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                                        "/drivers/" + driverId + "/current", null);
                                if (!req.isBodyEmpty() && req.code() < 400) {
                                    MovementParser mParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                                    List<RowMovement> moves = mParser.parseDataSet(req.body());
                                    if (moves != null && moves.size() > 0) {
                                        // The first movement's tractor id and first trailer id
                                        // prefill the report.
                                        RowMovement move = moves.get(0);
                                        mRowMotorAccident.setString("tractor_id", move.getString("__tractor_id"));
                                        mRowMotorAccident.setString("trailer_id", move.getString("__trailer1_id"));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A failed move lookup is only logged; the default record is still
                            // kept, without tractor and trailer.
                            Log.e(Util.getTag(getApplicationContext()),
                                    "Could not get driver current move details for motor accident", ex);
                        }

                        // The fragments' setupDisplay reads the record from this extra, so it must
                        // be set before onPostExecute calls setupTabsWithDefaultData.
                        getIntent().putExtra("data", mRowMotorAccident);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get default motor accident info", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            // Tabs are filled only when a record arrived; otherwise a toast reports the failure.
            if (mRowMotorAccident != null) {
                MotorAccidentsDetailActivity.this.setupTabsWithDefaultData();
            } else {
                Toast.makeText(MotorAccidentsDetailActivity.this, "Could not get default accident record.", Toast.LENGTH_LONG).show();
            }
        }
    }

    // ASYNC TASK TO SEND MOTOR ACCIDENT UPDATE
    private class SendUpdateTask extends AsyncTask<String, Void, Void> {
        /**
         * Blocks input with an indeterminate dialog while the send runs.
         */
        private ProgressDialog mProgressDialog;
        /**
         * Message shown on failure; it stays empty when the request throws.
         */
        private String mResponse = "";
        private boolean mUpdateSuccess;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(MotorAccidentsDetailActivity.this, "",
                    "Updating motor accident...", true);
        }

        /**
         * Create and update are both PUT requests, chosen by MODE; the parsed reply replaces the
         * record, so later diffs compare against what the server returned.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                HttpRequest request;
                if (MODE == 0) {
                    request = TmsHttpRequest.put(getApplicationContext(), "/motorAccidents/create", params[0]);
                } else {
                    request = TmsHttpRequest.put(getApplicationContext(), "/motorAccidents/update", params[0]);
                }

                // On an empty body or a status of 400 or above, the raw body becomes the failure
                // message.
                if (request.isBodyEmpty() || request.code() >= 400) {
                    mUpdateSuccess = false;
                    mResponse = request.body();
                } else {
                    MotorAccidentParser parser = new MotorAccidentParser(MotorAccidentParser.ACCIDENT_DETAIL);
                    List<RowMotorAccident> accs = parser.parseDataSet(request.body());
                    if (accs.size() > 0) {
                        mRowMotorAccident = accs.get(0);
                        // Storing the reply in the Intent makes setupDisplay and setupAllDisplays
                        // show the saved values.
                        getIntent().putExtra("data", mRowMotorAccident);
                        mUpdateSuccess = true;
                    } else {
                        mUpdateSuccess = false;
                        mResponse = "Could not update or create the accident record. Please try again later.";
                    }
                }
            } catch (Exception e) {
                // A thrown request is logged and reported with the empty message.
                Log.e(Util.getTag(), "Unable to create or update motor accident", e);
                mUpdateSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();

            if (mUpdateSuccess) {
                // The success toast depends on MODE being 0, so it is checked before MODE is reset
                // to 2.
                if (MotorAccidentsDetailActivity.MODE == 0) {
                    Toast.makeText(MotorAccidentsDetailActivity.this, "Motor Accident added successfully.", Toast.LENGTH_LONG).show();
                }
                MODE = 2;
                // Returns every tab to display, and General reloads from the new record.
                changeAllEditModes(false);
            } else {
                // Failure keeps the screen in its current mode so the user can retry; the response
                // text is passed through cleanErrorResponse first.
                Toast.makeText(MotorAccidentsDetailActivity.this, TmsHttpRequest.cleanErrorResponse(mResponse), Toast.LENGTH_LONG).show();
            }
        }
    }

}
