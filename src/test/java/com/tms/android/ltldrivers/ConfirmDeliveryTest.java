package com.tms.android.ltldrivers;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.ltldrivers.adapters.AccessorialAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Row;

import static com.tms.android.testing.Lists.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the delivery steps for stop L2 that start from its bill of lading: start, complete with a
 * signature, COD collection, the OS&D report and accessorials. Each test checks the report the
 * confirmation screen sends and the flags left on the stop.
 */
public class ConfirmDeliveryTest extends LtlTestBase {

    /** Opens the bill of lading of the delivery L2, which the driver has reached. */
    private BillOfLadingActivity openDeliveryBol() {
        // Marks the stop as arrived, with an arrival time from the base's at() helper, so the bill
        // of lading offers the delivery actions.
        store.get("stop", "L2").set("__hasArrived", "true").set("actual_arrival", at(-1));
        GroupedStopsDetailActivity group = openGroup(1);
        RecyclerView bols = (RecyclerView) group.findViewById(R.id.stopList);
        // The group holds a single bill of lading, and tapping row 0 opens it.
        waitFor(() -> bols.getAdapter() != null && bols.getAdapter().getItemCount() == 1);
        tapRow(bols, 0);
        return next(group, BillOfLadingActivity.class);
    }

    @Test
    public void startDeliveryFromTheBillOfLading() {
        BillOfLadingActivity bol = openDeliveryBol();
        // Waiting on the pieces field makes sure the bill has loaded before its menu is used; 2
        // pieces and 500 weight come from the base's order data.
        waitFor(() -> "2".equals(text(bol, R.id.pieces)));
        assertEquals("500", text(bol, R.id.weight));
        shadowOf(bol).clickMenuItem(R.id.action_start_delivery);
        ConfirmationActivity confirm = next(bol, ConfirmationActivity.class);
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row report = sentReport();
        // A start report has action "start", and the stop is then flagged __hasStarted.
        assertEquals("start", report.get("action"));
        assertEquals("true", store.get("stop", "L2").get("__hasStarted"));
    }

    @Test
    public void completeDeliveryFromTheBillOfLading() {
        // The stop is already started, so the bill offers Complete instead of Start.
        store.get("stop", "L2").set("__hasStarted", "true").set("__startedDate", at(0));
        BillOfLadingActivity bol = openDeliveryBol();
        shadowOf(bol).clickMenuItem(R.id.action_complete_delivery);
        ConfirmationActivity confirm = next(bol, ConfirmationActivity.class);
        sign(confirm, "Dana Receiver");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row report = sentReport();
        assertEquals("complete", report.get("action"));
        // Completing needs a signature; the report carries it as one signature child with the
        // signer's name and one image.
        Row signature = report.children("signature").get(0);
        assertEquals("Dana Receiver", signature.get("name"));
        assertEquals(1, signature.children("image").size());
        assertEquals("true", store.get("stop", "L2").get("__hasCompleted"));
    }

    @Test
    public void completeDeliveryOfAnOrderWithAnEmptyHandlingGroup() {
        // A handling group value with no handling requirement child must leave the COD button
        // hidden.
        store.get("freight_group", "FG3").add(Row.of("hdr_x_fgp", "fgp_uid", "31", "text_value", "none"));
        store.get("stop", "L2").set("__hasStarted", "true").set("__startedDate", at(0));
        BillOfLadingActivity bol = openDeliveryBol();
        shadowOf(bol).clickMenuItem(R.id.action_complete_delivery);
        ConfirmationActivity confirm = next(bol, ConfirmationActivity.class);
        assertEquals(android.view.View.GONE, confirm.findViewById(R.id.btnCODThumb).getVisibility());
    }

    /** The delivery confirmation of an order whose freight group asks a COD of 150.00. */
    private ConfirmationActivity completeDeliveryOfACodOrder() {
        // The group value carries the amount 150.00 and a payer text, and its child handling
        // requirement CD is titled "COD"; this is what brings up the COD button.
        store.get("freight_group", "FG3").add(Row.of("hdr_x_fgp", "fgp_uid", "31", "float_value", "150.00", "text_value", "Acme AP")
                .add(Row.of("handling_requirement", "hdr_id", "CD", "hdr_uid", "5", "hdr_title", "COD")));
        store.get("stop", "L2").set("__hasStarted", "true").set("__startedDate", at(0));
        BillOfLadingActivity bol = openDeliveryBol();
        shadowOf(bol).clickMenuItem(R.id.action_complete_delivery);
        return next(bol, ConfirmationActivity.class);
    }

