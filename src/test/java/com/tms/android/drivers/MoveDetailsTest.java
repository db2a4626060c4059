/*
 * Drives driver DRV1's current-movement screen against the records in the store. Each test seeds
 * whatever extra rows it needs, then calls openCurrentMove, which signs in, goes through the menu
 * and lands on MoveDetailsActivity. From there the tests check what the screen shows, or what it
 * writes back to the store. The cases cover the next-stop tab with its notes and references, a
 * position update, a signature and a chosen image filed on order ORD1, and the all-stops tab
 * opening a stop's own detail.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.lib.adapters.StringListAdapter;
import com.tms.android.lib.adapters.ViewPagerAdapter;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoveDetailsTest extends DriverTestBase {

    /**
     * The steps must run in this order. The driver is signed in before the menu starts. The
     * Current Movement button is pressed only once ContextWrapper.META is set, meaning the menu
     * has loaded the driver's metadata. The screen is handed back only when its location name view
     * exists, so callers can read it at once.
     */
    private MoveDetailsActivity openCurrentMove() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        MoveDetailsActivity details = next(menu, MoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.tvLocationName) != null);
        return details;
    }

    /** On a phone the tab scrolls down to Capture Signature, past both lists at full length. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void nextStopShowsTheFirstUnclearedStopAndItsDistance() {
        // These rows must be added before the screen opens so that its fetch includes them. Both
        // notes are on S1, the stop with no actual arrival. The HC note is kept as well as the DC
        // one, which is why two rows are expected in the notes list below.
        store.add("stop_note", "id", "N1", "stop_id", "S1", "comment_type", "DC", "comments", "Check in at gate 2");
        store.add("stop_note", "id", "N2", "stop_id", "S1", "comment_type", "HC", "comments", "Hazmat placards");
        store.add("reference_number", "id", "R1", "stop_id", "S1", "reference_qual", "PO", "reference_number", "PO-1", "send_to_driver", "Y");
        store.add("reference_number", "id", "R2", "stop_id", "S1", "reference_qual", "BL", "reference_number", "BL-2", "send_to_driver", "Y");
        MoveDetailsActivity details = openCurrentMove();
        assertEquals("Move 1001", details.getTitle().toString());
        assertEquals("Acme Warehouse", text(details, R.id.tvLocationName));
        // The distance runs from the simulated fix at 32.9, -96.9 to S1 at 32.78, -96.80. It fills
        // in later, so the test waits for it, and only the unit is checked.
        waitFor(() -> text(details, R.id.tvDistanceToStop).endsWith("mi"));
        assertEquals("250", text(details, R.id.tvMoveDistance));
        RecyclerView notes = (RecyclerView) details.findViewById(R.id.stopNotesList);
        // A holder is created and bound by hand at position 0. This reads the first note without a
        // layout pass and shows that N1 comes first.
        RecyclerView.ViewHolder note = notes.getAdapter().createViewHolder(notes, 0);
        notes.getAdapter().bindViewHolder(note, 0);
        assertEquals("Check in at gate 2", ((StringListAdapter.ViewHolder) note).tvText.getText().toString());
        // Idles the main looper, then asserts that both lists report 2 items and 2 child views.
        // The signature button, which comes after them, must also scroll fully on screen at the
        // phone size set above.
        scrollsToTheEnd(details.findViewById(R.id.btnCaptureSignature), 2, notes,
                (RecyclerView) details.findViewById(R.id.referenceNumbersList));
    }

    @Test
    public void updatePositionSendsTheDriversPosition() {
        MoveDetailsActivity details = openCurrentMove();
        details.findViewById(R.id.btnPositionUpdate).performClick();
        // The click sends a single packet to mc_inbound. Its latitude comes from the 32.9 GPS fix
        // that the base class simulates.
        waitFor(() -> store.all("mc_inbound").size() == 1);
        Row packet = store.all("mc_inbound").get(0);
        assertEquals("position", packet.get("type"));
        assertEquals("DRV1", packet.get("unit"));
        assertTrue(packet.get("latitude").startsWith("32.9"));
    }

    @Test
    public void aSignatureIsCapturedForTheOrder() {
        MoveDetailsActivity details = openCurrentMove();
        details.findViewById(R.id.btnCaptureSignature).performClick();
        SignatureCaptureActivity capture = next(details, SignatureCaptureActivity.class);
        ViewGroup pad = (ViewGroup) capture.findViewById(R.id.signatureCapturePad);
        // The pad is given a fixed 400 by 200 size. This keeps the stroke from (20,20) through
        // (200,120) to (300,150) inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 200);
        // The first child of the pad is the view that takes the stroke.
        View signature = pad.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 150, 0));
        ((EditText) capture.findViewById(R.id.signatureCaptureName)).setText("Sam Shipper");
        capture.findViewById(R.id.signatureCaptureSend).performClick();
        // The picture is filed against the order: row type O, row id ORD1. Its description is
        // "Signature - " plus the typed name, and its tiff must not be empty.
        waitFor(() -> store.all("image").size() == 1);
        Row image = store.all("image").get(0);
        assertEquals("O", image.get("stub.row_type"));
        assertEquals("ORD1", image.get("stub.row_id"));
        assertEquals("Signature - Sam Shipper", image.get("descr"));
        assertTrue(image.file("tiff").length > 0);
    }

    @Test
    public void anImageIsChosenAndSentForTheOrder() throws Exception {
        // An imagingTable row naming orders is added before the screen opens. The image sent later
        // is filed on ORD1.
        store.add("imagingTable", "name", "orders");
        MoveDetailsActivity details = openCurrentMove();
        details.findViewById(R.id.btnCaptureImage).performClick();
        CreateImageActivity create = next(details, CreateImageActivity.class);
        // A 60 by 40 white PNG is written in the activity's cache directory. It is later returned
        // as the chooser's result.
        File photo = new File(create.getCacheDir(), "bol.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create.findViewById(R.id.createImageSelect).performClick();
        // Select starts an activity for result. The test takes that intent and answers it with
        // RESULT_OK and the file's Uri.
        ShadowActivity.IntentForResult chooser = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Send becomes enabled only after the picked image has loaded.
        waitFor(() -> create.findViewById(R.id.createImageSend).isEnabled());
        ((EditText) create.findViewById(R.id.createImageDescription)).setText("Bill of lading");
        create.findViewById(R.id.createImageSend).performClick();
        waitFor(() -> store.all("image").size() == 1);
        assertEquals("Bill of lading", store.all("image").get(0).get("descr"));
        assertEquals("ORD1", store.all("image").get(0).get("stub.row_id"));
    }

    /** On a phone the stop's detail scrolls down to its reference numbers, every row of both lists shown. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void allStopsListsTheMovesStopsAndOpensOne() {
        store.add("stop_note", "id", "N3", "stop_id", "S2", "comment_type", "DC", "comments", "Ring the bell");
        store.add("stop_note", "id", "N4", "stop_id", "S2", "comment_type", "DC", "comments", "Back in");
        store.add("reference_number", "id", "R3", "stop_id", "S2", "reference_qual", "PO", "reference_number", "PO-3", "send_to_driver", "Y");
        store.add("reference_number", "id", "R4", "stop_id", "S2", "reference_qual", "BL", "reference_number", "BL-4", "send_to_driver", "Y");
        // S2 is given an actual arrival and departure at offset -0600. The departure must show as
        // 9:30, and either form of the hour is accepted.
        store.get("stop", "S2").set("actual_arrival", "20261201080000-0600").set("actual_departure", "20261201093000-0600");
        MoveDetailsActivity details = openCurrentMove();
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(1).select();
        ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
        waitFor(() -> ((ViewPagerAdapter) pager.getAdapter()).getItem(1).getView() != null);
        RecyclerView stops = (RecyclerView) ((ViewPagerAdapter) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.recyclerView);
        // The list holds two rows, S1 and S2 of move 1001.
        waitFor(() -> stops.getAdapter() != null && stops.getAdapter().getItemCount() == 2);
        // The row at position 1, S2, is bound by hand using its own view type. Clicking it opens
        // that stop's details.
        RecyclerView.ViewHolder row = stops.getAdapter().createViewHolder(stops, stops.getAdapter().getItemViewType(1));
        stops.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        StopDetailsActivity stop = next(details, StopDetailsActivity.class);
        assertEquals("Beta Store", text(stop, R.id.tvStopName));
        // City, state and zip come out as one line. The value is trimmed before comparing.
        assertEquals("Houston, TX 77002", text(stop, R.id.tvStopCSZ).trim());
        assertTrue(text(stop, R.id.tvStopActDepart).contains("9:30") || text(stop, R.id.tvStopActDepart).contains("09:30"));
        RecyclerView refs = (RecyclerView) stop.findViewById(R.id.referenceNumbersList);
        // The reference list is the last view on the stop screen. Each of the two lists must lay
        // out both of its rows.
        scrollsToTheEnd(refs, 2, (RecyclerView) stop.findViewById(R.id.stopNotesList), refs);
    }
}
