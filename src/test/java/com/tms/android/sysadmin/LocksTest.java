/*
 * Robolectric test in which the office user JSMITH opens the lock manager from LoadMaster through
 * the utilities menu and sees two locks. Each lock is a lockInfo row with a nested lockList row
 * that carries the locked key as text. Tapping the first lock opens a dialog; confirming it
 * removes that lock from the store, and the list reloads with the other lock.
 */
package com.tms.android.sysadmin;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.GeneralTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The utilities menu and the lock manager: view the application locks and clear one. */
public class LocksTest extends GeneralTestBase {

    /**
     * Waits for the adapter to hold exactly the given count, then measures and lays the list out
     * so that getChildAt returns row views.
     */
    private static RecyclerView list(LockManagerActivity a, int count) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void viewAndClearALock() {
        company();
        officeUser("JSMITH", "John Smith");
        // The lock rows are written before sign-in and before any screen starts, so the first load
        // already finds them.
        Row order = store.add("lockInfo", "lockId", "1", "lockType", "Order", "userId", "MJONES", "lockDate", "20240301090000-0500");
        order.add(new Row("lockList").text("ORD1"));
        Row move = store.add("lockInfo", "lockId", "2", "lockType", "Movement", "userId", "BWHITE", "lockDate", "20240302090000-0500");
        move.add(new Row("lockList").text("1001"));
        signInWithMeta("JSMITH");

        LoadMaster menu = start(LoadMaster.class, null);
        menu.findViewById(R.id.btnUtilities).performClick();
        UtilitiesMenuActivity utilities = next(menu, UtilitiesMenuActivity.class);
        utilities.findViewById(R.id.btnApplicationLocks).performClick();
        LockManagerActivity locks = next(utilities, LockManagerActivity.class);

        RecyclerView list = list(locks, 2);
        // The first row shows the lock of MJONES, the first lockInfo added.
        assertEquals("MJONES", ((TextView) list.getChildAt(0).findViewById(R.id.lockUserId)).getText().toString());
        assertEquals("Order", ((TextView) list.getChildAt(0).findViewById(R.id.lockDetails)).getText().toString());
        // Tapping a row opens an AlertDialog; its positive button confirms the clearing.
        list.getChildAt(0).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waiting for the count to drop to 1 lets the delete and the reload finish before the
        // store is checked.
        list(locks, 1);
        assertEquals(1, store.all("lockInfo").size());
        assertEquals("Movement", store.all("lockInfo").get(0).get("lockType"));
    }
}
