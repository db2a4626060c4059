package com.tms.android.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.crm.CRMMenuActivity;
import com.tms.android.crm.CallListActivity;
import com.tms.android.crm.ProspectSearchActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.testing.SignIn;
import com.tms.android.testing.StandInTest;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the office-part tests: an office (U) user signed in, with the metadata that LoadMaster loads
 * and the dispatch control that the sign-in loads; {@link #fromMenu} opens a screen from LoadMaster.
 */
public abstract class OfficeTest extends StandInTest {

    /** Signs JSMITH (office) in and loads META as LoadMaster does; extra name/value pairs go on the user. */
    protected void office(String... userAttributes) {
        signIn("JSMITH", "U", null, userAttributes);
    }

    /** Signs DDRIVER (a driver user standing for driver DRV1) in, as the driver menu's sign-in leaves it. */
    protected void driverUser(String... userAttributes) {
        store.add("driver", "id", "DRV1", "name", "Dave Driver", "payee_id", "DRV1");
        signIn("DDRIVER", "D", "DRV1", userAttributes);
    }

    private void signIn(String id, String type, String typeNumber, String... userAttributes) {
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "2", "lmeVersion", "12", "lmeRevision", "1",
                "hasAsset", "true", "hasBrokerage", "true", "hasEDI", "true");
        store.add("dispatch_control", "id", "TMS", "driverhours_format", "D");
        store.add("company", "id", "TMS", "name", "Acme Logistics", "phoneFormat", "(###) ###-####");
        store.add("users", "id", id, "name", id, "web_user_type", type, "type_number", typeNumber, "company_id", "TMS",
                "stub.password", "secret", "is_active", "Y", "time_format", "H").attributes()
                .putAll(server.Row.of("users", userAttributes).attributes());
        signedInAs(id);
        reloadMetadata();
    }

    /** Loads META again (after the test changed the user's rights), as LoadMaster does on start. */
    protected void reloadMetadata() {
        SignIn.metadata();
        SignIn.dispatchControl();
    }

    /**
     * Lets the background tasks the test started finish while the stand-in still runs, and
     * delivers their results, so that none of them ends in a later test; then clears the signed-in
     * user and dispatch control.
     */
    @After
    public void drainTasks() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // What the sign-in left in statics would outlive this test in the shared sandbox.
        RowUsers.setCurrentUser(null);
        RowDispatchControl.setInstance(null);
    }

    /**
     * Opens a screen as the office user does: LoadMaster, then its button (and the CRM menu's
     * button for the CRM screens). Screens no menu button opens are started with a plain intent.
     */
    protected static <T extends Activity> T fromMenu(Class<T> screen) {
        Object[] path = MENU_PATHS.get(screen);
        if (path == null) {
            return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
        }
        Activity at = start(LoadMaster.class, null);
        for (int i = 0; i < path.length; i += 2) {
            final Activity from = at;
            final int button = (Integer) path[i];
            waitFor(() -> from.findViewById(button).getVisibility() == View.VISIBLE);
            from.findViewById(button).performClick();
            at = next(from, (Class<? extends Activity>) path[i + 1]);
        }
        return screen.cast(at);
    }

    private static final Map<Class<?>, Object[]> MENU_PATHS = new HashMap<>();
    static {
        MENU_PATHS.put(CustomerSearchActivity.class, new Object[] {R.id.btnCustomers, CustomerSearchActivity.class});
        MENU_PATHS.put(CarrierSearchActivity.class, new Object[] {R.id.btnCarriers, CarrierSearchActivity.class});
        MENU_PATHS.put(WireSearchActivity.class, new Object[] {R.id.btnWire, WireSearchActivity.class});
        MENU_PATHS.put(DriverSearchActivity.class, new Object[] {R.id.btnDrivers, DriverSearchActivity.class});
        MENU_PATHS.put(TractorSearchActivity.class, new Object[] {R.id.btnTractors, TractorSearchActivity.class});
        MENU_PATHS.put(TrailerSearchActivity.class, new Object[] {R.id.btnTrailers, TrailerSearchActivity.class});
        MENU_PATHS.put(CRMMenuActivity.class, new Object[] {R.id.btnCRM, CRMMenuActivity.class});
        MENU_PATHS.put(ProspectSearchActivity.class, new Object[] {R.id.btnCRM, CRMMenuActivity.class,
                R.id.btnProspects, ProspectSearchActivity.class});
        MENU_PATHS.put(CallListActivity.class, new Object[] {R.id.btnCRM, CRMMenuActivity.class,
                R.id.btnCallList, CallListActivity.class});
    }

    /**
     * Waits until the latest dialog (the progress dialog of a save) is gone, so that no save is
     * still on its way when the test ends.
     */
    protected static void settled() {
        waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
