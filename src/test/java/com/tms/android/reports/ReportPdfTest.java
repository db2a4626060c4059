/*
 * Runs each report parameter screen against shared records and checks the text of the downloaded
 * PDF. send taps the send item, and openedPdf waits for the viewer intent and returns the file's
 * text, in which each report prints its lines and totals and echoes its parameters. The @Before
 * data ties orders to movements, payees, equipment and one customer, so each report picks a
 * different subset, as worked out test by test. The last two tests check that a bad date range or
 * an unknown record opens no viewer.
 */
package com.tms.android.reports;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.ar.report.ParamCustomerRevenue;
import com.tms.android.ar.report.ParamSalespersonCommission;
import com.tms.android.ar.report.ParamUnbilledOrders;
import com.tms.android.dsp.report.ParamBrokerageRevenue;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.dsp.report.ParamTrailerPool;

import com.tms.android.lib.models.RowSalesperson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report PDFs. Each screen is started with the intent extras its record screen's menu item sends
 * (CarrierActivity, TractorActivity, TrailerActivity, DriverActivity, CustomerActivity, LocationActivity,
 * SalespersonActivity); those screens belong to other parts.
 */
public class ReportPdfTest extends ReportTestBase {

    @Before
    public void records() {
        officeUserSignedIn();
        store.add("payee", "id", "FASTFR", "name", "Fast Freight LLC");
        store.add("tractor", "id", "T100");
        store.add("trailer", "id", "TR9");
        store.add("customer", "id", "ACME", "name", "Acme Grocers", "salesperson_id", "SP1");
        store.add("salesperson", "id", "SP1", "name", "Sam Sales", "commission_percent", "10");
        // M1 carries payee FASTFR, tractor T100 and trailer TR9. M2 has another payee, so its
        // orders fall outside the carrier and equipment reports.
        store.add("movement", "id", "M1", "override_payee_id", "FASTFR", "__tractor_id", "T100", "__trailer1_id", "TR9");
        store.add("movement", "id", "M2", "override_payee_id", "OTHER");
        // O1 is delivered, with charges of 1000 freight, 200 fuel and 50 other, 1250 in all. O2 is
        // status A with 700. O3 is delivered and billed, with 300 on M2.
        store.add("orders", "id", "O1", "customer_id", "ACME", "status", "D", "curr_movement_id", "M1",
                "ship_date", thisMonth(2), "freight_charge", "1000", "fuel_charge", "200", "other_charge_total", "50");
        store.add("orders", "id", "O2", "customer_id", "ACME", "status", "A", "curr_movement_id", "M1",
                "ship_date", thisMonth(3), "total_charge", "700");
        store.add("orders", "id", "O3", "customer_id", "ACME", "status", "D", "curr_movement_id", "M2",
                "ship_date", thisMonth(4), "total_charge", "300", "bill_date", thisMonth(5));
    }

