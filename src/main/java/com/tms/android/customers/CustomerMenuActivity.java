/*
 * Shows the customer main menu. After the layout is inflated and its views bound, onCreate hides
 * the toolbar and customer logo. It gives each menu button a click listener that opens another
 * screen, composes an email, or signs the user out. Sign-out clears the stored device and
 * registration entries on the UI thread. WaitForLogoutTask then polls in the background until the
 * user is no longer signed in and, back on the UI thread, opens the welcome screen and finishes
 * this menu. Link buttons are loaded last through LinkButtonHelper.
 */
package com.tms.android.customers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tms.android.AboutUsActivity;
import com.tms.android.LinkButtonHelper;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.dsp.CustomerOrderActivity;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;

public class CustomerMenuActivity extends LmeActivity {
    @Bind(R.id.btnEntryOrder)
    Button btnEntryOrder;
    @Bind(R.id.btnTrackOrders)
    Button btnTrackOrder;
    @Bind(R.id.btnViewAged)
    Button btnViewAged;
    @Bind(R.id.btnGetQuotes)
    Button btnGetQuotes;
    @Bind(R.id.btnRateReq)
    Button btnRateReq;
    @Bind(R.id.btnSignIn)
    Button btnLogout;
    @Bind(R.id.btnContactUs)
    Button btnContactUs;
    @Bind(R.id.btnAbout)
    Button btnAbout;
    @Bind(R.id.custLogo)
    ImageView mCustLogo;
    @Bind(R.id.textLogo)
    TextView mTextLogo;

    /**
     * Static, so one Handler is shared by every instance of this activity and kept across
     * recreations.
     */
    private static Handler mUiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_menu, false);
        // Must follow setContentView: binding looks up the views in the inflated layout, and every
        // @Bind field stays null until it runs.
        ButterKnife.bind(this);
        mToolbar.setVisibility(View.GONE);

        // Only the first onCreate that finds it null builds it. A no-argument Handler uses the
        // looper of the thread running onCreate, the UI thread.
        if (mUiHandler == null) {
            mUiHandler = new Handler();
        }

        mCustLogo.setVisibility(View.GONE);

        btnEntryOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderSearchActivity = new Intent();
                orderSearchActivity.setClass(getApplicationContext(), CustomerOrderActivity.class);
                startActivity(orderSearchActivity);
            }
        });
        btnTrackOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Opens the same screen as the order-entry button; the only difference is the
                // extra "mode" set to 3.
                i.setClass(getApplicationContext(), CustomerOrderActivity.class);
                i.putExtra("mode", 3);
                startActivity(i);
            }
        });
        btnViewAged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), ParamAgedARActivity.class);
                // The aged AR report screen receives the same "mode" value 3 as order tracking.
                i.putExtra("mode", 3);
                startActivity(i);
            }
        });
        btnRateReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RateRequestActivity.class));
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear the user information
                new Util().clearDeviceEntry(getApplicationContext());

                // clear the GCM registration entry
                new GcmUtil().clearRegistrationId(getApplicationContext());

                // now wait for the sign-out to complete, then display the welcome screen
                new WaitForLogoutTask().execute();
            }
        });

        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailTo = CustomerMenuActivity.this.getResources().getString(R.string.contact_us_email_to);
                String subject = CustomerMenuActivity.this.getResources().getString(R.string.contact_us_email_subject);
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                // The message is addressed to the contact_us_email_to resource, with the subject
                // resource added as an extra.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // If no installed app can handle the intent, startActivity throws
                // ActivityNotFoundException and a short toast is shown in place of the chooser.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        new LinkButtonHelper(this).loadLinkButtons();
    }

    /**
     * Inner non-static class, so it can call the activity's getApplicationContext, startActivity
     * and finish. It keeps a reference to the activity until it completes.
     */
    private class WaitForLogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // wait for us to be signed out before returning from background task and going
            // back to UI thread to start the welcome activity again
            while (Util.isSignedIn(getApplicationContext())) {
                try {
                    // Checks the sign-in state every 250 ms. The loop ends only once
                    // Util.isSignedIn returns false, and an interrupt is swallowed so polling just
                    // resumes.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // ignore...
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // onPostExecute runs on the UI thread, so the welcome screen is started from there.
            // Finishing the menu keeps Back from returning to a signed-out menu.
            startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
            finish();
        }
    }
}
