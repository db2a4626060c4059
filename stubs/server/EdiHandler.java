/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the EDI part (edi/): load tenders, EDI statuses, retransmits and outbound tenders.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EDI. Kinds of records used (element names as the app reads them):
 * <ul>
 * <li>{@code edi_order}: a load tender (id, partner_id, direction I/O, shipment_id, customer_id,
 *     order_id once made, purpose, __purposeDescr, tenderStatus, appType, original_order Y/N,
 *     __requiresReply, respond_by_date, exclude_from_ltx Y/N, replyAction (A, D, C), reply_reason,
 *     reply_remarks, reply_date: the names the EDI info tab shows them by) with children
 *     {@code <edi_stop>}, {@code <customer>}, {@code <edi_map_error>}, {@code <ediorder_profile decl_req_reason>};</li>
 * <li>{@code ltx_profile} (user_id, partner_id): the partners of a user's load-tender express
 *     profile; a user with none sees the open tenders of every partner;</li>
 * <li>{@code edi_reply_reason} (code, description, partner_id: none means every partner);</li>
 * <li>{@code edistatus}: a status message (id, partner_id, order_id, movement_id, status_code,
 *     __statusDescr, event_type, city_name, state, latitude, longitude, batch_id, transmit_type,
 *     direction, raw_data, {@code stub.errors} lines of errors) with {@code <edi_osd>} children;</li>
 * <li>{@code batch}: a transmitted batch (batch_id, partner_id, transmit_type, transmit_date,
 *     transmit_count, last_transmit);</li>
 * <li>{@code edi_logistics_tender}: outbound tenders sent (movement_id, purpose, ...), and the
 *     movement's {@code payee_id} and {@code must_respond_by} for the next tender.</li>
 * </ul>
 * Orders made from tenders are {@code orders} records whose stops are {@code stop} records (order_id,
 * order_sequence).
 */
public class EdiHandler implements Handler {

    @Override
    public void register(Router r) {
        // load tenders
        r.get("/ediOrder/ltx", this::expressTenders);
        r.get("/ediOrder", this::searchTenders);
        r.get("/ediOrder/search", this::searchTenders);
        r.get("/ediOrder/{id}", q -> Response.xml(detail(Crud.require(q, "edi_order", q.path("id")))));
        r.put("/ediOrder/{id}/makeOrder", this::makeOrder);
        r.put("/ediOrder/{id}/excludeFromLTX", this::excludeFromLtx);
        r.get("/ediOrder/{id}/replyReasonCodes", this::replyReasonCodes);
        r.put("/ediOrder/{id}/reply/submit", this::reply);

        // status messages and their retransmission
        r.get("/ediStatus", this::searchStatuses);
        r.get("/ediStatus/search", this::searchStatuses);
        r.get("/ediStatus/{id}", this::status);
        r.get("/ediStatus/{id}/rawDataWithErrors", this::rawData);
        r.get("/ediStatus/getTransmitInfoForDisplay", this::transmitInfo);
        r.get("/ediStatus/transmitBatches", this::transmitBatches);

        // outbound load tenders to carriers
        r.get("/carrierDispatch/logisticsTender/getNextTenderInfo/{move}", this::nextTenderInfo);
        r.post("/carrierDispatch/logisticsTender/sendNonCancelTender/{move}", q -> sendTender(q, false));
        r.post("/carrierDispatch/logisticsTender/sendCancelTender/{move}", q -> sendTender(q, true));
    }

    // ---- load tenders ----

    /** An inbound tender with no order made, not replied to as declined, not excluded from LTX. */
    static boolean isOpen(Row t) {
        return !"O".equalsIgnoreCase(t.get("direction")) && !t.has("order_id")
                && !"Y".equalsIgnoreCase(t.get("exclude_from_ltx")) && !"D".equalsIgnoreCase(t.get("replyAction"));
    }

    /**
     * GET /ediOrder/ltx?userId: the open tenders of the partners in the user's express profile
     * (of every partner when the user has no profile), oldest first.
     */
    Response expressTenders(Request q) {
        String userId = q.param("userId", q.requireUser().id());
        List<String> partners = new ArrayList<>();
        for (Row p : q.store.where("ltx_profile", "user_id", userId)) {
            partners.add(p.get("partner_id", "").toUpperCase());
        }
        List<Row> out = new ArrayList<>();
        for (Row t : q.store.all("edi_order")) {
            if (isOpen(t) && (partners.isEmpty() || partners.contains(t.get("partner_id", "").toUpperCase()))) {
                out.add(listRow(t));
            }
        }
        out.sort(Search.comparator("create_date", "id"));
        return Response.list(out);
    }

