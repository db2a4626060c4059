/*
 * Screen where a signed-in customer fills in a freight rate request and sends it to the server as
 * a quote. onCreate binds the views, wires the picker buttons and prefills the company name from
 * the parent customer row. The contact, origin city, destination city and trailer type pickers
 * report back through onActivityResult, each under its own request code. The send menu item runs
 * validation and builds one XML quote element from the fields. A background task PUTs that element
 * and reports success or failure in a toast, while a shared progress dialog is shown.
 */
package com.tms.android.customers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.ContactThumbActivity;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.models.RowCustomer;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.views.CustomCityEdit;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.CustomThumbEdit;
import com.tms.android.lib.views.PhoneNumberEdit;

/**
 * Extends LmeUserActivity, whose setContentView overload takes a functional area code along with
 * the layout.
 */
public class RateRequestActivity extends LmeUserActivity {
    /**
     * The four request codes are the only values onActivityResult acts on, so a new picker needs
     * its own distinct code and a case there.
     */
    private static final int CONTACT_REQUEST = 0;
    private static final int ORIGIN_REQUEST = 1;
    private static final int DESTINATION_REQUEST = 2;
    private static final int TRAILER_TYPE_REQUEST = 3;
    /**
     * Functional area code passed to setContentView when the screen is built.
     */
    public final String functionalArea = "D";
    @Bind(R.id.mainLayout)RelativeLayout mRelativeLayout;
    @Bind(R.id.status)Spinner spinRespondBy;
    @Bind(R.id.companyName)CustomEdit editCompanyName;
    @Bind(R.id.contactName)CustomThumbEdit editContactName;
    @Bind(R.id.contactEmail)CustomEdit editEmail;
    @Bind(R.id.phone)PhoneNumberEdit editPhone;
    @Bind(R.id.fax)CustomEdit editFax;
    @Bind(R.id.originName)CustomEdit editOriginName;
    @Bind(R.id.originCsz)CustomCityEdit editOriginCsz;
    @Bind(R.id.actualShipDate)CustomDateEdit editPickupDate;
    @Bind(R.id.destinationName)CustomEdit editDestName;
    @Bind(R.id.destinationCsz)CustomCityEdit editDestCsz;
    @Bind(R.id.actualDelDate)CustomDateEdit editDeliveryDate;
    @Bind(R.id.stopCases)CustomEdit editAddlStops;
    @Bind(R.id.equipId1)CustomThumbEdit editEquipmentType;
    @Bind(R.id.comments)CustomEdit editComments;
    @Bind(R.id.shipperCszThumb) ImageButton btnOriginCsz;
    @Bind(R.id.contactThumb) ImageButton btnContactName;
    @Bind(R.id.consigneeCszThumb) ImageButton btnDestCsz;
    @Bind(R.id.trailerTypeThumb) ImageButton btnTrailerTypeThumb;
    /**
     * Stays null unless the user is signed in and the parent row is a RowCustomer. The company
     * name prefill and the customer-specific contact picker only happen when it is set.
     */
    private RowCustomer mRowCustomer;
    /**
     * Holds the origin city text the last time focus changed on the origin field and the text
     * differed from it. Nothing else in this class reads it.
     */
    private String mOldShipperAddress;
    private ProgressDialog mProgressDialog;
    /**
     * Kept so that the inner task can use the activity as the context for its progress dialog.
     */
    private Activity mParentActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument and the functional area go to the LmeUserActivity overload, and
        // ButterKnife binding must come after it so the views exist.
        setContentView(R.layout.activity_rate_request, false, functionalArea);
        ButterKnife.bind(this);
        // The instanceof check also covers a null parent row, so the cast cannot fail.
        if(Util.isSignedIn(this) && RowUsers.getParentRow() != null && RowUsers.getParentRow() instanceof RowCustomer)
            mRowCustomer = (RowCustomer) RowUsers.getParentRow();
        mParentActivity = this;
        // setupThumbs registers the generic contact picker first, and the customer branch below
        // then registers a second listener on the same field.
        setupThumbs();
        setFieldsEnabled(true);
        if(mRowCustomer != null){
            editCompanyName.setText(mRowCustomer.getString("name"));
            // This listener puts the customer row into the intent as "data" and redirects it to
            // ContactThumbActivity, so the picker can offer that customer's contacts.
            editContactName.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = editContactName.getIntent();
                    i.putExtra("data", mRowCustomer);
                    i.setClass(RateRequestActivity.this, ContactThumbActivity.class);
                    startActivityForResult(i, CONTACT_REQUEST);
                }
            });
        }else{
            // Without a customer row there is no contact list to pick from, so the thumb is
            // hidden.
            editContactName.setThumbVisible(false);
        }

        editOriginCsz.setHint("Select city...");
        // Records the field text whenever focus changes and the text differs from the last
        // recorded value.
        editOriginCsz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(Util.hasChanged(mOldShipperAddress, ((CustomEdit)v).getText().toString()))
                    mOldShipperAddress = ((CustomEdit)v).getText().toString();
            }
        });
        editDestCsz.setHint("Select city...");
        // Tapping the destination field itself opens the same city picker as its thumb button,
        // using DESTINATION_REQUEST.
        editDestCsz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(editDestCsz.getIntent(), DESTINATION_REQUEST);
            }
        });

        editEquipmentType.setDisplayMode();
        editEquipmentType.setHint("Select type...");
        editEquipmentType.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editEquipmentType.getIntent(), TRAILER_TYPE_REQUEST);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_and_edit, menu);
        // Walks every inflated item and hides only menu_advanced_search from the shared
        // new_and_edit menu.
        for(int x=0; x<menu.size(); x++){
            switch(menu.getItem(x).getItemId()){
                case R.id.menu_advanced_search:
                    menu.getItem(x).setVisible(false);
                    break;

            }
        }

        // Returning true makes the menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only menu_send acts, but returning true reports every item as handled, so unmatched
        // items never reach the superclass.
        switch(item.getItemId()){
            case R.id.menu_send:
                sendQuote();
                break;
        }
        return true;
    }

    /**
     * Gives callers the root layout of the screen.
     */
    public RelativeLayout getLayout(){
        return mRelativeLayout;
    }

    /**
     * Switches every input field and thumb button together. It is only called with true here, so
     * the form starts editable.
     */
    private void setFieldsEnabled(boolean enabled){
        editCompanyName.setEnabledMode(enabled);
        editContactName.setEnabledMode(enabled);
        spinRespondBy.setEnabled(enabled);
        editEmail.setEnabledMode(enabled);
        editPhone.setEnabledMode(enabled);
        editFax.setEnabledMode(enabled);
        editOriginName.setEnabledMode(enabled);
        editOriginCsz.setEnabledMode(enabled);
        editPickupDate.setEnabledMode(enabled);
        editDestName.setEnabledMode(enabled);
        editDestCsz.setEnabledMode(enabled);
        editDeliveryDate.setEnabledMode(enabled);
        editAddlStops.setEnabledMode(enabled);
        editEquipmentType.setEnabledMode(enabled);
        editComments.setEnabledMode(enabled);

        btnOriginCsz.setEnabled(enabled);
        btnContactName.setEnabled(enabled);
        btnDestCsz.setEnabled(enabled);
        btnTrailerTypeThumb.setEnabled(enabled);
    }

    /**
     * Attaches each thumb button to its field and makes it start the picker for its request code.
     * The thumb kinds set the lookup type and title for the trailer type and contact pickers.
     */
    private void setupThumbs() {
        editOriginCsz.setThumbBox(btnOriginCsz);
        editOriginCsz.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editOriginCsz.getIntent(), ORIGIN_REQUEST);
            }
        });
        editDestCsz.setThumbBox(btnDestCsz);
        editDestCsz.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(editDestCsz.getIntent(), DESTINATION_REQUEST);
            }
        });

        editEquipmentType.setThumbBox(btnTrailerTypeThumb);
        editEquipmentType.setThumbKind("TRAILER_EQUIPTYPE", "Trailer Types");
        editEquipmentType.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editEquipmentType.getIntent(), TRAILER_TYPE_REQUEST);
            }
        });

        editContactName.setThumbBox(btnContactName);
        editContactName.setThumbKind("CONTACT_EMAIL", "Contact");
        editContactName.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(editContactName.getIntent(), CONTACT_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled picker, or any result other than RESULT_OK, leaves the fields unchanged.
        // super is called in every case.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACT_REQUEST: {
                    editContactName.setText(data.getStringExtra("result"));
                    // Fill phone and email from the first matching contact
                    for(TableRow tRow: mRowCustomer.getContacts()){
                        if(tRow.getString("name").equals(data.getStringExtra("result"))){
                            editPhone.setText(tRow.getString("phone"));
                            editEmail.setText(tRow.getString("email"));
                            break;
                        }
                    }
                    break;
                }case ORIGIN_REQUEST:{
                    // City pickers return a RowCity under "CITY", which sets the field's city and
                    // its text.
                    editOriginCsz.setCity((RowCity)data.getSerializableExtra("CITY"));
                    break;
                }case DESTINATION_REQUEST: {
                    editDestCsz.setCity((RowCity)data.getSerializableExtra("CITY"));
                    break;
                }case TRAILER_TYPE_REQUEST:
                    editEquipmentType.setText(data.getStringExtra("result"));
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first one that fails, returning
     * false; true means every check passed. The spinner position decides the required contact
     * method: 0 needs email, 1 phone and 2 fax. For example, position 1 with an empty phone field
     * gives the phone message, even if email is blank too.
     */
    private boolean validateRequest(){
        if(Util.isEmptyString(editCompanyName.getText().toString()))
            Toast.makeText(this, "Company name must be entered to request a quote.", Toast.LENGTH_SHORT).show();
        else if(Util.isEmptyString(editContactName.getText().toString()))
            Toast.makeText(this, "Contact name must be entered to request a quote.", Toast.LENGTH_SHORT).show();
        else if(spinRespondBy.getSelectedItemPosition() == 0 && Util.isEmptyString(editEmail.getText().toString()))
            Toast.makeText(this, "Email address must be entered to request a quote.", Toast.LENGTH_SHORT).show();
        else if(spinRespondBy.getSelectedItemPosition() == 1 && Util.isEmptyString(editPhone.getText().toString()))
            Toast.makeText(this, "Phone number must be entered to request a quote.", Toast.LENGTH_SHORT).show();
        else if(spinRespondBy.getSelectedItemPosition() == 2 && Util.isEmptyString(editFax.getText().toString()))
            Toast.makeText(this, "Fax number must be entered to request a quote.", Toast.LENGTH_SHORT).show();
        else if(Util.isEmptyString(editOriginCsz.getText().toString()))
            Toast.makeText(this, "Origin location must be entered to request a quote.", Toast.LENGTH_SHORT).show();
        else if(Util.isEmptyString(editDestCsz.getText().toString()))
            Toast.makeText(this, "Destination location must be entered to request a quote.", Toast.LENGTH_SHORT).show();
        else if(Util.isEmptyString(editEquipmentType.getText().toString()))
            Toast.makeText(this, "Trailer type must be selected to request a quote.", Toast.LENGTH_SHORT).show();
        else
            return true;

        return false;
    }
    /**
     * Does nothing if validation fails. Otherwise it builds one self-closing quote element whose
     * attributes come from the form, then hands it to SendQuoteTask.
     */
    private void sendQuote(){
        if(validateRequest()) {

            StringBuilder xml = new StringBuilder();
            xml.append("<quote ");
            xml.append("contact_name=\"").append(XmlHelper.protectSpecialCharacters(editContactName.getText().toString())).append("\" ");
            xml.append("customer_name=\"").append(XmlHelper.protectSpecialCharacters(editCompanyName.getText().toString())).append("\" ");
            xml.append("email=\"").append(XmlHelper.protectSpecialCharacters(editEmail.getText().toString())).append("\" ");
            xml.append("phone=\"").append(XmlHelper.protectSpecialCharacters(editPhone.getText().toString())).append("\" ");
            xml.append("fax=\"").append(XmlHelper.protectSpecialCharacters(editFax.getText().toString())).append("\" ");
            // The date attributes are written only when a date has been picked, so an empty date
            // is left out instead of being sent blank.
            if(editPickupDate.getDate() != null)
                xml.append("ship_date=\"").append(DataFormatter.dateXmlConvert(editPickupDate.getDate())).append("\" ");
            if(editDeliveryDate.getDate() != null)
                xml.append("delivery_date=\"").append(DataFormatter.dateXmlConvert(editDeliveryDate.getDate())).append("\" ");
            // Combines the respond-by choice, additional stops and comments into one notes
            // attribute, for example "Please respond by Email. Additional stops: 2. Fragile".
            xml.append("notes=\"")
                    .append("Please respond by ").append(spinRespondBy.getSelectedItem().toString()).append(". ")
                    .append("Additional stops: ").append(XmlHelper.protectSpecialCharacters(editAddlStops.getText().toString())).append(". ")
                    .append(XmlHelper.protectSpecialCharacters(editComments.getText().toString()))
                    .append("\" ");
            xml.append("equipment_type_id=\"").append(XmlHelper.protectSpecialCharacters(editEquipmentType.getText().toString())).append("\" ");
            xml.append("shipper_name=\"").append(XmlHelper.protectSpecialCharacters(editOriginName.getText().toString())).append("\" ");
            // The city id, name, state and zip attributes are present only when a RowCity was
            // chosen through the picker. Typed text alone adds no shipper city attributes.
            RowCity orig = editOriginCsz.getCity();
            if(orig != null){
                xml.append("shipper_city_id=\"").append(orig.getString("id")).append("\" ");
                xml.append("shipper_city_name=\"").append(orig.getCity()).append("\" ");
                xml.append("shipper_state=\"").append(orig.getState()).append("\" ");
                xml.append("shipper_zip_code=\"").append(orig.getZip()).append("\" ");
            }
            xml.append("consignee_name=\"").append(XmlHelper.protectSpecialCharacters(editDestName.getText().toString())).append("\" ");
            // The consignee side follows the same rule: without a picked RowCity, no consignee
            // city attributes are written.
            RowCity dest = editDestCsz.getCity();
            if(dest != null ) {
                xml.append("consignee_city_id=\"").append(dest.getString("id")).append("\" ");
                xml.append("consignee_city_name=\"").append(dest.getCity()).append("\" ");
                xml.append("consignee_state=\"").append(dest.getState()).append("\" ");
                xml.append("consignee_zip_code=\"").append(dest.getZip()).append("\" ");
            }
            // Closes the element after the trailing space left by the last attribute.
            xml.append(" />");

            new SendQuoteTask().execute(xml.toString());
        }
    }

    /**
     * Runs the upload off the main thread. It yields the HTTP status code, or null when the
     * request throws.
     */
    private class SendQuoteTask extends AsyncTask<String, Void, Integer>{
        @Override
        protected void onPreExecute(){
            // Runs on the main thread before the upload. The dialog is stored in the activity
            // field so that onPostExecute and onDestroy can dismiss it.
            mProgressDialog = ProgressDialog.show(mParentActivity, "", "Creating quote...");
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // PUTs the XML to the quote creation endpoint, and code() yields the response
                // status.
                HttpRequest request = TmsHttpRequest.put(RateRequestActivity.this, "/dispatch/quotes/create", params[0]);
                return request.code();
            } catch (HttpRequest.HttpRequestException e) {
                // A failed request returns null instead of a code, and onPostExecute treats null
                // as a failure.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer responseCode){
            mProgressDialog.dismiss();
            // Any status below 400 counts as success. For example, 201 gives the success toast,
            // while 500 or null gives the failure toast.
            if(responseCode != null && responseCode < 400){
                Toast.makeText(RateRequestActivity.this, "Rate request created successfully.", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(RateRequestActivity.this, "Could not create rate request, please call for a quote.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the customer menu is opened with NEW_TASK and
        // CLEAR_TOP, so the screens above it are cleared instead of duplicated.
        super.onBackPressed();
        Intent parentIntent = new Intent(this, CustomerMenuActivity.class);
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing when the activity is destroyed
        // mid-upload, so it is not left attached to a dead window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
