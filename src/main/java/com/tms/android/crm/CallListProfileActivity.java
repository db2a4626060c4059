/*
 * Shows an editable call-list filter profile and returns it to the caller as a TableRow. onCreate
 * loads the saved profiles from the launching intent into a spinner. Choosing a profile with a
 * non-empty id copies its values into the form, keyed by each view's tag. The id fields open
 * multi-select pickers through startActivityForResult, and onActivityResult uses the request code
 * to write each picked string back into its field. The send menu item runs returnFilter, which
 * gathers the non-empty fields into a new row, sets it as the RESULT_OK result and finishes.
 */
package com.tms.android.crm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The bound fields are package-private so the ViewBinder in this package can assign them. Each
 * view's tag serves as the column key when profile rows are read and written.
 */
public class CallListProfileActivity extends LmeActivity {

    @Bind(R.id.profile)
    Spinner spinProfile;

    @Bind(R.id.customerId)
    CustomThumbEdit editCustomerId;
    @Bind(R.id.customerIdThumb)
    ImageButton customerIdThumb;

    @Bind(R.id.salesManagerId)
    CustomThumbEdit editSalesManagerId;
    @Bind(R.id.salesManagerIdThumb)
    ImageButton salesManagerIdThumb;

    @Bind(R.id.salespersonId)
    CustomThumbEdit editSalespersonId;
    @Bind(R.id.salespersonIdThumb)
    ImageButton salespersonIdThumb;

    @Bind(R.id.operationsUserId)
    CustomThumbEdit editOperationsUserId;
    @Bind(R.id.operationsUserIdThumb)
    ImageButton operationsUserIdThumb;

    @Bind(R.id.opportunityId)
    CustomThumbEdit editOpportunityId;
    @Bind(R.id.opportunityIdIdThumb)
    ImageButton opportunityIdIdThumb;

    @Bind(R.id.typeOf)
    Spinner spinTypeOf;

    @Bind(R.id.actDays)
    CustomEdit editActDays;

    @Bind(R.id.actType)
    CustomThumbEdit editActType;
    @Bind(R.id.actTypeThumb)
    ImageButton actTypeThumb;

    @Bind(R.id.prospectTypeId)
    CustomThumbEdit editProspectTypeId;
    @Bind(R.id.prospectTypeIdThumb)
    ImageButton prospectTypeIdThumb;

    @Bind(R.id.lastOrderDays)
    CustomEdit editLastOrderDays;

    @Bind(R.id.minValue)
    CustomEdit editMinValue;

    @Bind(R.id.salesStatus)
    CustomThumbEdit editSalesStatus;
    @Bind(R.id.salesStatusThumb)
    ImageButton salesStatusThumb;

    @Bind(R.id.zoneId)
    CustomThumbEdit editZoneId;
    @Bind(R.id.zoneIdThumb)
    ImageButton zoneIdThumb;

    @Bind(R.id.respLevel)
    Spinner spinRespLevel;

    @Bind(R.id.respCode)
    CustomThumbEdit editRespCode;
    @Bind(R.id.respCodeThumb)
    ImageButton respCodeThumb;

    /**
     * Passed with the layout to LmeActivity's three-argument setContentView.
     */
    public final String functionalArea = "C";

    /**
     * Each request code ties a picker launch to the field that receives its result in
     * onActivityResult. The codes must stay distinct because they are case labels in that switch.
     */
    public static final int CUSTOMER_REQUEST = 0;
    public static final int SALES_MANAGER_REQUEST = 1;
    public static final int SALESPERSON_REQUEST = 2;
    public static final int OPERATIONS_USER_REQUEST = 3;
    public static final int OPPORTUNITY_ID_REQUEST = 4;
    public static final int ACT_TYPE_REQUEST = 5;
    public static final int PROSPECT_TYPE_REQUEST = 6;
    public static final int STATUS_REQUEST = 7;
    public static final int ZONE_ID_REQUEST = 8;
    public static final int RESP_CODE_REQUEST = 9;
    /**
     * onActivityResult turns a result under this code into a spinRespLevel position rather than
     * text.
     */
    public static final int RESP_LEVEL_REQUEST = 10;

