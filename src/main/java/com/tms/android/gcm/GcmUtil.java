/*
 * Registers the device with Google Cloud Messaging, keeps the registration ID in preferences, and
 * sends it to the application server. registerForGcm asks getRegistrationId for a stored ID; if
 * there is none, the stored one is stale, or a new one is forced, registerInBackground gets one
 * from GCM, then posts it and stores it. sendRefreshedRegIdToBackend handles a token that has
 * already been refreshed: it clears the old ID, posts the new one and stores it. PINUtil's state
 * picks where IDs live: per current PIN, or in the global preference keys. The field mRegid
 * carries the token to the upload task, and ContextWrapper.CONTEXT is the context read by the
 * constructor and by both background tasks.
 */
package com.tms.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.R;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;

import java.io.IOException;
import java.util.HashMap;

/**
 * Helpers for Google Cloud Messaging registration and for sending the push token
 * to the application server.
 */

public class GcmUtil
{
    /**
     * Request code passed to the Play Services error dialog, so the activity's result callback can
     * recognise the dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Preference key for the versionCode saved with the global ID; getRegistrationId compares it
     * so that an ID stored by an earlier build is discarded.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Set from the shared context here, and recreated in registerInBackground if it is null.
     */
    private GoogleCloudMessaging mGoogleCloudMessaging;
    /**
     * Token passed from registration or refresh to sendRegistrationIdToBackend. That method reads
     * it when its background task runs, not when it is called.
     */
    private String mRegid;

    public GcmUtil()
    {
        mGoogleCloudMessaging = GoogleCloudMessaging.getInstance( ContextWrapper.CONTEXT );
    }



    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices( Activity context )
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( context );
        // Any code other than SUCCESS means GCM cannot be used yet.
        if( resultCode != ConnectionResult.SUCCESS )
        {
            // Only recoverable errors get a dialog, shown on the given activity; unsupported
            // devices are just logged.
            if( GooglePlayServicesUtil.isUserRecoverableError( resultCode ) )
            {
                Log.e( Util.getTag( context), "GcmUtil.checkPlayServices(): Google Play Services are not available. ResultCode = '" +
                    new ConnectionResult( resultCode, null ).toString() + "'." );
                GooglePlayServicesUtil.getErrorDialog( resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST ).show();
            }
            else
            {
                Log.e( Util.getTag( context), "GcmUtil.checkPlayServices(): This device is not supported." );
            }
            // Returns false for recoverable and unrecoverable errors alike.
            return false;
        }
        return true;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void storeRegistrationId( Context context, String regId )
    {

        SharedPreferences prefs = getGcmPreferences( context );
        int appVersion = getAppVersion( context );

        // Three cases: PINs exist with none current, so the ID goes to the global keys; a current
        // PIN, so it goes to that PIN; no PINs, so it goes to the global keys. The two global
        // branches write the same two keys.
        if( PINUtil.hasAnyPINs() )
        {
            if( PINUtil.getCurrentPIN().isEmpty() )
            {
                Log.i( Util.getTag( context), "Since there are PINs, but none is current, saving *global* GCM regId on app version " + appVersion );
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString( PROPERTY_REG_ID, regId );
                editor.putInt( PROPERTY_APP_VERSION, appVersion );
                editor.apply();
            }
            else
            {
                Log.d( Util.getTag(), "Saving GCM regId for current PIN [" + PINUtil.getCurrentPIN() + "] on app version " + appVersion );
                // PINUtil keeps the ID and its app version per PIN, in place of the global keys.
                PINUtil.setGcmRegIDForPIN( PINUtil.getCurrentPIN(), regId, appVersion );
            }
        }
        else {
            Log.i( Util.getTag( context), "Saving GCM regId on app version " + appVersion );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString( PROPERTY_REG_ID, regId );
            editor.putInt( PROPERTY_APP_VERSION, appVersion );
            editor.apply();
        }
    }

