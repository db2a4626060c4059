/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services, play-services-base).
 * No Play services app exists here; the stand-in reports SUCCESS unless a test sets another status with
 * setStatusForTesting, and its error dialog is a plain AlertDialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Checks whether Google Play services are available, and builds the dialog that explains a failure.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int sStatus = ConnectionResult.SUCCESS;

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Stand-in hook: the status that every availability check returns from now on. */
    public static void setStatusForTesting(int status) {
        sStatus = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sStatus;
    }

    /** The errors that a user can fix by installing, updating or enabling Play services. */
    public final boolean isUserResolvableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns a dialog describing the error, or null for SUCCESS. Cancelling it calls the listener.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(getErrorTitle(errorCode))
                .setMessage(getErrorMessage(errorCode));
        if (isUserResolvableError(errorCode)) {
            // On a device this button opens the store or the settings screen; no such screen exists here.
            builder.setPositiveButton(getErrorButton(errorCode), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return getErrorDialog(activity, errorCode, requestCode, null);
    }

    private static String getErrorTitle(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "Get Google Play services";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "Update Google Play services";
            case ConnectionResult.SERVICE_DISABLED:
                return "Enable Google Play services";
            default:
                return "Google Play services error";
        }
    }

    private static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "This app won't run without Google Play services, which are missing from your phone.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "This app won't run unless you update Google Play services.";
            case ConnectionResult.SERVICE_DISABLED:
                return "This app won't work unless you enable Google Play services.";
            case ConnectionResult.SERVICE_INVALID:
                return "Google Play services on your phone are not valid; reinstall them.";
            default:
                return "Google Play services are not available ("
                        + ConnectionResult.getStatusString(errorCode) + ").";
        }
    }

    private static String getErrorButton(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
                return "Install";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "Update";
            case ConnectionResult.SERVICE_DISABLED:
                return "Enable";
            default:
                return "OK";
        }
    }
}
