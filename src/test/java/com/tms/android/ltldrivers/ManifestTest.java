package com.tms.android.ltldrivers;

import android.support.v7.widget.RecyclerView;

import com.tms.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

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
}
