package com.tms.android.edi;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tms.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EdiTenderTest extends OfficeUserTest {

    private void tenders() {
        store.add("edi_order", "id", "501", "partner_id", "ACMEGROC", "order_id", "", "direction", "I",
                "__requiresReply", "true", "original_order", "Y", "shipment_id", "T1001");
        store.add("ltx_profile", "user_id", "JSMITH", "partner_id", "ACMEGROC");
        store.add("edi_order", "id", "502", "partner_id", "BIGBOX", "direction", "I", "__requiresReply", "false",
                "original_order", "Y", "shipment_id", "T1002");
    }

    @Test
    public void expressSearchListsTheUsersTendersAndOpensOne() {
        signInOfficeUser();
        tenders();
        EdiMenuActivity menu = start(EdiMenuActivity.class, new Intent());
        menu.findViewById(R.id.btnUseExpressProfile).performClick();
        EdiSearchActivity search = next(menu, EdiSearchActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.searchRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        EdiOrderActivity order = next(search, EdiOrderActivity.class);
        assertEquals("501", EdiOrderActivity.sRowEdiOrder.getString("id"));
    }
}
