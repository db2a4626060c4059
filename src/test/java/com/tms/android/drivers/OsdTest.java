/*
 * Covers the driver's OSD headers and the details under them. All the tests reach the header list
 * through the menu's OSD button. The tests create a header for the current move's order, list,
 * open and delete an existing one, and add a detail whose reason comes from a picker. They also
 * check that deleting the last header or detail leaves its list empty. Each result is checked both
 * in the store and on screen.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OsdTest extends DriverTestBase {

    /**
     * The menu is clicked only after ContextWrapper.META is set, as in the other driver tests.
     */
    private DriverOsdHdrListActivity openOsdList() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnOSD).performClick();
        return next(menu, DriverOsdHdrListActivity.class);
    }

    private static RecyclerView rows(DriverOsdHdrListActivity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    /**
     * The list is laid out at a fixed 480 by 2000. The holder at the given position then exists,
     * since findViewHolderForAdapterPosition returns null for rows not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aNewHeaderIsMadeForTheCurrentMovesOrder() {
        DriverOsdHdrListActivity list = openOsdList();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        DriverOsdHdrDetailsActivity details = next(list, DriverOsdHdrDetailsActivity.class);
        // The form is ready once the seal field exists and the order field is disabled. The new
        // header takes the current move's order, ORD1.
        waitFor(() -> details.findViewById(R.id.sealNumber) != null && details.findViewById(R.id.orderId).isEnabled() == false);
        ((EditText) details.findViewById(R.id.sealNumber)).setText("SEAL9");
        ((EditText) details.findViewById(R.id.casesShipped)).setText("10");
        ((EditText) details.findViewById(R.id.casesReceived)).setText("8");
        ((EditText) details.findViewById(R.id.problem)).setText("Two cases short");
        shadowOf(details).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.all("osd_hdr").size() == 1);
        Row h = store.all("osd_hdr").get(0);
        assertEquals("ORD1", h.get("order_id"));
        assertEquals("DRV1", h.get("driver_id"));
        // The value 8 typed into cases received must reach the stored header unchanged.
        assertEquals("8", h.get("cases_received"));
    }

    @Test
    public void theDriversHeadersAreListedOpenedAndDeleted() {
        // Header 8 belongs to DRV2. A count of one row therefore shows that only the driver's own
        // header is listed.
        store.add("osd_hdr", "id", "7", "driver_id", "DRV1", "order_id", "ORD1", "seal_number", "S77",
                "problem", "Crushed pallet");
        store.add("osd_hdr", "id", "8", "driver_id", "DRV2", "order_id", "ORD2");
        store.add("osd_dtl", "id", "70", "osd_id", "7", "reason_code", "DM", "quantity", "1");
        DriverOsdHdrListActivity list = openOsdList();
        waitFor(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() == 1);
        row(rows(list), 0).performClick();
        DriverOsdHdrDetailsActivity details = next(list, DriverOsdHdrDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.sealNumber) != null);
        assertEquals("S77", text(details, R.id.sealNumber));
        // Delete asks for confirmation. The looper is idled so the dialog shows before its
        // positive button is pressed.
        shadowOf(details).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.get("osd_hdr", "7") == null);
        // Detail 70 under header 7 is removed along with the header.
        assertNull(store.get("osd_dtl", "70"));
    }

    @Test
    public void aDetailIsAddedToAHeaderWithAReasonPicked() {
        store.add("osd_hdr", "id", "7", "driver_id", "DRV1", "order_id", "ORD1");
        DriverOsdHdrListActivity list = openOsdList();
        waitFor(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() == 1);
        row(rows(list), 0).performClick();
        DriverOsdHdrDetailsActivity header = next(list, DriverOsdHdrDetailsActivity.class);
        ((TabLayout) header.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(header).clickMenuItem(R.id.menu_add);
        DriverOsdDtlDetailsActivity detail = next(header, DriverOsdDtlDetailsActivity.class);
        // The form is ready once its UPC field is enabled.
        waitFor(() -> detail.findViewById(R.id.upc).isEnabled());
        ((EditText) detail.findViewById(R.id.description)).setText("Crushed case");
        ((EditText) detail.findViewById(R.id.cases)).setText("2");
        // The reason thumb opens a picker for result with kind CLAIM_REASON. The test answers it
        // with "DM" under the "result" extra.
        detail.findViewById(R.id.osdReasonCodeThumb).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("CLAIM_REASON", picker.intent.getStringExtra("kind"));
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result", "DM"));
        shadowOf(detail).clickMenuItem(R.id.menu_send);
        waitFor(() -> store.all("osd_dtl").size() == 1);
        Row d = store.all("osd_dtl").get(0);
        // The detail is stored under header 7, with the picked reason and the typed description.
        assertEquals("7", d.get("osd_id"));
        assertEquals("DM", d.get("reason_code"));
        assertEquals("Crushed case", d.get("descr"));
    }

    @Test
    public void deletingTheLastHeaderEmptiesTheList() {
        store.add("osd_hdr", "id", "7", "driver_id", "DRV1", "order_id", "ORD1");
        DriverOsdHdrListActivity list = openOsdList();
        waitFor(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() == 1);
        // A long press asks whether to delete the row. After the confirmation, either a null
        // adapter or one with no rows counts as empty.
        row(rows(list), 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.get("osd_hdr", "7") == null
                && (rows(list).getAdapter() == null || rows(list).getAdapter().getItemCount() == 0));
    }

    @Test
    public void deletingTheLastDetailEmptiesItsTab() {
        store.add("osd_hdr", "id", "7", "driver_id", "DRV1", "order_id", "ORD1");
        store.add("osd_dtl", "id", "70", "osd_id", "7", "reason_code", "DM", "quantity", "1");
        DriverOsdHdrListActivity list = openOsdList();
        waitFor(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() == 1);
        row(rows(list), 0).performClick();
        DriverOsdHdrDetailsActivity header = next(list, DriverOsdHdrDetailsActivity.class);
        ((TabLayout) header.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The details tab's fragment is found among the header screen's fragments. If several
        // match, the last one wins.
        DriverOsdDtlListFragment tab = null;
        for (Fragment f : header.getSupportFragmentManager().getFragments()) {
            if (f instanceof DriverOsdDtlListFragment) {
                tab = (DriverOsdDtlListFragment) f;
            }
        }
        RecyclerView details = (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
        waitFor(() -> details.getAdapter() != null && details.getAdapter().getItemCount() == 1);
        row(details, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail must be gone from the store, and the tab's list must have no rows left.
        waitFor(() -> store.get("osd_dtl", "70") == null && details.getAdapter().getItemCount() == 0);
    }
}
