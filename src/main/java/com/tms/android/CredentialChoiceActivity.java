/*
 * Decides the first screen after launch. It reads optional vendor login values from the launching
 * intent's Uri. It then uses the saved base URL and stored PINs either to start the next activity
 * and finish at once, or to show two buttons that choose username/password or PIN login.
 * handleVendorLogin copies the vendor values into the intents bound for the welcome and SCAC
 * screens.
 */
package com.tms.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;

import java.util.Set;

/**
 * Activity which asks for the login credentials (if they have not already been entered).
 */
public class CredentialChoiceActivity extends Activity
{
    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @Bind(R.id.buttonUserNamePassword) Button buttonUserNamePassword;
    @Bind(R.id.buttonPin) Button buttonPin;

    SharedPreferences settings;
    /**
     * Sentinel for no PIN: it is the preference default and the starting value of firstPIN and
     * pinSetList, and it is compared with equals.
     */
    public static final String NONE = "NONE";

    //for vendor login
    String vendor = null;
    String database = null;
    String sessionId = null;
    String userName = null;
    String scac = null;
    /**
     * True only for the checked scheme with host login; the five strings above then hold its query
     * parameters, with null where a parameter is absent.
     */
    boolean vendorLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Uri incomingData = null;
        String scheme = getIntent().getScheme();

        if ("mcleod2018".equals(scheme)) {
            //This is a vendor login, so must let it in regardless of what is locally set up

            incomingData = getIntent().getData();
            String path = incomingData.getHost();
            if ("login".equals(path)) {
                vendorLogin = true;

                vendor = incomingData.getQueryParameter("vendor");
                database = incomingData.getQueryParameter("database");
                sessionId = incomingData.getQueryParameter("sessionId");
                userName = incomingData.getQueryParameter("userName");
                scac = incomingData.getQueryParameter("scac");
            }
        }

        //set up "hosted" tms url
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Written on each create, before the saved base URL is read below.
        pref.edit().putString("url", getResources().getString(R.string.base_url)).apply();

        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(getColor(R.color.statusBarPaleGray));
            }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credential_choice);

        // Bind views with ButterKnife
        ButterKnife.bind(this);

        // LinkButtonHelper copies this static when it is constructed and loads nothing if it is
        // null, so it is set here first.
        ContextWrapper.CONTEXT = getApplicationContext();
        String savedUrl = TmsHttpRequest.getBaseUrl(this);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        String currentPIN = settings.getString("carrierdriver.current_pin", NONE);


        String firstPIN = NONE;
        String pinSetList = NONE;

        Set<String> pinSet = PINUtil.getPINSet();
        if (pinSet.size() > 0) {
            // Only the first PIN of the set affects routing; the list is only logged.
            firstPIN = PINUtil.getPINsAsArray()[0];
            pinSetList = PINUtil.getPINListAsString();
        }

        Log.d(Util.getTag(), "CredentialChoiceActivity: url found: [" + savedUrl + "]");
        Log.d(Util.getTag(), "CredentialChoiceActivity: current PIN found: [" + maskPin(currentPIN) + "]");
        Log.d(Util.getTag(), "CredentialChoiceActivity: PIN set found: [" + maskPin(pinSetList) + "]");
        Log.d(Util.getTag(), "CredentialChoiceActivity: first PIN in set: [" + maskPin(firstPIN) + "]");


        //if there is a url configured, we've already asked, therefore do not ask again
        //UNLESS it's a vendor login
        if ((savedUrl != null && !savedUrl.isEmpty()) ||
                !currentPIN.equals(NONE) || !firstPIN.equals(NONE)) {
            Intent nextIntent;
            // Example: a saved URL with no PIN at all goes to WelcomeScreenActivity with vendor
            // extras, while any current or stored PIN goes to CarrierDriverWelcome without them.
            if (currentPIN.equals(NONE) && firstPIN.equals(NONE)) {
                //prevent carrier driver welcome screen from trying to run, it will just hang.
                nextIntent = new Intent(this, WelcomeScreenActivity.class);
                handleVendorLogin(nextIntent);
            }
            else {
                nextIntent = new Intent(this, CarrierDriverWelcome.class);
            }
            startActivity(nextIntent);
            // finish() does not end onCreate, so the listeners below are still attached to the
            // bound buttons.
            finish();
        } else if ((savedUrl == null || savedUrl.isEmpty()) && vendorLogin) {
            // Reached only with no saved URL and no PIN during a vendor login, which skips the
            // choice and goes straight to SCAC entry.
            Intent nextIntent = new Intent(this, AskSCACActivity.class);
            handleVendorLogin(nextIntent);
            startActivity(nextIntent);
            finish();
        }

        // With no URL, no PIN and no vendor login, neither branch above runs and these buttons are
        // the only way forward.
        buttonUserNamePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CredentialChoiceActivity.this, AskSCACActivity.class);
                handleVendorLogin(intent);
                startActivity(intent);
                finish();
            }
        });

        // The PIN path carries no vendor extras.
        buttonPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CredentialChoiceActivity.this, AskPINActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Hide PIN values in log output, only telling whether one is present
     */
    private static String maskPin(String pin) {
        // Null is not equal to NONE, so it is also logged as ****.
        return NONE.equals(pin) ? pin : "****";
    }

    /**
     * Add the extras if this is a vendor login
     */
    private void handleVendorLogin(Intent i) {
        // Always set, so the next screen sees an explicit false.
        i.putExtra("vendorLogin", vendorLogin);
        if (vendorLogin) {
            i.putExtra("vendor", vendor);
            i.putExtra("database", database);
            i.putExtra("sessionId", sessionId);
            i.putExtra("userName", userName);
            i.putExtra("scac", scac);
        }
    }
}
