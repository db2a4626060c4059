/*
 * Stand-in for com.google.android.gms.iid.InstanceID (Google Play services, play-services-iid).
 * No Google server is reachable: the instance id is a random id kept in the app's private preferences, and
 * a token is derived from that id, the sender (authorized entity) and the scope, so it stays the same until
 * deleteInstanceID() makes a new id.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The app instance's identity, and the tokens that let a sender push to it.
 */
public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_ID = "instance_id";

    private static InstanceID sInstance;

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new InstanceID(context.getApplicationContext());
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The id of this app instance, made on first use. */
    public synchronized String getId() {
        SharedPreferences preferences = getPreferences();
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            preferences.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /**
     * The token that lets authorizedEntity (a GCM sender id) send messages of the scope to this instance.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String id = getId();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((id + "|" + authorizedEntity + "|" + scope).getBytes(Charset.forName("UTF-8")));
            return id + ":APA91b" + Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Drops the instance id; every token made from it stops being valid. */
    public synchronized void deleteInstanceID() throws IOException {
        getPreferences().edit().remove(KEY_ID).commit();
    }
}