    /**
     * GET /ediOrder/?q (text in id, order_id, partner_id, shipment_id) and GET /ediOrder/search with
     * the advanced search's fields (attribute names of edi_order; text fields match their start; the
     * purpose is searched by its name).
     */
    Response searchTenders(Request q) {
        Search s = new Search(q.params()).textIn("id", "order_id", "partner_id", "shipment_id", "customer_id")
                .alias("purpose", "__purposeDescr")
                .prefix("partner_id", "shipment_id", "customer_id", "alt_partner_id").sortBy("id");
        List<Row> out = new ArrayList<>();
        for (Row t : s.apply(q.store.all("edi_order"))) {
            out.add(listRow(t));
        }
        return Response.list(out);
    }

    /** The name of the list each child kind is read into ({@code __name}), as the app's models select them. */
    static final String[][] CHILD_LISTS = {{"edi_stop", "stops"}, {"stop", "stops"}, {"edi_map_error", "ediMapErrors"}};
    /** The purposes of outbound tenders, as the app names them. */
    static final String ORIGINAL = "ORIGINAL";
    static final String CHANGE = "CHANGE";
    static final String CANCEL = "CANCEL";

    /** A record with its children, each child named by the list it belongs to unless it says otherwise. */
    static Row detail(Row t) {
        Row out = t.publicCopy();
        for (Row c : out.children()) {
            for (String[] l : CHILD_LISTS) {
                if (c.kind().equals(l[0]) && !c.has("__name")) {
                    c.set("__name", l[1]);
                }
            }
        }
        return out;
    }

    /** A tender as the lists show it: its attributes without the children. */
    static Row listRow(Row t) {
        Row out = new Row("edi_order");
        out.attributes().putAll(t.publicCopy().attributes());
        return out;
    }

    /**
     * PUT /ediOrder/{id}/makeOrder: makes an {@code orders} record of the tender (its customer and
     * shipment id) with {@code stop} records of its stops, and links it to the tender; the reply is the message the app shows.
     * 409 when the tender already has an order or is outbound.
     */
    Response makeOrder(Request q) {
        Row t = Crud.require(q, "edi_order", q.path("id"));
        if (t.has("order_id")) {
            return Response.text(409, "EDI order " + t.id() + " was already made into order " + t.get("order_id"));
        }
        if ("O".equalsIgnoreCase(t.get("direction"))) {
            return Response.text(409, "EDI order " + t.id() + " is outbound");
        }
        Row order = Row.of("orders", "customer_id", t.get("customer_id"), "blnum", t.get("shipment_id"),
                "status", "A", "entered_user_id", q.requireUser().id(), "ordered_date", q.store.timestamp());
        if (q.companyId() != null) {
            order.set("company_id", q.companyId());
        }
        q.store.create(order);
        int seq = 1;
        for (Row s : t.children("edi_stop")) {
            Row stop = new Row("stop");
            stop.attributes().putAll(s.publicCopy().attributes());
            stop.remove("id");
            stop.remove("__name");
            stop.set("order_id", order.id());
            stop.set("order_sequence", Integer.toString(seq++));
            q.store.create(stop);
        }
        t.set("order_id", order.id());
        t.set("__requiresReply", "false");
        return Response.text("Order " + order.id() + " was created from EDI order " + t.id() + ".");
    }

    /** PUT /ediOrder/{id}/excludeFromLTX: the tender leaves the express list. */
    Response excludeFromLtx(Request q) {
        Row t = Crud.require(q, "edi_order", q.path("id"));
        t.set("exclude_from_ltx", "Y");
        return Response.text("EDI order " + t.id() + " was excluded from Load Tender Express.");
    }

    /** GET /ediOrder/{id}/replyReasonCodes: the reasons of the tender's partner and those of every partner. */
    Response replyReasonCodes(Request q) {
        Row t = Crud.require(q, "edi_order", q.path("id"));
        List<Row> out = new ArrayList<>();
        for (Row c : q.store.all("edi_reply_reason")) {
            if (!c.has("partner_id") || c.get("partner_id").equalsIgnoreCase(t.get("partner_id"))) {
                Row row = new Row("row");
                row.attributes().putAll(c.publicCopy().attributes());
                if (!row.has("standard_code")) {
                    row.set("standard_code", c.get("code"));
                }
                out.add(row);
            }
        }
        return Response.list(out);
    }

