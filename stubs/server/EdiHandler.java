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
 *     order_id once made, purpose, tender_status, original_order Y/N, __requiresReply, __purposeDescr,
 *     respond_by_date, exclude_from_ltx Y/N, reply_action, reply_reason, reply_remarks) with children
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
 * Orders made from tenders are {@code orders} records with {@code <stop>} children.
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
    }

    // ---- load tenders ----

    /** An inbound tender with no order made, not replied to as declined, not excluded from LTX. */
    static boolean isOpen(Row t) {
        return !"O".equalsIgnoreCase(t.get("direction")) && !t.has("order_id")
                && !"Y".equalsIgnoreCase(t.get("exclude_from_ltx")) && !"D".equalsIgnoreCase(t.get("reply_action"));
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
     * the advanced search's fields (attribute names of edi_order; text fields match their start).
     */
    Response searchTenders(Request q) {
        Search s = new Search(q.params()).textIn("id", "order_id", "partner_id", "shipment_id", "customer_id")
                .prefix("partner_id", "shipment_id", "customer_id", "alt_partner_id").sortBy("id");
        List<Row> out = new ArrayList<>();
        for (Row t : s.apply(q.store.all("edi_order"))) {
            out.add(listRow(t));
        }
        return Response.list(out);
    }

    /** The name of the list each child kind is read into ({@code __name}), as the app's models select them. */
    static final String[][] CHILD_LISTS = {{"edi_stop", "stops"}, {"stop", "stops"}, {"edi_map_error", "ediMapErrors"}};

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
     * PUT /ediOrder/{id}/makeOrder: makes an {@code orders} record of the tender (its customer,
     * shipment id and stops) and links it to the tender; the reply is the message the app shows.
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
        int seq = 1;
        for (Row s : t.children("edi_stop")) {
            Row stop = new Row("stop");
            stop.attributes().putAll(s.publicCopy().attributes());
            stop.remove("id");
            stop.set("__name", "stops");
            stop.set("movement_sequence", Integer.toString(seq++));
            order.add(stop);
        }
        q.store.create(order);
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
        t.set("reply_action", action);
        t.set("reply_reason", q.param("reason"));
        t.set("reply_remarks", q.param("remark"));
        t.set("reply_date", q.store.timestamp());
        t.set("reply_user_id", q.requireUser().id());
        t.set("__requiresReply", "false");
        return Response.text("Reply sent for EDI order " + t.id() + ".");
    }
}
