/*
 * Lets the user view or send a rate confirmation for one movement, whose id arrives as the
 * "movementId" intent extra. onCreate binds the views, and if the contact name is empty it fetches
 * the movement's confirmation defaults on a worker thread. These fill the contact fields, the memo
 * and the contact id. The send menu item validates the form and serialises it in dataToXml. It
 * then either downloads a PDF to open in a viewer or PUTs the XML to the server, finishing on HTTP
 * 201. Worker threads hand UI work back through the static handler, and each posts the
 * progress-dialog dismissal from its finally block.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.DocumentDesignerTemplate;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.CustomEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.YesNoToggle;
import com.tms.android.parsers.DocumentDesignerTemplateParser;
import com.tms.android.parsers.RateConfirmationParser;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

public class RateConfirmationSendActivity extends LmeActivity {
    public final String functionalArea = "D";

    /**
     * Created on the first onCreate, which runs on the main thread, so every runnable posted to it
     * runs on the main looper. Being static, it is shared by all instances of this activity.
     */
    private static Handler sHandler;
    /**
     * Read once in onCreate and used in every request path and in the XML's movementId attribute.
     */
    private String mMoveId;
    /**
     * Set only when the defaults request returns at least one record. dataToXml writes it as it
     * stands.
     */
    private String mContactId;
    private ArrayAdapter<DocumentDesignerTemplate> mTemplateArrayAdapter;
    /**
     * Each of the three long operations replaces this dialog before starting its thread.
     * dismissPDRunnable dismisses whichever dialog is current.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Built during construction on the main thread. It is used only to delay the no-PDF-viewer
     * toast posted from the send thread.
     */
    private final Handler mToastHandler = new Handler();

    /**
     * Posted from each worker's finally block, so the dialog closes on the main thread on success,
     * on failure and after an early return from catch.
     */
    private Runnable dismissPDRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    };
    @Bind(R.id.mainLayout) ViewGroup mViewGroup;
    @Bind(R.id.templateNumber) Spinner spinTemplateNumber;
    @Bind(R.id.contactName) CustomEdit editContactName;
    @Bind(R.id.contactEmail) EmailEdit editContactEmail;
    @Bind(R.id.contactFax) CustomEdit editContactFax;
    /**
     * The toggles come in pairs; setupToggles registers each member of a pair as the other's
     * companion.
     */
    @Bind(R.id.isDisplay) YesNoToggle isDisplay;
    @Bind(R.id.isNotDisplay) YesNoToggle isNotDisplay;
    @Bind(R.id.isEmail) YesNoToggle isEmail;
    @Bind(R.id.isNotEmail) YesNoToggle isNotEmail;
    @Bind(R.id.isFax) YesNoToggle isFax;
    @Bind(R.id.isNotFax) YesNoToggle isNotFax;
    @Bind(R.id.comments) CustomEdit editComments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_confirmation, false, functionalArea);
        // Must run before any @Bind field below is used.
        ButterKnife.bind(this);

        // Created only once, on the first onCreate; later instances reuse it.
        if (sHandler == null) {
            sHandler = new Handler();
        }

        Intent intent = getIntent();
        // The launching intent must carry a movementId extra, which keys every request this screen
        // makes.
        mMoveId = intent.getExtras().getString("movementId");
        // The template spinner starts with an empty adapter. Its row is hidden through the tag set
        // on the spinner in the layout, so that tag must be non-null.
        mTemplateArrayAdapter = new ArrayAdapter<DocumentDesignerTemplate>(this, android.R.layout.simple_spinner_item);
        spinTemplateNumber.setAdapter(mTemplateArrayAdapter);
        LmeUtil.setRowHidden(mViewGroup, spinTemplateNumber.getTag().toString());

        // Defaults are requested only when the name field has no text, so text already present
        // there is not overwritten.
        if (editContactName.getText() == null || editContactName.getText().length() ==0){
            populateDefaults();
        }

        setupToggles();

    }

    /**
     * Display starts checked, and each pair is linked both ways as companions. Both members of a
     * pair flag the pair's first toggle as changed, so change tracking lives on isDisplay, isEmail
     * and isFax only.
     */
    private void setupToggles(){
        isDisplay.setChecked(true);
        isDisplay.addCompanionToggle(isNotDisplay);
        isDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isDisplay.setHasChanged(true);
            }
        });
        isNotDisplay.addCompanionToggle(isDisplay);
        isNotDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isDisplay.setHasChanged(true);
            }
        });
        isEmail.addCompanionToggle(isNotEmail);
        isEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isEmail.setHasChanged(true);
            }
        });
        isNotEmail.addCompanionToggle(isEmail);
        isNotEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isEmail.setHasChanged(true);
            }
        });
        isFax.addCompanionToggle(isNotFax);
        isFax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isFax.setHasChanged(true);
            }
        });
        isNotFax.addCompanionToggle(isFax);
        isNotFax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isFax.setHasChanged(true);
            }
        });

    }

    /**
     * Validation runs before any network work. When email is chosen, an empty address shows a
     * toast, and an address failing isEmailValid returns from here without a toast. A missing
     * contact name also stops the send. Only after these checks does the dialog appear and the
     * worker start.
     */
    private void sendReport(){
        if (editContactEmail.hasFocus()) {
            editContactEmail.clearFocus();
        }
        if (isEmail.isChecked()) {
            if (Util.isEmptyString(editContactEmail.getText().toString())) {
                showMessage("An email address is required if choosing to email the rate confirmation.");
                return;
            } else {
                if (!editContactEmail.isEmailValid()){
                    return;
                }
            }

        }
        // Path used only by the display branch; the send branch builds its own URL-encoded path.
        final String imageUrl = "/movements/" + mMoveId + "/sendConfirmation";

        if (Util.isEmptyString(editContactName.getText().toString())){
            showMessage("You must supply a contact name to send a confirmation.");
            return;
        }

        // Shown before the thread starts; dismissPDRunnable in the finally block closes it.
        mProgressDialog = ProgressDialog.show(RateConfirmationSendActivity.this, "", "Running report", true);

        Thread t = new Thread() {

            public void run() {
                Looper.prepare();

                try{
                    // The XML is built on the worker thread from the views' current state.
                    String data = dataToXml();
                    Log.d(Util.getTag(), data);
                    // With display checked, the report is fetched as a PDF and the send branch
                    // does not run. The email and fax choices travel inside the XML in both
                    // branches.
                    if (isDisplay.isChecked()) {
                        // Issues a PUT carrying the XML to the movement's sendConfirmation path
                        // and returns a Uri for the downloaded PDF file.
                        Uri path = TmsHttpRequest.getFileToUri(getApplicationContext(), imageUrl, null, null, "pdf", data, "PUT");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try
                        {
                            startActivity(intent);
                        }
                        catch(ActivityNotFoundException e)
                        {
                            Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");

                            mToastHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showMessage("Unable to find an app to display the report. Please install a pdf reader to your device.");
                                }
                            }, 1000);
                        }

                    } else {
                        // Only 201 Created counts as success and closes the screen. For example, a
                        // 200 response keeps the form open and shows "could not be sent".
                        HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/movements/" + URLEncoder.encode(mMoveId, "UTF-8") + "/sendConfirmation", data);

                        final int code = request.code();

                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (code == HttpURLConnection.HTTP_CREATED) {
                                    finish();
                                } else {
                                    showMessage("Rate confirmation could not be sent.");
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to get rate confirmation");
                    final StringBuilder reason = new StringBuilder("");
                    if (!Util.isEmptyString(e.getMessage())) {
                        reason.append(e.getMessage());
                    }

                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("Unable to send rate confirmation. " + reason);
                        }
                    }, 500);

                    return;
                } finally {
                    // Runs even after the return in catch, so the dialog is always dismissed.
                    sHandler.post(dismissPDRunnable);
                }
            }
        };

        t.start();

    }

    /**
     * Clears the template adapter and refills it from the customTemplates endpoint. The adapter is
     * touched only on the main thread via sHandler. An empty body skips parsing, and a null parse
     * result adds nothing.
     */
    private void fillTemplatesArray(){
        mTemplateArrayAdapter.clear();

        mProgressDialog = ProgressDialog.show(RateConfirmationSendActivity.this, "", "Populating list of available templates", true);
        Thread t = new Thread() {

            public void run() {
                Looper.prepare();

                try{
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/customTemplates", null);
                    if (!request.isBodyEmpty()){
                        DocumentDesignerTemplateParser parser = new DocumentDesignerTemplateParser();
                        final List<DocumentDesignerTemplate> temps = parser.parseDataSet(request.body());

                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (temps != null){
                                    for(DocumentDesignerTemplate t : temps){
                                        mTemplateArrayAdapter.add(t);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to get list of available templates.");
                    return;
                } finally {
                    sHandler.post(dismissPDRunnable);
                }
            }
        };

        t.start();
    }


    /**
     * Fetches the movement's confirmation defaults and copies the first record into the form and
     * mContactId. For example, two returned records fill the form from the first one only. A
     * failure shows a toast immediately, and the dialog is still dismissed in finally.
     */
    private void populateDefaults(){
        mProgressDialog = ProgressDialog.show(RateConfirmationSendActivity.this, "", "Populating default values.", true);

        Thread t = new Thread() {

            public void run() {
                Looper.prepare();

                try{
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/"+ URLEncoder.encode(mMoveId, "UTF-8")+"/confirmationDefaults", null);
                    if (!request.isBodyEmpty()){
                        RateConfirmationParser parser = new RateConfirmationParser();
                        final List<RateConfirmation> conf = parser.parseDataSet(request.body());

                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Guards against a null or empty parse result, leaving the fields
                                // untouched.
                                if (conf != null && conf.size() > 0 ){
                                    editContactName.setText(conf.get(0).getContactName());
                                    editContactEmail.setText(conf.get(0).getContactEmail());
                                    editContactFax.setText(conf.get(0).getContactFax());
                                    editComments.setText(conf.get(0).getMemo());
                                    mContactId = conf.get(0).getContactId();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to get list of available templates.");
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("Unable to load default values.");
                        }
                    });
                    return;
                } finally {
                    sHandler.post(dismissPDRunnable);
                }
            }
        };

        t.start();

    }

    /**
     * Builds one self-closing rateConfirmation element. The ids are written as they are, and the
     * text fields are passed through protectSpecialCharacters. Email, fax and memo are omitted
     * when empty, and the memo has double quotes removed before escaping. For example, movement
     * M1, contact C7, name Pat with only display on gives <rateConfirmation movementId="M1"
     * contactId="C7" contactName="Pat" sendFax="false" print="true" sendEmail="false" />.
     */
    private String dataToXml(){
        StringBuilder sb = new StringBuilder();
        sb.append("<rateConfirmation ");
        sb.append("movementId=\"").append(mMoveId).append("\" ");
        sb.append("contactId=\"").append(mContactId).append("\" ");
        sb.append("contactName=\"").append(XmlHelper.protectSpecialCharacters(editContactName.getText().toString())).append("\" ");
        if (editContactEmail.getText() != null && !editContactEmail.getText().toString().equals("")){
            sb.append("contactEmail=\"").append(XmlHelper.protectSpecialCharacters(editContactEmail.getText().toString())).append("\" ");
        }
        if (editContactFax.getText() != null && !editContactFax.getText().toString().equals("")){
            sb.append("contactFax=\"").append(XmlHelper.protectSpecialCharacters(editContactFax.getText().toString())).append("\" ");
        }
        if (editComments.getText() != null && !editComments.getText().toString().equals("")) {
            String cleanedMemo = XmlHelper.protectSpecialCharacters(editComments.getText().toString().replace("\"", ""));
            sb.append("memo=\"").append(cleanedMemo).append("\" ");
            Log.i(Util.getTag(getApplicationContext()), cleanedMemo);
        }
        sb.append("sendFax=\"").append(isFax.isChecked()).append("\" ");
        // The print attribute carries the display toggle's state.
        sb.append("print=\"").append(isDisplay.isChecked()).append("\" ");
        sb.append("sendEmail=\"").append(isEmail.isChecked()).append("\" ");

        sb.append("/>");

        Log.d("LoadMaster", sb.toString());

        return sb.toString();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                sendReport();
                break;
            default:
                break;
        }
        // Returns true for every item, so all selections count as handled here.
        return true;
    }
    /**
     * Uses the application context and a short duration. Callers on worker threads reach it
     * through a handler.
     */
    private void showMessage(String msg){
        Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        t.show();
    }
}
