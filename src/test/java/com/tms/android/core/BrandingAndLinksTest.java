/*
 * Robolectric tests that start the welcome screen, follow it to the office menu (LoadMaster) and
 * check the branding that the stub store serves: the logo and wallpaper, the About Us text, the
 * contact-us mail and the link buttons. Every test starts from the same sample branding row and
 * signs in as JSMITH. The namespace-aware SAX factory is installed before each test and removed
 * after it. The Picasso singleton is reset after each test, so the custom instance built in the
 * link test does not reach other tests. Tests that read the downloaded files back are skipped
 * through Assume when java.io is not opened to the test module.
 */
package com.tms.android.core;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.tms.android.AboutUsActivity;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company's runtime branding on the office menu, the About Us screen, the contact-us mail and the link buttons. */
public class BrandingAndLinksTest extends CoreTest {

    @Before
    public void records() throws IOException {
        // Installed before any screen starts, so the parser that reads the SVG logo reports
        // namespaces; defaultParser takes it out again after the test.
        NamespaceAwareSaxFactory.install();
        Records.office(store);
        // the sample data's branding of company TMS: an SVG logo, a JPEG wallpaper and About image
        store.add(Store.load(new File("stubs/server/sample-data.xml")).first("mobile_branding"));
        signedInAs("JSMITH");
    }

    @After
    public void defaultParser() {
        NamespaceAwareSaxFactory.uninstall();
    }

    /**
     * The About button turning visible is the sign the tests use that the menu has finished
     * loading; the menu is the screen the welcome screen starts next.
     */
    private LoadMaster menu() {
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        LoadMaster menu = next(welcome, LoadMaster.class);
        waitFor(() -> menu.findViewById(R.id.btnAbout).getVisibility() == View.VISIBLE);
        return menu;
    }