    /**
     * Holds the profiles from the launching intent in the same order as the spinner adapter, so a
     * spinner position indexes this list directly. It stays null when the intent carries no list.
     */
    private ArrayList<TableRow> mProfiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_list_profile, false, functionalArea);
        // Binding must follow setContentView, because the views it looks up exist only after the
        // layout is inflated.
        ButterKnife.bind(this);

        // create the Spinner for the profiles
        Intent intent = getIntent();
        // If the extra is not an ArrayList this cast throws ClassCastException. The element type
        // is not checked here, only when the rows are later used as TableRow.
        mProfiles = (ArrayList<TableRow>)intent.getSerializableExtra("data");
        // Gives the position to preselect, which is 0 when the caller sent none.
        int defaultPosition = intent.getIntExtra("defaultPosition", 0);

        ArrayAdapter<TableRow> profileAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Without a list the adapter is never attached, so the spinner stays empty and the
        // listener receives no row to read.
        if (mProfiles != null) {
            for (TableRow p : mProfiles)
                profileAdapter.add(p);
            spinProfile.setAdapter(profileAdapter);
        }
        // The listener is attached before setSelection, so the preselected profile fills the form
        // through ProfileSelectedListener once the spinner reports its selection.
        spinProfile.setOnItemSelectedListener(new ProfileSelectedListener());
        spinProfile.setSelection(defaultPosition);

        ArrayAdapter<TableRow> levelAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Thumbs are wired only after binding, so every field and its button already exist.
        setupThumbs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_report_send:
                returnFilter();
                break;
        }
        return true;
    }

    /**
     * Maps a stored type code to a spinner position: "C" gives 1, "P" gives 2, "B" gives 3, and
     * any other string gives 0, the position returnFilter treats as no choice. A null argument
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public int getTypeOfIndex(String typeOf) {
        switch (typeOf) {
            case "C":
                return 1;
            case "P":
                return 2;
            case "B":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Reverses getTypeOfIndex for positions 1 to 3, so "P" goes to 2 and back to "P". Position 0
     * and any other number give an empty string. It is static, unlike getTypeOfIndex, so it needs
     * no instance.
     */
    public static String getTypeOfForIndex(int index) {
        switch (index) {
            case 1:
                return "C";
            case 2:
                return "P";
            case 3:
                return "B";
            default:
                return "";
        }
    }

    /**
     * Gives each picker field the same four steps: attach its thumb button, set the picker key and
     * title through setThumbKind, mark the field's intent as multi-select, and start that intent
     * under the field's own request code. The code passed here must match the onActivityResult
     * case that writes into the same field. Otherwise the pick lands in another field, or is
     * ignored when no case matches.
     */
    private void setupThumbs() {
        editCustomerId.setThumbBox(customerIdThumb);
        editCustomerId.setThumbKind("PROSP_CUST", "Prospects and Customers");
        editCustomerId.getIntent().putExtra("isMultiSelect", true);
        editCustomerId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked value comes back through onActivityResult under CUSTOMER_REQUEST.
                startActivityForResult(editCustomerId.getIntent(), CUSTOMER_REQUEST);
            }
        });
        editSalesManagerId.setThumbBox(salesManagerIdThumb);
        editSalesManagerId.setThumbKind("SALES_MANAGER", "Sales Managers");
        editSalesManagerId.getIntent().putExtra("isMultiSelect", true);
        editSalesManagerId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editSalesManagerId.getIntent(), SALES_MANAGER_REQUEST);
            }
        });
        editSalespersonId.setThumbBox(salespersonIdThumb);
        editSalespersonId.setThumbKind("SALESPERSON", "Sales Representatives");
        editSalespersonId.getIntent().putExtra("isMultiSelect", true);
        editSalespersonId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editSalespersonId.getIntent(), SALESPERSON_REQUEST);
            }
        });
        editOperationsUserId.setThumbBox(operationsUserIdThumb);
        editOperationsUserId.setThumbKind("USER", "User Logins");
        editOperationsUserId.getIntent().putExtra("isMultiSelect", true);
        editOperationsUserId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editOperationsUserId.getIntent(), OPERATIONS_USER_REQUEST);
            }
        });
        editOpportunityId.setThumbBox(opportunityIdIdThumb);
        editOpportunityId.setThumbKind("OPPORTUNITIES", "Opportunities");
        editOpportunityId.getIntent().putExtra("isMultiSelect", true);
        editOpportunityId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editOpportunityId.getIntent(), OPPORTUNITY_ID_REQUEST);
            }
        });
        editActType.setThumbBox(actTypeThumb);
        editActType.setThumbKind("MARKET_ACTIVITY", "Marketing Activity");
        editActType.getIntent().putExtra("isMultiSelect", true);
        editActType.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editActType.getIntent(), ACT_TYPE_REQUEST);
            }
        });
        editProspectTypeId.setThumbBox(prospectTypeIdThumb);
        editProspectTypeId.setThumbKind("PROSPECT_TYPE", "Prospect Types");
        editProspectTypeId.getIntent().putExtra("isMultiSelect", true);
        editProspectTypeId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editProspectTypeId.getIntent(), PROSPECT_TYPE_REQUEST);
            }
        });
        editSalesStatus.setThumbBox(salesStatusThumb);
        editSalesStatus.setThumbKind("SALES_STATUS", "Sales Status");
        editSalesStatus.getIntent().putExtra("isMultiSelect", true);
        editSalesStatus.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editSalesStatus.getIntent(), STATUS_REQUEST);
            }
        });
        editZoneId.setThumbBox(zoneIdThumb);
        editZoneId.setThumbKind("ZONE", "Zones");
        editZoneId.getIntent().putExtra("isMultiSelect", true);
        editZoneId.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editZoneId.getIntent(), ZONE_ID_REQUEST);
            }
        });
        editRespCode.setThumbBox(respCodeThumb);
        // The response code picker uses the HIERARCHY kind. The response level beside it is a
        // spinner with no picker.
        editRespCode.setThumbKind("HIERARCHY", "Hierarchy Codes");
        editRespCode.getIntent().putExtra("isMultiSelect", true);
        editRespCode.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editRespCode.getIntent(), RESP_CODE_REQUEST);
            }
        });
    }

    /**
     * Builds a new row for table call_list_profile and writes one value per non-empty field under
     * that view's tag. A blank field is therefore absent from the result rather than stored empty.
     * Every view read here needs a tag, because getTag().toString() throws NullPointerException
     * when the tag is missing.
     */
    private void returnFilter() {
        TableRow profile = new TableRow();
        profile.setTableName("call_list_profile");

        if (!Util.isEmptyString(editCustomerId.getText().toString()))
            profile.setString(editCustomerId.getTag().toString(), editCustomerId.getText().toString());
        if (!Util.isEmptyString(editSalesManagerId.getText().toString()))
            profile.setString(editSalesManagerId.getTag().toString(), editSalesManagerId.getText().toString());
        if (!Util.isEmptyString(editSalespersonId.getText().toString()))
            profile.setString(editSalespersonId.getTag().toString(), editSalespersonId.getText().toString());
        if (!Util.isEmptyString(editOperationsUserId.getText().toString()))
            profile.setString(editOperationsUserId.getTag().toString(), editOperationsUserId.getText().toString());
        if (!Util.isEmptyString(editOpportunityId.getText().toString()))
            profile.setString(editOpportunityId.getTag().toString(), editOpportunityId.getText().toString());

        // Day counts are stored as int, so "30" becomes setInt(tag, 30). Text that is not a whole
        // number, or is outside int range, makes Integer.parseInt throw NumberFormatException
        // before any result is set.
        if (!Util.isEmptyString(editActDays.getText().toString()))
            profile.setInt(editActDays.getTag().toString(), Integer.parseInt(editActDays.getText().toString()));
        if (!Util.isEmptyString(editActType.getText().toString()))
            profile.setString(editActType.getTag().toString(), editActType.getText().toString());
        if (!Util.isEmptyString(editProspectTypeId.getText().toString()))
            profile.setString(editProspectTypeId.getTag().toString(), editProspectTypeId.getText().toString());
        if (!Util.isEmptyString(editLastOrderDays.getText().toString()))
            profile.setInt(editLastOrderDays.getTag().toString(), Integer.parseInt(editLastOrderDays.getText().toString()));
        // The minimum value is stored as a BigDecimal, which keeps its scale, so "12.50" is stored
        // with scale 2. Text that BigDecimal cannot parse throws NumberFormatException.
        if (!Util.isEmptyString(editMinValue.getText().toString()))
            profile.setDecimal(editMinValue.getTag().toString(), new BigDecimal(editMinValue.getText().toString()));
        if (!Util.isEmptyString(editSalesStatus.getText().toString()))
            profile.setString(editSalesStatus.getTag().toString(), editSalesStatus.getText().toString());
        if (!Util.isEmptyString(editZoneId.getText().toString()))
            profile.setString(editZoneId.getTag().toString(), editZoneId.getText().toString());
        if (!Util.isEmptyString(editRespCode.getText().toString()))
            profile.setString(editRespCode.getTag().toString(), editRespCode.getText().toString());

        // Position 0 means no choice and adds nothing. Any other position is turned back into a
        // code, so position 3 stores "B". Both spinners share this C/P/B mapping.
        if (spinRespLevel.getSelectedItemPosition() != 0)
            profile.setString(spinRespLevel.getTag().toString(), getTypeOfForIndex(spinRespLevel.getSelectedItemPosition()));

        if (spinTypeOf.getSelectedItemPosition() != 0)
            profile.setString(spinTypeOf.getTag().toString(), getTypeOfForIndex(spinTypeOf.getSelectedItemPosition()));

        // The row goes back to the caller under "result" with RESULT_OK, and finish closes this
        // screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", profile);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker leaves its field unchanged. Each case
     * writes the picker's "result" string into the field that matches the request code, and an
     * unknown code is ignored. RESP_LEVEL_REQUEST converts the returned code into a spinner
     * position instead, so "P" selects position 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case CUSTOMER_REQUEST:
                    editCustomerId.setText(data.getStringExtra("result"));
                    break;
                case SALES_MANAGER_REQUEST:
                    editSalesManagerId.setText(data.getStringExtra("result"));
                    break;
                case SALESPERSON_REQUEST:
                    editSalespersonId.setText(data.getStringExtra("result"));
                    break;
                case OPERATIONS_USER_REQUEST:
                    editOperationsUserId.setText(data.getStringExtra("result"));
                    break;
                case OPPORTUNITY_ID_REQUEST:
                    editOpportunityId.setText(data.getStringExtra("result"));
                    break;
                case ACT_TYPE_REQUEST:
                    editActType.setText(data.getStringExtra("result"));
                    break;
                case PROSPECT_TYPE_REQUEST:
                    editProspectTypeId.setText(data.getStringExtra("result"));
                    break;
                case STATUS_REQUEST:
                    editSalesStatus.setText(data.getStringExtra("result"));
                    break;
                case ZONE_ID_REQUEST:
                    editZoneId.setText(data.getStringExtra("result"));
                    break;
                case RESP_CODE_REQUEST:
                    editRespCode.setText(data.getStringExtra("result"));
                    break;
                case RESP_LEVEL_REQUEST:
                    spinRespLevel.setSelection(getTypeOfIndex(data.getStringExtra("result")));
                    break;
            }
        }
    }

    /**
     * Fills the form from the profile at the selected position. This relies on the adapter having
     * been filled from mProfiles in the same order.
     */
    private class ProfileSelectedListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            TableRow p = mProfiles.get(position);
            // A row without an id leaves the form untouched, so choosing it keeps whatever is
            // already entered.
            if (!Util.isEmptyString(p.getString("id"))) {
                // Text fields are overwritten with whatever the profile holds under their tag,
                // with no check for emptiness.
                editCustomerId.setText(p.getString(editCustomerId.getTag().toString()));
                editSalesManagerId.setText(p.getString(editSalesManagerId.getTag().toString()));
                editSalespersonId.setText(p.getString(editSalespersonId.getTag().toString()));
                editOperationsUserId.setText(p.getString(editOperationsUserId.getTag().toString()));
                editOpportunityId.setText(p.getString(editOpportunityId.getTag().toString()));
                // The numeric fields are set only when the profile has a value, so a blank entry
                // there keeps the field's previous number.
                if (!Util.isEmptyString(p.getString(editActDays.getTag().toString())))
                    editActDays.setText(p.getString(editActDays.getTag().toString()));
                editActType.setText(p.getString(editActType.getTag().toString()));
                editProspectTypeId.setText(p.getString(editProspectTypeId.getTag().toString()));
                if (!Util.isEmptyString(p.getString(editLastOrderDays.getTag().toString())))
                    editLastOrderDays.setText(p.getString(editLastOrderDays.getTag().toString()));
                if (!Util.isEmptyString(p.getString(editMinValue.getTag().toString())))
                    editMinValue.setText(p.getString(editMinValue.getTag().toString()));
                editSalesStatus.setText(p.getString(editSalesStatus.getTag().toString()));
                editZoneId.setText(p.getString(editZoneId.getTag().toString()));
                editRespCode.setText(p.getString(editRespCode.getTag().toString()));
                // Both spinner positions come from getTypeOfIndex, so an unrecognised code selects
                // position 0, which returnFilter later leaves out.
                spinTypeOf.setSelection(getTypeOfIndex(p.getString(spinTypeOf.getTag().toString())));
                spinRespLevel.setSelection(getTypeOfIndex(p.getString(spinRespLevel.getTag().toString())));
            }
        }

        /**
         * Nothing happens when the selection clears, and the form keeps its current values.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
