package com.tms.android.drivers;

import android.support.v7.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyLoadsTest extends DriverTestBase {

    private DriverMyLoadsListActivity openMyLoads() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnMyAssignments).performClick();
        return next(menu, DriverMyLoadsListActivity.class);
    }

    private static RecyclerView list(DriverMyLoadsListActivity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    @Test
    public void myLoadsListsTheRecentMovesAndOpensOne() {
        DriverMyLoadsListActivity loads = openMyLoads();
        waitFor(() -> list(loads).getAdapter() != null && list(loads).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(loads);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(0).performClick();
        MoveDetailsActivity details = next(loads, MoveDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.tvLocationName) != null);
        assertEquals("Move 1001", details.getTitle().toString());
        assertEquals("Acme Warehouse", text(details, R.id.tvLocationName));
    }
}
