/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services, play-services-base).
 * connect() completes asynchronously on the main looper, as on a device: the connection callbacks hear
 * onConnected, or onConnectionFailed when GoogleApiAvailability reports that Play services are unavailable.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The connection to Google Play services that location and activity recognition calls go through.
 */
public class GoogleApiClient {

    /**
     * Unlike the library interface, which also defines the suspension cause constants
     * CAUSE_SERVICE_DISCONNECTED and CAUSE_NETWORK_LOST, this stub interface declares only the two
     * callback methods.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * Nothing in this stub ever calls onConnectionSuspended: disconnect() and a failed connect
         * do not report a suspension, so code that handles it is never reached in these tests.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a client for the given APIs and listeners.
     */
    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Null context is not permitted.");
            }
            mContext = context;
        }

        public Builder addApi(Api api) {
            if (api == null) {
                throw new NullPointerException("Api must not be null");
            }
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            mCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (mApis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private final Context mContext;
    private final Set<ConnectionCallbacks> mCallbacks;
    private final Set<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_DISCONNECTED;
    private Runnable mPendingConnect;

    GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = new LinkedHashSet<>(builder.mCallbacks);
        mFailedListeners = new LinkedHashSet<>(builder.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Starts connecting. The result arrives later on the main thread; calling this while connecting or
     * connected does nothing.
     */
    public void connect() {
        if (mState != STATE_DISCONNECTED) {
            return;
        }
        mState = STATE_CONNECTING;
        mPendingConnect = new Runnable() {
            @Override
            public void run() {
                if (mPendingConnect != this) {
                    return;
                }
                mPendingConnect = null;
                int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
                if (status == ConnectionResult.SUCCESS) {
                    mState = STATE_CONNECTED;
                    for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                        callbacks.onConnected(null);
                    }
                } else {
                    mState = STATE_DISCONNECTED;
                    ConnectionResult result = new ConnectionResult(status, null);
                    for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        };
        mHandler.post(mPendingConnect);
    }

    /** Closes the connection; a connect still pending is dropped. */
    public void disconnect() {
        if (mPendingConnect != null) {
            mHandler.removeCallbacks(mPendingConnect);
            mPendingConnect = null;
        }
        mState = STATE_DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        mCallbacks.remove(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.remove(listener);
    }
}
