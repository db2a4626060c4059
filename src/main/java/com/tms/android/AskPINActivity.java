/*
 * Obtains a PIN, either typed into a dialog or passed in the launching intent as "autoRedeem",
 * redeems it with the PIN web service, then logs in with it to get an auth token before opening
 * CarrierDriverWelcome. onCreate and onNewIntent choose the path. A PIN that PINUtil already knows
 * skips straight to the welcome screen, and a silent re-login goes directly to LoginWithPINTask.
 * Otherwise RedeemPINTask runs and, on success, chains into LoginWithPINTask. Both tasks share the
 * activity's progress bar and the silent flags read in onCreate, which decide the extras sent to
 * the welcome screen. Failures show an error dialog that either asks for the PIN again or clears
 * stored credentials and returns to CredentialChoiceActivity.
 */
package com.tms.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.parsers.MobileMovePinParser;

import java.net.HttpURLConnection;
import java.util.List;

public class AskPINActivity extends Activity {

    ProgressBar mProgressBar;
    SharedPreferences mPrefs;
    /**
     * Overwritten in onCreate by the intent extra, so it becomes null when the extra is absent;
     * onCreate checks for both null and empty.
     */
    String mAutoRedeemPIN = "";
    /**
     * Read by LoginWithPINTask.onPostExecute to send refreshMoveSilently to the welcome screen
     * instead of justLoggedIn=true.
     */
    boolean mRedeemSilently = false;
    /**
     * With an autoRedeem PIN, this makes onCreate skip redeeming and log in directly;
     * LoginWithPINTask also forwards reloginSilently and lets it override the other welcome
     * extras.
     */
    boolean mReLoginSilently = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_pin);

        // Hide the action bar.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Get progressbar    
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        
        // The application context, not the activity, is stored in this static field, so the stored
        // reference outlives this screen.
        ContextWrapper.CONTEXT = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent i = getIntent();
        this.mAutoRedeemPIN = i.getStringExtra("autoRedeem");
        this.mRedeemSilently = i.getBooleanExtra("redeemPinSilently", false);
        this.mReLoginSilently = i.getBooleanExtra("reloginSilently", false);
        Log.d(Util.getTag(), "AskPINActivity: AUTO_REDEEM=[" + this.mAutoRedeemPIN + "], REDEEM_PIN_SILENTLY=[" + this.mRedeemSilently + "], RELOGIN_SILENTLY=[" + this.mReLoginSilently +"]");

        // A missing or empty autoRedeem value means the user must type the PIN; otherwise one of
        // the three branches below runs without showing the dialog.
        if (this.mAutoRedeemPIN == null || this.mAutoRedeemPIN.isEmpty()) {
            askPIN();
        } else {
            Log.i(Util.getTag(), "AskPINActivity.onCreate: got autoRedeem value: ["+this.mAutoRedeemPIN+"]");
            if(this.mReLoginSilently) {
                Log.d(Util.getTag(), "AskPINActivity.onCreate: performing silent re-login");
                new LoginWithPINTask(this.mAutoRedeemPIN).execute();
            } else {
                // A PIN that is already stored needs no redeem or login, so the welcome screen is
                // told to refresh the move silently rather than treat this as a fresh login.
                if(PINUtil.validatePINExists(this.mAutoRedeemPIN)) {
                    Log.d(Util.getTag(), "AskPINActivity.onCreate: PIN already exists, jumping to CarrierDriverWelcome and refreshing move silently");
                    Intent welcome = new Intent(this, CarrierDriverWelcome.class);
                    welcome.putExtra("justLoggedIn", false);
                    welcome.putExtra("refreshMoveSilently", true);
                    this.startActivity(welcome);
                    // Finishing removes this screen from the back stack, so Back from the welcome
                    // screen does not return to PIN entry.
                    this.finish();
                } else {
                    Log.d(Util.getTag(), "AskPINActivity.onCreate: performing autoredeem");
                    new RedeemPINTask(this.mAutoRedeemPIN).execute();
                }
            }
        }
    }

    /**
     * setFilters replaces the whole array, so the existing filters are copied into an array one
     * slot longer and the new filter goes last. Filters run in array order, each on the previous
     * one's output.
     */
    private void appendInputFilter(EditText et, InputFilter filter) {
        InputFilter[] oldF = et.getFilters();
        InputFilter[] newF = new InputFilter[oldF.length + 1];
        System.arraycopy(oldF, 0, newF, 0, oldF.length);
        newF[oldF.length] = filter;
        et.setFilters(newF);
    }

    public void askPIN() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_pin, null);
        builder.setTitle("Acme 2015");
        builder.setCancelable(true);
        builder.setView(view);

        final EditText pinEdit = (EditText) view.findViewById(R.id.editPIN);
        this.appendInputFilter(pinEdit, new InputFilter.AllCaps());
        this.appendInputFilter(pinEdit, new PINFilter());
        // One-element array so the anonymous listener can reach the dialog, which is created only
        // after the listener is attached; it holds null until the assignment after
        // builder.create().
        final Dialog[] dialogHolder = new Dialog[1];
        pinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done or Enter key, or the field's own action id, submits. The
                // dialog is dismissed here by hand because, unlike the button click, an editor
                // action does not close it.
                if ( actionId == R.id.editPIN || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE ) {
                    if (dialogHolder[0] != null) {
                        dialogHolder[0].dismiss();
                    }
                    AskPINActivity.this.handlePINSubmit(pinEdit);
                    return true;
                }
                return false;
            }
        });

        // A button click closes the dialog before this runs, so handlePINSubmit always starts with
        // no dialog showing.
        builder.setPositiveButton("Add Load", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                AskPINActivity.this.handlePINSubmit(pinEdit);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clear away the pin
                clearPINAndAbort(pinEdit.getText().toString());
            }
        });
        // Runs when the cancelable dialog is closed by Back or by touching outside, and aborts the
        // same way as the Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearPINAndAbort(pinEdit.getText().toString());
            }
        });

        Dialog dialog = builder.create();
        dialogHolder[0] = dialog;
        // Show the keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

    }

    /**
     * Replaces the letters I and O with the digits 1 and 0.
     */
    private class PINFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {

            CharSequence filtered = source;

            String origStr = filtered.toString();
            filtered = filtered.toString().replace("I", "1").toString();
            filtered = filtered.toString().replace("O", "0").toString();

            // Returning null tells the framework to keep the original input, so unchanged text
            // passes through untouched.
            if(origStr.equals(filtered.toString())) {
                filtered = null;
            }

            return filtered;
        }
    }

    /**
     * Called from both submit paths of the dialog. Input is not trimmed, so a PIN of only spaces
     * counts as non-empty and is sent as is.
     */
    private void handlePINSubmit(final EditText pinEdit) {
        if(pinEdit.getText().toString().isEmpty()) {
            makeToast("Sorry, no pin was entered.", Toast.LENGTH_LONG);
            // The dialog has closed, so ask again rather than leave an empty screen.
            askPIN();
        } else {
            // Starts the redeem step; LoginWithPINTask runs only if RedeemPINTask succeeds.
            new RedeemPINTask(pinEdit.getText().toString()).execute();
        }
    }

    /**
     * Handles a PIN delivered while this activity instance already exists. Unlike onCreate, it
     * does not read reloginSilently and does not update mAutoRedeemPIN or the silent flags, so
     * those keep their onCreate values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without autoRedeem leaves the current screen and any open dialog as they are.
        if(intent.hasExtra("autoRedeem")) {
            String pin = intent.getStringExtra("autoRedeem");
            Log.i(Util.getTag(), "AskPINActivity.onNewIntent: got autoRedeem value: ["+pin+"]");
            if(PINUtil.validatePINExists(pin)) {
                Log.d(Util.getTag(), "AskPINActivity.onNewIntent: PIN already exists, jumping to CarrierDriverWelcome and refreshing move silently");
                Intent welcome = new Intent(this, CarrierDriverWelcome.class);
                welcome.putExtra("justLoggedIn", false);
                welcome.putExtra("refreshMoveSilently", true);
                this.startActivity(welcome);
                this.finish();
            } else {
                new RedeemPINTask(pin).execute();
            }
        }
    }

    /**
     * Represents an asynchronous redeem pin task used to authenticate the user.
     */
    @SuppressLint("StaticFieldLeak")
    private class RedeemPINTask extends AsyncTask<Void, Void, Boolean> {

        private final String mPIN;
        /**
         * Stays null when the response body is empty or the request throws; onPostExecute then
         * takes the failure branch.
         */
        private List<TableRow> movePins;
        /**
         * Stays 0 if an exception occurs before the code is read, which onPostExecute reports as
         * the server being unavailable because 0 is not 204.
         */
        private int mResponseCode;

        RedeemPINTask(String pin) {
            this.mPIN = pin;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {
                String wsUrl = PINUtil.getPinWSUrl(AskPINActivity.this);
                // POSTs to the PIN service's /pins/redeemPIN path with the XML body built by
                // redeemXML.
                HttpRequest request = new HttpRequest(wsUrl + "/pins/redeemPIN", "POST");
                Log.i(Util.getTag(AskPINActivity.this.getApplicationContext()), request.url().toString());
                TmsHttpRequest.setDefaultHeaders(AskPINActivity.this, request);
                request.contentType("application/xml");
                request.send(AskPINActivity.this.redeemXML(this.mPIN));
                // body() sends the request and reads the whole response; the code read afterwards
                // comes from the same response.
                String xml = request.body();
                if(!Util.isEmptyString(xml)) {
                    Log.i(null, xml);
                    MobileMovePinParser parser = new MobileMovePinParser();
                    this.movePins = parser.parseDataSet(xml);
                } else {
                    Log.e(null, "Empty XML back from PIN server ["+wsUrl+"].");
                }
                this.mResponseCode = request.code();
                // Any status below 400 counts here, including 204; onPostExecute still needs a
                // non-empty parsed list before going on.
                success = this.mResponseCode < 400;
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgressBar.setVisibility(View.GONE);
            // Proceeding needs a status below 400, a parsed list and at least one row. Only the
            // first row is stored, even if the server returned several.
            if(success && this.movePins != null && this.movePins.size() > 0) {
                // Store first pin
                PINUtil.addPIN(this.movePins.get(0));
                // Set pin and login
                new LoginWithPINTask(this.mPIN).execute();
            } else {
                // A 204 response is reported as an unknown PIN. Any other failure, including an
                // exception (code 0) or a 200 with an empty list, is reported as the server being
                // unavailable. Both dialogs reopen the PIN prompt.
                if(this.mResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // Show alert: PIN was not found
                    Util.showDialogError(AskPINActivity.this, "PIN [" + this.mPIN + "] was not found. Please contact your broker.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ask again
                            askPIN();
                        }
                    });
                    Log.e(Util.getTag(AskPINActivity.this.getApplicationContext()), "PIN [" + this.mPIN + "] was not found: auth responseCode='" + this.mResponseCode + "'");
                } else {
                    // Show alert: unavailable
                    Util.showDialogError(AskPINActivity.this, "PIN Server is currently unavailable. Please try again later.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ask again
                            askPIN();
                        }
                    });
                    Log.e(Util.getTag(AskPINActivity.this.getApplicationContext()), "PIN Server unavailable: auth responseCode='"+this.mResponseCode+"'");
                }
            }
        }
    }

    /**
     * Builds the redeem PIN request XML from the pin, the device id and the push token.
     */
    private String redeemXML(String pin){
        // Create XML
        StringBuilder params = new StringBuilder();
        // Builds one self-closing element; pin AB&1 gives <redeem_pin_request pin="AB&amp;1"
        // device_id="…" os_type="A" push_token="…" />.
        params.append("<redeem_pin_request ");
        // The PIN is HTML-escaped so quotes, ampersands or angle brackets in it cannot break out
        // of the attribute.
        params.append("pin=\"").append(pin == null ? null : TextUtils.htmlEncode(pin)).append("\" ");//attribute encased in quotes
        // Missing preferences are sent as the literal MISSING rather than left out, so the element
        // always carries all four attributes.
        params.append("device_id=\"").append(this.mPrefs.getString("carrierdriver.appDeviceID", "MISSING")).append("\" ");
        params.append("os_type=\"A\" ");
        params.append("push_token=\"").append(this.mPrefs.getString("registration_id", "MISSING")).append("\" ");
        params.append("/>");
        return params.toString();
    }

    private void makeToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    /**
     * Used when the user cancels PIN entry and when login fails. It removes only the given PIN,
     * which from the dialog may be partly typed or empty, and restarts at
     * CredentialChoiceActivity. The local mPrefs shadows the field but opens the same default
     * preferences.
     */
    private void clearPINAndAbort(String currentlyEditedPin) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Clear the settings
        mPrefs.edit().putString("url", "").apply();
        PINUtil.removePIN(currentlyEditedPin);
        Intent i = new Intent(AskPINActivity.this, CredentialChoiceActivity.class);
        AskPINActivity.this.startActivity(i);
        AskPINActivity.this.finish();
    }

    /**
     * Instance shortcut so the connection-error dialog's listener can call the static version with
     * this activity.
     */
    private void clearAllCredentialsAndAbort() {
        AskPINActivity.clearAllCredentialsAndAbort(this);
    }

    /**
     * Public and static, taking the activity to finish as a parameter. Unlike clearPINAndAbort, it
     * removes every stored PIN, not just one.
     */
    public static void clearAllCredentialsAndAbort(Activity currentActivity) {
        // Clear away the pins and the URL
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
        // Clear the settings
        mPrefs.edit().putString("url", "").apply();
        PINUtil.removeAllPINs();
        Intent i = new Intent(currentActivity, CredentialChoiceActivity.class);
        currentActivity.startActivity(i);
        currentActivity.finish();
    }

    /**
     * Represents an asynchronous login task used to authenticate the user.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoginWithPINTask extends AsyncTask<Void, Void, Boolean> {

        private final String mPIN;
        private String mBodyString;
        private String mAuthToken;
        /**
         * Stays 0 when the connection fails; isBadURL then decides the message instead.
         */
        private int mResponseCode;
        /**
         * Set only when request.body() throws, which onPostExecute reports as a bad server address
         * rather than a server error.
         */
        private boolean isBadURL = false;

        LoginWithPINTask(String pin) {
            this.mPIN = pin;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            // Clear the current pin
            PINUtil.clearCurrentPIN();

            // Clear the GCM registration ID
            new GcmUtil().clearRegistrationId(getApplicationContext());

            // Set the current PIN
            PINUtil.setCurrentPIN(this.mPIN);

            // The PIN goes into the query string URI-encoded, so "A B" is sent as pin=A%20B.
            HttpRequest request = new HttpRequest(TmsHttpRequest.getBaseUrl(getApplicationContext()) + "/users/loginWithPIN?pin="+Uri.encode(this.mPIN), "POST");
            Log.i(Util.getTag(getApplicationContext()), request.url().toString());
            TmsHttpRequest.setDefaultHeaders(this.mPIN, getApplicationContext(), request);

            try {
                // body() sends the request and reads the whole response; connection failures
                // surface as HttpRequestException.
                mBodyString = request.body();
            } catch(HttpRequest.HttpRequestException e) {
                isBadURL = true;
                Log.e(Util.getTag(getApplicationContext()), "Unable to connect to LME customer URL ["+TmsHttpRequest.getBaseUrl(getApplicationContext())+"].", e);
                success = false;
                return success;
            }
            Log.d(Util.getTag(getApplicationContext()), "Received auth token");

            // The response body is the auth token
            mAuthToken = mBodyString;
            this.mResponseCode = request.code();
            // Any code below 400 succeeds, and the body is kept as the token even when it is
            // empty.
            success = this.mResponseCode < 400;
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgressBar.setVisibility(View.GONE);

            // The connection failure is checked first because success is also false in that case,
            // and it needs the broader reset of all credentials.
            if(isBadURL) {
                Log.e(Util.getTag(), "Unable to connect: url=[" + TmsHttpRequest.getBaseUrl(getApplicationContext()) + "]");

                // Show an alert that the IT department needs to fix the conf
                Util.showDialogError(AskPINActivity.this, "Unable to connect to [" + TmsHttpRequest.getBaseUrl(getApplicationContext()) + "]. Please contact your broker's IT department.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear all stored credentials and start the app from scratch
                        clearAllCredentialsAndAbort();
                    }
                });
            } else {
                if (success) {
                    // Set authToken
                    PINUtil.setAuthTokenForPIN(this.mPIN, this.mAuthToken);

                    // Go to welcome page
                    Intent i = new Intent(AskPINActivity.this, CarrierDriverWelcome.class);
                    if(AskPINActivity.this.mRedeemSilently) {
                        i.putExtra("justLoggedIn", false);
                        i.putExtra("refreshMoveSilently", true);
                    } else {
                        i.putExtra("justLoggedIn", true);
                    }
                    // reloginSilently is applied last and overwrites justLoggedIn. With both flags
                    // set, the extras end as justLoggedIn=false, refreshMoveSilently=true and
                    // reloginSilently=true.
                    if(AskPINActivity.this.mReLoginSilently) {
                        i.putExtra("justLoggedIn", false);
                        i.putExtra("refreshMoveSilently", true);
                        i.putExtra("reloginSilently", true);
                    }
                    AskPINActivity.this.startActivity(i);
                    AskPINActivity.this.finish();
                } else {
                    Log.e(Util.getTag(getApplicationContext()), "Server [" + TmsHttpRequest.getBaseUrl(getApplicationContext()) + "] error or unavailable: auth responseCode='" + this.mResponseCode + "'");

                    // Reaching here means the code is at least 400. Codes 400–499 are reported as
                    // unavailability and 500 or higher as a server error, and both dialogs remove
                    // only this PIN before returning to credential choice.
                    if(this.mResponseCode < 500) {
                        Util.showDialogError(AskPINActivity.this, "Server is currently unavailable. Please try again later.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface i, int v) {
                                clearPINAndAbort(mPIN);
                            }
                        });
                    } else {
                        Util.showDialogError(AskPINActivity.this, "Server experienced an error. Please try again later.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface i, int v) {
                                clearPINAndAbort(mPIN);
                            }
                        });
                    }
                }
            }
        }
    }
}
