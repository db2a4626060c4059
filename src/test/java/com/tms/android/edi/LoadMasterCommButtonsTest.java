/*
 * Checks the communication buttons on the LoadMaster menu, reached from the welcome screen after
 * sign-in. Each button must open its own menu screen. The EDI, EDI status and Mobile Comm buttons
 * must be hidden when the metadata turns those features off.
 */
package com.tms.android.edi;

import android.view.View;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.mc.McMenuActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** LoadMaster's EDI, EDI status, Mobile Comm and Rapid Alert buttons, shown as the metadata allows. */
public class LoadMasterCommButtonsTest extends OfficeUserTest {

    private LoadMaster loadMaster() {
        WelcomeScreenActivity welcome = start(WelcomeScreenActivity.class, null);
        LoadMaster menu = next(welcome, LoadMaster.class);
        // The menu's title becomes the signed-in company's name, Acme Logistics, once it has
        // loaded.
        waitFor(() -> "Acme Logistics".equals(String.valueOf(menu.getTitle())));
        return menu;
    }

    @Test
    public void theButtonsOpenTheirMenus() {
        signInOfficeUser();
        LoadMaster menu = loadMaster();
        menu.findViewById(R.id.btnEdi).performClick();
        next(menu, EdiMenuActivity.class);
        menu.findViewById(R.id.btnEdiStatus).performClick();
        next(menu, EdiStatusMenuActivity.class);
        menu.findViewById(R.id.btnMobileComm).performClick();
        next(menu, McMenuActivity.class);
        menu.findViewById(R.id.btnRapidAlert).performClick();
        next(menu, RapidAlertListActivity.class);
    }

    @Test
    public void withoutEdiAndMobileCommTheirButtonsAreHidden() {
        // This metadata row is stored before sign-in adds its own, and the test expects its false
        // flags to hide the EDI, EDI status and Mobile Comm buttons. Rapid alert stays true, so
        // its button must stay visible.
        store.add("metadata", "hasEDI", "false", "hasMobileComm", "false", "hasAsset", "true", "hasRapidAlert", "true");
        signInOfficeUser();
        LoadMaster menu = loadMaster();
        assertEquals(View.GONE, menu.findViewById(R.id.btnEdi).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnEdiStatus).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnMobileComm).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnRapidAlert).getVisibility());
    }
}
