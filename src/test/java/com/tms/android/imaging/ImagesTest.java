package com.tms.android.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.general.GeneralTestBase;
import com.tms.android.general.UserActivity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.UserParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A record's images: list them, open one as a PDF, add one. Reached from a user's Images menu item. */
public class ImagesTest extends GeneralTestBase {

    /**
     * Runs before every test, so each one starts with the same record that has one image.
     */
    @Before
    public void data() {
        company();
        officeUser("JSMITH", "John Smith");
        officeUser("MJONES", "Mary Jones");
        store.add("imagingTable", "name", "users");
        // stub.row_type "U" with stub.row_id ties the image to the second user; imageCount 2 is
        // what later shows as "(2)" after the description.
        store.add("image", "id", "IMG1", "descr", "Signed agreement", "scanDate", "20240301090000-0500",
                "imageCount", "2", "stub.row_type", "U", "stub.row_id", "MJONES");
        // Signs in as the first user, with metadata, so the screens have a session that can read
        // another user's images.
        signInWithMeta("JSMITH");
    }

    /**
     * Builds the user's detail screen the way the app would receive it and opens the image list
     * from its menu, returning that list activity.
     */
    private ImagesListActivity imagesOfMary() {
        // The stored row is turned into server XML and parsed with the detail parser, so the
        // activity gets a RowUsers built the same way as real replies; get(0) takes the single
        // parsed user.
        RowUsers mary = new UserParser(UserParser.USER_DETAIL).parseDataSet(server.Xml.document(store.get("users", "MJONES").publicCopy())).get(0);
        UserActivity user = start(UserActivity.class, new Intent().putExtra("data", mary).putExtra("mode", 2));
        shadowOf(user).clickMenuItem(R.id.menu_images);
        return next(user, ImagesListActivity.class);
    }

    /**
     * Returns the image list once its adapter holds exactly count rows; a wrong count makes
     * waitFor keep polling rather than pass early.
     */
    private static ListView list(ImagesListActivity images, int count) {
        ListView list = images.findViewById(R.id.imagesList);
        // The list is filled 250 ms after the reply (a delayed post): let the clock run.
        waitFor(() -> {
            // Each poll advances the paused main looper by 300 ms, past the 250 ms post, so the
            // posted fill can run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            return list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        // A ListView has no child views until it is measured and laid out, and performItemClick
        // needs getChildAt(0) to return a row view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void listTheImagesAndOpenOneAsPdf() {
        ImagesListActivity images = imagesOfMary();
        ListView list = list(images, 1);
        // Row labels read "description (page count)", so the seeded image shows as "Signed
        // agreement (2)".
        assertTrue(list.getAdapter().getItem(0).toString().contains("Signed agreement (2)"));
        // Tapping the row makes the activity fetch the image and start a chooser, which may happen
        // after a delay, hence the wait that follows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(images).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(images).getNextStartedActivity();
        // The chooser wraps the real request in EXTRA_INTENT; the test checks that wrapped intent
        // views a PDF.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void addAnImage() throws Exception {
        ImagesListActivity images = imagesOfMary();
        // Waits for the one existing image so the list screen has finished loading before its menu
        // is used.
        list(images, 1);
        shadowOf(images).clickMenuItem(R.id.menu_new_image);
        CreateImageActivity create = next(images, CreateImageActivity.class);

        // The select button starts a picker; the test plays the picker by writing a file and
        // handing back its URI.
        create.findViewById(R.id.createImageSelect).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bol.png");
        // A 40 by 30 solid-colour bitmap saved as PNG in the app cache gives the screen a real,
        // decodable image.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK with a file URI as the picked content, the same shape a gallery reply
        // has.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Send is enabled only after the picked image has been loaded, so waiting on it orders the
        // steps.
        waitFor(() -> create.findViewById(R.id.createImageSend).isEnabled());
        ((EditText) create.findViewById(R.id.createImageDescription)).setText("Bill of lading");
        create.findViewById(R.id.createImageSend).performClick();
        // The activity finishes once the upload has gone through, so the store can be read after
        // this.
        waitFor(create::isFinishing);

        // Index 1 is the new row, since the seeded image is index 0.
        Row added = store.all("image").get(1);
        assertEquals("Bill of lading", added.get("descr"));
        assertEquals("MJONES", added.get("stub.row_id"));
        // The page is stored as TIFF even though a PNG was picked.
        assertEquals("image/tiff", added.fileType("tiff"));
    }

    @Test
    public void addAPhotoFromTheCamera() throws Exception {
        // Camera capture needs the camera and storage permissions, the camera feature and an
        // activity that answers ACTION_IMAGE_CAPTURE; without these the capture button would have
        // nothing to start.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.content.pm.PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // A fake camera activity with a DEFAULT-category filter for the capture action, so the
        // capture intent resolves.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "Camera");
        shadowOf(pm).addActivityIfNotPresent(camera);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);

        ImagesListActivity images = imagesOfMary();
        list(images, 1);
        shadowOf(images).clickMenuItem(R.id.menu_new_image);
        CreateImageActivity create = next(images, CreateImageActivity.class);
        // The capture button starts the camera intent carrying EXTRA_OUTPUT, the place the photo
        // must be written.
        create.findViewById(R.id.createImageCapture).performClick();
        Intent capture = shadowOf(create).getNextStartedActivity();
        // The camera writes where it was told (through the file provider on a device; Robolectric's
        // public Pictures folder lies outside the provider's roots, so a file URI here).
        Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A file URI is written directly by path; any other scheme, such as a provider URI, goes
        // through the content resolver.
        try (java.io.OutputStream o = "file".equals(out.getScheme())
                ? new FileOutputStream(out.getPath()) : app.getContentResolver().openOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The data intent is null because a camera that was given EXTRA_OUTPUT returns no data;
        // the screen reads the file it named.
        shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> create.findViewById(R.id.createImageSend).isEnabled());
        // No description is typed here, so sending works without one.
        create.findViewById(R.id.createImageSend).performClick();
        waitFor(create::isFinishing);
        // The seeded image plus the photo make two.
        assertEquals(2, store.all("image").size());
    }

    @Test
    public void anImageWithoutADescriptionOrDateShowsNoneOfThePreviousImage() {
        // A second image with no descr and no scanDate, only a page count of 1.
        store.add("image", "id", "IMG2", "imageCount", "1", "stub.row_type", "U", "stub.row_id", "MJONES");
        ListView list = list(imagesOfMary(), 2);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) shown.add(list.getAdapter().getItem(i).toString());
        // The empty fields give the label " null (1)" instead of text carried over from the other
        // row; the list is printed as the failure message.
        assertTrue(shown.toString(), shown.contains(" null (1)"));
    }

    @Test
    public void aRecordWithoutImagesShowsAnEmptyList() {
        // Removes every image so the record's list reply is empty.
        store.all("image").forEach(store::remove);
        ImagesListActivity images = imagesOfMary();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The progress bar hides when loading ends, which marks the point where an empty reply has
        // been handled.
        waitFor(() -> images.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        // An empty result leaves the list with no adapter at all, rather than an empty one.
        assertEquals(null, ((ListView) images.findViewById(R.id.imagesList)).getAdapter());
    }
}