    /**
     * Clears the stored registration ID, for the current PIN or the global one.
     */
    public void clearRegistrationId( Context context )
    {
        // #TODO: Unregister with GCM so we don't get (incorrectly-tagged) messages for this?

        if( PINUtil.hasAnyPINs() )
        {
            // Makes the same PIN checks as storeRegistrationId, so the empty ID written below
            // replaces the ID in the place it was stored.
            if( PINUtil.getCurrentPIN().isEmpty() )
            {
                Log.d( Util.getTag(), "PINs exist, but none is current. Clearing *global* GCM registration." );
                // Writing an empty string, rather than removing the key, is enough, because
                // getRegistrationId treats an empty ID as not registered.
                storeRegistrationId( context, "" );
            }
            else
            {
                Log.d( Util.getTag(), "Clearing GCM registration for current PIN [" + PINUtil.getCurrentPIN() + "]." );
                // Clears only the current PIN's ID; the global keys are left as they are.
                PINUtil.clearGcmRegIDForPIN( PINUtil.getCurrentPIN() );
            }
        }
        else
        {
            Log.d( Util.getTag(), "Clearing global GCM registration." );
            storeRegistrationId( context, "" );
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId( Context context )
    {
        SharedPreferences prefs = getGcmPreferences( context );
        String registrationId = "";
        // Integer.MIN_VALUE is the default when no version was saved, so it will not match a
        // normal positive versionCode. This value is read even on the PIN path, where it is not
        // used.
        int registeredVersion = prefs.getInt( PROPERTY_APP_VERSION, Integer.MIN_VALUE );
        int currentVersion;

        if( PINUtil.hasAnyPINs() )
        {
            if( PINUtil.getCurrentPIN().isEmpty() )
            {
                // Not caught in this class, so registerForGcm throws when PINs exist but none is
                // selected, even with the force flag set.
                throw new IllegalArgumentException( "Since there are PINs, cannot get RegistrationId without a current PIN." );
            }
            else
            {
                registrationId = PINUtil.getGcmRegIDForPIN( PINUtil.getCurrentPIN() );
                if( Util.isEmptyString( registrationId ) )
                {
                    Log.e( Util.getTag( context), "GCMUtil.getRegistrationId(): Registration not found for PIN [" + PINUtil.getCurrentPIN() + "]." );
                    registrationId = "";
                }
                else
                {
                    currentVersion = getAppVersion( context );
                    // Checks the per-PIN ID against the version stored with that PIN. A mismatch
                    // returns "" so a new registration is made.
                    if( PINUtil.getGcmAppVersionForPIN( PINUtil.getCurrentPIN() ) != currentVersion )
                    {
                        Log.e( Util.getTag( context), "GCMUtil.getRegistrationId(): App version changed for PIN [" + PINUtil.getCurrentPIN() + "]." );
                        registrationId = "";
                    }
                }
            }
        }
        else
        {
            registrationId = prefs.getString( PROPERTY_REG_ID, "" );
            if( Util.isEmptyString( registrationId ) )
            {
                Log.e( Util.getTag( context), "GCMUtil.getRegistrationId(): Registration not found." );
                registrationId = "";
            }
            else
            {
                currentVersion = getAppVersion( context );
                // For example, a stored version of 12 with a current versionCode of 13 returns "",
                // and registerForGcm then registers again.
                if( registeredVersion != currentVersion )
                {
                    Log.e( Util.getTag( context), "GCMUtil.getRegistrationId(): App version changed." );
                    registrationId = "";
                }
            }
        }

        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground()
    {
        Log.d( Util.getTag(), "GcmUtil.registerInBackground() called" );
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground( Void[] params )
            {
                String msg = "";
                int iLoop = 0;

                // Up to three attempts in a row with no delay. An IOException just moves on to the
                // next attempt.
                while( iLoop < 3 )     // Try up to three times.
                {
                    try
                    {
                        if( mGoogleCloudMessaging == null )
                            mGoogleCloudMessaging = GoogleCloudMessaging.getInstance( ContextWrapper.CONTEXT );

                        // The sender ID comes from the GCM_SENDER string resource, read through
                        // the shared context.
                        mRegid = mGoogleCloudMessaging.register( ( ContextWrapper.CONTEXT ).getResources().getString( R.string.GCM_SENDER ) );
                        msg = "Device registered, registration ID=" + mRegid;

                        // Persist the regID - no need to register again.
                        sendRegistrationIdToBackend();
                        // Runs after the upload task has been started; that task reads mRegid
                        // later, on its own thread.
                        storeRegistrationId( ( ContextWrapper.CONTEXT ), mRegid );

                        // Stops only on a non-empty ID. A null or empty ID is still posted and
                        // stored, and then the loop tries again.
                        if( ( null != mRegid ) && ( !mRegid.isEmpty() ) )
                            break;

                    }
                    catch( IOException ex )
                    {
                        msg = "Error :" + ex.getMessage();
                    }

                    iLoop++;
                }

                // The message from the last attempt is the only result; it is logged on the main
                // thread in onPostExecute.
                return msg;
            }

            @Override
            protected void onPostExecute( String msg )
            {
                Log.d( Util.getTag( ContextWrapper.CONTEXT ),"GcmUtil.registerInBackground():" + msg );
            }
        }.execute( null, null, null );
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion( Context context )
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo( context.getPackageName(), 0 );
            // The versionCode is what ties a stored ID to the build that created it.
            return packageInfo.versionCode;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            // should never happen
            throw new RuntimeException( "Could not get package name: " + e );
        }
    }


    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences( Context context )
    {
        // The global keys and PINUtil's entries share the default preferences file.
        return PreferenceManager.getDefaultSharedPreferences( context );
    }


    /**
     * Sends the registration ID to the application server over HTTP,
     * trying up to three times.
     */
    private void sendRegistrationIdToBackend()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids) {
                // Up to three POSTs. The loop stops on the first response below 400.
                for (int iLoop = 0; iLoop < 3; iLoop++)     // Try up to three times.
                {
                    try {
                        HashMap<String, String> pushTokenMap = new HashMap<>();
                        // The server receives the token under the parameter name pushToken.
                        pushTokenMap.put( "pushToken", mRegid );

                        HttpRequest request = TmsHttpRequest.post( ContextWrapper.CONTEXT, "/users/updatePushToken", pushTokenMap, null );

                        int responseCode;
                        String responseMessage;
                        String responseBody;
                        // Code, message and body are read before the finally block disconnects, so
                        // the connection is closed even if reading throws.
                        try {
                            responseCode = request.code();
                            responseMessage = request.message();
                            responseBody = request.body();
                        } finally {
                            request.disconnect();
                        }

                        // For example, a 401 is logged and the POST is tried again. Any status
                        // below 400, including a redirect, counts as success.
                        if (responseCode >= 400) { // The server rejected the token; log and try again.
                            Log.e(Util.getTag(), "HTTP " + responseCode + ": " + responseMessage);
                            Log.e(Util.getTag(), "Body: " + responseBody);
                            Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to send push token to application server.");
                            request.disconnect();
                        }
                        else
                        {
                            // RESPONSE MUST BE OK, OUT!
                            Log.d( Util.getTag( ContextWrapper.CONTEXT), "Successfully sent push token to application server." );
                            break;
                        }
                    }       // end of try block
                    catch (HttpRequest.HttpRequestException e)
                    {
                        // Only HttpRequestException leads to a retry; any other runtime exception
                        // ends the task.
                        Log.e(Util.getTag(), "Exception sending push token to application server.", e);
                    }

                }       // end of looping forloop

                return null;

            }       // end of async docall

        }.execute();

    }

    public void sendRefreshedRegIdToBackend( Context ctx, String newRegId )
    {
        // Must be set before sendRegistrationIdToBackend, whose task reads this field.
        mRegid = newRegId;          // Used by sendRegistrationIdToBackend()

        // The clear and store below follow the same PIN checks, so the new token replaces the old
        // one in the same place. The upload is not waited for.
        clearRegistrationId( ctx );
        sendRegistrationIdToBackend();
        storeRegistrationId( ctx, mRegid );
    }

    public void registerForGcm( Context context )
    {
        // The default overload only registers when no usable ID is stored.
        registerForGcm( context, false );
    }

    public void registerForGcm( Context context, boolean bForceNewRegistration )
    {
        Log.d( Util.getTag( context ), "registerForGcm: Checking for previous registration..." );

        if( bForceNewRegistration )
            Log.d( Util.getTag(), "registerForGcm: force-new-reg flag passed, ignoring any existing reg" );

        // Called even when a new registration is forced, so its exception and its version check
        // still apply.
        String registrationId = getRegistrationId( context );

        // An empty, missing or stale ID, or the force flag, starts a background registration;
        // otherwise the stored ID is kept.
        if( Util.isEmptyString( registrationId ) || bForceNewRegistration )
        {
            registerInBackground();
        }
        else
        {
            Log.d( Util.getTag(), "registerForGcm: found [" + registrationId + "]" );
        }
    }
}
