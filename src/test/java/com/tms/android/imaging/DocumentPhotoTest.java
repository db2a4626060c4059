/*
 * Exercises document photo capture. A dialog starts the camera and the test answers it; then
 * either a zoom preview opens (keep or retake) or a filter preview with sample buttons, and the
 * host fragment receives the kept page. The camera setup gives the package manager a camera
 * feature and an activity that resolves ACTION_IMAGE_CAPTURE. The helpers run the dialog, wait for
 * the right preview intent, build that activity, and feed its result back to the host. The tests
 * check page pixel colours and result extras, including a case where the sample rendering on
 * AsyncTask's serial executor is held back.
 */
package com.tms.android.imaging;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.SeekBar;

import com.tms.android.R;
import com.tms.android.testing.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Take a document photo, filter it, preview it, and keep it (or retake). */
@Config(instrumentedPackages = "com.tms.android.imaging")
public class DocumentPhotoTest extends StandInTest {
    /**
     * Set before each test by the camera setup, which registers the capture handler on its package
     * manager.
     */
    private Application app;

    @Before
    public void camera() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.camera", "Camera"));
        // The filter takes the default category because implicit startActivity intents only
        // resolve to activities that declare it.
        android.content.IntentFilter filter = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "Camera"), filter);
    }

    /** Opens the dialog, taps "capture", and plays the camera: it writes a photo where it was asked to. */
    private PhotoHostActivity photographed() throws Exception {
        return photographed(false);
    }

    /**
     * Passing true leads to the filter preview, PreviewImageActivity_DPHE; passing false leads to
     * SimpleZoomImageActivity_DPHE.
     */
    private PhotoHostActivity photographed(boolean processImage) throws Exception {
        PhotoHostActivity host = start(PhotoHostActivity.class, null);
        SelectImageDialogFragment dialog = host.fragment.openDialog(processImage);
        Button capture = dialog.getDialog().findViewById(R.id.btnCaptureImage);
        capture.performClick();
        // The capture button starts the camera intent at once, so no waiting is needed.
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        answerCamera(host, camera);
        return host;
    }

    private SimpleZoomImageActivity_DPHE preview(PhotoHostActivity host) {
        // The preview intent appears only after the photo is handled, so the helper polls. peek
        // leaves the intent queued, so receiveResult can take it later.
        waitFor(() -> {
            Intent i = shadowOf(host).peekNextStartedActivity();
            return i != null && SimpleZoomImageActivity_DPHE.class.getName().equals(i.getComponent().getClassName());
        });
        Intent i = shadowOf(host).peekNextStartedActivity();
        // Robolectric does not launch started activities, so the preview is built by hand from its
        // intent.
        return org.robolectric.Robolectric.buildActivity(SimpleZoomImageActivity_DPHE.class, i).setup().get();
    }

    @Test
    public void takeFilterPreviewAndKeepAPhoto() throws Exception {
        PhotoHostActivity host = photographed();
        SimpleZoomImageActivity_DPHE zoom = preview(host);
        ZoomableImageView view = zoom.findViewById(R.id.imageView);
        waitFor(() -> view.getDrawable() != null);

        // The kept page is the filtered (gray) image, scaled to the fax width.
        zoom.findViewById(R.id.buttonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zoom).getResultCode());
        // The preview's result is passed to the host as though it had just returned.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(host.fragment.answered);
        assertNotNull(host.fragment.page);
        // Gray means the sampled pixel has equal red, green and blue.
        int p = host.fragment.page.getPixel(10, 10);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.green(p), Color.blue(p));
        assertTrue(new File(host.fragment.path.replace("file://", "")).length() > 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes the file for real
    public void aPreviewRebuiltAfterTheUserLeftItStillShowsThePhoto() throws Exception {
        PhotoHostActivity host = photographed();
        preview(host); // waits for the preview to be asked for
        org.robolectric.android.controller.ActivityController<SimpleZoomImageActivity_DPHE> screen = org.robolectric.Robolectric
                .buildActivity(SimpleZoomImageActivity_DPHE.class, shadowOf(host).peekNextStartedActivity()).setup();
        waitFor(() -> shown(screen.get()));
        // hidden, then rebuilt on the way back (as after the system drops it, or a turn of the device)
        screen.recreate();
        waitFor(() -> shown(screen.get()));
    }

    /** The preview has drawn a picture (an unreadable file gives a drawable with no bitmap). */
    private static boolean shown(SimpleZoomImageActivity_DPHE zoom) {
        android.graphics.drawable.Drawable d = ((ZoomableImageView) zoom.findViewById(R.id.imageView)).getDrawable();
        // A drawable with no bitmap reports an intrinsic width of -1, so it fails the width check.
        return d != null && d.getIntrinsicWidth() > 0;
    }

    @Test
    public void theBlackAndWhiteSettingThresholdsThePage() throws Exception {
        // The filter preference must be set before the photo is taken.
        prefs().edit().putString("filter", "BW").commit();
        PhotoHostActivity host = photographed();
        SimpleZoomImageActivity_DPHE zoom = preview(host);
        zoom.findViewById(R.id.buttonOK).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, null);
        Bitmap page = host.fragment.page;
        // Every 7th pixel in each direction is sampled, and each red value must lie below 30 or
        // above 225.
        for (int x = 0; x < page.getWidth(); x += 7) {
            for (int y = 0; y < page.getHeight(); y += 7) {
                int red = Color.red(page.getPixel(x, y));
                assertTrue("pixel " + red, red < 30 || red > 225);
            }
        }
    }

    /** The filter preview (PreviewImageActivity_DPHE) that a processing dialog opens after the photo. */
    private PreviewImageActivity_DPHE filterPreview(PhotoHostActivity host) {
        waitFor(() -> {
            Intent i = shadowOf(host).peekNextStartedActivity();
            return i != null && PreviewImageActivity_DPHE.class.getName().equals(i.getComponent().getClassName());
        });
        PreviewImageActivity_DPHE preview = org.robolectric.Robolectric.buildActivity(PreviewImageActivity_DPHE.class,
                shadowOf(host).peekNextStartedActivity()).setup().get();
        ZoomableImageView view = preview.findViewById(R.id.imageView);
        // The buttons' sample images render in the background (and set the filter as they go);
        // the progress bar goes when the last is done.
        waitFor(() -> view.getDrawable() != null
                && preview.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        return preview;
    }

    private Bitmap keep(PhotoHostActivity host, PreviewImageActivity_DPHE preview) {
        // button5 keeps the page, and the preview's result intent is handed back to the host as
        // its result data.
        preview.findViewById(R.id.button5).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(preview).getResultIntent());
        // The host handles the result in the background, so the test waits until answered is set
        // before reading page.
        waitFor(() -> host.fragment.answered);
        return host.fragment.page;
    }

    private static boolean blackAndWhite(Bitmap page) {
        // The bounds match the assert in theBlackAndWhiteSettingThresholdsThePage except at the
        // edges: a red value of exactly 30 or 225 passes here but fails that assert.
        for (int x = 0; x < page.getWidth(); x += 7) {
            for (int y = 0; y < page.getHeight(); y += 7) {
                int red = Color.red(page.getPixel(x, y));
                if (red > 30 && red < 225) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void chooseAFilterInThePreview() throws Exception {
        PhotoHostActivity host = photographed(true);
        PreviewImageActivity_DPHE preview = filterPreview(host);
        preview.findViewById(R.id.button2).performClick(); // gray with contrast
        Bitmap page = keep(host, preview);
        int p = page.getPixel(10, 10);
        assertEquals(Color.red(p), Color.blue(p));
        // The gray filter leaves mid-tones, so the page must not pass as black and white.
        assertTrue(!blackAndWhite(page));
    }

    @Test
    public void theFirstFilterAfterAnotherIsTheThreshold() throws Exception {
        PhotoHostActivity host = photographed(true);
        PreviewImageActivity_DPHE preview = filterPreview(host);
        preview.findViewById(R.id.button2).performClick();
        // button1 pressed after button2 must give a thresholded page.
        preview.findViewById(R.id.button1).performClick(); // adaptive threshold
        Bitmap page = keep(host, preview);
        assertTrue(blackAndWhite(page));
    }

    @Test
    public void aFilterChosenBeforeTheSamplesAreDrawnIsKept() throws Exception {
        PhotoHostActivity host = photographed(true);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null && PreviewImageActivity_DPHE.class.getName()
                .equals(shadowOf(host).peekNextStartedActivity().getComponent().getClassName()));
        // AsyncTask's serial executor runs the main image, then the samples: hold the samples back.
        CountDownLatch start = hold(), samples = new CountDownLatch(1);
        // Both latches are released in finally, so a failing assertion cannot leave the shared
        // serial executor blocked for later tests. samples begins as its own latch, so counting it
        // down is harmless if hold() never ran.
        try {
            PreviewImageActivity_DPHE preview = org.robolectric.Robolectric.buildActivity(PreviewImageActivity_DPHE.class,
                    shadowOf(host).peekNextStartedActivity()).setup().get();
            samples = hold();
            start.countDown();
            ZoomableImageView view = preview.findViewById(R.id.imageView);
            waitFor(() -> view.getDrawable() != null);
            preview.findViewById(R.id.button2).performClick(); // gray with contrast
            samples.countDown();
            waitFor(() -> preview.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
            assertTrue(!blackAndWhite(keep(host, preview)));
        } finally {
            start.countDown();
            samples.countDown();
        }
    }

    /** Queues a task on AsyncTask's serial executor that holds back the tasks after it until released. */
    private static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this task stops
        // everything queued after it until the latch reaches zero.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the executor's thread can still see it.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    @Test
    public void theEdgeDifferenceReturnsTheContrastOfTheBar() throws Exception {
        PhotoHostActivity host = photographed(true);
        PreviewImageActivity_DPHE preview = filterPreview(host);
        preview.findViewById(R.id.button4).performClick(); // edge difference, contrast 1.2
        waitFor(() -> preview.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        // the user touches the bar and lets it go where it stands
        SeekBar bar = preview.findViewById(R.id.seekBar1);
        // The bar's listener is called directly, as if the user let go at the current position.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> preview.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        preview.findViewById(R.id.button5).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        // The result must carry filters 3 and a contrast within 0.05 of 1.2.
        assertEquals(3, result.getIntExtra("filters", -1));
        assertEquals(1.2f, result.getFloatExtra("contrast", 0f), 0.05f);
    }

    @Test
    public void retakeKeepsNothing() throws Exception {
        PhotoHostActivity host = photographed();
        SimpleZoomImageActivity_DPHE zoom = preview(host);
        zoom.findViewById(R.id.buttonRetake).performClick();
        // Retake finishes with RESULT_CANCELED, and once the host gets that result it holds no
        // page.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(zoom).getResultCode());
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(host.fragment.page);
    }
}
