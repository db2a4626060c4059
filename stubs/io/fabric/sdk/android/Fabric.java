/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, a crash-report service that no registry serves and
 * that would send reports off the machine). It only starts the kits it is given, in this process.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts Fabric kits such as Crashlytics.
 */
public class Fabric {

    private static Fabric sSingleton;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    /** Starts the kits with the application context the first time; later calls return the same Fabric. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            List<Kit> started = new ArrayList<>();
            for (Kit kit : kits) {
                kit.onStart(appContext);
                started.add(kit);
            }
            sSingleton = new Fabric(started);
        }
        return sSingleton;
    }
}
