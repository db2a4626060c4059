/*
 * Robolectric tests cover a driver's pay summary screen, its filter screen and the long-press
 * report action over seeded drs_payroll_hist and settlement rows. The pay helper dates checks and
 * settlements relative to now. As a result, the 30-day default_search window each test sets
 * includes or excludes the same rows on every run. Rows are read through a helper that lays the
 * list out first, and server traffic is checked through the recorded calls of the current server.
 */
package com.tms.android.drs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.ar.OfficeTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettlementJobsTest extends OfficeTest {

    private void pay() {
        // Check 5001 for DRV1 is three days old and inside the window; check 5002 belongs to payee
        // OTHER, so the summary is expected to show only 5001.
        store.add("drs_payroll_hist", "id", "1", "payee_id", "DRV1", "check_number", "5001", "check_date", recent(3),
                "net_pay", "812.50", "__payrollTotalPay", "1000.00", "process_type", "S");
        // Before the summary's start date (default_search days back): not listed.
        store.add("drs_payroll_hist", "id", "3", "payee_id", "DRV1", "check_number", "4001", "check_date", recent(60),
                "net_pay", "700.00", "process_type", "S");
        store.add("drs_payroll_hist", "id", "2", "payee_id", "OTHER", "check_number", "5002", "check_date", recent(3),
                "net_pay", "1.00", "process_type", "S");
        // Settlement 10 carries check_number 5001, while settlement 11 has none and a pay_date of
        // yesterday, which makes 11 the pending row the summary lists.
        store.add("settlement", "id", "10", "payee_id", "DRV1", "check_number", "5001", "order_id", "0100",
                "__total_pay", "1000.00", "origin_city", "Dallas", "origin_state", "TX", "destination_city", "Tulsa",
                "destination_state", "OK");
        store.add("settlement", "id", "11", "payee_id", "DRV1", "order_id", "0200", "pay_date", recent(1),
                "__total_pay", "450.00", "origin_city", "Waco", "origin_state", "TX");
    }

    private String recent(int daysAgo) {
        // The long literal makes daysAgo * 86400000L a long product, so 3 days gives 259,200,000
        // ms back from now with no int overflow.
        return server.Store.format(new java.util.Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    private PayrollListActivity summary() {
        return start(PayrollListActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayrollListActivity.class));
    }

    private static View row(RecyclerView list, int i) {
        // A RecyclerView creates child views only when laid out, so the list is measured and laid
        // out at 1000 by 4000 pixels before getChildAt; i indexes attached children, so it must be
        // a row within that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(i);
    }

    @Test
    public void summaryShowsPendingAndChecksAndOpensACheck() {
        driverUser("default_search", "30");
        pay();
        PayrollListActivity p = summary();
        RecyclerView list = p.findViewById(R.id.recyclerView);
        // header, pending settlement 11, header, check 5001
        waitFor(() -> count(list) == 4);
        assertEquals("0200", ((TextView) row(list, 1).findViewById(R.id.tvOrderId)).getText().toString());
        assertEquals("5001", ((TextView) row(list, 3).findViewById(R.id.tvCheckInfo)).getText().toString());
        row(list, 3).performClick();
        SettlementListActivity s = next(p, SettlementListActivity.class);
        // Opening check 5001 is confirmed by the settlement screen requesting its history by that
        // check number.
        waitFor(() -> server.Server.current().calls().toString().contains("/settlements/history?checkNumber=5001"));
    }

    @Test
    public void filterByCheckNumber() {
        driverUser("default_search", "30");
        pay();
        PayrollListActivity p = summary();
        RecyclerView list = p.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        shadowOf(p).clickMenuItem(R.id.menu_filter);
        PayrollListFilterActivity f = next(p, PayrollListFilterActivity.class);
        ((TextView) f.findViewById(R.id.checkNumber)).setText("5002");
        shadowOf(f).clickMenuItem(R.id.menu_report_send);
        // The filter screen returns its fields as a HashMap under "result"; the test hands that
        // same intent back to the summary as an OK result, as the framework would.
        HashMap<?, ?> result = (HashMap<?, ?>) shadowOf(f).getResultIntent().getSerializableExtra("result");
        assertEquals("5002", result.get("checkNumber"));
        shadowOf(p).receiveResult(f.getIntent(), Activity.RESULT_OK,
                shadowOf(f).getResultIntent());
        waitFor(() -> server.Server.current().calls().toString().contains("payrollHistory?checkNumber=5002"));
        // After the 5002 filter the list is expected to hold three rows, with position 2 of view
        // type 1.
        waitFor(() -> count(list) == 3 && list.getAdapter().getItemViewType(2) == 1);
    }

    @Test
    public void longPressACheckFetchesItsPaidSettlementPdf() {
        driverUser("default_search", "30");
        pay();
        PayrollListActivity p = summary();
        RecyclerView list = p.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        // The long click on the check row opens the contextual bar; the report item is then tapped
        // by calling the callback directly with a stub mode and a RoboMenuItem carrying
        // menu_report_send.
        row(list, 3).performLongClick();
        p.mActionModeCallback.onActionItemClicked(new BarMode(), new RoboMenuItem(R.id.menu_report_send));
        // The report is fetched; TmsHttpRequest.getFileToUri then registers it with MediaStore, which has
        // no provider under Robolectric, so the viewer intent is not checked here.
        waitFor(() -> server.Server.current().calls().contains("GET /settlements/reports/paidSettlements?checkNumber=5001 -> 200"));
    }

    /** The contextual bar the long press opens, as far as the tap on its report item uses it. */
    private static class BarMode extends android.view.ActionMode {
        /**
         * The setters do nothing and the getters return null, so this stub suits only a callback
         * path that never reads the mode's menu, title or custom view.
         */
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { }
        @Override public android.view.Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public android.view.MenuInflater getMenuInflater() { return null; }
    }
}
