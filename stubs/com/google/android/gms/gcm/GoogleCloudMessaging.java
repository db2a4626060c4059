/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, play-services-gcm; no
 * registry serves it). register() hands out the instance id token for the sender ids; a push arrives as the
 * Intent com.google.android.c2dm.intent.RECEIVE that a test sends to the app's own receiver, with the message
 * fields as extras and, for anything but a plain message, a "message_type" extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Registers the app for push messages and tells the kinds of pushes apart.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** The action of the Intent that delivers a push. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Registers for pushes from the sender ids and returns the registration token. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        return InstanceID.getInstance(mContext).getToken(senders.toString(), "GCM");
    }

    /** Stops pushes to this app; a later register() hands out a new token. */
    public void unregister() throws IOException {
        InstanceID.getInstance(mContext).deleteInstanceID();
    }

    /**
     * The kind of push the Intent delivers: MESSAGE_TYPE_MESSAGE unless its "message_type" extra says
     * otherwise, or null when the Intent is not a push.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
