/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, play-services-basement).
 * The real library needs the on-device Play services app; this stand-in only carries a status code.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * The result of connecting to, or checking for, Google Play services.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private final int mStatusCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int statusCode, PendingIntent pendingIntent) {
        mStatusCode = statusCode;
        mResolution = pendingIntent;
    }

    public ConnectionResult(int statusCode) {
        this(statusCode, null);
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    /**
     * This stub names only these five codes and prints any other code, such as 4, as
     * UNKNOWN_ERROR_CODE; the Play services class names many more.
     */
    static String getStatusString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case SERVICE_INVALID:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN_ERROR_CODE(" + statusCode + ")";
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + getStatusString(mStatusCode) + ", resolution=" + mResolution + ", message=null}";
    }
}
