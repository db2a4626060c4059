/*
 * Serves two modes chosen by the "mode" extra: mode 0 composes a new message from a
 * server-supplied form, and any other mode (default 2) shows a received message read-only. In
 * compose mode, PopulateFormSpinnerTask loads the form list, FormSelectedListener builds the
 * chosen form's views through FormTranslationManager, and sending turns the EditText values into
 * packet XML that SendMessageTask posts. In display mode, SendAckTask posts a status packet when
 * the message is below status 100. Both network tasks share mXml, and storeMessageForRetry saves
 * whatever mXml holds.
 */
package com.tms.android.mc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.FormTranslationManager;
import com.tms.android.lib.parsers.McFormParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.services.PositionTrackerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Send MobileComm message to the server
 */
public class DriverMessageActivity extends LmeDriverActivity {
    @Bind(R.id.dynamicFormLayout)
    LinearLayout dynamicFormLayout;
    @Bind(R.id.mcForms)
    Spinner spinForms;
    @Bind(R.id.mcFormsLabel)
    TextView tvFormsLabel;

    /**
     * Functional area code passed to setContentView; onCreateOptionsMenu also compares it to the
     * message's type to decide whether Reply is offered.
     */
    private final String functionalArea = "O";
    private ProgressDialog mProgressDialog;
    private String mUnitId;
    private TableRow mFormTableRow;
    private ArrayAdapter<TableRow> mFormAdapter;
    /**
     * Views produced for the current form, in display order; getMessageText reads only the
     * EditText entries from this list.
     */
    private List<View> mFormViews = new ArrayList<>();
    private RowMcMessage mRowMcMessage;
    private Handler mUiHandler;
    private Location mLocation;
    /**
     * Packet XML last built for posting, either a message or an acknowledgement; this is what
     * storeMessageForRetry saves.
     */
    private String mXml;
    private boolean mIsReply;

