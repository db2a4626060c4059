/*
 * Fetches the logged-in driver's current movement from the server, stores the first parsed
 * movement as the app's current movement and replays the transaction log. It reports the outcome
 * as a local broadcast on ACTION with ARG_RESULT, plus ARG_MESSAGE on failure. onHandleIntent
 * ignores the incoming intent's contents. A response code of 300 or higher is turned into an
 * HttpRequestException, so it takes the same handling path as a connection failure. That path can
 * send two cancel broadcasts when the request times out, and it relaunches the app's launch
 * activity on a 401.
 */
package com.tms.android.ltldrivers.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.Utility;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.OneRingParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

public class CurrentMovementIntentService extends IntentService {

    /**
     * Intent action that listeners register for; every result broadcast from this service uses it.
     */
    public final static String ACTION = "com.tms.android.ltldrivers.services.CurrentMovementIntentService";

    public final static String ARG_RESULT = "resultCode";
    public final static String ARG_MESSAGE = "message";

    private final static String LOG_TAG = Util.getTag();

    /**
     * The application context is set in onCreate, so it is available before any intent is handled.
     */
    private Context mContext;

    public CurrentMovementIntentService() {
        super("CurrentMovementIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // No current user means the driver has logged out, and the method returns without sending
        // any broadcast.
        if (RowUsers.getCurrentUser() == null) { // logged out, so stop
            return;
        }

        Log.d(Util.getTag(), "Getting current movement.");
        HttpRequest httpRequest;


        try {
            httpRequest = TmsHttpRequest.get(mContext,  "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);
        } catch (Throwable throwable) {
            Log.e(Util.getTag(), "Failed to connect (Throwable) while getting current movement.", throwable);
            Intent returnIntent = new Intent(ACTION);
            returnIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
            returnIntent.putExtra(ARG_MESSAGE, "Failed to refresh data. No internet connection available.");
            LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
            return;
        }

        try {
            if (httpRequest.code() < 300) {
                String response = httpRequest.body();
                // An empty body clears the stored current movement and still reports RESULT_OK. A
                // body that parses to an empty list leaves the stored movement unchanged, skips
                // the replay and also reports RESULT_OK.
                if (response == null || response.isEmpty()) {
                    Utility.setCurrentMovement(mContext, null);
                } else {
                    Log.d(Util.getTag(), response);

                    OneRingParser parser = new OneRingParser();
                    List<RowMovement> rowMovementList = (List<RowMovement>) parser.parseDataSet(response, RowMovement.class);

                    if (!rowMovementList.isEmpty()) {
                        RowMovement rowMovement = rowMovementList.get(0);

                        Utility.setCurrentMovement(mContext, rowMovement);
                        // The replay runs only after the new movement has been stored.
                        Utility.replayTransactionLog(this.getApplicationContext());
                    }
                }
                Intent returnIntent = new Intent(ACTION);
                returnIntent.putExtra(ARG_RESULT, Activity.RESULT_OK);
                LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
            } else {
                stopSelf();
                // Throwing here sends the error response into the catch below, with the code,
                // message and body in the exception text.
                throw new HttpRequest.HttpRequestException(new IOException("HTTP " + httpRequest.code() + ": " + httpRequest.message() + ": " + httpRequest.body()));

            }
        } catch (HttpRequest.HttpRequestException httpException) {
            Log.e(LOG_TAG, "Failed to connect.", httpException);

            Intent returnIntent = new Intent(ACTION);
            returnIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
            returnIntent.putExtra(ARG_MESSAGE, "Failed to refresh data. No internet connection available.");
            LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);

            // On a timeout a second cancel broadcast follows the generic one above, so listeners
            // receive two messages.
            if (httpException.getCause() instanceof SocketTimeoutException) {
                Log.e(LOG_TAG, "Timeout while trying to communicate with server.");
                Intent errorMsgBroadcast = new Intent(ACTION);
                errorMsgBroadcast.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
                errorMsgBroadcast.putExtra(ARG_MESSAGE, "The connection to your server timed out. No internet connection available.");
                LocalBroadcastManager.getInstance(this).sendBroadcast(errorMsgBroadcast);
            } else {
                try {
                    // Reading the code can itself throw HttpRequestException when no response was
                    // received, which the inner catch reports as a failed connection. A 401
                    // relaunches the app's launch activity with CLEAR_TOP and an "unauthorized"
                    // extra.
                    if (httpRequest.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        Intent unauthorizedIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        unauthorizedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle unauthroizedbundle = new Bundle();
                        unauthroizedbundle.putString("unauthorized", "Unauthorized - Please login");
                        unauthorizedIntent.putExtras(unauthroizedbundle);
                        startActivity(unauthorizedIntent);
                    }
                } catch (HttpRequest.HttpRequestException e) {
                    Log.e(Util.getTag(), "Exception getting HTTP code: it's probable that server is down.", e);
                    Intent err = new Intent(ACTION);
                    err.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
                    err.putExtra(ARG_MESSAGE, "The connection to your server failed. No internet connection available.");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(err);
                }
            }
        } catch (Throwable throwable) {
            Log.e(LOG_TAG, "Throwable caught during connect.", throwable);

            Intent returnIntent = new Intent(ACTION);
            returnIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
            returnIntent.putExtra(ARG_MESSAGE, "Exception while trying to refresh data. No internet connection available.");
            LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
        }
    }
}
