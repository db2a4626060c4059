package com.tms.android.carrierdrivers;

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
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.AboutUsActivity;
import com.tms.android.AskPINActivity;
import com.tms.android.BrandingHelper;
import com.tms.android.CredentialChoiceActivity;
import com.tms.android.R;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMetaData;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.services.CarrierDriverAutoCheckCallReceiver;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Home of a carrier driver who signed in with a PIN (one PIN per load). It shows the current
 * PIN's load and opens its details, lists all loads, adds a load with another PIN, and signs out.
 * <p>
 * Each time it starts it brings every stored PIN up to date: the PIN's metadata
 * (GET /metadata) and its movement (GET /movements/{movement_id}), each sent to the PIN's own
 * server with the PIN's token. The current PIN's move then starts the automatic check calls, and
 * the device registers for pushes.
 * <p>
 * Extras: "justLoggedIn" (a PIN was just redeemed: greet with the new load), "refreshMoveSilently"
 * (refresh without a blocking progress dialog or messages) and "reloginSilently" (this start
 * follows a silent re-login; a rejected PIN then shows an error instead of trying again).
 */
public class CarrierDriverWelcome extends LmeCarrierDriverActivity {

    public final String functionalArea = FUNCTIONALAREA_DISPATCH;

    static final String EXTRA_JUST_LOGGED_IN = "justLoggedIn";
    static final String EXTRA_REFRESH_MOVE_SILENTLY = "refreshMoveSilently";
    static final String EXTRA_RELOGIN_SILENTLY = "reloginSilently";

    static final int REQUEST_LOCATION_PERMS = 1;

    /** Outcomes of loading one PIN's session. */
    static final int SESSION_OK = 0;
    static final int SESSION_OFFLINE = 1;
    static final int SESSION_UNAUTHORIZED = 2;
    static final int SESSION_NO_MOVE = 3;

    private boolean mJustLoggedIn;
    private boolean mRefreshMoveSilently;
    private boolean mReloginSilently;

    private RowMovement mCurrentMove;
    private LoadSessionTask mLoadSessionTask;

    private TextView mTextLogo;
    private ImageView mCustLogo;
    private TextView mTvBroker;
    private TextView mTvOrderId;
    private TextView mTvOrigin;
    private TextView mTvDestination;
    private TextView mTvNextStop;
    private Button mBtnCurrentMove;
    private Button mBtnMyLoads;
    private Button mBtnAddLoad;
    private Button mBtnContactUs;
    private Button mBtnAbout;
    private Button mBtnSignOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextWrapper.CONTEXT = getApplicationContext();

        setContentView(R.layout.activity_carrier_driver_welcome, false, functionalArea);
        mToolbar.setVisibility(View.GONE);
        resetStatusBarColor();

        mTextLogo = (TextView) findViewById(R.id.cdwTextLogo);
        mCustLogo = (ImageView) findViewById(R.id.cdwCustLogo);
        mTvBroker = (TextView) findViewById(R.id.cdwBroker);
        mTvOrderId = (TextView) findViewById(R.id.cdwOrderId);
        mTvOrigin = (TextView) findViewById(R.id.cdwOrigin);
        mTvDestination = (TextView) findViewById(R.id.cdwDestination);
        mTvNextStop = (TextView) findViewById(R.id.cdwNextStop);
        mBtnCurrentMove = (Button) findViewById(R.id.cdwBtnCurrentMove);
        mBtnMyLoads = (Button) findViewById(R.id.cdwBtnMyLoads);
        mBtnAddLoad = (Button) findViewById(R.id.cdwBtnAddLoad);
        mBtnContactUs = (Button) findViewById(R.id.cdwBtnContactUs);
        mBtnAbout = (Button) findViewById(R.id.cdwBtnAbout);
        mBtnSignOut = (Button) findViewById(R.id.cdwBtnSignOut);

        setButtonListeners();
        readExtras(getIntent());

        if (!ensureCurrentPIN()) {
            return;
        }
        showSession();
        requestLocationPermissionIfNeeded();
        loadSession();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
        if (ensureCurrentPIN()) {
            showSession();
            loadSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // My Loads may have made another PIN current, and a push may have removed one.
        if (!isFinishing() && ensureCurrentPIN()) {
            showSession();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadSessionTask != null) {
            mLoadSessionTask.cancel(false);
        }
        super.onDestroy();
    }

    private void readExtras(Intent intent) {
        mJustLoggedIn = intent.getBooleanExtra(EXTRA_JUST_LOGGED_IN, false);
        mRefreshMoveSilently = intent.getBooleanExtra(EXTRA_REFRESH_MOVE_SILENTLY, false);
        mReloginSilently = intent.getBooleanExtra(EXTRA_RELOGIN_SILENTLY, false);
    }