    @Test
    public void menuShowsTheBrandedLogoAndWallpaper() {
        LoadMaster menu = menu();
        // Both keys carry the company id (TMS) as a suffix and hold the paths of the downloaded
        // files, so the checks below wait for them first.
        waitFor(() -> prefs().contains("logoPath.TMS") && prefs().contains("wallpaperPath.TMS"));
        // Once the image logo is in place, the text fallback must be hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.textLogo).getVisibility());
        // Reading the downloaded files back needs java.io opened to Robolectric (--add-opens java.base/java.io)
        Assume.assumeTrue("java.io is not opened to Robolectric",
                FileDescriptor.class.getModule().isOpen("java.io", getClass().getModule()));
        // The stored logo path must end in this .png file name, even though the branding's logo is
        // the SVG from the sample data.
        assertTrue(prefs().getString("logoPath.TMS", "").endsWith("McLeodBranding-TMS-logo.png"));
        ImageView logo = menu.findViewById(R.id.custLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // A BitmapDrawable on both the logo and the frame background shows that the downloaded
        // images were decoded and set on the views.
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        assertTrue(menu.findViewById(R.id.mainFrame).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aboutUsShowsTheBrandingText() {
        LoadMaster menu = menu();
        menu.findViewById(R.id.btnAbout).performClick();
        AboutUsActivity about = next(menu, AboutUsActivity.class);
        assertEquals("Acme Logistics moves freight across the South and Midwest.", text(about, R.id.aboutUsText));
    }

    @Test
    public void contactUsMailsTheBrandingsAddress() {
        LoadMaster menu = menu();
        menu.findViewById(R.id.btnContactUs).performClick();
        // The click starts a chooser from the application context, so the application's shadow
        // records it, and the mail intent itself travels inside the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a SENDTO address URI, the scheme-specific part is everything after the scheme, which
        // here is the bare address.
        assertEquals("help@acme-logistics.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Question from the Acme app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Sets the instance that Picasso.with hands out; null lets the next call build the default one. */
    private static void usePicasso(Picasso picasso) throws ReflectiveOperationException {
        // Picasso.with hands out this private static field; because the field is static, set takes
        // null as its target object.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    @After
    public void defaultPicasso() throws ReflectiveOperationException {
        // Runs after every test, so the next Picasso.with call builds a default instance again.
        usePicasso(null);
    }

    @Test
    public void linkButtonsOpenTheirFilledInAddress() throws Exception {
        // Link 2 gets the real icon bytes of the sample data's link 1, so there is a valid image
        // to download.
        byte[] icon = Store.load(new File("stubs/server/sample-data.xml")).get("mobile_link", "1").file("icon");
        // Fuel (seq 20) is added before Track (seq 10), yet the test expects Track first, so the
        // buttons follow seq and not the order of insertion.
        store.add("mobile_link", "id", "2", "caption", "Fuel prices", "url", "https://fuel.example/", "seq", "20")
                .setFile("icon", "image/png", icon);
        store.add("mobile_link", "id", "1", "caption", "Track", "seq", "10",
                "url", "https://track.example/$user.id$?company=$company.id$");
        store.add("mobile_link", "id", "3", "caption", "Drivers only", "url", "https://d.example/", "web_user_type", "D");
        // every icon comes from the server (no memory cache), and the garbage collector runs while it loads
        Downloader net = new UrlConnectionDownloader(RuntimeEnvironment.getApplication());
        // With Cache.NONE, every icon request reaches this downloader, which runs System.gc() and
        // then hands the request to the plain URL-connection downloader.
        usePicasso(new Picasso.Builder(RuntimeEnvironment.getApplication()).memoryCache(Cache.NONE).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                System.gc();
                return net.load(uri, networkPolicy);
            }

            @Override
            public void shutdown() {
            }
        }).build());
        LoadMaster menu = menu();
        LinearLayout area = menu.findViewById(R.id.link_button_area);
        // Waits until three buttons have been laid out in the link area.
        waitFor(() -> area.getChildCount() == 3);
        assertEquals("Track", ((Button) area.getChildAt(0)).getText().toString());
        Button fuel = (Button) area.getChildAt(1);
        assertEquals("Fuel prices", fuel.getText().toString());
        // Each poll moves the main looper 250 ms ahead and then checks the left compound drawable
        // (index 0), where the fuel icon is expected.
        waitFor(() -> {
            // lets the time of Picasso's batched replies pass
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return fuel.getCompoundDrawables()[0] != null;
        });

        area.getChildAt(0).performClick();
        // This link starts its activity from the menu itself, so the menu's shadow records the
        // intent.
        Intent browse = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://track.example/JSMITH?company=TMS", browse.getDataString());
    }

    @Test
    public void changedBrandingReplacesTheCachedLogo() throws Exception {
        // The test reads the logo file from disk, so it is skipped when java.io is closed.
        Assume.assumeTrue("java.io is not opened to Robolectric",
                FileDescriptor.class.getModule().isOpen("java.io", getClass().getModule()));
        menu();
        waitFor(() -> prefs().getString("logoPath.TMS", "").length() > 0);
        File logo = new File(prefs().getString("logoPath.TMS", ""));
        // Keeps the first logo's bytes so the same path can be compared after the branding
        // changes.
        byte[] first = java.nio.file.Files.readAllBytes(logo.toPath());

        server.Row branding = store.first("mobile_branding");
        // The row gets a new last_updated value and a small red SVG as its logo before the menu
        // opens a second time.
        branding.set("last_updated", "20990101000000-0500");
        branding.setFile("company_logo", "image/svg+xml", ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" "
                + "height=\"60\"><rect width=\"120\" height=\"60\" fill=\"#c62828\"/></svg>").getBytes("UTF-8"));
        menu();
        // The file keeps its path, and only its content is expected to change to the new logo.
        waitFor(() -> !java.util.Arrays.equals(first, java.nio.file.Files.readAllBytes(logo.toPath())));
    }
}
