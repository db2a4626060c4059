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
        OrderSearchActivity search = start(OrderSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderSearchActivity.class));
        CustomEdit txt = (CustomEdit) search.findViewById(R.id.txtSearch);
        txt.setText("BL77");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickRow((RecyclerView) search.findViewById(R.id.searchRecyclerView), 0);
        OrderActivity order = next(search, OrderActivity.class);
        System.out.println("BOL=" + text(order, R.id.blnum));
        ViewPager pager = (ViewPager) order.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickRow((RecyclerView) order.mStopsListFragment.getView().findViewById(R.id.recyclerView), 0);
        StopActivity stop = next(order, StopActivity.class);
        System.out.println("LOC=" + text(stop, R.id.locationId));
    }
}
