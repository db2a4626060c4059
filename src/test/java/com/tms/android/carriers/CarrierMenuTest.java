/*
 * Follows the carrier menu's Offered Loads button to the offers list, then uses that screen's
 * navigation drawer to reach My Loads.
 */
package com.tms.android.carriers;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.tms.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarrierMenuTest extends CarrierTest {

    @Test
    public void menuButtonOpensOfferedLoadsWhoseDrawerOpensMyLoads() {
        signInCarrier();
        CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
        click(menu, R.id.btnOfferedLoads);
        OfferedLoadsListActivity offers = next(menu, OfferedLoadsListActivity.class);
        DrawerLayout drawer = offers.findViewById(R.id.carrier_drawer_layout);
        assertTrue(drawer != null);
        CarrierNavigationDrawer nav = offers.findViewById(R.id.navigation_view);
        // Invoking the drawer's menu item directly, without opening the drawer, is enough to start
        // the movements list.
        nav.getMenu().performIdentifierAction(R.id.myLoads, 0);
        next(offers, MovementsListActivity.class);
    }
}
