package com.tms.android.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.tms.android.R;
import com.tms.android.lib.Util;

/**
 * Monitors token refresh for Google Cloud Messaging.
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated. Retrieves the new token and sends it to the backend.
     */
    @Override
    public void onTokenRefresh() {
        // Any failure while fetching the token or handing it to GcmUtil is only logged. Nothing
        // retries from here, so the backend keeps the old token until the next refresh.
        try
        {
            String authorizedEntity = getString( R.string.GCM_SENDER ); // Send-id that gets registered
            String scope = "GCM";
            // Sender ID and scope have to match the ones used when registering, or the token is
            // issued for a different sender.
            String newPushToken = InstanceID.getInstance( this ).getToken( authorizedEntity, scope );

            new GcmUtil().sendRefreshedRegIdToBackend( this, newPushToken );
        }
        catch( Exception e )
        {
            Log.e( Util.getTag(), "GcmInstanceIDListenerService.onTokenRefresh: Unable to retrieve new Push Token from InstanceID", e );
        }

    }
}