    /**
     * PUT /ediOrder/{id}/reply/submit?action&reason&remark: records the reply (A accept, D decline,
     * C conditional, which needs a remark) on the tender; the reply is the message the app shows.
     */
    Response reply(Request q) {
        Row t = Crud.require(q, "edi_order", q.path("id"));
        String action = q.requireParam("action").toUpperCase();
        if (!Arrays.asList("A", "D", "C").contains(action)) {
            return Response.text(400, "Unknown reply action " + action);
        }
        if ("C".equals(action) && q.param("remark", "").trim().isEmpty()) {
            return Response.text(400, "Remarks are required");
        }
        Row profile = t.child("ediorder_profile");
        if ("D".equals(action) && profile != null && profile.isTrue("decl_req_reason") && q.param("reason", "").isEmpty()) {
            return Response.text(400, "A decline reason is required");
        }
        t.set("replyAction", action);
        t.set("reply_reason", q.param("reason"));
        t.set("reply_remarks", q.param("remark"));
        t.set("reply_date", q.store.timestamp());
        t.set("reply_user_id", q.requireUser().id());
        t.set("__requiresReply", "false");
        return Response.text("Reply sent for EDI order " + t.id() + ".");
    }

    // ---- status messages ----

    /**
     * GET /ediStatus?q (text in id, order_id, partner_id, shipment_id, customer_id) and
     * GET /ediStatus/search with the advanced search's fields (attribute names of edistatus).
     */
    Response searchStatuses(Request q) {
        Search s = new Search(q.params()).textIn("id", "order_id", "partner_id", "shipment_id", "customer_id")
                .prefix("curr_loc_name", "curr_city_name", "shipment_id").sortBy("create_date", "id");
        List<Row> out = new ArrayList<>();
        for (Row st : s.apply(q.store.all("edistatus"))) {
            Row c = new Row("edistatus");
            c.attributes().putAll(st.publicCopy().attributes());
            out.add(c);
        }
        return Response.list(out);
    }

    /**
     * GET /ediStatus/{id}: the status with its OS&amp;D lines, batch history and map errors, and the
     * {@code <customer>} of its customer_id (with __name and city as the status screen reads them).
     */
    Response status(Request q) {
        Row st = Crud.require(q, "edistatus", q.path("id"));
        Row out = detail(st);
        Row customer = st.has("customer_id") ? q.store.get("customer", st.get("customer_id")) : null;
        if (customer != null && out.child("customer") == null) {
            Row c = customer.publicCopy();
            c.set("__name", c.get("name"));
            if (!c.has("city")) {
                c.set("city", c.get("city_name"));
            }
            out.add(c);
        }
        return Response.xml(out);
    }

    /** GET /ediStatus/{id}/rawDataWithErrors: the raw EDI text and the map errors found in it. */
    Response rawData(Request q) {
        Row st = Crud.require(q, "edistatus", q.path("id"));
        Row out = Row.of("ediRawDataResult", "rawData", st.get("raw_data", ""));
        for (Row e : st.children("edi_map_error")) {
            out.add(e.publicCopy());
        }
        return Response.xml(out);
    }

    /**
     * GET /ediStatus/getTransmitInfoForDisplay?profileId&amp;beginBatch&amp;endBatch: the status batches
     * of the partner profile whose number lies in the range (an empty bound is open), as {@code <batch>}es.
     */
    Response transmitInfo(Request q) {
        String profile = q.requireParam("profileId");
        long begin = number(q.param("beginBatch"), Long.MIN_VALUE);
        long end = number(q.param("endBatch"), Long.MAX_VALUE);
        List<Row> out = new ArrayList<>();
        for (Row b : q.store.where("edi_batch", "profile_id", profile)) {
            long n = number(b.id(), -1);
            if (n >= begin && n <= end && !"B".equalsIgnoreCase(b.get("transmit_type"))) {
                Row c = new Row("batch");
                c.attributes().putAll(b.publicCopy().attributes());
                out.add(c);
            }
        }
        out.sort(Search.comparator("id"));
        return Response.list(out);
    }

    static long number(String s, long dflt) {
        if (s == null || s.trim().isEmpty()) {
            return dflt;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Not a batch number: " + s);
        }
    }

