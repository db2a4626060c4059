package com.tms.android.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowDispatchControl;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.DispatchControlParser;
import com.tms.android.lib.parsers.MetaDataParser;
import com.tms.android.testing.StandInTest;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the office-part tests: an office (U) user signed in, with the metadata that LoadMaster loads
 * and the dispatch control that the sign-in loads.
 * LoadMaster itself does not start under Robolectric yet (its layout belongs to the core part), so
 * {@link #fromMenu} sends the intent that its button sends.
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
        store.add("metadata", "serviceVersion", "7", "serviceRevision", "2", "lmeVersion", "12", "lmeRevision", "1");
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
        String xml = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/metadata", null).body();
        ContextWrapper.META = new MetaDataParser().parseDataSet(xml);
        ContextWrapper.SERVICE_VERSION = ContextWrapper.META.getInt("serviceVersion");
        String control = TmsHttpRequest.get(RuntimeEnvironment.getApplication(), "/dispatch/dispatchControl", null).body();
        RowDispatchControl.setInstance(new DispatchControlParser().parseDataSet(control));
        RowUsers user = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");
        if (user != null) {
            RowUsers.setCurrentUser(user);
        }
    }

    /**
     * Lets the background tasks the test started finish while the stand-in still runs, and
     * delivers their results, so that none of them ends in a later test.
     */
    @After
    public void drainTasks() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen a LoadMaster button opens (LoadMaster starts it with a plain intent). */
    protected static <T extends Activity> T fromMenu(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Lays the list out and taps its row. */
    protected static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(position).performClick();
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
