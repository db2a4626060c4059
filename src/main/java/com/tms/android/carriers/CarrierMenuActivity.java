/*
 * Builds the carrier's main menu. After the layout is bound, each button gets a click listener
 * that opens one screen, and buttons the role metadata in ContextWrapper.META disallows are
 * hidden, first in onCreate and then in setButtonsVisible. When META is null, none of those checks
 * hides anything. onCreate and onResume both clear the launcher badge and reset
 * GcmIntentService.badgeCount. Logout clears the stored device entry and registration id, then
 * WaitForLogoutTask polls off the main thread until Util.isSignedIn is false, opens the welcome
 * screen and finishes this activity.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.tms.android.AboutUsActivity;
import com.tms.android.BrandingHelper;
import com.tms.android.LinkButtonHelper;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.services.AttemptResendService;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CarrierMenuActivity extends LmeActivity {
    /**
     * The generated CarrierMenuActivity$$ViewBinder fills these fields, so they stay non-private
     * and non-final, and each id must exist in activity_carrier_menu.
     */
    @Bind(R.id.btnAvailableLoads) Button btnAvailableLoads;
    @Bind(R.id.btnMovements) Button btnMovements;
    @Bind(R.id.btnAvailableTractors) Button btnAvailableTractors;
    @Bind(R.id.btnOfferedLoads) Button btnOfferedLoads;
    @Bind(R.id.btnManageCarrierDrivers) Button btnManageCarrierDrivers;
    @Bind(R.id.btnManagePreferredLanes) Button btnManagePreferredLanes;
    @Bind(R.id.btnManageEquipmentPreferences) Button btnManageEquipmentPreferences;
    @Bind(R.id.btnOSD) Button btnOSD;
    @Bind(R.id.btnSettlements) Button btnSettlements;
    @Bind(R.id.btnEditProfile) Button btnEditProfile;
    @Bind(R.id.btn_sign_in) Button btnLogout;
    @Bind(R.id.btn_contact_us) Button btnContactUs;
    @Bind(R.id.btn_about) Button btnAbout;

    @Bind(R.id.custLogo) ImageView mCustLogo;
    @Bind(R.id.textLogo) TextView mTextLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind needs the views inflated, so setContentView has to run before it, and
        // every listener below relies on the bound fields being non-null.
        setContentView(R.layout.activity_carrier_menu, false);

        //ButterKnife binding
        ButterKnife.bind(this);

        //The menu screen has no toolbar
        mToolbar.setVisibility(View.GONE);

        //Set colors for runtime branding
        resetStatusBarColor();

        // Clearing the launcher badge and zeroing the shared counter together keeps them in step,
        // so the next count starts from zero.
        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;

        btnOfferedLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), OfferedLoadsListActivity.class));
            }
        });

        btnAvailableLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AvailableLoadsMenuActivity.class));
            }
        });

        btnMovements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MovementsListActivity.class));
            }
        });

        btnSettlements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CarrierPayrollListActivity.class));
            }
        });

        btnOSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CarrierOsdHdrListActivity.class));
            }
        });

        //RBAC: Preferred Lanes
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes")) {
            // A hidden button gets no click listener, because the listener is attached only in the
            // else branch, which is also taken when META is null.
            btnManagePreferredLanes.setVisibility(View.GONE);
        }
        else {
            btnManagePreferredLanes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), LanePrefsListActivity.class));
                }
            });
        }

        btnManageCarrierDrivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CarrierDriverListActivity.class));
            }
        });

        btnAvailableTractors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AvailableTractorsListActivity.class));
            }
        });

        //RBAC: Equipment
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid")) {
            btnManageEquipmentPreferences.setVisibility(View.GONE);
        }
        else {
            SharedPreferences prefsLmeVersion = PreferenceManager.getDefaultSharedPreferences(this);
            // Missing keys read as 0, so with no stored version the label becomes "Equipment". For
            // example, version 15 with any revision, or 16 revision 1, gets "Equipment", while 16
            // revision 2 or 17 keeps the layout's text.
            int lmeMajor = prefsLmeVersion.getInt("lmeVersion", 0);
            int lmeMinor = prefsLmeVersion.getInt("lmeRevision", 0);

            // Versions before 16, and 16 revision 1, get the plain "Equipment" label.
            if(lmeMajor < 16 || (lmeMajor == 16 && lmeMinor == 1)) {
                btnManageEquipmentPreferences.setText("Equipment");
            }

            btnManageEquipmentPreferences.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), EquipmentPrefsListActivity.class));
                }
            });
        }

        // Edit profile is checked twice, here against toolbar:updateAction and in
        // setButtonsVisible against Entire screen, so it stays visible only if both are allowed or
        // META is null.
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "toolbar:updateAction")) {
            btnEditProfile.setVisibility(View.GONE);
        }
        else {
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                }
            });
        }

        // The order matters: sign-in state is cleared first, and the task below leaves this screen
        // only after Util.isSignedIn reflects that.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //This clears the user from being signed in
                //All subsequent sign-ins will require you to go through the WelcomeScreenActivity
                (new Util()).clearDeviceEntry(getApplicationContext());
                (new GcmUtil()).clearRegistrationId(getApplicationContext());

                WaitForLogoutTask waitForLogoutTask = new WaitForLogoutTask();
                waitForLogoutTask.execute();
            }
        });

        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrandingHelper.sendContactUsEmail(getApplicationContext());
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        // Runs after the listeners are attached, so it can hide buttons that already have one,
        // such as btnMovements, btnSettlements or btnOSD.
        setButtonsVisible();

        // Uses the bound logo views, so it has to come after ButterKnife.bind.
        BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);

        (new LinkButtonHelper(this)).loadLinkButtons();
        startService(new Intent(getApplicationContext(), AttemptResendService.class));

        // A failure here is logged and not rethrown, so the menu still finishes starting;
        // String.valueOf turns a null message into the text "null".
        try {
            Crashlytics.setString("deviceId", Util.getDeviceId(getApplicationContext()));
        }
        catch(Exception e) {
            Log.e(Util.getTag(), String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        // Repeats the badge reset from onCreate, because returning to an existing menu instance
        // calls onResume but not onCreate.
        super.onResume();
        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;
    }

    /**
     * Apart from btnAbout, this only ever hides buttons. btnAbout is shown or hidden both ways,
     * depending on branding. As in onCreate, a null META hides none of the role-checked buttons.
     */
    private void setButtonsVisible() {
        //RBAC: Editing movements
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "dispatchStatusPanel:tButtonPreAssign"))
            btnMovements.setVisibility(View.GONE);

        //RBAC: Settlement summary
        if(ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist"))
            btnSettlements.setVisibility(View.GONE);

        //RBAC: OS&D
        if(ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOSD"))
            btnOSD.setVisibility(View.GONE);

        //RBAC: Edit profile
        if(ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "Entire screen"))
            btnEditProfile.setVisibility(View.GONE);

        //RBAC: Runtime Branding
        if(!BrandingHelper.currentCompanyHasRuntimeBranding(ContextWrapper.META))
            btnAbout.setVisibility(View.GONE);
        else
            btnAbout.setVisibility(View.VISIBLE);

        Log.i(Util.getTag(getApplicationContext()), "Service version: " + ContextWrapper.SERVICE_VERSION);
    }

    /**
     * As a non-static inner class it can call the activity's startActivity and finish, and it
     * keeps the activity referenced until the loop ends.
     */
    private class WaitForLogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Checks every 250 ms, and an interrupt is ignored so the loop simply checks again; it
            // ends only when Util.isSignedIn returns false.
            while(Util.isSignedIn(getApplicationContext())) {
                try {Thread.sleep(250);} catch(InterruptedException ie) {}
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, and finish removes the menu so Back from the
            // welcome screen does not return to it.
            startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
            finish();
        }
    }
}
