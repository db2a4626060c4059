/*
 * Checks the LTL manifest screen reached from the driver menu. The title must show MAN1, the
 * assigned list must hold L1 and L2 and the offers list the offered L3, and the filter dialog must
 * hide a cleared stop and save that choice.
 */
package com.tms.android.ltldrivers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ManifestTest extends LtlTestBase {

    @Test
    public void manifestListsAssignedStopsAndOffers() {
        LTLAssignmentActivity a = openManifest();
        RecyclerView assigned = (RecyclerView) a.findViewById(R.id.recyclerView);
        RecyclerView offers = (RecyclerView) a.findViewById(R.id.offersList);
        waitFor(() -> assigned.getAdapter() != null && assigned.getAdapter().getItemCount() > 0);
        assertEquals("MAN1", a.getSupportActionBar().getTitle().toString());
        assertEquals(2, assigned.getAdapter().getItemCount());
        assertEquals(1, offers.getAdapter().getItemCount());
    }

    @Test
    public void theFilterHidesClearedStops() {
        // L1 is marked arrived, completed and departed with status D. It still counts among the
        // two rows until the first filter item is toggled and confirmed, after which one row
        // remains and the cleared-stops setting reads false.
        store.get("stop", "L1").set("__hasArrived", "true").set("__hasCompleted", "true")
                .set("__hasDeparted", "true").set("actual_departure", at(-1)).set("status", "D");
        LTLAssignmentActivity a = openManifest();
        RecyclerView assigned = (RecyclerView) a.findViewById(R.id.recyclerView);
        waitFor(() -> assigned.getAdapter().getItemCount() == 2);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(filter).clickOnItem(0);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, assigned.getAdapter().getItemCount());
        assertEquals(false, Utility.getLTLShowClearedStops(a));
    }
}