    /**
     * Makes sure a stored PIN is current, picking the first one when the current PIN is unset or
     * gone. With no PINs left this screen has nothing to show: it returns to the credential
     * choice and answers false.
     */
    private boolean ensureCurrentPIN() {
        if (!PINUtil.hasAnyPINs()) {
            Log.d(Util.getTag(), "CarrierDriverWelcome: no PINs stored; back to credential choice.");
            Intent intent = new Intent(this, CredentialChoiceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return false;
        }
        String pin = PINUtil.getCurrentPIN();
        if (pin.isEmpty() || !PINUtil.validatePINExists(pin)) {
            PINUtil.setCurrentPIN(PINUtil.getPINsAsArray()[0]);
        } else if (ContextWrapper.META == null) {
            // setCurrentPIN also makes the PIN's stored metadata current.
            PINUtil.setCurrentPIN(pin);
        }
        return true;
    }

    private void setButtonListeners() {
        mBtnCurrentMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMove == null) {
                    Toast.makeText(CarrierDriverWelcome.this, R.string.cdw_no_load, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(CarrierDriverWelcome.this, CarrierDriverMoveDetailsActivity.class);
                intent.putExtra("data", mCurrentMove);
                intent.putExtra("addStopEnabled", false);
                startActivity(intent);
            }
        });

        mBtnMyLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CarrierDriverWelcome.this, CarrierDriverMyLoadsListActivity.class));
            }
        });

        mBtnAddLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AskPINActivity asks for the PIN, redeems it, signs in with it and starts a new
                // welcome screen for the new load; this one is no longer needed.
                startActivity(new Intent(CarrierDriverWelcome.this, AskPINActivity.class));
                finish();
            }
        });

        mBtnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandingHelper.sendContactUsEmail(CarrierDriverWelcome.this);
            }
        });

        mBtnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        mBtnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CarrierDriverWelcome.this, R.style.McLeod_Dialogs)
                        .setTitle(R.string.cdw_sign_out_title)
                        .setMessage(R.string.cdw_sign_out_confirm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signOut();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    /** Shows the current PIN's broker, its stored load, the number of loads and the branding. */
    private void showSession() {
        String pin = PINUtil.getCurrentPIN();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String broker = prefs.getString(pin + ".cust_company_name", "");
        if (Util.isEmptyString(broker)) {
            mTvBroker.setVisibility(View.GONE);
        } else {
            mTvBroker.setVisibility(View.VISIBLE);
            mTvBroker.setText(getString(R.string.cdw_broker, broker));
        }

        mCurrentMove = PINUtil.getMoveForPIN(pin);
        showMove(mCurrentMove);

        mBtnMyLoads.setText(getString(R.string.cdw_my_loads_count, PINUtil.getPINSet().size()));

        // The About page exists only for a company with runtime branding.
        mBtnAbout.setVisibility(BrandingHelper.currentCompanyHasRuntimeBranding(ContextWrapper.META) ? View.VISIBLE : View.GONE);
        try {
            BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.cdwMainFrame);
        } catch (Exception e) {
            Log.e(Util.getTag(), "CarrierDriverWelcome: unable to apply branding", e);
        }
    }

    private void showMove(RowMovement move) {
        if (move == null) {
            mTvOrderId.setText(R.string.cdw_no_load);
            mTvOrigin.setText("");
            mTvDestination.setText("");
            mTvNextStop.setText("");
            mBtnCurrentMove.setEnabled(false);
            return;
        }
        mBtnCurrentMove.setEnabled(true);
        try {
            mTvOrderId.setText(getString(R.string.cdw_order, move.getManifestId()));

            RowStop origin = move.getOriginStop();
            mTvOrigin.setText(origin == null ? "" : getString(R.string.cdw_origin, origin.getCityStateZip()));

            RowStop destination = move.getStops() == null ? null : move.getDestinationStop();
            mTvDestination.setText(destination == null ? "" : getString(R.string.cdw_destination, destination.getCityStateZip()));

            RowStop next = move.getStops() == null ? null : move.getNextUnclearedStop();
            if (next != null) {
                mTvNextStop.setText(getString(R.string.cdw_next_stop,
                        next.getString("__typeDescr", ""),
                        next.getCityStateZip(),
                        next.getDateTimeAsString("sched_arrive_early")));
            } else if (move.getStops() != null && !move.getStops().isEmpty()) {
                mTvNextStop.setText(R.string.cdw_all_stops_cleared);
            } else {
                mTvNextStop.setText("");
            }
        } catch (Exception e) {
            Log.e(Util.getTag(), "CarrierDriverWelcome: unable to show move [" + move.getId() + "]", e);
        }
    }

    private void loadSession() {
        if (mLoadSessionTask != null && mLoadSessionTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadSessionTask.cancel(false);
        }
        mLoadSessionTask = new LoadSessionTask(PINUtil.getCurrentPIN(), mRefreshMoveSilently);
        mLoadSessionTask.execute();
    }

    /**
     * The PIN's server address: its own "<pin>.url", or the device's "url" when the PIN has none
     * (as TmsHttpRequest.getBaseUrl does for the current PIN).
     */
    private String getBaseUrlForPIN(String pin) {
        String url = PINUtil.getUrlForPIN(pin);
        if (Util.isEmptyString(url)) {
            url = PreferenceManager.getDefaultSharedPreferences(this).getString("url", "");
        }
        return url;
    }

    /** A GET to the PIN's server with the PIN's token, whichever PIN is current. */
    private HttpRequest getForPIN(String pin, String apiUrl) {
        HttpRequest request = new HttpRequest(getBaseUrlForPIN(pin) + apiUrl, "GET");
        TmsHttpRequest.setDefaultHeaders(pin, getApplicationContext(), request);
        return request;
    }

    /**
     * Refreshes one PIN's metadata and move and stores them with the PIN. Runs in the background.
     * The stored copies are kept whenever the server cannot give newer ones.
     */
    private int loadSessionForPIN(String pin, boolean isCurrent) {
        try {
            HttpRequest metaRequest = getForPIN(pin, "/metadata");
            int code = metaRequest.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return SESSION_UNAUTHORIZED;
            }
            if (code < 400 && !metaRequest.isBodyEmpty()) {
                RowMetaData meta = new MetaDataParser().parseDataSet(metaRequest.body());
                if (meta != null) {
                    PINUtil.addMetadataForPIN(pin, meta);
                    if (isCurrent && pin.equals(PINUtil.getCurrentPIN())) {
                        makeMetaDataCurrent(meta);
                    }
                }
            }

            String moveId = PINUtil.getMoveIDForPIN(pin);
            if (Util.isEmptyString(moveId)) {
                return SESSION_NO_MOVE;
            }
            HttpRequest moveRequest = getForPIN(pin, "/movements/" + Uri.encode(moveId));
            code = moveRequest.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return SESSION_UNAUTHORIZED;
            }
            if (code >= 400 || moveRequest.isBodyEmpty()) {
                Log.e(Util.getTag(), "CarrierDriverWelcome: no move [" + moveId + "] for PIN: HTTP " + code);
                return SESSION_NO_MOVE;
            }
            List<RowMovement> moves = new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(moveRequest.body());
            if (moves == null || moves.isEmpty()) {
                return SESSION_NO_MOVE;
            }
            PINUtil.updateMoveForPIN(pin, moves.get(0));
            return SESSION_OK;
        } catch (HttpRequest.HttpRequestException e) {
            Log.e(Util.getTag(), "CarrierDriverWelcome: server unreachable; keeping the stored load.", e);
            return SESSION_OFFLINE;
        } catch (Exception e) {
            Log.e(Util.getTag(), "CarrierDriverWelcome: unable to read the PIN's session.", e);
            return SESSION_NO_MOVE;
        }
    }

    /** The same globals a signed-in user's metadata sets. */
    private static void makeMetaDataCurrent(RowMetaData meta) {
        ContextWrapper.META = meta;
        ContextWrapper.SERVICE_VERSION = meta.getInt("serviceVersion", 0);
        ContextWrapper.SERVICE_REVISION = meta.getInt("serviceRevision", 0);
        ContextWrapper.MULTI_CURRENCY_ENABLED = meta.getBoolean("hasMulticurrency", false);
        Object user = meta.getChildRows().get("currentUser");
        if (user instanceof RowUsers) {
            RowUsers.setCurrentUser((RowUsers) user);
        }
        try {
            ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(meta);
        } catch (Exception e) {
            Log.e(Util.getTag(), "CarrierDriverWelcome: no current company in the PIN's metadata", e);
        }
    }

    /**
     * Ends the pending check calls, which may be another load's, and starts them anew for a move
     * that still has stops to clear; the receiver reads the interval from the move's
     * br_track_interval.
     */
    private void startAutoCheckCalls(RowMovement move) {
        stopAutoCheckCalls();
        boolean inProgress;
        try {
            inProgress = move.getStops() != null && move.getNextUnclearedStop() != null;
        } catch (Exception e) {
            inProgress = false;
        }
        if (!inProgress) {
            return;
        }
        Intent broadcast = new Intent(CarrierDriverAutoCheckCallReceiver.CHECKCALL_REFRESH_BROADCAST);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("current_move", move);
        sendBroadcast(broadcast);
    }

    private void stopAutoCheckCalls() {
        Intent broadcast = new Intent(CarrierDriverAutoCheckCallReceiver.CHECKCALL_REFRESH_BROADCAST);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("kill_because_delivered", true);
        sendBroadcast(broadcast);
    }

    private void registerForPushes() {
        try {
            if (GcmUtil.checkPlayServices(this)) {
                new GcmUtil().registerForGcm(getApplicationContext());
            }
        } catch (Exception e) {
            Log.e(Util.getTag(), "CarrierDriverWelcome: unable to register for pushes", e);
        }
    }

    /**
     * Removes every load from the device: the check calls stop, each PIN with its token, metadata
     * and push registration is removed, and the app returns to the credential choice.
     */
    private void signOut() {
        stopAutoCheckCalls();
        try {
            new GcmUtil().clearRegistrationId(getApplicationContext());
        } catch (Exception e) {
            Log.e(Util.getTag(), "CarrierDriverWelcome: unable to clear the push registration", e);
        }
        RowUsers.setCurrentUser(null);
        ContextWrapper.META = null;
        ContextWrapper.CURRENT_COMPANY = null;
        AskPINActivity.clearAllCredentialsAndAbort(this);
    }

    private void requestLocationPermissionIfNeeded() {
        boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted && !Util.isLocationPermissionDenyFlagSet(this)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMS) {
            boolean anyGranted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    anyGranted = true;
                }
            }
            if (anyGranted) {
                Util.clearLocationPermissionDenyFlag(this);
            } else if (grantResults.length > 0) {
                Util.setLocationPermissionDenyFlag(this);
                Toast.makeText(this, R.string.cdw_location_reason, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Refreshes the current PIN first, then every other stored PIN, so My Loads and the details
     * screens have fresh moves and metadata for each.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadSessionTask extends AsyncTask<Void, Void, Integer> {
        private final String mPIN;
        private final boolean mSilent;
        private ProgressDialog mProgressDialog;

        LoadSessionTask(String pin, boolean silent) {
            mPIN = pin;
            mSilent = silent;
        }

        @Override
        protected void onPreExecute() {
            if (mSilent) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressDialog = ProgressDialog.show(CarrierDriverWelcome.this, "", getString(R.string.cdw_loading), true);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int result = loadSessionForPIN(mPIN, true);
            if (result == SESSION_OK || result == SESSION_NO_MOVE) {
                for (String other : PINUtil.getPINsAsArray()) {
                    if (isCancelled()) {
                        break;
                    }
                    if (!other.equals(mPIN)) {
                        loadSessionForPIN(other, false);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onCancelled(Integer result) {
            dismissProgress();
        }

        private void dismissProgress() {
            mProgressBar.setVisibility(View.GONE);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ignored) {
                    // The window may already be gone.
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissProgress();
            if (isFinishing()) {
                return;
            }

            if (result == SESSION_UNAUTHORIZED) {
                if (!mReloginSilently) {
                    // The PIN's token has expired: sign in again with the same PIN, which brings
                    // a new welcome screen.
                    Log.d(Util.getTag(), "CarrierDriverWelcome: PIN token rejected; signing in again silently.");
                    Intent relogin = new Intent(CarrierDriverWelcome.this, AskPINActivity.class);
                    relogin.putExtra("autoRedeem", mPIN);
                    relogin.putExtra(EXTRA_RELOGIN_SILENTLY, true);
                    startActivity(relogin);
                    finish();
                } else {
                    // Just signed in again and still rejected: do not loop.
                    Util.showDialogError(CarrierDriverWelcome.this, getString(R.string.cdw_pin_rejected));
                    showSession();
                }
                return;
            }

            if (!PINUtil.validatePINExists(mPIN)) {
                // The PIN went away meanwhile (a cancelled load).
                if (ensureCurrentPIN()) {
                    showSession();
                }
                return;
            }

            showSession();

            if (result == SESSION_OK) {
                registerForPushes();
                if (mCurrentMove != null) {
                    startAutoCheckCalls(mCurrentMove);
                    if (mJustLoggedIn) {
                        Toast.makeText(CarrierDriverWelcome.this,
                                getString(R.string.cdw_load_added, mCurrentMove.getManifestId()), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (result == SESSION_OFFLINE) {
                if (mCurrentMove != null) {
                    startAutoCheckCalls(mCurrentMove);
                }
                if (!mSilent) {
                    Toast.makeText(CarrierDriverWelcome.this, R.string.cdw_offline, Toast.LENGTH_LONG).show();
                }
            } else if (!mSilent) {
                Toast.makeText(CarrierDriverWelcome.this, R.string.cdw_load_unavailable, Toast.LENGTH_LONG).show();
            }
            // The greeting belongs to the first load only.
            mJustLoggedIn = false;
        }
    }
}