    /**
     * GET /ediStatus/transmitBatches?profileId&amp;batchInfo=batch:customer...: queues the chosen batches
     * of the profile to be sent again (each one's transmit_count goes up); the reply says how many.
     */
    Response transmitBatches(Request q) {
        String profile = q.requireParam("profileId");
        List<String> infos = q.params("batchInfo");
        if (infos.isEmpty()) {
            return Response.text(400, "No batches were chosen.");
        }
        int n = 0;
        for (String info : infos) {
            String id = info.split(":", 2)[0];
            Row b = Crud.require(q, "edi_batch", id);
            if (!profile.equalsIgnoreCase(b.get("profile_id"))) {
                throw new HttpError(400, "Batch " + id + " is not of profile " + profile);
            }
            b.set("transmit_count", Long.toString(number(b.get("transmit_count"), 0) + 1));
            b.set("last_transmit", q.store.timestamp());
            b.set("last_transmit_user_id", q.requireUser().id());
            n++;
        }
        return Response.text(n + (n == 1 ? " batch was" : " batches were") + " queued for transmission.");
    }

    // ---- outbound load tenders ----

    /** The carrier of a tender call: the carrierId parameter, else the movement's carrier. */
    static String carrierOf(Request q, Row move) {
        return q.param("carrierId", move.get("override_payee_id", ""));
    }

    /** The tenders sent for a movement to a carrier and not cancelled. */
    static List<Row> liveTenders(Request q, Row move, String carrier) {
        List<Row> out = new ArrayList<>();
        for (Row t : q.store.where("edi_logistics_tender", "movement_id", move.id())) {
            if (carrier.equalsIgnoreCase(t.get("payee_id")) && !CANCEL.equals(t.get("purpose"))
                    && !"Y".equalsIgnoreCase(t.get("cancelled"))) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * GET /carrierDispatch/logisticsTender/getNextTenderInfo/{move}?carrierId: what the next tender to
     * the carrier would be: CHANGE after a live tender, else ORIGINAL; respond within the carrier's
     * profile's respond_hours (2 by default). The error says why no tender is needed: no carrier, or
     * a carrier without an {@code edi_tender_profile} (payee_id, auto_send, sends_carrier_pay, respond_hours).
     */
    Response nextTenderInfo(Request q) {
        Row move = Crud.require(q, "movement", q.path("move"));
        String carrier = carrierOf(q, move);
        Row info = new Row("ediLogisticsTenderInfo");
        List<Row> profiles = carrier.isEmpty() ? new ArrayList<Row>() : q.store.where("edi_tender_profile", "payee_id", carrier);
        if (carrier.isEmpty()) {
            info.set("error", "Movement " + move.id() + " has no carrier.");
        } else if (profiles.isEmpty()) {
            info.set("error", "Carrier " + carrier + " does not receive EDI load tenders.");
        } else {
            Row p = profiles.get(0);
            long hours = number(p.get("respond_hours"), 2);
            info.set("autoSendTender", Boolean.toString(p.isTrue("auto_send")));
            info.set("sendsCarrierPay", Boolean.toString(p.isTrue("sends_carrier_pay")));
            info.set("purposeDescr", liveTenders(q, move, carrier).isEmpty() ? ORIGINAL : CHANGE);
            info.set("mustRespondByDate", Store.format(new java.util.Date(q.store.now().getTime() + hours * 3600000L)));
        }
        return Response.xml(info);
    }

    /**
     * POST /carrierDispatch/logisticsTender/send{Cancel|NonCancel}Tender/{move}?mustRespondByDate
     * &amp;carrierId&amp;addlContacts: records the tender (a cancel closes the carrier's live tenders and
     * needs carrierId); 400 when the respond-by date is missing or past. The reply is the message shown.
     */
    Response sendTender(Request q, boolean cancel) {
        Row move = Crud.require(q, "movement", q.path("move"));
        String carrier = cancel ? q.requireParam("carrierId") : carrierOf(q, move);
        if (carrier.isEmpty()) {
            return Response.text(400, "Movement " + move.id() + " has no carrier.");
        }
        String by = q.param("mustRespondByDate", "").replace(' ', '+');
        java.util.Date respondBy = Store.parseDate(by);
        if (respondBy == null || !respondBy.after(q.store.now())) {
            return Response.text(400, "The must respond by date must be in the future.");
        }
        List<Row> live = liveTenders(q, move, carrier);
        if (cancel) {
            for (Row t : live) {
                t.set("cancelled", "Y");
            }
        }
        Row t = Row.of("edi_logistics_tender", "movement_id", move.id(), "payee_id", carrier,
                "purpose", cancel ? CANCEL : (live.isEmpty() ? ORIGINAL : CHANGE),
                "must_respond_by", Store.format(respondBy), "addl_contacts", q.param("addlContacts"),
                "sent_user_id", q.requireUser().id(), "sent_date", q.store.timestamp());
        q.store.create(t);
        return Response.text("The " + t.get("purpose").toLowerCase() + " load tender for movement " + move.id()
                + " was sent to carrier " + carrier + ".");
    }
}
