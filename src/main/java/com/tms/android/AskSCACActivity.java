/*
 * Obtains a SCAC, either from a vendor-login intent or from a dialog, and looks it up with a GET
 * to a configurable lookup URL. On success it stores the returned server URL under "url" in the
 * default preferences and opens WelcomeScreenActivity. onCreate chooses the path: a vendor login
 * carrying a non-empty scac starts GetURLForSCACTask at once, and anything else shows the dialog,
 * whose submit paths run the same task. handleVendorLogin passes the vendor fields read in
 * onCreate on to the welcome screen. Cancelling returns to CredentialChoiceActivity, and failed
 * lookups show an error that asks again outside vendor login.
 */
package com.tms.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.Util;
import java.net.HttpURLConnection;

public class AskSCACActivity extends AppCompatActivity {

    // UI references.
    ProgressBar pb;
    SharedPreferences settings;

    /**
     * The vendor fields stay null unless the launching intent has vendorLogin set.
     */
    String vendor = null;
    String database = null;
    String sessionId = null;
    String userName = null;
    String scac = null;
    boolean vendorLogin = false;
    /**
     * Kept so the keyboard action can dismiss the dialog; each askSCAC call replaces it with the
     * new dialog.
     */
    Dialog scacDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_scac);
        Intent i = getIntent();
        this.vendorLogin = i.getBooleanExtra("vendorLogin", false);
        if(this.vendorLogin) {
            this.vendor = i.getStringExtra("vendor");
            this.database = i.getStringExtra("database");
            this.sessionId = i.getStringExtra("sessionId");
            this.userName = i.getStringExtra("userName");
            this.scac = i.getStringExtra("scac");
        }

        // Hide the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Get progressbar
        this.pb = (ProgressBar) findViewById(R.id.progressBar);
        this.pb.setVisibility(View.GONE);

        // Get settings/preferences
        this.settings = PreferenceManager.getDefaultSharedPreferences(this);

        // A vendor login without a SCAC falls back to the dialog, and its vendor fields are still
        // forwarded after a successful lookup.
        if(this.vendorLogin && this.scac != null && !this.scac.isEmpty()) {
            new GetURLForSCACTask(this.scac).execute();
        } else {
            askSCAC();
        }
    }

    /**
     * Each call builds a new dialog. Cancel, Back and outside touches all go to
     * CredentialChoiceActivity without changing stored settings.
     */
    private void askSCAC() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_scac, null);
        builder.setTitle("Acme 2015");
        builder.setCancelable(true);
        builder.setView(view);

        final EditText scacEdit = (EditText) view.findViewById(R.id.editSCAC);
        scacEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyboard Done or Enter submits; the dialog is dismissed by hand because only
                // button clicks close it automatically.
                if ( actionId == R.id.editSCAC || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE ) {
                    if (scacDialog != null) {
                        scacDialog.dismiss();
                    }
                    handleScacSubmit(scacEdit);
                    return true;
                }
                return false;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                handleScacSubmit(scacEdit);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(AskSCACActivity.this, CredentialChoiceActivity.class);
                AskSCACActivity.this.startActivity(i);
                AskSCACActivity.this.finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent i = new Intent(AskSCACActivity.this, CredentialChoiceActivity.class);
                AskSCACActivity.this.startActivity(i);
                AskSCACActivity.this.finish();
            }
        });

        Dialog dialog = builder.create();
        this.scacDialog = dialog;
        // Show the keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * An empty SCAC reopens the dialog with no message. Input is not trimmed or uppercased, so it
     * is sent exactly as typed.
     */
    private void handleScacSubmit(final EditText scacEdit) {
        if(scacEdit.getText().toString().isEmpty()) {
            askSCAC();
        } else {
            new GetURLForSCACTask(scacEdit.getText().toString()).execute();
        }
    }

    private void setServerUrl(String serverUrl) {
        // Store the server URL
        Log.i(getString(R.string.tag), "Setting server URL");
        if (serverUrl.startsWith("https://") || serverUrl.startsWith("http://")){
            SharedPreferences.Editor editor = this.settings.edit();
            editor.putString("url", serverUrl);
            editor.apply();
        }
    }

    /**
     * Represents an asynchronous task that looks up the server URL for a SCAC.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetURLForSCACTask extends AsyncTask<Void, Void, Boolean> {

        private final String mSCAC;
        /**
         * Stays 0 if the request throws; that case falls into the unavailable branch.
         */
        private int mResponseCode;
        /**
         * Response body with one trailing slash removed; it may be empty even when the status is
         * below 400.
         */
        private String mNewURL;

        GetURLForSCACTask(String scac) {
            this.mSCAC = scac;
        }

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {
                // Make request and get the server URL back
                // The lookup host is the "scacLookupUrl" setting, by default the hosted lookup service.
                String lookupUrl = settings.getString("scacLookupUrl", getString(R.string.scac_lookup_url));
                // The SCAC is URI-encoded into the query, so "AB CD" is sent as ?scac=AB%20CD.
                HttpRequest request = new HttpRequest(lookupUrl + "?scac="+Uri.encode(this.mSCAC), "GET");
                Log.i(Util.getTag(AskSCACActivity.this.getApplicationContext()), request.url().toString());
                this.mNewURL = request.body();
                if(!Util.isEmptyString(this.mNewURL)) {
                    if(this.mNewURL.endsWith("/")) {
                        Log.d(Util.getTag(), "GetURLForSCACTask: server URL ends with '/', truncating.");
                        this.mNewURL = this.mNewURL.substring(0, this.mNewURL.length()-1);
                    }
                    Log.i(Util.getTag(), this.mNewURL);
                } else {
                    Log.e(Util.getTag(), "Empty URL back from server!");
                }
                this.mResponseCode = request.code();
                success = this.mResponseCode < 400;
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            pb.setVisibility(View.GONE);
            // A status below 400 with an empty body still counts as a failure here.
            if(success && this.mNewURL != null && !this.mNewURL.isEmpty()) {
                // Store server URL
                setServerUrl(this.mNewURL);

                // Go to welcome page
                Intent i = new Intent(AskSCACActivity.this, WelcomeScreenActivity.class);
                handleVendorLogin(i);
                AskSCACActivity.this.startActivity(i);
                AskSCACActivity.this.finish();
            } else {
                // Vendor-login failures show an error with no retry listener, whatever the
                // response code, so the dialog is not reopened.
                if(AskSCACActivity.this.vendorLogin) {
                    Util.showDialogError(AskSCACActivity.this, "Attempt to authenticate from " + AskSCACActivity.this.vendor + " failed due to invalid SCAC ["+this.mSCAC+"]");
                    Log.d(Util.getTag(getApplicationContext()), "Attempt to login from " + AskSCACActivity.this.vendor + " failed due to invalid SCAC [" + this.mSCAC + "]");
                } else if (this.mResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // Show alert: SCAC was not found
                    Util.showDialogError(AskSCACActivity.this, "SCAC [" + this.mSCAC + "] was not found. Please contact your LoadMaster or PowerBroker administrator.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ask again
                            askSCAC();
                        }
                    });
                    Log.d(Util.getTag(getApplicationContext()), "SCAC [" + this.mSCAC + "] was not found: auth responseCode='" + this.mResponseCode + "'");
                } else {
                    // Show alert: unavailable
                    Util.showDialogError(AskSCACActivity.this, "SCAC Server is currently unavailable. Please try again later.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ask again
                            askSCAC();
                        }
                    });
                    Log.d(Util.getTag(getApplicationContext()), "SCAC Server unavailable: auth responseCode='"+this.mResponseCode+"'");
                }
            }
        }
    }

    /**
     * vendorLogin is always forwarded, even when false, and the other vendor values only when it
     * is true; the SCAC itself is not forwarded.
     */
    private void handleVendorLogin(Intent i) {
        i.putExtra("vendorLogin", this.vendorLogin);
        if(this.vendorLogin) {
            i.putExtra("vendor",    this.vendor);
            i.putExtra("database",  this.database);
            i.putExtra("sessionId", this.sessionId);
            i.putExtra("userName",  this.userName);
        }
    }
}
