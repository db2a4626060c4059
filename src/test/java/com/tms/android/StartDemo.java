package com.tms.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tms.android.core.NamespaceAwareSaxFactory;
import com.tms.android.lib.ContextWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Server;
import server.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: {@code mvn -B -q test -Dtest=StartDemo} (not one of the suite's tests; its name
 * does not end in Test). It starts the server stand-in with stubs/server/sample-data.xml (or
 * -Ddemo.data=file), points the "url" preference at it, starts the launcher, WelcomeScreenActivity,
 * under Robolectric, follows the screens the launcher opens by itself, writes a picture of the screen
 * to target/welcome.png and prints the screen's visible texts. With -Ddemo.user=JSMITH the app is
 * signed in as that user of the data file first, so the launcher routes to the user's menu. As a user
 * would, it grants the permissions that the app asks for and gives the device a location (a driver's menu
 * shows whole only with location permission).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartDemo {

    @After
    public void stop() {
        Server.stop();
    }

    @Test
    public void start() throws Exception {
        NamespaceAwareSaxFactory.install();
        Store store = Store.load(new File(System.getProperty("demo.data", "stubs/server/sample-data.xml")));
        String url = Server.start(store);
        System.out.println("Server stand-in at " + url);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("url", url).commit();
        ContextWrapper.CONTEXT = RuntimeEnvironment.getApplication();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.78);
        here.setLongitude(-96.80);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        String user = System.getProperty("demo.user", "");
        if (!user.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("deviceId", store.tokenFor(user)).commit();
            System.out.println("Signed in as " + user);
        }

        Activity screen = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        // Let the start calls (metadata, links, branding images) finish, following every screen the
        // launcher opens on its own (the menu of a signed-in user).
        for (int round = 0; round < 10; round++) {
            settle();
            android.content.Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next);
            screen = c.setup().get();
        }
        settle();

        View root = screen.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/welcome.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String t : texts) {
            System.out.println("  " + t);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Runs the main looper for a while, so background tasks and their results get through. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }
}
