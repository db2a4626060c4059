package com.tms.android.drivers;

import android.view.View;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DriverMenuTest extends DriverTestBase {

    @Test
    public void menuLoadsMetadataAndOpensTheCurrentMovement() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null && ContextWrapper.CURRENT_COMPANY != null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnCurrentMovement).getVisibility());
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        MoveDetailsActivity details = next(menu, MoveDetailsActivity.class);
        assertNotNull(details);
    }
}
