package com.tms.android.ltldrivers;

import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.DriverTestBase;
import com.tms.android.lib.ContextWrapper;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tms.android.Utility;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.services.AttemptLTLResendService;
import com.tms.android.ltldrivers.services.CurrentMovementIntentService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import server.Row;
import server.Store;

import static com.tms.android.testing.Lists.tapRow;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's current movement is LTL manifest 3001: a pickup and a delivery assigned, and a
 * pickup offered.
 */
public abstract class LtlTestBase extends DriverTestBase {

    @Before
    public void ltlRecords() {
        store.get("driver", "DRV1").set("currenteqpgrpid", "EG3");
        store.add("orders", "id", "ORD3", "status", "P", "bill_of_lading", "BOL3");
        store.add("freight_group", "id", "FG3", "fgp_uid", "31", "lme_order_id", "ORD3", "total_pieces", "2",
                "total_weight", "500", "total_req_spots", "1");
        store.add("movement", "id", "3001", "status", "A", "movement_type", "LTL", "manifest_id", "MAN1",
                "equipment_group_id", "EG3", "__driver1_id", "DRV1");
        store.add("stop", "id", "L1", "movement_id", "3001", "order_id", "ORD3", "movement_sequence", "1",
                "stop_type", "PU", "status", "A", "__operationalStatusDescr", "Assigned", "__typeDescr", "Pickup",
                "location_name", "Gamma Supply", "address", "5 Oak St", "city_name", "Dallas", "state", "TX",
                "zip_code", "75202", "sched_arrive_early", at(1), "sched_arrive_late", at(2));
        store.add("stop", "id", "L2", "movement_id", "3001", "order_id", "ORD3", "movement_sequence", "2",
                "stop_type", "SO", "status", "A", "__operationalStatusDescr", "Assigned", "__typeDescr", "Delivery",
                "location_name", "Delta Foods", "address", "7 Pine St", "city_name", "Plano", "state", "TX",
                "zip_code", "75023", "sched_arrive_early", at(3), "sched_arrive_late", at(4));
        store.add("stop", "id", "L3", "movement_id", "3001", "movement_sequence", "3",
                "stop_type", "PU", "status", "A", "__operationalStatusDescr", "Offered", "__typeDescr", "Pickup",
                "location_name", "Epsilon Parts", "address", "3 Ash St", "city_name", "Irving", "state", "TX",
                "zip_code", "75038", "sched_arrive_early", at(5), "sched_arrive_late", at(6));
    }

    /** A time the given number of hours from now, as the server writes it. */
    protected static String at(int hours) {
        return Store.format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    /** Signs the driver in, opens the menu and taps "Current movement", which is the LTL manifest. */
    protected LTLAssignmentActivity openManifest() {
        signedInDriver();
        DriverMenuActivity menu = start(DriverMenuActivity.class, null);
        waitFor(() -> ContextWrapper.META != null);
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        LTLAssignmentActivity manifest = next(menu, LTLAssignmentActivity.class);
        // The manifest asks the current-movement service for the latest movement.
        waitFor(() -> {
            runStartedServices();
            RowMovement m = Utility.getCurrentMovement(manifest);
            return m.getOrders() != null && m.getOrders().get(0).getFreightGroup() != null;
        });
        return manifest;
    }

    /** Opens the group of assigned stop row {@code position} from the manifest. */
    protected GroupedStopsDetailActivity openGroup(int position) {
        LTLAssignmentActivity manifest = openManifest();
        RecyclerView assigned = (RecyclerView) manifest.findViewById(R.id.recyclerView);
        waitFor(() -> assigned.getAdapter() != null && assigned.getAdapter().getItemCount() > position);
        tapRow(assigned, position);
        return next(manifest, GroupedStopsDetailActivity.class);
    }

    /** The stop report the app sends once the started services have run. */
    protected Row sentReport() {
        waitFor(() -> {
            runStartedServices();
            return !store.all("driver_stop_report").isEmpty();
        });
        return store.all("driver_stop_report").get(0);
    }

    /**
     * Runs the services the app has asked to start (Robolectric only records the request), as the
     * system would: the LTL resend service sends the queued actions to the stand-in.
     */
    protected static void runStartedServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.equals(AttemptLTLResendService.class.getName())) {
                Robolectric.buildService(AttemptLTLResendService.class, i).create().startCommand(0, 1);
            } else if (name.equals(CurrentMovementIntentService.class.getName())) {
                Robolectric.buildIntentService(CurrentMovementIntentService.class, i).create().handleIntent();
            }
        }
    }

    /** Taps the signature button of a confirmation, draws a stroke on the pad, types the name and saves. */
    protected static void sign(ConfirmationActivity confirm, String name) {
        confirm.findViewById(R.id.btnSignatureAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup pad = (ViewGroup) dialog.findViewById(R.id.signView);
        View signature = pad.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
        ((EditText) dialog.findViewById(R.id.editName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
