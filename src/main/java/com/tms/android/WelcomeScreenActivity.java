/*
 * Runs the app's start screen. onCreate binds the views and prepares shared state (crash
 * reporting, cache, transaction log, badge count, branding); then it calls postLoginSetup, unless
 * a vendor login from the launching intent has to finish first. postLoginSetup starts background
 * tasks that fetch metadata and dispatch settings. A metadata reply that names a current user
 * sends that user on to the menu for their user type; a failed reply instead refreshes branding,
 * signs out a stale session, retries a stored vendor login and asks for permissions. The tasks and
 * the screen share the progress bar, the company adapter and static state kept in ContextWrapper,
 * and choosing a company in a dialog saves the choice and refetches metadata and branding.
 */
package com.tms.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tms.android.carriers.CarrierMenuActivity;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.drivers.DriverApplicationActivity;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.gcm.GcmIntentService;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.Cache;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.io.DiskBasedCache;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.DispatchControlParser;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.lib.parsers.OneRingParser;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The nested tasks read and change this activity's fields and views, so they check isFinishing
 * before showing or dismissing anything where that matters.
 */
public class WelcomeScreenActivity extends LmeActivity {
    /**
     * Request code for the Play Services error dialog, whose resolution reports through activity
     * results rather than through onRequestPermissionsResult.
     */
    private static final int PLAYSERVICES_ERROR_REQUEST = 1;
    /**
     * Permission request codes; onRequestPermissionsResult uses them to choose which group's deny
     * flag it sets or clears.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_PERMS = 0;
    private static final int REQUEST_CAMERA_PERMS = 1;
    private static final int REQUEST_CONTACT_PERMS = 2;
    private static final int REQUEST_LOCATION_PERMS = 3;
    private static final int REQUEST_PHONE_PERMS = 4;

    /**
     * Company rows shown by the change-company spinner. The metadata tasks fill it and the dialog
     * reads it when opened, so it stays empty until a metadata reply listing companies arrives.
     */
    private ArrayAdapter<TableRow> mCompanyAdapter;
    /**
     * Default shared preferences; the chosen company id is written here.
     */
    private SharedPreferences mSettings;

    /**
     * Blocking dialog, used only while GetCurrentMovementTask runs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created on the main thread in onCreate and passed to the cached metadata requests.
     */
    private Handler mUiHandler;

    /**
     * Bound by ButterKnife.bind in onCreate; its label and click action are swapped by
     * setSignInOutButtonDetails to match the sign-in state.
     */
    @Bind(R.id.btnSignIn)
    Button btnSignIn;
    @Bind(R.id.btnContactUs)
    Button btnContactUs;
    @Bind(R.id.btnOptions)
    Button btnOptions;
    @Bind(R.id.btnAbout)
    Button btnAbout;
    /**
     * Visible only while signed out.
     */
    @Bind(R.id.btnDriverApplication)
    Button btnDriverApplication;
    /**
     * Visible only while signed in; opens the menu for the current user's type.
     */
    @Bind(R.id.btnReturnToMenu)
    Button btnReturnToMenu;
    /**
     * The logo image and the logo text both open the change-company dialog, and runtime branding
     * restyles both.
     */
    @Bind(R.id.custLogo)
    ImageView mCustLogo;
    @Bind(R.id.textLogo)
    TextView mTextLogo;
    /**
     * Hidden by postLoginSetup when the metadata says the carrier driver app is not offered.
     */
    @Bind(R.id.btn_add_load_with_pin)
    Button btnAddLoadWithPin;

    /**
     * Inflates the welcome layout through the AppCompat delegate, so the AppCompat toolbar and
     * theming apply.
     */
    @Override
    public void setContentView(int layoutResId) {
        AppCompatDelegate delegate = getDelegate();
        delegate.setContentView(R.layout.activity_welcome_screen);
    }