    /**
     * Static, so it is shared by every instance of this activity; onCreate and onCreateOptionsMenu
     * each reload it from their own intent because a reply screen started from here sets it to 0.
     */
    static int MODE = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reply_send, menu);

        Intent intent = getIntent();
        String type = "";

        if (intent.hasExtra("message"))
        {
            RowMcMessage mcMessage = (RowMcMessage) intent.getSerializableExtra("message");
            type = mcMessage.getString("message_type");
        }

        // Reply is shown only in mode 2 and only for messages whose type equals the functional
        // area "O". Send is hidden in mode 2, so any other mode shows Send and hides Reply.
        MODE = intent.getIntExtra("mode", 2);

        for(int i = 0; i < menu.size(); i++)
        {
            switch (menu.getItem(i).getItemId())
            {
                case R.id.menu_reply:
                    if(MODE != 2 || !type.equals(functionalArea))
                        menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_send:
                    if(MODE == 2)
                        menu.getItem(i).setVisible(false);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_reply:
                replyToMessage();
                break;
            case R.id.menu_send:
                sendMessage();
                break;
        }
        // Returns true for every item, including ones not handled here, so nothing is passed on to
        // the superclass.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_send_message, false, functionalArea);
        ButterKnife.bind(this);

        mIsReply = getIntent().getBooleanExtra("isReply", false);
        mUiHandler = new Handler();

        mFormAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mFormAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinForms.setAdapter(mFormAdapter);
        spinForms.setOnItemSelectedListener(new FormSelectedListener());

        // The current user's type master code is used as both the unit and the address of outgoing
        // packets.
        mUnitId = RowUsers.getCurrentUser().getTypeMasterCode();

        MODE = getIntent().getIntExtra("mode", 2);

        // Location is read once here, so the position sent with a message is the one taken when
        // the screen opened; if it is null, generateMessageXml leaves out the position elements.
        if(MODE == 0) {
            new PopulateFormSpinnerTask().execute();

            PositionTrackerService tracker = new PositionTrackerService(this);

            if (tracker.canGetLocation()) {
                mLocation = tracker.getLocation();
                tracker.stopUsingGPS();
                if (mLocation == null) {
                    Log.i(Util.getTag(getApplicationContext()), "MobileComm: location was NULL from position tracker when creating message.");
                }
            } else {
                Log.e(Util.getTag(getApplicationContext()), "MobileComm: no permissions to get location!");
                tracker.showSettingsAlert();
            }
        }
        else
        {
            spinForms.setVisibility(View.GONE);
            tvFormsLabel.setVisibility(View.GONE);
            // Display mode expects a RowMcMessage under "message"; the received form is rebuilt
            // from its stored definition and text.
            mRowMcMessage = (RowMcMessage)getIntent().getSerializableExtra("message");

            createDisplayForm();

            // The acknowledgement packet carries value 100, so a message already at 100 or above
            // is not acknowledged again.
            if(mRowMcMessage.getInt("msg_sending_status") < 100)
                new SendAckTask().execute();
        }
    }

    private class PopulateFormSpinnerTask extends AsyncTask<Void, Void, List<TableRow>> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverMessageActivity.this, "",
                    "Getting list of available forms...", true);
        }

        @Override
        protected List<TableRow> doInBackground(Void... arg0) {
            try {
                HashMap<String, String> qParams = new HashMap<>();
                // Fixed query asking for forms of type "I" for this vendor id; the response may be
                // served from the request cache.
                qParams.put("vendorId", "MCLEODMOBL");
                qParams.put("formType", "I");

                String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/mcmessages/forms", qParams);
                // Any response that does not start with an XML declaration returns null and leaves
                // the spinner empty; the same happens on any exception.
                if(xml.startsWith("<?xml")) {
                    McFormParser parser = new McFormParser();
                    List<TableRow> list = parser.parseDataSet(xml);

                    // Add a placeholder item at the top of the list
                    TableRow blank = new TableRow();
                    blank.setString("id", "Please select a form...");
                    list.add(0, blank);

                    return list;
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to get form list for combo", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<TableRow> forms) {
            // The dialog is dismissed on both success and failure; a null list adds nothing to the
            // adapter.
            mProgressDialog.dismiss();

            if (forms != null) {
                // Fill the combo box
                mFormAdapter.addAll(forms);
                mFormAdapter.notifyDataSetChanged();

                if (mIsReply) {
                    // Select the first real form, skipping the placeholder
                    if (forms.size() > 1) {
                        // A reply preselects the first real form at index 1; with only the
                        // placeholder in the list, nothing is chosen.
                        spinForms.setSelection(1);
                    }
                }
            }
        }
    }

    private class FormSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Clear any stored xml
            mXml = null;

            // Any selection invalidates XML built for the previous form. Position 0 is the
            // placeholder, so the form is cleared and a send would use form number "0" with empty
            // text.
            if (pos == 0) {
                dynamicFormLayout.removeAllViews();
                mFormTableRow = null;
                mFormViews = new ArrayList<>();
            } else {
                mFormTableRow = (TableRow) parent.getItemAtPosition(pos);
                createForm(mFormTableRow);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    private void createForm(TableRow form) {
        mFormTableRow = form;

        dynamicFormLayout.removeAllViews();
        FormTranslationManager tm = new FormTranslationManager();
        // The translation manager turns the form definition plus any field data into views; the
        // returned list replaces mFormViews before its views are added.
        mFormViews = tm.getDynamicViews(form.getString("form_definition"),
            form.getString("__fieldData"), form.getString("id"), this);

        for (View v : mFormViews) {
            dynamicFormLayout.addView(v);
        }
    }

    private void createDisplayForm() {
        if(mRowMcMessage != null) {
            FormTranslationManager tm = new FormTranslationManager();
            mFormViews = tm.getDynamicViews(mRowMcMessage.getString("mc_form_definition"), mRowMcMessage.getString("message_text"), mRowMcMessage.getString("mc_form_number"), this);

            for (View v : mFormViews) {
                // Views are made non-clickable and not focusable by touch so the received message
                // cannot be edited in place.
                v.setClickable(false);
                v.setFocusableInTouchMode(false);
                dynamicFormLayout.addView(v);
            }
        }
    }

    private void replyToMessage() {
        Intent newMessageActivity = new Intent();
        // The reply opens a fresh compose screen in mode 0 with isReply set, which preselects the
        // first form once the list loads.
        newMessageActivity.putExtra("mode", 0);
        newMessageActivity.putExtra("isReply", true);
        newMessageActivity.setClass(getApplicationContext(), DriverMessageActivity.class);
        startActivity(newMessageActivity);
    }

    private void sendMessage() {
        String messageText = getMessageText();
        mXml = generateMessageXml(messageText);
        new SendMessageTask().execute();
    }

    /**
     * Joins each EditText's trimmed text as "~text  " in view order, then escapes XML special
     * characters. For form "5" with fields "abc" and " x " the result is "~~abc  ~x  "; for form
     * "0" it is "~abc  ~x  ". With no form selected the text is empty.
     */
    private String getMessageText() {
        String s = "";

        if(mFormTableRow != null && mFormTableRow.getString("id") != null) {

            // Forms other than "0" start with an extra leading separator
            StringBuilder builder;

            if (mFormTableRow.getString("id").equals("0"))
                builder = new StringBuilder();
            else
                builder = new StringBuilder("~");

            for (View v : mFormViews) {
                if (v instanceof EditText) {
                    String text = ((EditText)v).getText().toString().trim();
                    builder.append("~").append(text).append("  ");
                }
            }

            s = XmlHelper.protectSpecialCharacters(builder.toString());
        }

        return s;
    }

    private String generateMessageXml(String messageText) {
        String formNum = "0";

        if(mFormTableRow != null) {
            formNum = mFormTableRow.getString("id");
        }

        StringBuilder xml = new StringBuilder("<packets><data>");
        xml.append("<type>").append("message").append("</type>");
        xml.append("<unit>").append(mUnitId).append("</unit>");
        xml.append("<address>").append(mUnitId).append("</address>");
        xml.append("<formNumber>").append(formNum).append("</formNumber>");
        xml.append("<value>").append(messageText).append("</value>");
        xml.append("<messageDate>").append(DataFormatter.dateMcMessageXmlConvert(new Date())).append("</messageDate>");

        // positionDate is the fix time of the stored location, not the send time that messageDate
        // carries.
        if(mLocation != null) {
            xml.append("<latitude>").append(mLocation.getLatitude()).append("</latitude>");
            xml.append("<longitude>").append(mLocation.getLongitude()).append("</longitude>");
            xml.append("<positionDate>").append(DataFormatter.dateMcMessageXmlConvert(new Date(mLocation.getTime()))).append("</positionDate>");
        }
        else
        {
            Log.e(Util.getTag(), "generateMessageXml: mLocation was null, could not add latitude or longitude");
        }

        xml.append("</data></packets>");

        return xml.toString();
    }

    private String generateStatusXml() {
        StringBuilder xml = new StringBuilder("<packets><data>");
        xml.append("<type>").append("status").append("</type>");
        // Acknowledges the displayed message by its id with status value 100 and the current time.
        xml.append("<messageNo>").append(mRowMcMessage.getString("id")).append("</messageNo>");
        xml.append("<value>").append("100").append("</value>");
        xml.append("<date>").append(DataFormatter.dateMcMessageXmlConvert(new Date())).append("</date>");
        xml.append("</data></packets>");

        return xml.toString();
    }

    private void storeMessageForRetry() {
        DBHelper dbHelper = new DBHelper(ContextWrapper.CONTEXT);
        Date loadDate = new Date();
        // Saves the current mXml under the "mc_message" table key, stamped with the current time.
        dbHelper.addGenericTableEntry("mc_message", loadDate, mXml);
    }

    private class SendMessageTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverMessageActivity.this, "",
                    "Sending message...", true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int responseCode;
            try {
                Log.d(Util.getTag(getApplicationContext()), mXml);
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", mXml);
                responseCode = request.code();
            } catch (HttpRequest.HttpRequestException ex) {
                Log.e(Util.getTag(), "Unable to send Mobile Comm message", ex);
                // A transport failure is reported as 400, so whether it is queued for retry
                // depends on how ResendUtil classifies 400.
                responseCode = 400; // Bad Request
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            mProgressDialog.dismiss();

            // Codes below 400 count as success and close the screen with RESULT_OK; on failure the
            // screen stays open with the composed form.
            if (responseCode < 400) {
                Toast.makeText(DriverMessageActivity.this, "Message sent successfully.", Toast.LENGTH_SHORT).show();

                startService(new Intent(getApplicationContext(), AttemptResendService.class));

                setResult(RESULT_OK);
                finish();
            } else if (ResendUtil.shouldRetryRequest(responseCode)) {
                Toast.makeText(DriverMessageActivity.this, "Unable to send message. The system will automatically attempt to resend at a later time.", Toast.LENGTH_LONG).show();
                storeMessageForRetry();
            } else {
                Toast.makeText(DriverMessageActivity.this, "Unable to send message due to fatal error. Automatic resend will not be attempted. Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class SendAckTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int responseCode;
            try {
                // mXml is overwritten with the status packet so that storeMessageForRetry queues
                // the acknowledgement rather than any message.
                mXml = generateStatusXml();
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", mXml);
                responseCode = request.code();
            } catch (HttpRequest.HttpRequestException ex) {
                Log.e(Util.getTag(), "Unable to send Mobile Comm Ack", ex);
                responseCode = 400; // Bad Request
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // No toast or dialog is shown for the acknowledgement; only retryable codes lead to
            // storage, and success needs no handling.
            if (ResendUtil.shouldRetryRequest(responseCode)) {
                storeMessageForRetry();
            }
        }
    }

    /**
     * This runs only while registered on the bus, between onResume and onPause. IN_VEHICLE may
     * replace this screen with the warning activity.
     */
    @Subscribe
    public void busEvent(Integer activityType) {
        if (activityType == DetectedActivity.IN_VEHICLE) {
            // shouldCheckActivty comes from the superclass; finishing after starting the warning
            // takes this screen off the back stack.
            if (shouldCheckActivty()) {
                Intent warningIntent = new Intent(this.getApplicationContext(), DriverWarningActivity.class);
                this.startActivity(warningIntent);
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBusInstance().register(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            getBusInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }
}
