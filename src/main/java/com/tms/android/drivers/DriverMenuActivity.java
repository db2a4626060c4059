/*
 * Main menu for a signed-in driver: it binds the menu buttons, sends each one to its screen, and
 * hides buttons based on location permission and on rights read from server metadata. onCreate
 * wires the listeners, then setPreferences loads /metadata on a worker thread into the shared
 * ContextWrapper statics and into preferences. That worker posts back to the UI thread to fill the
 * company adapter and run setButtonsVisible. Tapping the logo lets the driver pick another
 * company, which reruns setPreferences and then RefreshMetaDataAndBrandingTask; that task
 * re-applies branding and link buttons and then chains GetCurrentMovementTask.
 */
package com.tms.android.drivers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.tms.android.AboutUsActivity;
import com.tms.android.BrandingHelper;
import com.tms.android.LinkButtonHelper;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.MultiCurrencyPreferences;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;

import java.net.URLEncoder;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * mToolbar, mProgressBar, resetStatusBarColor and the two-argument setContentView are not declared
 * here and come from LmeActivity.
 */
public class DriverMenuActivity extends LmeActivity {

    @Bind(R.id.btnCurrentMovement) Button btnCurrentMove;
    @Bind(R.id.btnMyAssignments) Button btnMyAssignments;
    @Bind(R.id.btnSettlementSummary) Button btnSettlementSummary;
    @Bind(R.id.btnMobileCommunications) Button btnMobileComm;
    @Bind(R.id.btnMotorAccidents) Button btnMotorAccidents;
    @Bind(R.id.btnOSD) Button btnOSD;
    @Bind(R.id.btnEditProfile) Button btnEditProfile;
    @Bind(R.id.btnGeotab) Button btnGeotab;
    @Bind(R.id.btnSignIn) Button btnLogout;
    @Bind(R.id.btnContactUs) Button btnContactUs;
    @Bind(R.id.btnOptions) Button btnOptions;
    @Bind(R.id.btnAbout) Button btnAbout;
    @Bind(R.id.custLogo) ImageView mCustLogo;
    @Bind(R.id.textLogo) TextView mTextLogo;
    @Bind(R.id.btnLocationSettings) Button btnLocationSettings;

