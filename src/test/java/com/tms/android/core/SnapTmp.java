package com.tms.android.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tms.android.AboutActivity;
import com.tms.android.AboutUsActivity;
import com.tms.android.LoadMaster;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.Preferences;
import com.tms.android.R;
import com.tms.android.SignInActivity;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SnapTmp extends CoreTest {
    static void snap(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/snap/" + name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void snaps() throws Exception {
        NamespaceAwareSaxFactory.install();
        Records.office(store);
        store.add(server.Store.load(new File("stubs/server/sample-data.xml")).first("mobile_branding"));
        WelcomeScreenActivity w = start(WelcomeScreenActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        w.findViewById(R.id.btnOptions).performClick();
        OptionsMenuActivity o = next(w, OptionsMenuActivity.class);
        snap(o, "options");
        o.findViewById(R.id.btnSysInfo).performClick();
        AboutActivity ab = next(o, AboutActivity.class);
        Thread.sleep(500); waitFor(() -> true);
        snap(ab, "about");
        o.findViewById(R.id.btnPreferences).performClick();
        snap(next(o, Preferences.class), "prefs");
        w.findViewById(R.id.btnSignIn).performClick();
        snap(next(w, SignInActivity.class), "signin");
        signedInAs("JSMITH");
        WelcomeScreenActivity w2 = start(WelcomeScreenActivity.class, null);
        LoadMaster m = next(w2, LoadMaster.class);
        for (int i = 0; i < 30; i++) { Thread.sleep(50); waitFor(() -> true); }
        snap(m, "loadmaster");
        m.findViewById(R.id.btnAbout).performClick();
        AboutUsActivity au = next(m, AboutUsActivity.class);
        for (int i = 0; i < 30; i++) { Thread.sleep(50); waitFor(() -> true); }
        snap(au, "aboutus");
    }
}
