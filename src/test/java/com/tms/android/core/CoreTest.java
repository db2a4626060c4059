package com.tms.android.core;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.MultiCurrencyPreferences;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** Base of the core tests: the stand-in test base plus waiting for a started screen without starting it. */
public abstract class CoreTest extends StandInTest {

    /**
     * PINUtil, DBHelper and MultiCurrencyPreferences keep the preferences or database of the first application
     * they saw, in static
     * fields; each test has a new application, so point them at this one.
     */
    @Before
    public void freshStatics() throws Exception {
        setStatic(PINUtil.class, "mContext", RuntimeEnvironment.getApplication());
        setStatic(PINUtil.class, "mPrefs", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        setStatic(DBHelper.class, "mInstance", null);
        setStatic(MultiCurrencyPreferences.class, "sMultiCurrencyPreferences", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Waits until the activity starts one of the class and returns its intent (the screen itself is not created). */
    protected static Intent awaitStarted(Activity from, Class<?> expected) {
        AtomicReference<Intent> hit = new AtomicReference<>();
        waitFor(() -> {
            hit.set(Screens.started(from, expected));
            return hit.get() != null;
        });
        return hit.get();
    }
}
