package com.tms.android.carriers;

import android.app.Activity;
import com.tms.android.R;
import org.junit.Test;

public class ScratchSmokeTest extends CarrierTest {
    private void tryOpen(int button, Class<? extends Activity> cls) {
        try {
            CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
            click(menu, button);
            Activity a = next(menu, cls);
            for (int i = 0; i < 20; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); }
            System.out.println("SMOKE OK " + cls.getSimpleName());
        } catch (Throwable t) {
            Throwable c = t; while (c.getCause() != null) c = c.getCause();
            System.out.println("SMOKE FAIL " + cls.getSimpleName() + ": " + c);
            for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.tms")) { System.out.println("   at " + e); }
        }
    }
    private void tryAdd(int button, Class<? extends Activity> list, Class<? extends Activity> cls) {
        try {
            CarrierMenuActivity menu = start(CarrierMenuActivity.class, null);
            click(menu, button);
            Activity a = next(menu, list);
            org.robolectric.Shadows.shadowOf(a).clickMenuItem(R.id.menu_add);
            Activity d = next(a, cls);
            for (int i = 0; i < 20; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); }
            System.out.println("SMOKE OK " + cls.getSimpleName());
        } catch (Throwable t) {
            Throwable c = t; while (c.getCause() != null) c = c.getCause();
            System.out.println("SMOKE FAIL " + cls.getSimpleName() + ": " + c);
            for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.tms")) { System.out.println("   at " + e); }
        }
    }
    @Test
    public void smokeAdd() {
        signInCarrier();
        tryAdd(R.id.btnAvailableTractors, AvailableTractorsListActivity.class, AvailableTractorDetailsActivity.class);
        tryAdd(R.id.btnManageCarrierDrivers, CarrierDriverListActivity.class, CarrierDriverDetailsActivity.class);
        tryAdd(R.id.btnManagePreferredLanes, LanePrefsListActivity.class, LanePrefsDetailsActivity.class);
        tryAdd(R.id.btnManageEquipmentPreferences, EquipmentPrefsListActivity.class, EquipmentPrefsDetailsActivity.class);
        tryAdd(R.id.btnOSD, CarrierOsdHdrListActivity.class, CarrierOsdHdrDetailsActivity.class);
    }
    @Test
    public void smoke() {
        signInCarrier();
        tryOpen(R.id.btnAvailableLoads, AvailableLoadsMenuActivity.class);
        tryOpen(R.id.btnMovements, MovementsListActivity.class);
        tryOpen(R.id.btnAvailableTractors, AvailableTractorsListActivity.class);
        tryOpen(R.id.btnManageCarrierDrivers, CarrierDriverListActivity.class);
        tryOpen(R.id.btnManagePreferredLanes, LanePrefsListActivity.class);
        tryOpen(R.id.btnManageEquipmentPreferences, EquipmentPrefsListActivity.class);
        tryOpen(R.id.btnOSD, CarrierOsdHdrListActivity.class);
        tryOpen(R.id.btnSettlements, CarrierPayrollListActivity.class);
    }
}
