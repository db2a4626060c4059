/*
 * Collects a check number plus a start and end date for filtering the payroll list and returns
 * them to the screen that launched it. onCreate prefills the fields from a params map in the
 * launching intent; without one, it sets the start date to today minus the user's default search
 * days. The send menu item calls returnParameters, which builds a new map from the filled fields
 * and finishes with RESULT_OK and that map as the result extra.
 */
package com.tms.android.drs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.google.android.gms.location.DetectedActivity;

import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;

import java.util.Calendar;
import java.util.HashMap;

public class PayrollListFilterActivity extends LmeDriverActivity {

    private final String functionalArea = "C";

    @Bind(R.id.checkNumber)
    CustomEdit editCheckNumber;

    @Bind(R.id.checkStartDate)
    CustomDateEdit editStartDate;

    @Bind(R.id.checkEndDate)
    CustomDateEdit editEndDate;

    /**
     * Prefill values from the caller; they are only read in onCreate and are not used to build the
     * result.
     */
    HashMap<String, String> mParams;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        // The send item applies the filter; other items go to the superclass.
        if (item.getItemId() == R.id.menu_report_send) {
            this.returnParameters();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_paid_settlement_summary, Boolean.FALSE,
                functionalArea);
        ButterKnife.bind(this);

        // When params is present, each field is filled only if its key exists, and startDate and
        // endDate are parsed back from their string form.
        if (this.getIntent().hasExtra("params")) {
            this.mParams = (HashMap<String, String>) this.getIntent()
                    .getSerializableExtra("params");
            if (this.mParams.get("checkNumber") != null) {
                this.editCheckNumber.setText(this.mParams.get("checkNumber"));
            }
            if (this.mParams.get("startDate") != null) {
                this.editStartDate.setDate(DataFormatter.dateFromXmlDateTimeString(this.mParams.get("startDate")));
            }
            if (this.mParams.get("endDate") != null) {
                this.editEndDate.setDate(DataFormatter.dateFromXmlDateTimeString(this.mParams.get("endDate")));
            }
        } else {
            // if there's no intent extra, then we need to get default start date from user
            RowUsers currentUser;
            // The same 14-day fallback the list screen uses when the user's default_search cannot
            // be read.
            int default_search = 14; // default this in case we can't get user

            try {
                currentUser = RowUsers.getCurrentUser();
                default_search = currentUser.getInt("default_search");
            } catch (Exception ex) {
                Log.e(Util.getTag(this), "Could not get default search days. " + ex);
            }

            Log.d(Util.getTag(), "PayrollListFilterActivity: default_search days = [" + default_search + "]");

            // set start date to today - default_search days
            Calendar cal = Calendar.getInstance();
            // With default_search 14, the start date is set to 14 days before today.
            cal.add(Calendar.DAY_OF_YEAR, (default_search * -1));
            this.editStartDate.setDate(cal.getTime());
        }

        // hide nav drawer if R web user
        if (RowUsers.getCurrentUser().getWebUserType().equals("R")) {
            showNavigationDrawer(false);
        }
    }

    private void returnParameters() {
        // Focus is cleared on both date fields and the keyboard is hidden before their dates are
        // read.
        this.editStartDate.clearFocus();
        this.editEndDate.clearFocus();
        Util.hideSoftKeyboard(this);
        HashMap<String, String> params = new HashMap<>();
        // Only filled fields become keys, so an all-blank form returns an empty map and the list
        // screen then sends no filters at all.
        if (!Util.isEmptyString(this.editCheckNumber.getText().toString())) {
            params.put("checkNumber", this.editCheckNumber
                    .getText().toString());
        }
        if (this.editStartDate.getDate() != null) {
            // A date that fails to format is logged and left out, while the other parameters are
            // still returned.
            try {
                params.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER
                        .format(this.editStartDate.getDate()));
            } catch (Exception e) {
                Log.e(Util.getTag(this.getApplicationContext()), "Unable to set start date parameter");
            }
        }
        if (this.editEndDate.getDate() != null) {
            try {
                params.put("endDate", DataFormatter.DATETIME_SEND_FORMATTER
                        .format(this.editEndDate.getDate()));
            } catch (Exception e) {
                Log.e(Util.getTag(this.getApplicationContext()), "Unable to set end date parameter");
            }
        }
        Intent returnIntent = new Intent();
        // The key result is the one PayrollListActivity.onActivityResult reads.
        returnIntent.putExtra("result", params);
        this.setResult(RESULT_OK, returnIntent);
        this.finish();
    }


    /**
     * Event Bus Events
     */
    @Subscribe
    public void busEvent(Integer activityType) {
        // Same in-vehicle check as the list screen; finishing here without setResult gives the
        // caller a cancelled result, so its filters stay as they were.
        if (activityType == DetectedActivity.IN_VEHICLE) {

            if (shouldCheckActivty()) {
                Intent intent = new Intent(getApplicationContext(), DriverWarningActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

}
