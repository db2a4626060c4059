/*
 * Checks the settlements list, which merges the carrier's payroll checks within a default date
 * range with pending settlement rows. A paid check is sent to a PDF viewer from the contextual
 * action mode. The action item is clicked by reading the activity's private mActionMode and
 * mActionModeCallback fields through reflection. Widening the filter's start date then brings an
 * older check in.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;

import com.tms.android.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.Calendar;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CarrierSettlementsTest extends CarrierTest {

    /**
     * Dates are built relative to today, so the 3-day and 60-day checks fall inside or outside the
     * default range on whatever day the test runs.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return Store.format(c.getTime());
    }

    @Test
    public void settlementsShowRecentChecksAndPendingPayAndOpenAPaidCheck() throws Exception {
        signInCarrier();
        // Rows carry their kind in __name, which PayrollAdapter sorts them by.
        store.add("drs_payroll_hist", "id", "H1", "__name", "drs_payroll_hist", "payee_id", CARRIER, "check_number", "5005",
                "check_date", daysAgo(3), "process_type", "S", "gross_pay", "1500.00", "net_pay", "1450.00");
        store.add("drs_payroll_hist", "id", "H2", "__name", "drs_payroll_hist", "payee_id", CARRIER, "check_number", "4004",
                "check_date", daysAgo(60), "process_type", "S");
        // Check 9009 belongs to another payee and is expected to be left out.
        store.add("drs_payroll_hist", "id", "H3", "__name", "drs_payroll_hist", "payee_id", "OTHER", "check_number", "9009",
                "check_date", daysAgo(1), "process_type", "S");
        store.add("settlement", "id", "ST1", "__name", "settlement", "payee_id", CARRIER, "order_id", "6001",
                "amount", "800.00", "origin_city", "Memphis", "origin_state", "TN");

        CarrierPayrollListActivity list = fromMenu(R.id.btnSettlements, CarrierPayrollListActivity.class);
        // The list holds 4 entries here and 5 after the filter, one more for the 60-day check; row
        // 1 shows the settlement's order and row 3 the recent check.
        RecyclerView rv = rows(list, 4);
        assertEquals("6001", rowText(rv, 1, R.id.tvOrderId));
        assertEquals("5005", rowText(rv, 3, R.id.tvCheckInfo));

        rv.getChildAt(3).performLongClick();
        Field mode = CarrierPayrollListActivity.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode.Callback) CarrierPayrollListActivity.class.getDeclaredField("mActionModeCallback").get(list))
                .onActionItemClicked((ActionMode) mode.get(list), new RoboMenuItem(R.id.menu_report_send));
        waitFor(() -> {
            Intent viewer = shadowOf(list).peekNextStartedActivity();
            return viewer != null && "application/pdf".equals(viewer.getType());
        });

        // The filter's earlier start date brings the older check in.
        menu(list, R.id.menu_filter);
        Intent filter = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(com.tms.android.drs.PayrollListFilterActivity.class.getName(), filter.getComponent().getClassName());
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        // Only the first eight characters of the formatted time 90 days back are passed, so check
        // 4004 at 60 days falls inside the new range.
        params.put("startDate", daysAgo(90).substring(0, 8));
        shadowOf(list).receiveResult(filter, android.app.Activity.RESULT_OK, new Intent().putExtra("result", params));
        rows(list, 5);
    }
}
