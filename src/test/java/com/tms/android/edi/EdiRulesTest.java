/*
 * Checks the validation and failure paths of the EDI screens. These are the reply screen's
 * required decline reason and remarks, the tender screen's future respond-by date, and what the
 * searches and the order-making task show after the server is stopped. Each test signs in, seeds
 * the store and starts a screen with intent extras. It then drives the screen's menu items and
 * reads toasts, store rows or view state.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.views.CustomDateEdit;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.parsers.EdiOrderParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import server.Row;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the EDI jobs rest on: required reply fields, a future respond-by date, a server that is down. */
public class EdiRulesTest extends OfficeUserTest {

    @Test
    public void aDeclineNeedsAReasonWhenTheProfileSaysSoAndAConditionalReplyNeedsRemarks() {
        signInOfficeUser();
        Row tender = store.add("edi_order", "id", "501", "partner_id", "ACMEGROC", "direction", "I");
        store.add("edi_reply_reason", "code", "CAP", "description", "No capacity");
        // requireDeclineReason makes the reply screen refuse a decline that has no reason chosen.
        Intent i = new Intent().putExtra("id", "501").putExtra("requireDeclineReason", true);
        EdiOrderReplyActivity reply = start(EdiOrderReplyActivity.class, i);
        Spinner action = (Spinner) reply.findViewById(R.id.action);
        // The reason spinner is filled in the background; a count of two means the one stored
        // reason plus one other entry.
        waitFor(() -> ((Spinner) reply.findViewById(R.id.reason)).getCount() == 2);
        // Action position 1 is a decline, and with no reason chosen the send must be refused with
        // a toast.
        action.setSelection(1);
        idle();
        menu(reply, R.id.menu_report_send);
        assertEquals("A decline reason is required to reply to this record.", ShadowToast.getTextOfLatestToast());
        // Action position 2 is the reply that is finally stored as C; it is refused while the
        // remarks are empty.
        action.setSelection(2);
        idle();
        menu(reply, R.id.menu_report_send);
        assertEquals("Remarks are required to reply to this record.", ShadowToast.getTextOfLatestToast());
        // Neither refused send reached the server, so the tender row still has no reply action.
        assertFalse(tender.has("replyAction"));

        ((com.tms.android.lib.views.CustomEdit) reply.findViewById(R.id.remark)).setText("Late & short 2 pallets");
        menu(reply, R.id.menu_report_send);
        // __requiresReply turning false is the reply's last write, so once it has turned the
        // action and remarks are already stored.
        waitFor(() -> "false".equals(tender.get("__requiresReply"))); // the reply's last write
        assertEquals("C", tender.get("replyAction"));
        assertEquals("Late & short 2 pallets", tender.get("reply_remarks"));
    }

    @Test
    public void aTenderNeedsAFutureRespondByDate() {
        signInOfficeUser();
        store.add("movement", "id", "5001", "override_payee_id", "FASTFR");
        RowMovement move = new RowMovement();
        move.put("id", "5001");
        move.put("override_payee_id", "FASTFR");
        EdiLogisticsTenderInfo info = new EdiLogisticsTenderInfo();
        info.setPurposeDescr("ORIGINAL");
        // The info's date is an hour ahead, but the date field is then set to one minute ago; the
        // refusal shows that the send checks the field rather than the info.
        info.setMustRespondByDate(new Date(System.currentTimeMillis() + 3600000L));
        OutboundLoadTenderActivity screen = start(OutboundLoadTenderActivity.class,
                new Intent().putExtra("move", move).putExtra("info", info));
        ((CustomDateEdit) screen.findViewById(R.id.mustRespondByDate)).setDate(new Date(System.currentTimeMillis() - 60000L));
        menu(screen, R.id.menu_report_send);
        assertEquals("Please enter a must respond by date that is in the future.", ShadowToast.getTextOfLatestToast());
        // A refused send stores no tender.
        assertTrue(store.all("edi_logistics_tender").isEmpty());
    }

    @Test
    public void withTheServerDownTheTenderAndStatusSearchesShowNothing() {
        signInOfficeUser();
        Server.stop();
        EdiSearchActivity search = start(EdiSearchActivity.class, new Intent().putExtra("isExpressSearch", true));
        // The express search's results bar starts with the result count, so a leading 0 means
        // nothing was found.
        waitFor(() -> text(search, R.id.resultsBar).startsWith("0"));
        assertEquals("No records to display.", ShadowToast.getTextOfLatestToast());

        EdiStatusSearchActivity statuses = start(EdiStatusSearchActivity.class, new Intent());
        ((com.tms.android.lib.views.CustomEdit) statuses.findViewById(R.id.txtSearch)).setText("1001");
        // Clears the toast from the first search, so the wait below can only pass on a toast shown
        // by the status search.
        ShadowToast.reset();
        menu(statuses, R.id.menu_search);
        waitFor(() -> "No records to display.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withTheServerDownMakingAnOrderFromATenderEndsItsProgressBar() {
        signInOfficeUser();
        store.add("edi_order", "id", "502", "partner_id", "BIGBOX", "direction", "I", "customer_id", "ACMEGROC",
                "purpose", "00", "__purposeDescr", "Original")
                .add(Row.of("edi_stop", "id", "5021", "location_name", "Acme DC", "city_name", "Dallas", "state", "TX",
                        "stop_type", "PU"));
        // The order is fetched and parsed while the server still runs, so only the make-order
        // request meets the stopped server.
        RowEdiOrder order = new EdiOrderParser(EdiOrderParser.EDI_ORDER_DETAIL)
                .parseDataSet(TmsHttpRequest.get(RuntimeEnvironment.getApplication(),
                        "/ediOrder/502", null).body()).get(0);
        EdiOrderActivity view = start(EdiOrderActivity.class, new Intent().putExtra("data", order));
        Server.stop();
        menu(view, R.id.menu_make_order);
        // The test passes only once the progress bar is hidden again after the failed request.
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }
}