    /** Enters a check number in the COD dialog and confirms it. */
    private static void collect(ConfirmationActivity confirm, String checkNumber) {
        // Opens the COD dialog; idling the main looper lets it show before it is read back.
        confirm.findViewById(R.id.btnCODThumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The COD dialog is a framework AlertDialog, unlike the support-library OS&D dialog used
        // below.
        android.app.AlertDialog cod = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cod.findViewById(R.id.editCollect)).setText(checkNumber);
        cod.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button, so the screen's COD text has been updated
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void completeDeliveryCollectsTheCodAndReportsShortage() {
        ConfirmationActivity confirm = completeDeliveryOfACodOrder();
        collect(confirm, "4471");

        confirm.findViewById(R.id.btnOSDThumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two short units with a description should give the summary "0 damaged, 2 short, 0 over".
        android.support.v7.app.AlertDialog osd = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) osd.findViewById(R.id.editShortUnits)).setText("2");
        ((EditText) osd.findViewById(R.id.editShortDescr)).setText("Two cartons missing");
        osd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 damaged, 2 short, 0 over", text(confirm, R.id.tvOSD));

        sign(confirm, "Dana Receiver");
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row report = sentReport();
        // The report carries the check number and the COD fields as a cod child, and the shortage
        // as an osd row of type "s".
        Row codRow = report.children("cod").get(0);
        assertEquals("4471", codRow.get("number"));
        assertEquals("16", codRow.get("hdrUid"));
        assertEquals("Check", codRow.get("type"));
        Row shortage = report.children("osd").get(0);
        assertEquals("s", shortage.get("type"));
    }

    @Test
    public void aCheckNumberTooLongForTheCodIsRefusedWithAMessage() {
        ConfirmationActivity confirm = completeDeliveryOfACodOrder();
        // This 12-digit check number is refused with a toast, and the COD text stays empty.
        collect(confirm, "123456789012");
        assertEquals("Number is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(confirm, R.id.tvCOD));
    }

    @Test
    public void startDeliveryReportsTheAccessorialsChecked() {
        // One requirement is for delivery (DELV) and one for pickup (PICK); only the delivery one
        // should be listed, hence the wait for exactly one row.
        store.add("handling_requirement", "id", "7", "hdr_uid", "7", "hdr_id", "LG", "hdr_title", "Lift gate",
                "hdr_move_type", "DELV", "hdr_order", "1", "include_mobile", "Y");
        store.add("handling_requirement", "id", "8", "hdr_uid", "8", "hdr_id", "IP", "hdr_title", "Inside pickup",
                "hdr_move_type", "PICK", "hdr_order", "2", "include_mobile", "Y");
        BillOfLadingActivity bol = openDeliveryBol();
        shadowOf(bol).clickMenuItem(R.id.action_start_delivery);
        ConfirmationActivity confirm = next(bol, ConfirmationActivity.class);
        RecyclerView accessorials = (RecyclerView) confirm.findViewById(R.id.accessorialList);
        waitFor(() -> accessorials.getAdapter() != null && accessorials.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AccessorialAdapter.ViewHolder) accessorials.findViewHolderForAdapterPosition(0)).mIsActive.setChecked(true);
        // The signature is given only when the screen shows its signature button, so the send is
        // not blocked either way.
        if (confirm.findViewById(R.id.btnSignatureAction).getVisibility() == android.view.View.VISIBLE) {
            sign(confirm, "Dana Receiver");
        }
        shadowOf(confirm).clickMenuItem(R.id.action_send);
        Row report = sentReport();
        // The checked accessorial is reported as a handlingRequirement child carrying its id, 7.
        assertEquals("7", report.children("handlingRequirement").get(0).get("id"));
    }
}
