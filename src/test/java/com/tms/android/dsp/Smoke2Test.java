package com.tms.android.dsp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.tms.android.R;
import com.tms.android.lib.views.CustomEdit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class Smoke2Test extends DspTest {
    @Test
    public void movementPath() {
        signIn("JSMITH");
        MovementSearchActivity search = start(MovementSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovementSearchActivity.class));
        CustomEdit txt = (CustomEdit) search.findViewById(R.id.txtSearch);
        txt.setText("1001");
        txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickRow((RecyclerView) search.findViewById(R.id.searchRecyclerView), 0);
        MovementActivity move = next(search, MovementActivity.class);
        SmokeTest.pagerAt(move, 1);
        SmokeTest.pagerAt(move, 2);
        SmokeTest.pagerAt(move, 3);
        shadowOf(move).clickMenuItem(R.id.menu_dispatch);
        AssetDispatchActivity d = next(move, AssetDispatchActivity.class);
        type(d, R.id.tractorId, "T100");
        type(d, R.id.driver1Id, "DRV1");
        type(d, R.id.trailer1Id, "TR200");
        shadowOf(d).clickMenuItem(R.id.menuUpdatePreassignments);
        waitFor(() -> "T100".equals(store.get("movement", "1001").get("tractor_id")));
        System.out.println("TOAST=" + toast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((com.tms.android.lib.views.CustomDateEdit) d.findViewById(R.id.actualArrival)).setText("12/15/2026 08:00");
        ((com.tms.android.lib.views.CustomDateEdit) d.findViewById(R.id.actualDeparture)).setText("12/15/2026 09:00");
        shadowOf(d).clickMenuItem(R.id.menuClearStop);
        waitFor(() -> "D".equals(store.get("stop", "S1").get("status")));
        System.out.println("TOAST=" + toast());
        System.out.println("DISPATCH OK");
    }
}