    /**
     * Holds the current movement. It is read from stored state in onCreate, replaced by
     * GetCurrentMovementTask, and passed to the options screen. While it is null, the current-move
     * button only shows a toast.
     */
    RowMovement mRowMovement;
    /**
     * This Handler is created on the UI thread in onCreate, so Runnables posted to it from the
     * setPreferences worker run on the UI thread. It is also handed to the HTTP helper.
     */
    Handler handler;
    /**
     * Holds the progress dialog from the latest setPreferences call. Only the worker's posted
     * Runnables dismiss it; the permission check merely hides it.
     */
    ProgressDialog pd;
    /**
     * Supplies the company choices for the change-company spinner. It is cleared before each
     * reload and filled only on the UI thread, from the metadata's companies list.
     */
    ArrayAdapter<TableRow> mCompanyAdapter;
    SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_menu, false);
        // Binding has to follow setContentView so the ids resolve, and every listener below
        // depends on the bound fields.
        ButterKnife.bind(this);

        mToolbar.setVisibility(View.GONE);
        resetStatusBarColor();
        mRowMovement = Utility.getCurrentMovement(getApplicationContext());
        handler = new Handler();

        // The launcher badge and the static counter are reset together, so later notifications
        // count from zero. onResume repeats this step.
        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;

        // Both the logo image and the logo text open the change-company dialog.
        View v = findViewById(R.id.custLogo);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCompany();
            }
        });

        v = findViewById(R.id.textLogo);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCompany();
            }
        });

        BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);

        // The adapter starts empty and setPreferences fills it once the metadata arrives.
        mCompanyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mCompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // mSettings must be assigned before setPreferences and enforceLocationPermsToShowMenu at
        // the end of onCreate, because both of them write to it.
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);

        btnCurrentMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LTL movements open the LTL assignment screen with refreshData set; every other
                // movement opens move details.
                if (mRowMovement != null) {
                    Intent i = new Intent();
                    if (mRowMovement.isLTL()) {
                        i.setClass(DriverMenuActivity.this, LTLAssignmentActivity.class);
                        i.putExtra("refreshData", true);
                    }
                    else {
                        i.setClass(DriverMenuActivity.this, MoveDetailsActivity.class);
                    }
                    startActivity(i);
                }
                else {
                    Toast.makeText(DriverMenuActivity.this, "No current movement could be found.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnMyAssignments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DriverMenuActivity.this, DriverMyLoadsListActivity.class));
            }
        });
        btnSettlementSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PayrollListActivity.class));
            }
        });
        btnMobileComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DriverMessageListActivity.class));
            }
        });
        btnMotorAccidents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MotorAccidentsListActivity.class));
            }
        });
        btnOSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DriverOsdHdrListActivity.class));
            }
        });
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
            }
        });
        btnGeotab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGeotab();
            }
        });
        // Logout clears the device entry, the registration id and the stored movement. It then
        // waits in the background until the sign-in state is gone before showing the welcome
        // screen.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new Util()).clearDeviceEntry(getApplicationContext());
                (new GcmUtil()).clearRegistrationId(getApplicationContext());
                Utility.setCurrentMovement(getApplicationContext(), null);
                new WaitForLogoutTask().execute();
            }
        });
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandingHelper.sendContactUsEmail(getApplicationContext());
            }
        });
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), OptionsMenuActivity.class);
                // The movement is read at click time, so it may be null or a value refreshed since
                // onCreate.
                i.putExtra("move", mRowMovement);
                startActivity(i);
            }
        });
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        // The resend service is started every time this menu is created.
        startService(new Intent(getApplicationContext(), AttemptResendService.class));

        try {
            Crashlytics.setString("deviceId", Util.getDeviceId(getApplicationContext()));
        } catch (Exception ex) {
            Log.e(Util.getTag(), ex.getMessage());
        }

        // Passing false lets setPreferences reuse metadata that is already loaded; it fetches only
        // when ContextWrapper.META is null.
        setPreferences(false);

        // This runs after setPreferences has only started its thread. The worker's final Runnable
        // runs after onCreate returns, so by the time setButtonsVisible checks
        // locationPermsDenied, this call has already written the flag.
        enforceLocationPermsToShowMenu(true, false);

        LinkButtonHelper lbh = new LinkButtonHelper(this);
        lbh.loadLinkButtons();
    }

    /**
     * enforceLocationPermsToShowMenu - function to hide all options except
     * "Enable Location Services" button and to display message if the app is
     * not granted location permissions.
     * @param showMessageIfDenied - whether or not to show the message dialog.
     * @param reloadActivityIfGranted - reload the activity to show all of the buttons again.
     */
    private void enforceLocationPermsToShowMenu(boolean showMessageIfDenied, boolean reloadActivityIfGranted) {
        // Logout and the location settings button are left out of this list, so a driver without
        // permission can still sign out.
        Button[] buttons = {
            btnAbout,
            btnContactUs,
            btnCurrentMove,
            btnEditProfile,
            btnGeotab,
            btnMobileComm,
            btnMotorAccidents,
            btnMyAssignments,
            btnOptions,
            btnOSD,
            btnSettlementSummary
        };

        // The menu is treated as denied only when both fine and coarse location are missing;
        // either one alone is enough to show the menu.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mSettings.edit().putBoolean("locationPermsDenied", true).apply();

            //all of these buttons should be hidden.
            for (Button btn : buttons) {
                btn.setVisibility(View.GONE);
            }

            //show ONLY the location settings button
            btnLocationSettings.setVisibility(View.VISIBLE);
            btnLocationSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the system details page for this app, where its permissions can
                    // be changed.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            if (showMessageIfDenied) {
                // The metadata progress dialog is hidden so the error dialog can be seen; the
                // worker still dismisses it later.
                if (pd != null && pd.isShowing()) pd.hide();
                String appName = getResources().getString(R.string.app_name);
                Util.showDialogError(this, appName + " uses your location to plot your current position on maps and to sort some results listings when in use.  " + appName + " also sends automated check calls (for carrier drivers only).");
            }
        }
        else {
            //permissions granted: clear the denied flag and, if requested, reload the activity so not to have stale results
            mSettings.edit().remove("locationPermsDenied").apply();

            // Only onRestart passes true. Buttons hidden above are never made visible again in
            // place, so a fresh instance is started to rebuild the full menu once permission has
            // been granted.
            if (reloadActivityIfGranted) {
                Intent intent = new Intent(this, DriverMenuActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Builds a custom-scheme login URI that carries the device id as the token and the URL-encoded
     * server base URL as the endpoint; encoding turns ':' into %3A and '/' into %2F. The URI is
     * started only if an installed activity resolves it. Otherwise, or if building the URI throws,
     * a dialog is shown instead.
     */
    private void openGeotab() {
        StringBuilder uriBuilder = new StringBuilder();
        try {
            // Build the URI to give to GeoTab
            uriBuilder.append("geotabdrive://login?")
                    .append("token=").append(Util.getDeviceId(getApplicationContext())).append("&")
                    .append("endpoint=").append(URLEncoder.encode(TmsHttpRequest.getBaseUrl(getApplicationContext()), "utf-8"));
            Log.d(Util.getTag(), "Opening Geotab Drive");

            Intent i = new Intent();
            i.setData(Uri.parse(uriBuilder.toString()));
            PackageManager packageManager = getPackageManager();
            // resolveActivity returns null when no installed app handles the scheme, and checking
            // it avoids the exception startActivity would throw in that case.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
            else {
                new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                        .setTitle("Geotab Drive Not Found")
                        .setMessage("The Geotab Drive app was not found on this device.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
        catch (Exception ex) {
            new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                    .setTitle("Geotab Drive Error")
                    .setMessage(ex.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ShortcutBadger.removeCount(getApplicationContext());
        GcmIntentService.badgeCount = 0;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as system settings, re-checks permission and
        // restarts the activity if access is now granted.
        enforceLocationPermsToShowMenu(true, true);
    }

    /**
     * Shows a spinner of the companies loaded from metadata, with the current company preselected.
     * On OK the choice becomes the current company and the menu reloads.
     */
    private void changeCompany() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        if (ContextWrapper.CURRENT_COMPANY != null) {
            alert.setTitle("Change Company \nfrom " + ContextWrapper.CURRENT_COMPANY.getString("name"));
        } else {
            alert.setTitle("Change Company");
        }

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_change_company, (ViewGroup) findViewById(R.id.changeCompanyLayout));
        alert.setView(dialogLayout);

        final Spinner companySpinner = (Spinner) dialogLayout.findViewById(R.id.company);
        companySpinner.setAdapter(mCompanyAdapter);
        // getPosition returns -1 when the current company is not in the adapter, for example
        // before the metadata has filled it.
        companySpinner.setSelection(mCompanyAdapter.getPosition(ContextWrapper.CURRENT_COMPANY));

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                TableRow c = (TableRow) companySpinner.getSelectedItem();
                // A null selection, which happens when the list is empty, leaves the company and
                // preferences unchanged.
                if (c == null) return;
                // setPreferences(true) later writes companyId again, taken from the refreshed
                // metadata. Its worker thread and RefreshMetaDataAndBrandingTask then each fetch
                // /metadata on their own.
                ContextWrapper.CURRENT_COMPANY = c;
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("companyId", c.getString("id"));
                editor.apply();

                //refresh the preferences and then refresh the metadata, branding, and link buttons.
                setPreferences(true);

                //refresh the header logo text
                Util.setLogoTextFromCompany((TextView)findViewById(R.id.textLogo));

                //refresh the metadata and branding, then the link buttons
                new RefreshMetaDataAndBrandingTask().execute();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Loads metadata when forced or when none is cached, then publishes versions, the current
     * user, the company list and preferences from it. All UI work is posted through handler, and
     * the sequence ends with setButtonsVisible.
     */
    private void setPreferences(boolean forceRefresh) {
        try {
            Crashlytics.setString("deviceId", Util.getDeviceId(getApplicationContext()));
        } catch (Exception ex) {
            Log.e(Util.getTag(), ex.getMessage());
        }

        mCompanyAdapter.clear();

        // The dialog is indeterminate and cancelable, and the worker's Runnables close it.
        pd = ProgressDialog.show(this, "", "Loading company and user information...", true, true);
        Thread t = new Thread() {
            public void run() {
                // Looper.prepare attaches a Looper to this worker without running it. Each call to
                // setPreferences creates a new Thread, so prepare is never called twice on the
                // same thread, which would throw.
                Looper.prepare();

                // A null response or a body that does not start with "<?xml" leaves META as it
                // was.
                if (forceRefresh || ContextWrapper.META == null) {
                    String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/metadata", null);
                    MetaDataParser parser = new MetaDataParser();
                    if (xml != null && xml.startsWith("<?xml")) {
                        ContextWrapper.META = parser.parseDataSet(xml);

                        RowUsers user = (RowUsers) ((ContextWrapper.META.getChildRows().get("currentUser")));
                        if (user != null) {
                            RowUsers.setCurrentUser(user);
                        }
                    }
                }

                // With no metadata at all, only the dialog is dismissed: preferences are not
                // written and button visibility is not touched.
                if (ContextWrapper.META == null) {
                    handler.post(new Runnable() {
                        public void run() {
                            pd.dismiss();
                        }
                    });
                    return;
                }

                ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
                ContextWrapper.SERVICE_REVISION = ContextWrapper.META.getInt("serviceRevision");
                ContextWrapper.MULTI_CURRENCY_ENABLED = ContextWrapper.META.getBoolean("hasMulticurrency");

                if (ContextWrapper.META.getChildRows().containsKey("currentUser")) {
                    RowUsers.setCurrentUser((RowUsers) (ContextWrapper.META.getChildRows().get("currentUser")));
                }

                // Any exception while resolving the company or reading the list is swallowed, so
                // the preferences block below still runs.
                try {
                    ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META);
                    final List<TableRow> companies = (List<TableRow>) (ContextWrapper.META.getChildRows().get("companies"));
                    if (companies != null) {
                        // The adapter is changed only inside a posted Runnable, because adapters
                        // must be modified on the UI thread.
                        handler.post(new Runnable() {
                            public void run() {
                                mCompanyAdapter.clear();
                                for (TableRow c : companies) {
                                    mCompanyAdapter.add(c);
                                }
                            }
                        });
                    }
                } catch (Exception x) {
                }

                try {
                    SharedPreferences.Editor editor = mSettings.edit();

                    //set preferences that are used for rev and version checks elsewhere in code
                    editor.putInt("service_version", ContextWrapper.SERVICE_VERSION);
                    editor.putInt("service_revision", ContextWrapper.SERVICE_REVISION);
                    editor.putInt("lmeVersion", ContextWrapper.META.getInt("lmeVersion"));
                    editor.putInt("lmeRevision", ContextWrapper.META.getInt("lmeRevision"));

                    if (RowUsers.getCurrentUser() != null) {
                        editor.putString("currentUser", RowUsers.getCurrentUser().getId());
                        editor.putString("time_format", RowUsers.getCurrentUser().getString("time_format")); // Preferred time format
                        editor.putString("callListProfile", RowUsers.getCurrentUser().getString("call_list_profile"));
                    }
                    editor.putString("companyId", ContextWrapper.META.getString("companyId"));
                    editor.putBoolean("multiCurrencyEnabled", ContextWrapper.MULTI_CURRENCY_ENABLED);

                    // apply() comes last. An exception on any put above throws away every edit
                    // in this block.
                    if (ContextWrapper.CURRENT_COMPANY != null) {
                        editor.putString("phoneFormat", ContextWrapper.CURRENT_COMPANY.getString("phoneFormat"));
                        editor.putString("__phoneFormatDescr", ContextWrapper.CURRENT_COMPANY.getString("__phoneFormatDescr"));
                    }
                    editor.apply();
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to set preferences. " + ex.getMessage());
                }

                // Multi-currency preferences load on their own thread, which this worker does not
                // wait for.
                if (ContextWrapper.MULTI_CURRENCY_ENABLED) {
                    try {
                        Thread t = new Thread(MultiCurrencyPreferences.getInstance(getApplicationContext()));
                        t.start();
                    } catch (Exception ex) {
                        Log.i(Util.getTag(getApplicationContext()), "Unable to set multi-currency preferences");
                    }
                }

                // This Runnable is posted after the adapter fill, so it runs after it on the UI
                // thread. The title is set only when both a current company and currentUser exist.
                handler.post(new Runnable() {
                    public void run() {
                        pd.dismiss();

                        if (ContextWrapper.META != null && Util.getCurrentCompany(ContextWrapper.META) != null && ContextWrapper.META.getChildRows().get("currentUser") != null) {
                            setTitle(Util.getCurrentCompany(ContextWrapper.META).getString("name"));
                        }

                        setButtonsVisible();
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Requires a non-null META; its only caller is reached after the null case has returned. Every
     * permission check here only hides a button, so a button hidden earlier, whether by these
     * checks or by the location gate, stays hidden.
     */
    private void setButtonsVisible() {
        // isAllowed checks one named action on a screen, while isScreenAllowed checks access to
        // the whole screen.
        if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "Action - View")) // Current move
        {
            btnCurrentMove.setVisibility(View.GONE);
        }
        if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "dispatchStatusPanel:tButtonPreAssign")) // My assignments
        {
            btnMyAssignments.setVisibility(View.GONE);
        }
        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist")) // Settlement summary
        {
            btnSettlementSummary.setVisibility(View.GONE);
        }
        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcMessageList")) // Mobile communications
        {
            btnMobileComm.setVisibility(View.GONE);
        }
        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident")) // Motor accidents
        {
            btnMotorAccidents.setVisibility(View.GONE);
        }
        if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOSD")) // OSD
        {
            btnOSD.setVisibility(View.GONE);
        }
        if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "Entire screen")) // Profile
        {
            btnEditProfile.setVisibility(View.GONE);
        }
        if (!ContextWrapper.META.getBoolean("allowsGeoTab")) // GeoTab
        {
            btnGeotab.setVisibility(View.GONE);
        }

        //If there IS NO branding set up, then hide the About button.  Otherwise, always show it.
        Boolean hideThis = false;

        // Because hideThis starts false, the |= leaves it equal to the negation of the branding
        // check.
        hideThis |= !BrandingHelper.currentCompanyHasRuntimeBranding(ContextWrapper.META);

        if (hideThis) {
            btnAbout.setVisibility(View.GONE);
        }
        else if (!mSettings.getBoolean("locationPermsDenied", false)) {
            btnAbout.setVisibility(View.VISIBLE);
        }

        //log the service version
        Log.i(Util.getTag(getApplicationContext()), "Service version: " + ContextWrapper.SERVICE_VERSION);
    }

    // Get the data of the current movement
    @SuppressLint("StaticFieldLeak")
    private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set on the background thread and read in onPostExecute. It holds the first movement
         * parsed from the response.
         */
        RowMovement mMove;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (RowUsers.getCurrentUser() != null) {
                // With no current user, nothing is requested and the task reports failure.
                String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);
                if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                    MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> moves = parser.parseDataSet(body);
                    // An empty parse result returns false, which leads to the failure toast.
                    if (!moves.isEmpty()) {
                        mMove = moves.get(0);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // Replacing mRowMovement means later button clicks use the freshly fetched
                // movement.
                mRowMovement = mMove;
            } else {
                Toast.makeText(DriverMenuActivity.this, "Could not get current movement details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class WaitForLogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Polls every 250 ms until sign-out completes, ignoring interrupts; the loop has no
            // time limit.
            while (Util.isSignedIn(getApplicationContext())) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ex) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // finish removes the menu so the welcome screen replaces it.
            startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RefreshMetaDataAndBrandingTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the companies list read in the background and applied to the adapter in
         * onPostExecute.
         */
        List<TableRow> mCompanies;

        @Override
        protected void onPreExecute() {
            // The progress bar is skipped while the activity is finishing.
            if (!isFinishing()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b = null;
            String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/metadata", null);
            MetaDataParser parser = new MetaDataParser();
            if (xml != null && xml.startsWith("<?xml")) {
                RowMetaData meta = parser.parseDataSet(xml);
                // A null parse keeps the previous META, and the company lookup below then runs
                // against that older metadata.
                if (meta != null) {
                    ContextWrapper.META= meta;
                }
                ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META);
                List<TableRow> companies = (List<TableRow>)(ContextWrapper.META.getChildRows().get("companies"));
                mCompanies = companies;
                b = true;
            } else {
                Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }

            // The adapter is replaced only by a non-empty list; a missing or empty list keeps the
            // previous entries.
            if (mCompanies != null && mCompanies.size() > 0) {
                mCompanyAdapter.clear();
                for (TableRow c : mCompanies){
                    mCompanyAdapter.add(c);
                }
            }

            // Branding and link buttons are re-applied whether or not the metadata fetch
            // succeeded.
            BrandingHelper.performRuntimeBrandingMenu(DriverMenuActivity.this, mTextLogo, mCustLogo, R.id.mainFrame);
            LinkButtonHelper lbh = new LinkButtonHelper(DriverMenuActivity.this);
            lbh.loadLinkButtons();

            // The current movement is fetched after every refresh, successful or not.
            new GetCurrentMovementTask().execute();
        }
    }
}
