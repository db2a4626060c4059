package com.tms.android.dsp;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class SmokeTest extends DspTest {
    @Test
    public void orderPath() {
        signIn("JSMITH");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        i.putExtra("data", new com.tms.android.lib.parsers.OrderParser(1).parseDataSet(
                com.tms.android.lib.io.TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/orders/5001", null).body()).get(0));
        OrderActivity order = start(OrderActivity.class, i);
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        type(order, R.id.blnum, "BL88");
        shadowOf(order).clickMenuItem(R.id.menu_send);
        waitFor(() -> "BL88".equals(store.get("orders", "5001").get("blnum")));
        System.out.println("TOAST=" + toast());
        pagerAt(order, 1);
        clickRow((RecyclerView) order.mStopsListFragment.getView().findViewById(R.id.recyclerView), 0);
        StopActivity stop = next(order, StopActivity.class);
        shadowOf(stop).clickMenuItem(R.id.menu_note);
        StopNoteListActivity notes = next(stop, StopNoteListActivity.class);
        shadowOf(stop).clickMenuItem(R.id.menu_refno);
        ReferenceNumberListActivity refs = next(stop, ReferenceNumberListActivity.class);
        shadowOf(order).clickMenuItem(R.id.menu_other_charges);
        OrderOtherChargeListActivity oc = next(order, OrderOtherChargeListActivity.class);
        shadowOf(order).clickMenuItem(R.id.menu_del_receipt);
    }
    static void pagerAt(android.app.Activity a, int n) {
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(n);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
