/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): the base of the kits that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A Fabric component; Fabric.with hands it the application context.
 */
public abstract class Kit {

    private Context mContext;

    /** Called once by Fabric.with. */
    protected void onStart(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