    @Test
    public void brokerageRevenueOfACarrier() throws Exception {
        // CarrierActivity's menu sends the payee id.
        ParamBrokerageRevenue a = start(ParamBrokerageRevenue.class, extras("id", "FASTFR"));
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("Brokerage revenue") && pdf.contains("payee FASTFR Fast Freight LLC"));
        assertTrue(pdf, pdf.contains("Order O1"));
        // O2 is on M1 but has status A, and O3 is on M2, so only O1 is left: 1000 + 200 + 50 =
        // 1250.00.
        assertFalse("available orders are left out by default", pdf.contains("Order O2"));
        assertFalse(pdf.contains("Order O3"));
        assertTrue(pdf, pdf.contains("Orders: 1  Total: 1250.00"));
        assertTrue(pdf, pdf.contains("groupBy=a") && pdf.contains("dateType=S") && pdf.contains("startDate="));
    }

    @Test
    public void tractorRevenueWithoutFuel() throws Exception {
        // TractorActivity sends id and rowType t; the payee option row shows only for tractors.
        ParamEquipmentRevenue a = start(ParamEquipmentRevenue.class, extras("id", "T100", "rowType", "t"));
        // Without fuel, O1 counts 1000 + 50 = 1050; adding O2's 700 gives 1750.00. Both orders are
        // on M1, so this report keeps the status-A order that the brokerage report drops.
        a.findViewById(R.id.isNotIncludeFuel).performClick();
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("Tractor revenue") && pdf.contains("payeeOption=C"));
        assertTrue(pdf, pdf.contains("Orders: 2  Total: 1750.00"));
    }

    @Test
    public void trailerRevenueFromTheTrailerScreensExtras() throws Exception {
        // TrailerActivity sends id (it sent "editId", read by no one) and rowType l.
        ParamEquipmentRevenue a = start(ParamEquipmentRevenue.class, extras("id", "TR9", "rowType", "l"));
        // For rowType l the payee option's whole row is hidden, not just the control.
        assertEquals(View.GONE, ((View) a.findViewById(R.id.payeeOption).getParent()).getVisibility());
        send(a);
        String pdf = openedPdf(a);
        // TR9 is on M1, which carries O1 and O2.
        assertTrue(pdf, pdf.contains("trailer TR9") && pdf.contains("Orders: 2"));
    }

    @Test
    public void serviceFailuresOfACustomer() throws Exception {
        store.add("service_failure", "id", "1", "customer_id", "ACME", "order_id", "O1", "stop_type", "pickup",
                "failure_date", thisMonth(2), "reason", "Late pickup");
        store.add("service_failure", "id", "2", "customer_id", "ACME", "order_id", "O3", "stop_type", "delivery",
                "failure_date", thisMonth(4), "reason", "Missed appointment");
        // CustomerActivity sends id and rowType C.
        ParamServiceFailures a = start(ParamServiceFailures.class, extras("id", "ACME", "rowType", "C"));
        // Leaving out deliveries removes failure 2, so only the pickup failure and a count of 1
        // remain.
        a.findViewById(R.id.isNotIncludeDeliveries).performClick();
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("Late pickup") && !pdf.contains("Missed appointment"));
        assertTrue(pdf, pdf.contains("Service failures: 1"));
    }

    @Test
    public void trailerPoolOfALocation() throws Exception {
        store.add("location", "id", "DAL1", "name", "Dallas yard");
        store.add("trailer", "id", "TR1", "drop_location_id", "DAL1", "drop_date", thisMonth(1));
        store.add("trailer", "id", "TR2", "drop_location_id", "DAL1", "drop_date", thisMonth(1), "in_progress", "Y");
        // TR3 stands at another location and TR2 is in progress, so TR1 is the only trailer
        // counted.
        store.add("trailer", "id", "TR3", "drop_location_id", "HOU1", "drop_date", thisMonth(1));
        // LocationActivity sends the location id.
        ParamTrailerPool a = start(ParamTrailerPool.class, extras("id", "DAL1"));
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("Trailer pool") && pdf.contains("Trailer TR1"));
        assertFalse("in-progress trailers are left out by default", pdf.contains("Trailer TR2"));
        assertTrue(pdf, pdf.contains("Trailers: 1"));
    }

    @Test
    public void customerRevenue() throws Exception {
        ParamCustomerRevenue a = start(ParamCustomerRevenue.class, extras("id", "ACME"));
        ((Spinner) a.findViewById(R.id.dateType)).setSelection(1);
        a.findViewById(R.id.isSummaryOnly).performClick();
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("Customer revenue") && pdf.contains("dateType=S"));
        // All three orders of the customer count: 1250 + 700 + 300 = 2250.00. With summary only
        // on, no order lines print.
        assertTrue(pdf, pdf.contains("Orders: 3  Total: 2250.00"));
        assertFalse("summary only", pdf.contains("Order O1"));
    }

    @Test
    public void unbilledOrdersDeliveredByTheCutoff() throws Exception {
        // With a delivery date and no bill date, O1 becomes the one delivered, unbilled order.
        store.update("orders", "O1", server.Row.of("orders", "del_date", thisMonth(1)));
        ParamUnbilledOrders a = start(ParamUnbilledOrders.class, extras("id", "ACME"));
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("reportBy=D") && pdf.contains("Order O1"));
        assertFalse("O2 is not delivered", pdf.contains("Order O2"));
        assertFalse("O3 is billed", pdf.contains("Order O3"));
    }

    @Test
    public void salespersonCommission() throws Exception {
        // From the salesperson screen's menu; the range covers the last month up to today.
        store.add("orders", "id", "O4", "customer_id", "ACME", "ship_date", thisMonth(1), "total_charge", "100");
        RowSalesperson row = new RowSalesperson();
        row.put("id", "SP1");
        Intent i = new Intent();
        i.putExtra("data", row);
        // The salesperson screen's menu item starts the commission screen, and next returns that
        // started screen.
        SalespersonActivity sp = start(SalespersonActivity.class, i);
        shadowOf(sp).clickMenuItem(R.id.menu_salesperson_commission_report);
        ParamSalespersonCommission a = next(sp, ParamSalespersonCommission.class);
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("Salesperson commission") && pdf.contains("reportType=D"));
        // The percent comes from SP1's commission_percent of 10, printed with two decimals.
        assertTrue(pdf, pdf.contains("Commission 10.00%"));
    }

    @Test
    public void agedArFromTheCustomerRecordMenu() throws Exception {
        ParamAgedARActivity a = start(ParamAgedARActivity.class, extras("id", "ACME"));
        send(a);
        String pdf = openedPdf(a);
        // O3 is the only order with a bill date, so it alone is open, at 300.00.
        assertTrue(pdf, pdf.contains("Aged AR") && pdf.contains("Order O3") && pdf.contains("Total open: 300.00"));
    }

    @Test
    public void agedArOfTheSignedInCustomerFromTheCustomerMenu() throws Exception {
        // The customer menu sends no id: the report is of the customer the user stands for.
        store.add("users", "id", "CCUSTOMER", "name", "Carla", "web_user_type", "C", "type_number", "ACME",
                "company_id", "TMS", "is_active", "Y", "stub.password", "customer");
        // This user stands for the customer through type_number. Metadata is loaded again so the
        // current user becomes this one.
        signedInAs("CCUSTOMER");
        loadMetadata();
        CustomerMenuActivity menu = start(CustomerMenuActivity.class, null);
        menu.findViewById(R.id.btnViewAged).performClick();
        ParamAgedARActivity a = next(menu, ParamAgedARActivity.class);
        a.findViewById(R.id.isPastDueOnly).performClick();
        send(a);
        String pdf = openedPdf(a);
        assertTrue(pdf, pdf.contains("customer ACME") && pdf.contains("pastDueOnly=yes"));
        // With past due only on, O3, billed in the current month, drops out.
        assertFalse("O3 is not past due", pdf.contains("Order O3"));
    }

    @Test
    public void startAfterEndIsRefusedWithoutACall() {
        ParamBrokerageRevenue a = start(ParamBrokerageRevenue.class, extras("id", "FASTFR"));
        ((android.widget.Button) a.findViewById(R.id.startDate)).setText("12/31/2099");
        send(a);
        assertEquals("Start date must be before the end date", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void unknownRecordIsReportedAndOpensNoViewer() {
        // No payee has this id, so the run fails: a toast shows, the progress bar is hidden again
        // and no viewer opens.
        ParamBrokerageRevenue a = start(ParamBrokerageRevenue.class, extras("id", "NOSUCH"));
        send(a);
        waitFor(() -> "Unable to run report.".equals(ShadowToast.getTextOfLatestToast())
                && a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