    /**
     * The order of steps matters here. Views are bound before any listener or visibility change
     * touches them. The shared context and the cache are set up before postLoginSetup starts the
     * network tasks at the very end.
     */
    @Override
    @SuppressLint("HardwareIds")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_screen);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        // Hidden until one of the tasks shows it during a request.
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        // Stays false for a normal launch. When true, postLoginSetup is left to VendorLoginTask,
        // which runs it only after a successful authentication.
        Boolean isVendorLoginIntent = false;

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // A launching intent with vendorLogin set to true is expected to carry the vendor,
            // database, session id and user name.
            isVendorLoginIntent = extras.getBoolean("vendorLogin", false);

            if (isVendorLoginIntent) {
                String vendor = extras.getString("vendor");
                String database = extras.getString("database");
                String sessionId = extras.getString("sessionId");
                String userName = extras.getString("userName");

                // The server call needs all four values. If any one is missing, only a toast is
                // shown, and postLoginSetup does not run on this launch.
                if (Util.isEmptyString(vendor) || Util.isEmptyString(database) || Util.isEmptyString(sessionId)
                        || Util.isEmptyString(userName)) {
                    Toast.makeText(getApplicationContext(),
                            "Missing required credentials for authentication with " + vendor, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Authentication runs in the background; what happens next is decided in
                    // VendorLoginTask.onPostExecute.
                    new VendorLoginTask(vendor, database, sessionId, userName).execute();
                }
            } else {
                // Intents without a vendor login may carry an unauthorized message, which is shown
                // briefly when present and non-empty.
                String unauth = extras.getString("unauthorized");

                if (unauth != null && !unauth.isEmpty()) {
                    Toast.makeText(getApplicationContext(), unauth, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Crash reporting starts before the cache and database work below, so failures there are
        // reported.
        Fabric.with(this, new Crashlytics());
        mUiHandler = new Handler();

        // since we are on the welcome screen make sure that the android launcher icon badge is removed.
        ShortcutBadger.removeCount(getApplicationContext());

        // also make sure that our internal badge count is reset to zero.
        GcmIntentService.badgeCount = 0;

        // Starts empty; GetMetaDataTask and RefreshMetaDataAndBrandingTask fill it from the
        // companies in the metadata.
        mCompanyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mCompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);

        // Publishes the application context for code that reads it from ContextWrapper.
        ContextWrapper.CONTEXT = getApplicationContext();

        Cache cache = DiskBasedCache.getInstance(getApplicationContext());
        // Initialized here, before postLoginSetup starts the cached requests at the end of
        // onCreate.
        cache.initialize();

        // The device, OS and app details are dumped only while the flag is set. Clearing it at the
        // end keeps later creations of this screen from repeating the dump.
        if (ContextWrapper.IS_FRESH_RESTART) {
            // Dump detailed device and app info to the log file.
            Log.i(Util.getTag(), "****************************************************************************");
            Log.i(Util.getTag(), "* Fresh app restart! Before this message all logs are from a previous run. *");
            Log.i(Util.getTag(), "****************************************************************************");
            Log.i(Util.getTag(), "DEVICE INFO");
            Log.i(Util.getTag(), "  SERIAL: " + Build.SERIAL);
            Log.i(Util.getTag(), "  MODEL: " + Build.MODEL);
            Log.i(Util.getTag(), "  Product: " + Build.PRODUCT);
            Log.i(Util.getTag(), "  ID: " + Build.ID);
            Log.i(Util.getTag(), "  Manufacture: " + Build.MANUFACTURER);
            Log.i(Util.getTag(), "  brand: " + Build.BRAND);
            Log.i(Util.getTag(), "  BOARD: " + Build.BOARD);
            Log.i(Util.getTag(), "  BRAND " + Build.BRAND);
            Log.i(Util.getTag(), "  HOST " + Build.HOST);
            Log.i(Util.getTag(), "  FINGERPRINT: " + Build.FINGERPRINT);

            Log.i(Util.getTag(), "OS INFO");
            Log.i(Util.getTag(), "  SDK: " + Build.VERSION.SDK_INT);
            Log.i(Util.getTag(), "  AndroidOS Version Code: " + Build.VERSION.RELEASE + " (" + Build.VERSION.CODENAME
                    + ")");
            Log.i(Util.getTag(), "  AndroidOS Version Code incremental: " + Build.VERSION.INCREMENTAL);

            // If the package info is missing, only the app version lines are skipped; the rest of
            // onCreate carries on.
            try {
                PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(
                        getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);

                Log.i(Util.getTag(), "APP INFO");
                Log.i(Util.getTag(), "  App Major version: " + packageInfo.versionName);
                Log.i(Util.getTag(), "  App Build number: " + packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException pnfex) {
                Log.e(Util.getTag(), "Unable to get package info for major version and build number", pnfex);
            }

            Log.i(Util.getTag(getApplicationContext()),
                    "****************************************************************************");
            ContextWrapper.IS_FRESH_RESTART = false;
        }

        // clean up the LTL transaction log.
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        // Old rows are purged before the full dump below, so the dump shows only the rows that
        // were kept.
        dbHelper.purgeOldLTLLogRows();

        Log.d(Util.getTag(getApplicationContext()), "\nBeginning entire LTL transaction log dump...");
        Log.d(Util.getTag(getApplicationContext()), dbHelper.getLTLTransactionLogEntire());
        Log.d(Util.getTag(getApplicationContext()), "End of LTL transaction log dump.\n");

        // if we are already signed in from a prior session, register for GCM again.
        if (Util.isSignedIn(getApplicationContext())) {
            // Registration is attempted only when GcmUtil's Play Services check passes.
            if (GcmUtil.checkPlayServices(this)) {
                GcmUtil gcmUtil = new GcmUtil();
                gcmUtil.registerForGcm(getApplicationContext());
            }
        }

        // The logo image and the logo text open the same change-company dialog.
        mCustLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCompany();
            }
        });

        mTextLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCompany();
            }
        });

        // META may already hold metadata from an earlier fetch in this process. If it does not,
        // branding is applied later by the metadata tasks.
        if (ContextWrapper.META != null) {
            BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);
        }

        btnReturnToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMenu();
            }
        });

        btnDriverApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reachable only while signed out, because the button is hidden when signed in.
                startActivity(new Intent(getApplicationContext(), DriverApplicationActivity.class));
            }
        });

        btnAddLoadWithPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the PIN screen that lets a load be added without signing in.
                Intent moveIntent = new Intent(WelcomeScreenActivity.this, AskPINActivity.class);
                startActivity(moveIntent);
            }
        });

        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a contact email through BrandingHelper, which is given the application
                // context.
                BrandingHelper.sendContactUsEmail(getApplicationContext());
            }
        });

        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), OptionsMenuActivity.class));
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        // hide the about us button when the current company has no runtime branding.
        if (ContextWrapper.META != null) {
            // Visibility follows whether META gives the current company runtime branding. With
            // META null neither branch runs, and the layout's own visibility stays.
            if (!BrandingHelper.currentCompanyHasRuntimeBranding(ContextWrapper.META)) {
                btnAbout.setVisibility(View.GONE);
            } else {
                btnAbout.setVisibility(View.VISIBLE);
            }
        }

        // After a vendor login, setup waits for the authentication result instead of running here.
        if (!isVendorLoginIntent) {
            postLoginSetup();
        }
    }

    /**
     * Builds the change-company dialog around the shared company adapter. Only OK with a selected
     * company changes anything; Cancel just closes the dialog.
     */
    private void changeCompany() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        alert.setTitle("Change Company");
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflates the dialog content, passing the changeCompanyLayout view found in this activity
        // as the root.
        View dialogLayout = inflater.inflate(R.layout.dialog_change_company,
                (ViewGroup) findViewById(R.id.changeCompanyLayout));
        alert.setView(dialogLayout);

        Spinner companySpinner = (Spinner) dialogLayout.findViewById(R.id.company);
        companySpinner.setAdapter(mCompanyAdapter);
        // Preselects the current company. ArrayAdapter.getPosition finds it by equals against the
        // adapter's rows.
        companySpinner.setSelection(mCompanyAdapter.getPosition(ContextWrapper.CURRENT_COMPANY));

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Null when the adapter is empty, in which case OK does nothing.
                TableRow companyPick = (TableRow) companySpinner.getSelectedItem();
                if (companyPick != null) {
                    ContextWrapper.CURRENT_COMPANY = companyPick;
                    SharedPreferences.Editor editor = mSettings.edit();
                    // The id is saved with apply, which writes in the background. updateTitle just
                    // below reads the in-memory CURRENT_COMPANY that was set one line earlier.
                    editor.putString("companyId", companyPick.getString("id"));
                    editor.apply();
                    updateTitle();
                    Util.setLogoTextFromCompany((TextView) findViewById(R.id.textLogo));
                    // The title and logo text change at once. The metadata, company list and
                    // branding follow when the refresh task completes, and the link buttons reload
                    // for the new company.
                    new RefreshMetaDataAndBrandingTask().execute();
                    new LinkButtonHelper(WelcomeScreenActivity.this).loadLinkButtons();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Runs on every return to this screen. The badge is cleared again, and the sign-in button is
     * refreshed to show any sign-in or sign-out done elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        // since we are on the welcome screen make sure that the android launcher icon badge is removed.
        ShortcutBadger.removeCount(getApplicationContext());

        // also make sure that our internal badge count is reset to zero.
        GcmIntentService.badgeCount = 0;

        setSignInOutButtonDetails();
    }

    /**
     * Sets the text and behavior of the sign-in/sign-out button depending on whether or not we are
     * currently signed in.
     */
    private void setSignInOutButtonDetails() {
        if (Util.isSignedIn(getApplicationContext())) {
            setSignInOutButtonDetails(true);
        } else {
            setSignInOutButtonDetails(false);
        }
    }

    /**
     * Sets up the sign-in button and the two buttons that depend on sign-in state. The sign-out
     * action calls this method with false, so the screen switches at once without waiting for a
     * resume.
     */
    private void setSignInOutButtonDetails(boolean isSignedIn) {
        Log.d(Util.getTag(), "setSignInOutButtonDetails() called with: " + "isSignedIn = [" + isSignedIn + "]");
        if (isSignedIn) {
            btnSignIn.setText(R.string.title_sign_out);
            btnSignIn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // clear the device's access info and current user.
                    new Util().clearDeviceEntry(getApplicationContext());

                    // clear the device's FCM registration ID.
                    new GcmUtil().clearRegistrationId(getApplicationContext());

                    // update the button for sign out.
                    setSignInOutButtonDetails(false);
                }
            });

            // While signed in, the menu button takes the place of the driver application button.
            btnReturnToMenu.setVisibility(View.VISIBLE);
            btnDriverApplication.setVisibility(View.GONE);
        } else {
            btnSignIn.setText(R.string.title_sign_in);
            btnSignIn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent signInIntent = new Intent(getApplicationContext(), SignInActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the current task before the sign-in screen
                    // starts, and finish ends this instance as well.
                    signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(signInIntent);
                    finish();
                }
            });

            btnReturnToMenu.setVisibility(View.GONE);
            btnDriverApplication.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the title unchanged while no company is known.
     */
    private void updateTitle() {
        if (ContextWrapper.CURRENT_COMPANY != null) {
            setTitle(ContextWrapper.CURRENT_COMPANY.getString("name"));
        }
    }

    /**
     * Launches the appropriate menu class based on the current user's web user type.
     */
    private void launchMenu() {
        if (RowUsers.getCurrentUser() != null) {
            // Type U opens LoadMaster, R the carrier menu, D the driver menu after a movement
            // fetch, and C the customer menu. Any other type matches no case, and nothing happens.
            switch (RowUsers.getCurrentUser().getWebUserType()) {
                case "U":
                    startActivity(new Intent(getApplicationContext(), LoadMaster.class));
                    finish();
                    break;
                case "R":
                    startActivity(new Intent(getApplicationContext(), CarrierMenuActivity.class));
                    finish();
                    break;
                case "D":
                    // Drivers need location services turned on. Otherwise an error dialog explains
                    // why, and no menu opens.
                    if (isLocationEnabled(getApplicationContext())) {
                        // The task opens the driver menu itself when the fetch ends, whether or
                        // not a movement was found.
                        new GetCurrentMovementTask().execute();
                    } else {
                        Log.d(Util.getTag(getApplicationContext()), "Location services not enabled. Aborting driver menu launch.");
                        Util.showDialogError(this, "Location services are disabled on this phone. \n\nLocation services must be enabled to access the Driver menu.");
                    }
                    break;
                case "C":
                    startActivity(new Intent(getApplicationContext(), CustomerMenuActivity.class));
                    // Unlike the other cases, this one does not call finish, so the welcome screen
                    // stays below the customer menu.
                    break;
            }
        } else {
            // Reached, for example, when Return to Menu is tapped before any metadata reply has
            // set a current user.
            Log.d(Util.getTag(getApplicationContext()), "No current user in launchMenu(), advising retry.");
            Toast.makeText(this, "No user is logged in. Please retry.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up variables for the current login context if needed and configures the sign in/out button.
     */
    private void postLoginSetup() {
        // get meta information from the server.
        new GetMetaDataTask().execute();

        // Uses the stored sign-in state. GetMetaDataTask may sign the user out later if its reply
        // fails.
        setSignInOutButtonDetails();

        // Reads META as it is now, before the fetch started above has completed. With META null,
        // the button keeps its layout visibility.
        if (ContextWrapper.META != null && !ContextWrapper.META.getBoolean("hasCarrierDriverApp", false)) {
            btnAddLoadWithPin.setVisibility(View.GONE);
        }

        // Dispatch control loads regardless of the metadata result; any failure there is only
        // logged.
        new GetDispatchControlTask().execute();

        new LinkButtonHelper(this).loadLinkButtons();
    }

    /**
     * Checks whether location services are enabled, using the location mode on API 19 and later
     * and the allowed location providers before that.
     */
    @SuppressLint("ObsoleteSdkInt")
    private boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;

            try {
                // On API 19 and later, if the setting is missing, the exception leaves
                // locationMode at 0. That value is LOCATION_MODE_OFF, so location counts as
                // disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException ex) {
                ex.printStackTrace();
            }

            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before API 19, any non-empty list of allowed providers, such as "gps", counts as
            // enabled.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Returning after the screen was stopped recreates it from its original intent, so onCreate
     * runs again and refetches metadata. An intent that carries vendorLogin therefore logs in
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // restart ourselves by relaunching with the same intent.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back ends this screen, leaving whatever lies below it in the task.
        finish();
    }

    /**
     * Shows one explanation dialog for each missing permission group, one after another without
     * waiting. Each dialog's button asks for its group unless that group's deny flag records an
     * earlier refusal. A group that is already granted has its deny flag cleared.
     */
    private void requestAllPermissions() {
        String appName = getResources().getString(R.string.app_name);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted already. Ask permission if user hasn't explicitly denied permission before.
            Util.showDialogInfo(this, appName + " uses your camera when you choose to upload " +
                    "a new photo to your server.\n\nPlease enable Camera permissions.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Util.isCameraPermissionDenyFlagSet(getApplicationContext())) {
                                ActivityCompat.requestPermissions(WelcomeScreenActivity.this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMS);
                            }
                        }
                    });
        } else {
            Util.clearCameraPermissionDenyFlag(getApplicationContext());
        }

        // Storage is asked for only when neither read nor write is granted. Location below works
        // the same way with fine and coarse location.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Util.showDialogInfo(this, appName + " temporarily uses your phone's storage when we " +
                    "process photos from your camera.\n\nPlease enable Storage permissions.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Util.isStoragePermissionDenyFlagSet(getApplicationContext())) {
                                ActivityCompat.requestPermissions(WelcomeScreenActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_PERMS);
                            }
                        }
                    });
        } else {
            Util.clearStoragePermissionDenyFlag(getApplicationContext());
        }

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Util.showDialogInfo(this, appName + " uses your location to plot your current position " +
                    "on maps and to sort some results listings when in use.  " + appName + " also sends automated check calls " +
                    "(for carrier drivers only).\n\nPlease enable Location permissions.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Util.isLocationPermissionDenyFlagSet(getApplicationContext())) {
                                ActivityCompat.requestPermissions(WelcomeScreenActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMS);
                            }
                        }
                    });
        } else {
            Util.clearLocationPermissionDenyFlag(getApplicationContext());
        }

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Util.showDialogInfo(this, appName + " accesses your contacts when you choose to add " +
                    "someone from your server.\n\nPlease enable Contacts permissions.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Util.isContactsPermissionDenyFlagSet(getApplicationContext())) {
                                ActivityCompat.requestPermissions(WelcomeScreenActivity.this, new String[]{android.Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACT_PERMS);
                            }
                        }
                    });
        } else {
            Util.clearContactsPermissionDenyFlag(getApplicationContext());
        }

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Util.showDialogInfo(this, appName + " uses your phone to make calls when you tap " +
                    "phone numbers.\n\nPlease enable Phone permissions.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Util.isPhonePermissionDenyFlagSet(getApplicationContext())) {
                                ActivityCompat.requestPermissions(WelcomeScreenActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_PHONE_PERMS);
                            }
                        }
                    });
        } else {
            Util.clearPhonePermissionDenyFlag(getApplicationContext());
        }
    }

    /**
     * A request counts as granted only if every result is granted: results of [GRANTED, DENIED]
     * set the deny flag. An empty result array, which Android passes when a request is
     * interrupted, leaves allPermsGranted true and so clears the flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allPermsGranted = true;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allPermsGranted = false;
            }
        }

        // Each request code maps to one group's flag; a code not listed here changes nothing.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMS) {
            if (allPermsGranted) {
                Util.clearStoragePermissionDenyFlag(this);
            } else {
                Util.setStoragePermissionDenyFlag(this);
            }
        }

        if (requestCode == REQUEST_CAMERA_PERMS) {
            if (allPermsGranted) {
                Util.clearCameraPermissionDenyFlag(this);
            } else {
                Util.setCameraPermissionDenyFlag(this);
            }
        }

        if (requestCode == REQUEST_CONTACT_PERMS) {
            if (allPermsGranted) {
                Util.clearContactsPermissionDenyFlag(this);
            } else {
                Util.setContactsPermissionDenyFlag(this);
            }
        }

        if (requestCode == REQUEST_LOCATION_PERMS) {
            if (allPermsGranted) {
                Util.clearLocationPermissionDenyFlag(this);
            } else {
                Util.setLocationPermissionDenyFlag(this);
            }
        }

        if (requestCode == REQUEST_PHONE_PERMS) {
            if (allPermsGranted) {
                Util.clearPhonePermissionDenyFlag(this);
            } else {
                Util.setPhonePermissionDenyFlag(this);
            }
        }
    }

    /**
     * Validates that the system has the minimum required version of Google Play Services.
     */
    private boolean checkPlayServicesVersion() {
        // Returns true only for ConnectionResult.SUCCESS. In any other case it shows the error
        // dialog and returns false at once, without waiting for the user's choice.
        boolean isPlayServicesOk = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            // Cancelling this dialog finishes the screen, whatever the error.
            Dialog errorDialog = apiAvailability.getErrorDialog(this, result, PLAYSERVICES_ERROR_REQUEST,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });

            // For errors the user cannot resolve, dismissing the dialog also finishes the screen,
            // not only cancelling it.
            if (!apiAvailability.isUserResolvableError(result)) {
                // there is no way the user can resolve this; shut down on dismiss.
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            errorDialog.show();
            isPlayServicesOk = false;
        }

        return isPlayServicesOk;
    }

    /**
     * Authenticates with the server using credentials from a vendor. On success it saves the
     * returned device id and the credentials, then runs postLoginSetup; on failure it signs that
     * vendor out and shows a toast.
     */
    public class VendorLoginTask extends AsyncTask<Void, Void, Boolean> {
        private final String mVendor;
        private final String mDatabase;
        private final String mSessionId;
        private final String mUserName;

        /**
         * Set on the background thread and read in onPostExecute.
         */
        private int mResponseCode;
        private String mDeviceId;

        VendorLoginTask(String vendor, String database, String sessionId, String userName) {
            mVendor = vendor;
            mDatabase = database;
            mSessionId = sessionId;
            mUserName = userName;
        }

        /**
         * Reads the credentials a successful vendor login stored, e.g. "geotab.sessionId". Missing
         * keys become "".
         */
        VendorLoginTask(String vendor) {
            mVendor = vendor;
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            mDatabase = sharedPrefs.getString(vendor + ".database", "");
            mSessionId = sharedPrefs.getString(vendor + ".sessionId", "");
            mUserName = sharedPrefs.getString(vendor + ".userName", "");
        }

        @Override
        protected void onPreExecute() {
            // Not shown once the screen is finishing.
            if (!isFinishing()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(Util.getTag(), "Attempting authentication with vendor " + mVendor);

            try {
                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("vendor", mVendor);
                queryParams.put("database", mDatabase);
                queryParams.put("sessionId", mSessionId);
                queryParams.put("userName", mUserName);
                // Posts the four credentials to /users/loginFromVendor. The reply body is kept as
                // the device id.
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/users/loginFromVendor", queryParams, null);
                mDeviceId = request.body();
                mResponseCode = request.code();

                // Any code below 400 counts as success, for example 200 or 302, while 401 fails.
                // Any exception, such as a failed connection, also returns false.
                return (mResponseCode < 400);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Hidden only if it is visible, since another task may already have hidden it.
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }

            if (success) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // The credentials are stored under keys prefixed with the vendor, for example
                // geotab.sessionId, which the stored-credentials constructor reads back.
                editor.putString("deviceId", mDeviceId);
                editor.putString(mVendor + ".database", mDatabase);
                editor.putString(mVendor + ".sessionId", mSessionId);
                editor.putString(mVendor + ".userName", mUserName);
                editor.apply();
                Log.d(Util.getTag(getApplicationContext()), "Authentication succeeded.");
                // The setup that onCreate held back runs now, after the device id is saved.
                postLoginSetup();
            } else {
                // On failure, Util.vendorSignOut clears that vendor's sign-in before the toast is
                // shown.
                Util.vendorSignOut(getApplicationContext(), mVendor);
                Toast.makeText(getApplicationContext(), "Authentication with " + mVendor + " failed.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                // Indeterminate, as the last argument true sets, and kept in mProgressDialog so
                // that onPostExecute can dismiss it.
                mProgressDialog = ProgressDialog.show(WelcomeScreenActivity.this, "",
                        "Getting current movement details. This may take a few moments.", true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (RowUsers.getCurrentUser() != null) {
                try {
                    Log.d(Util.getTag(getApplicationContext()), "Requesting current movement from server...");
                    // The driver is addressed by the current user's type master code; code ABC,
                    // for example, gives /drivers/ABC/current.
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/drivers/" +
                            RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);
                    String body = request.body();

                    // An empty body on a code below 300 is only logged; the check below then
                    // returns false.
                    if (body == null || body.isEmpty()) {
                        if (request.code() < 300) {
                            Log.d(Util.getTag(getApplicationContext()), "No body returned from web service for successful call.");
                        }
                    }

                    Log.d(Util.getTag(getApplicationContext()), "doInBackground: body XML length: " +
                            (body != null ? body.length() : "(null)"));

                    // A reply that does not begin with an XML declaration, such as an error page,
                    // returns false and stores no movement.
                    if (Util.isEmptyString(body) || body == null || body.isEmpty() || !body.startsWith("<?xml")) {
                        return false;
                    }

                    OneRingParser orParser = new OneRingParser();
                    List<RowMovement> moves = (List<RowMovement>) orParser.parseDataSet(body, RowMovement.class);

                    // Only the first movement in the list becomes current. An empty list falls
                    // through to the false return.
                    if (!moves.isEmpty()) {
                        Utility.setCurrentMovement(WelcomeScreenActivity.this, moves.get(0));

                        return true;
                    }
                } catch (HttpRequest.HttpRequestException requestEx) {
                    // Only connection errors are caught here, and they are logged.
                    Log.e(Util.getTag(getApplicationContext()), "Unable to connect to server.", requestEx);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // The dialog is not dismissed once the screen is finishing.
                if (!isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }

            // Opened for every result, so a driver reaches the menu even when no movement was
            // fetched.
            Intent driverMenuIntent = new Intent(WelcomeScreenActivity.this, DriverMenuActivity.class);
            startActivity(driverMenuIntent);
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetDispatchControlTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String serviceResponse = TmsHttpRequest.getWithCaching(getApplicationContext(), null, "/dispatch/dispatchControl", null);

                // An empty or non-XML reply leaves any earlier instance in place.
                if (!Util.isEmptyString(serviceResponse) && serviceResponse.startsWith("<?xml")) {
                    RowDispatchControl.setInstance(new DispatchControlParser().parseDataSet(serviceResponse));
                }
            } catch (Exception ex) {
                Log.d(Util.getTag(getApplicationContext()), "Could not get dispatch control settings.");
            }

            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetMetaDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Company rows from the reply; stays null when no XML arrives.
         */
        List<TableRow> mCompanies;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Boolean doInBackground(Void... params) {
            String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/metadata", null);
            MetaDataParser parser = new MetaDataParser();
            RowMetaData meta;
            boolean success;

            // A null reply or one that does not begin with an XML declaration takes the failure
            // branch, where success is false.
            if (xml != null && xml.startsWith("<?xml")) {
                meta = parser.parseDataSet(xml);

                // A null parse result keeps the previous META, and the reads below then use that.
                if (meta != null) {
                    ContextWrapper.META = meta;
                }

                // The user comes from the currentUser child row; whether that row exists alone
                // decides success.
                RowUsers user = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");

                // Every user type's screens read the service version, not only the menus that set it.
                ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
                // The version and revision become static values for other screens and are also
                // attached to crash reports.
                ContextWrapper.SERVICE_REVISION = ContextWrapper.META.getInt("serviceRevision");
                Crashlytics.setInt("serviceVersion", ContextWrapper.SERVICE_VERSION);
                Crashlytics.setInt("serviceRevision", ContextWrapper.SERVICE_REVISION);
                Crashlytics.setInt("lmeVersion", ContextWrapper.META.getInt("lmeVersion"));
                Crashlytics.setInt("lmeRevision", ContextWrapper.META.getInt("lmeRevision"));

                // The current company and the company list are refreshed even when the reply has
                // no user, so the failure path can still brand the screen.
                ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META);
                mCompanies = (List<TableRow>) ContextWrapper.META.getChildRows().get("companies");

                if (user != null) {
                    RowUsers.setCurrentUser(user);
                    success = true;
                } else {
                    Log.d(Util.getTag(), "GetMetaDataTask: No user in XML. Clearing current user.");
                    // A reply without a user clears the current user, which sends onPostExecute
                    // down the failure path.
                    RowUsers.setCurrentUser(null);
                    success = false;
                }
            } else {
                success = false;
                Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }

            // The adapter's rows are replaced only by a non-empty list; otherwise it keeps its
            // earlier rows.
            if (mCompanies != null && mCompanies.size() > 0) {
                mCompanyAdapter.clear();

                for (TableRow c : mCompanies) {
                    mCompanyAdapter.add(c);
                }
            }

            if (isSuccess && RowUsers.getCurrentUser() != null) {
                // GCM registration comes before the menu launch, because launchMenu may finish
                // this screen.
                if (GcmUtil.checkPlayServices(WelcomeScreenActivity.this)) {
                    GcmUtil gcmUtil = new GcmUtil();
                    gcmUtil.registerForGcm(getApplicationContext());
                }

                // launchMenu() passes the user on to the menu class for the user's type.
                launchMenu();
            } else {
                // On failure the screen stays, so its title, logo text and branding are brought up
                // to date from whatever META holds.
                updateTitle();
                Util.setLogoTextFromCompany((TextView) findViewById(R.id.textLogo));
                BrandingHelper.performRuntimeBrandingMenu(WelcomeScreenActivity.this, mTextLogo,
                        mCustLogo, R.id.mainFrame);

                // the meta data call has returned failure from the service. check to see if we
                // were already previously logged in and if so then sign ourselves out and refresh
                // the login button and any GCM registration.
                if (Util.isSignedIn(getApplicationContext())) {
                    Log.e(Util.getTag(), "GetMetaDataTask: logged out on server; signing out with "
                            + "'Unable to log into service.'");

                    Toast.makeText(WelcomeScreenActivity.this,
                            "Unable to log into service.", Toast.LENGTH_SHORT).show();

                    // clear the device's access info and current user.
                    Util.signOut(getApplicationContext());

                    // clear the device's FCM registration ID.
                    new GcmUtil().clearRegistrationId(getApplicationContext());

                    // clear out the current movement.
                    Utility.setCurrentMovement(getApplicationContext(), null);

                    // Called after signing out so the button now offers sign-in and the menu
                    // button is hidden.
                    setSignInOutButtonDetails();

                    // log in again with stored vendor credentials if there are any.
                    if (Util.hasVendorCredentials(getApplicationContext(), "geotab")) {
                        // Stored geotab credentials start a new vendor login; if that succeeds, it
                        // runs postLoginSetup and so this task again.
                        new VendorLoginTask("geotab").execute();
                    }
                }

                // Permissions are requested only on this failure path, and only when this screen
                // is not finishing and Play Services is available.
                if (!isFinishing() && checkPlayServicesVersion()) {
                    requestAllPermissions();
                }
            }
        }
    }

    /**
     * Refreshes the metadata, company list and branding after a company change.
     */
    @SuppressLint("StaticFieldLeak")
    private class RefreshMetaDataAndBrandingTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Company rows from the reply, used to refill the spinner's adapter.
         */
        List<TableRow> mCompanies;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Boolean doInBackground(Void... params) {
            String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/metadata", null);
            MetaDataParser parser = new MetaDataParser();
            RowMetaData meta;
            boolean success;

            // Unlike GetMetaDataTask, success here needs only an XML reply; the current user and
            // service version are left as they are.
            if (xml != null && xml.startsWith("<?xml")) {
                meta = parser.parseDataSet(xml);

                if (meta != null) {
                    ContextWrapper.META = meta;
                }

                // The current company is worked out again from the new metadata, after the choice
                // made in the dialog.
                ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META);
                mCompanies = (List<TableRow>) ContextWrapper.META.getChildRows().get("companies");

                success = true;
            } else {
                success = false;
                Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            // Runs whether or not the fetch succeeded, so on failure the branding below is
            // reapplied from the existing META.
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }

            // Follows the same rule as GetMetaDataTask: a missing or empty list leaves the adapter
            // unchanged.
            if (mCompanies != null && mCompanies.size() > 0) {
                mCompanyAdapter.clear();

                for (TableRow c : mCompanies) {
                    mCompanyAdapter.add(c);
                }
            }

            // change out the branding from the changed company.
            BrandingHelper.performRuntimeBrandingMenu(WelcomeScreenActivity.this, mTextLogo, mCustLogo,
                    R.id.mainFrame);
        }
    }
}
