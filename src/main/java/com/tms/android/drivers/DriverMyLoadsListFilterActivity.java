/*
 * Lets a driver pick a start date, an end date and a loaded-only switch for the My Loads list, and
 * hands that choice back to the caller as an activity result. onCreate reads the last saved choice
 * from default shared preferences through loadSavedFilterPreferences and shows it in the bound
 * widgets. The send menu item runs returnParameters, which writes the choice back under the same
 * MyLoads keys, packs it into a map and finishes. An IN_VEHICLE event from the Otto bus closes the
 * screen without a result.
 */
package com.tms.android.drivers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Switch;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.google.android.gms.location.DetectedActivity;

import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.views.CustomDateEdit;

import java.util.Date;
import java.util.HashMap;

public class DriverMyLoadsListFilterActivity extends LmeDriverActivity {
    private final String functionalArea = "D";
    @Bind(R.id.startDate) CustomDateEdit editStartDate;
    @Bind(R.id.endDate) CustomDateEdit editEndDate;
    @Bind(R.id.isLoadedOnly) Switch isLoadedOnly;
    /**
     * Assigned in onCreate before loadSavedFilterPreferences runs, which reads from it.
     */
    private SharedPreferences mPrefs;
    /**
     * Null means there is no saved date; the widgets are filled from these values in onCreate.
     */
    private Date mStartDate;
    private Date mEndDate;
    private boolean mLoadedOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_my_loads_list_filter, Boolean.FALSE, functionalArea);
        // Binding must follow setContentView so that the widget fields are non-null for the code
        // below.
        ButterKnife.bind(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadSavedFilterPreferences();
        // If any setter throws, the error is only logged and the widgets not yet set keep their
        // layout defaults.
        try {
            editStartDate.setDate(mStartDate);
            editEndDate.setDate(mEndDate);
            isLoadedOnly.setChecked(mLoadedOnly);
        } catch (Exception e) {
            Log.e(Util.getTag(), "Error setting saved prefs", e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        if (item.getItemId() == R.id.menu_report_send) {
            editStartDate.clearFocus();
            editEndDate.clearFocus();
            isLoadedOnly.clearFocus();
            returnParameters();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    private void returnParameters() {
        SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        HashMap<String, String> params = new HashMap<>();

        // A date is kept only when the widget both returns a date and shows text. Otherwise the
        // saved key is removed, so clearing the field also clears the stored filter and leaves
        // startDate out of the result map.
        if (editStartDate.getDate() != null && !editStartDate.getText().toString().isEmpty()) {
            try {
                // The preference is written before formatting, so if formatting throws, the new
                // time stays saved while the map lacks startDate.
                prefsEdit.putLong("MyLoads.startDate", editStartDate.getDate().getTime());
                params.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(editStartDate.getDate()));
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to set start date parameter");
            }
        } else {
            prefsEdit.remove("MyLoads.startDate");
            Log.i(Util.getTag(), "returnParameters: removed startDate.");
        }

        if (editEndDate.getDate() != null && !editEndDate.getText().toString().isEmpty()) {
            try {
                prefsEdit.putLong("MyLoads.endDate", editEndDate.getDate().getTime());
                params.put("endDate", DataFormatter.DATETIME_SEND_FORMATTER.format(editEndDate.getDate()));
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to set end date parameter");
            }
        } else {
            prefsEdit.remove("MyLoads.endDate");
            Log.i(Util.getTag(), "returnParameters: removed endDate.");
        }

        try {
            // Unlike the dates, loadedOnly is written to both the preferences and the map on each
            // call, as Y or N.
            prefsEdit.putString("MyLoads.loadedOnly", isLoadedOnly.isChecked() ? "Y" : "N");
            params.put("loadedOnly", isLoadedOnly.isChecked() ? "Y" : "N");
            Log.i(Util.getTag(), "returnParameters: set isLoadedOnly to " + isLoadedOnly.isChecked());
        } catch (Exception e) {
            Log.e(Util.getTag(getApplicationContext()), "Unable to set loaded only parameter");
        }

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the next onCreate reads these values.
        prefsEdit.apply();

        Intent returnIntent = new Intent();
        // The caller gets a HashMap under the key result. For example, a checked switch with both
        // dates cleared gives only loadedOnly=Y.
        returnIntent.putExtra("result", params);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Subscribe
    public void busEvent(final Integer activityType) {
        // IN_VEHICLE hands off to the warning screen and closes this one without calling setResult, so
        // the caller gets no filter result.
        if (activityType == DetectedActivity.IN_VEHICLE && shouldCheckActivty()) {
            startActivity(new Intent(getApplicationContext(), DriverWarningActivity.class));
            finish();
        }
    }

    private void loadSavedFilterPreferences() {

        // -1 marks an absent key, so a stored time of exactly -1 ms also reads back as no date.
        if (mPrefs.getLong("MyLoads.startDate", -1) == -1) {
            mStartDate = null;
        } else {
            mStartDate = new Date();
            mStartDate.setTime(mPrefs.getLong("MyLoads.startDate", -1));
        }

        if (mPrefs.getLong("MyLoads.endDate", -1) == -1) {
            mEndDate = null;
        } else {
            mEndDate = new Date();
            mEndDate.setTime(mPrefs.getLong("MyLoads.endDate", -1));
        }

        // A missing key defaults to N, which leaves the switch off.
        mLoadedOnly = "Y".equals(mPrefs.getString("MyLoads.loadedOnly","N"));
    }

}
