/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting, a Fabric kit that no registry
 * serves and that would send reports off the machine). The custom keys that crash reports would carry are
 * kept in memory only; nothing is sent.
 */
package com.crashlytics.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

/**
 * The crash-report kit, and the custom keys attached to reports.
 */
public class Crashlytics extends Kit {

    private static final Map<String, String> KEYS = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public Crashlytics() {
    }

    public static void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static void setInt(String key, int value) {
        KEYS.put(key, Integer.toString(value));
    }

    /** Stand-in hook: the custom keys set so far. */
    public static Map<String, String> getKeys() {
        synchronized (KEYS) {
            return new LinkedHashMap<>(KEYS);
        }
    }
}
