package com.tms.android.testing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.DBHelper;
import com.tms.android.lib.models.MultiCurrencyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.Server;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run a job against the server stand-in: starts it in-process on a free loopback
 * port with the records the test writes, and points the app's "url" preference at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected Store store;
    protected String url;

    @Before
    public void startServer() {
        store = new Store();
        url = Server.start(store);
        HttpRequest.setConnectionFactory(ANDROID_URLS);
        prefs().edit().putString("url", url).commit();
        ContextWrapper.CONTEXT = RuntimeEnvironment.getApplication();
        // PINUtil, DBHelper and MultiCurrencyPreferences keep the preferences or database of the first
        // application they saw in static fields; each test has a new application, so point them at this one.
        setStatic(PINUtil.class, "mContext", RuntimeEnvironment.getApplication());
        setStatic(PINUtil.class, "mPrefs", prefs());
        setStatic(DBHelper.class, "mInstance", null);
        setStatic(MultiCurrencyPreferences.class, "sMultiCurrencyPreferences", null);
        // FileProvider keeps the roots of the first application's folders.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Android's HTTP stack sends a space in a URL as %20; the JVM's sends it as it is, and the request line's
     * target ends there. The app appends some query values unencoded (names typed in advanced searches).
     */
    private static final HttpRequest.ConnectionFactory ANDROID_URLS = new HttpRequest.ConnectionFactory() {
        @Override
        public HttpURLConnection create(URL url) throws IOException {
            return (HttpURLConnection) new URL(url.toString().replace(" ", "%20")).openConnection();
        }

        @Override
        public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
            return (HttpURLConnection) new URL(url.toString().replace(" ", "%20")).openConnection(proxy);
        }
    };

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        finishBackgroundTasks();
        Server.stop();
        ContextWrapper.META = null;
        ContextWrapper.CURRENT_COMPANY = null;
    }

    /**
     * Lets the AsyncTasks that this test started finish while its application is still there; otherwise
     * they would end in the next test, against an application that is gone.
     */
    private static void finishBackgroundTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        try {
            // AsyncTask's serial executor hands the pool one task at a time: the pool must stay idle a while.
            int idleChecks = 0;
            while (System.currentTimeMillis() < end && idleChecks < 5) {
                shadowOf(Looper.getMainLooper()).idle();
                idleChecks = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idleChecks + 1 : 0;
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            // what is left ends with this test's sandbox
        }
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Leaves the preference that SignInActivity leaves for this user: the token as "deviceId". */
    protected void signedInAs(String userId) {
        prefs().edit().putString("deviceId", store.tokenFor(userId)).commit();
    }

    /** Runs the main looper until the condition holds, giving background tasks time to finish. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the given activity has started one of the expected type, then creates and resumes it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName());
        });
        return start(expected, shadowOf(from).getNextStartedActivity());
    }

    /** Answers the camera as its app does: writes a 120x90 JPEG where the intent asks (EXTRA_OUTPUT) and returns OK. */
    protected static void answerCamera(Activity host, Intent camera) throws IOException {
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 180, 160));
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The view lies in a scroller (ScrollView or NestedScrollView), which brings it on screen whole. */
    protected static void scrollsOnScreenWhole(View view) {
        View scroller = view;
        while (scroller != null && !(scroller instanceof ScrollView || scroller instanceof NestedScrollView)) {
            scroller = scroller.getParent() instanceof View ? (View) scroller.getParent() : null;
        }
        assertNotNull("the view lies in a scroller", scroller);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        assertTrue(view.getGlobalVisibleRect(seen));
        assertEquals(view.getHeight(), seen.height());
        assertTrue(seen.bottom <= view.getResources().getDisplayMetrics().heightPixels);
    }

    protected static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Whether the screen's options menu, which its toolbar holds, shows the item. */
    protected static boolean shown(Activity a, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) a.findViewById(com.tms.android.R.id.toolbar)).getMenu()
                .findItem(item).isVisible();
    }
}
