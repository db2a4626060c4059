/*
 * Exercises the photo paths of the confirmation screen: a damaged-freight OS&D with one photo on a
 * delivery, and scanned BOL pages on a pickup, including retaking a page from its preview. A
 * @Before step registers a camera so the capture intent can resolve. takePhoto then walks the
 * image dialog, the camera answer and the zoom preview in that order. Sent results are read back
 * from the store through sentReport.
 */
package com.tms.android.ltldrivers;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.imaging.SelectImageDialogFragment;
import com.tms.android.imaging.SimpleZoomImageActivity_DPHE;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Photos taken through the image dialog: damaged freight on an OS&D, and the scanned pages of a picked-up BOL. */
@Config(instrumentedPackages = "com.tms.android.imaging")
public class ConfirmationImagesTest extends LtlTestBase {

    @Before
    public void camera() {
        // Declares the camera feature and registers one activity that answers
        // ACTION_IMAGE_CAPTURE, so the capture button's intent resolves in the test's package
        // manager.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents started with startActivity only match filters that carry
        // CATEGORY_DEFAULT, so the filter needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);
    }

    /** In the image dialog now open: capture, let the camera write a photo, and keep it in the preview. */
    private static void takePhoto(ConfirmationActivity confirm) throws Exception {
        // Runs pending fragment transactions so the dialog just shown can be found by its TAG;
        // otherwise the lookup can return null.
        confirm.getFragmentManager().executePendingTransactions();
        SelectImageDialogFragment dialog = (SelectImageDialogFragment) confirm.getFragmentManager()
                .findFragmentByTag(SelectImageDialogFragment.TAG);
        dialog.getDialog().findViewById(R.id.btnCaptureImage).performClick();
        // Taking the camera intent off the queue leaves the preview intent as the next one for
        // answerPreview to wait for.
        Intent camera = shadowOf(confirm).getNextStartedActivity();
        answerCamera(confirm, camera);
        answerPreview(confirm, R.id.buttonOK);
    }

    /** Waits for the zoomed preview of the page and presses its button (keep or retake). */
    private static void answerPreview(ConfirmationActivity confirm, int button) {
        // Polls with peek so the intent stays queued until it is known to be the zoom preview; the
        // get that follows then consumes it.
        waitFor(() -> {
            Intent i = shadowOf(confirm).peekNextStartedActivity();
            return i != null && SimpleZoomImageActivity_DPHE.class.getName().equals(i.getComponent().getClassName());
        });
        Intent previewIntent = shadowOf(confirm).getNextStartedActivity();
        // Robolectric does not run started activities, so the preview is built from its intent and
        // its result code and data are passed back to the confirmation by hand. Idling then lets
        // the confirmation handle that result.
        SimpleZoomImageActivity_DPHE preview = Robolectric.buildActivity(SimpleZoomImageActivity_DPHE.class, previewIntent)
                .setup().get();
        preview.findViewById(button).performClick();
        shadowOf(confirm).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void damagedFreightIsReportedWithItsPhoto() throws Exception {
        // L2, the delivery, is set arrived and started before the manifest loads; position 1 below
        // is its row, the second assigned one.
        store.get("stop", "L2").set("__hasArrived", "true").set("actual_arrival", at(-1))
                .set("__hasStarted", "true").set("__startedDate", at(0));
        GroupedStopsDetailActivity group = openGroup(1);
        RecyclerView bols = (RecyclerView) group.findViewById(R.id.stopList);
        waitFor(() -> bols.getAdapter() != null && bols.getAdapter().getItemCount() == 1);
        tapRow(bols, 0);
        BillOfLadingActivity bol = next(group, BillOfLadingActivity.class);
        shadowOf(bol).clickMenuItem(R.id.action_complete_delivery);
        ConfirmationActivity confirm = next(bol, ConfirmationActivity.class);

        confirm.findViewById(R.id.btnOSDThumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OS&D dialog is a support AlertDialog, fetched as the latest dialog once the click's
        // posted work has run.
        android.support.v7.app.AlertDialog osd = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) osd.findViewById(R.id.editDamagedUnits)).setText("1");
        ((EditText) osd.findViewById(R.id.editDamagedDescr)).setText("Crushed carton");
        osd.findViewById(R.id.btnAddDamagedImages).performClick();
        // takePhoto finds the image dialog through the confirmation's fragment manager, even
        // though the OS&D dialog opened it.
        takePhoto(confirm);
        RecyclerView photos = (RecyclerView) osd.findViewById(R.id.damagedImagesList);
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        // Saving the OS&D entry and idling lets the dialog close before the signature dialog is
        // opened.
        osd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        sign(confirm, "Dana Receiver");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        // The damaged report must appear as an osd child of type d carrying one image child.
        Row damaged = sentReport().children("osd").get(0);
        assertEquals("d", damaged.get("type"));
        assertEquals(1, damaged.children("image").size());
    }

    /** The pickup confirmation of L1 with one page scanned. */
    private ConfirmationActivity pickupWithAScannedPage() throws Exception {
        // Arrives L1, opens its confirmation from the one-row group, and scans a page through the
        // same takePhoto path, returning once the page list shows it.
        store.get("stop", "L1").set("__hasArrived", "true").set("actual_arrival", at(-1));
        GroupedStopsDetailActivity group = openGroup(0);
        RecyclerView bols = (RecyclerView) group.findViewById(R.id.stopList);
        waitFor(() -> bols.getAdapter() != null && bols.getAdapter().getItemCount() == 1);
        tapRow(bols, 0);
        ConfirmationActivity confirm = next(group, ConfirmationActivity.class);
        confirm.findViewById(R.id.btnScannedPagesAction).performClick();
        takePhoto(confirm);
        RecyclerView pages = (RecyclerView) confirm.findViewById(R.id.scannedPagesList);
        waitFor(() -> pages.getAdapter().getItemCount() == 1);
        return confirm;
    }

    @Test
    public void scannedPagesGoWithThePickedUpBol() throws Exception {
        ConfirmationActivity confirm = pickupWithAScannedPage();
        ((EditText) confirm.findViewById(R.id.editProNumber)).setText("12345678");
        ((EditText) confirm.findViewById(R.id.editPieces)).setText("4");
        ((EditText) confirm.findViewById(R.id.editWeight)).setText("800");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row scanned = sentReport().children("bol").get(0).children("image").get(0);
        // The scanned page must be sent as a TIFF image on the first bol child.
        assertEquals("image/tiff", scanned.get("type"));
    }

    @Test
    public void aTappedPageOpensItsPreviewAndRetakeDropsIt() throws Exception {
        ConfirmationActivity confirm = pickupWithAScannedPage();
        RecyclerView pages = (RecyclerView) confirm.findViewById(R.id.scannedPagesList);
        tapRow(pages, 0);
        // Retake in the preview must drop the page, so the list returns to zero rows.
        answerPreview(confirm, R.id.buttonRetake);
        waitFor(() -> pages.getAdapter().getItemCount() == 0);
    }
}
