/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the carrier, wire, settlement and deduct-code screens (drs/).
 */
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Carriers, wires, settlements and deduct codes. Kinds:
 * <ul>
 * <li>{@code payee} (id, name, legal_name, address1, city, state, zip_code, phone_number, status,
 *     search_city_name, ...; child {@code <drs_payee>} with pay_advances, no_dispatch, dot_number, ...;
 *     children {@code <contact>}, {@code <comments>});</li>
 * <li>{@code unposted_wire} and {@code posted_wire} (id, payee_id, driver_id, movement_id, order_id,
 *     wirecode_id, check_amount, descr, trans_date_time, user_id, ...); {@code wirecode} (id, descr, wire_type,
 *     fuel_interface_id); {@code fuel_card} (id, payee_id or driver_id, fuel_interface_id, ...);
 *     {@code fuel_check} (fuel_interface_id, used "Y" once spent): the checks left to hand out;</li>
 * <li>{@code drs_payroll_hist} (payee_id, check_number, check_date, ...), {@code settlement}
 *     (payee_id, check_number when paid, pay_date, order_id, ...), {@code drs_pending_deduct}
 *     (payee_id, ...): the signed-in user's own are those whose payee_id is the user's type_number
 *     (a driver user's: also the driver's payee_id); a paid-settlement report is the check's
 *     {@code <stub.file name="report">} or else a small PDF made from its settlements;</li>
 * <li>{@code deduct_code} (id, short_desc, dispatcher_flag).</li>
 * </ul>
 */
public class DrsHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/carriers", q -> Response.list(carrierSearch(q).apply(q.store.all("payee"))));
        r.get("/carriers/search", q -> Response.list(carrierSearch(q).apply(q.store.all("payee"))));
        r.get("/carriers/new", q -> Crud.fresh(q, "payee"));
        r.get("/carriers/{id}", q -> Response.xml(ArHandler.detail(q, Crud.require(q, "payee", q.path("id")), "P")));
        r.put("/carriers/create", q -> Response.xml(ArHandler.detail(q, Crud.createRecord(q, "payee"), "P")));
        r.put("/carriers/update", q -> Response.xml(ArHandler.detail(q, Crud.updateRecord(q, "payee"), "P")));
        r.get("/payees/{id}", q -> Crud.read(q, "payee", q.path("id")));

        r.get("/wires", q -> Response.list(wireSearch(q).apply(wires(q))));
        r.get("/wires/search", q -> Response.list(wireSearch(q).apply(wires(q))));
        r.get("/wires/move/{id}", q -> Response.list(wiresOf(q, "movement_id", q.path("id"))));
        r.get("/wires/new", q -> Crud.fresh(q, "unposted_wire"));
        r.get("/wires/wireServiceCodes", q -> Response.list(q.store.all("wirecode")));
        r.get("/wires/fuelCards/{payee}/{iface}", this::fuelCards);
        r.get("/wires/{iface}/checkCount", this::checkCount);
        r.put("/wires", this::sendWire);
        r.put("/wires/{id}/zmit", this::zmit);

        r.get("/settlements/payrollHistory", this::payrollHistory);
        r.get("/settlements", this::pendingSettlements);
        r.get("/settlements/history", this::checkSettlements);
        r.get("/settlements/reports/paidSettlements", this::paidSettlementReport);
        r.get("/payroll/deductCodes", q -> Response.list(new Search(q.params()).sortBy("id").apply(q.store.all("deduct_code"))));
    }

    static Search carrierSearch(Request q) {
        return new Search(q.params()).alias("zip", "zip_code").prefix("id", "name", "city")
                .textIn("id", "name", "legal_name", "city").sortBy("name", "id");
    }

    // ---- wires ----

    private static List<Row> wires(Request q) {
        List<Row> all = q.store.all("unposted_wire");
        all.addAll(q.store.all("posted_wire"));
        return all;
    }

    private static List<Row> wiresOf(Request q, String attr, String value) {
        List<Row> out = new ArrayList<>();
        for (Row w : wires(q)) {
            if (value.equalsIgnoreCase(w.get(attr, ""))) {
                out.add(w);
            }
        }
        return out;
    }

    static Search wireSearch(Request q) {
        return new Search(q.params()).alias("payee", "payee_id").alias("driver", "driver_id")
                .alias("movement", "movement_id").alias("order", "order_id")
                .textIn("id", "payee_id", "driver_id", "movement_id", "order_id", "descr")
                .sortBy("trans_date_time", "id");
    }

    /**
     * GET /wires/fuelCards/{payee}/{iface}: the cards of that fuel interface held by the payee, or
     * by the driver of that id (its own, driver_id, and its payee's).
     */
    Response fuelCards(Request q) {
        String who = q.path("payee");
        Row driver = q.store.get("driver", who);
        String driverPayee = driver == null ? null : driver.get("payee_id");
        List<Row> out = new ArrayList<>();
        for (Row c : q.store.all("fuel_card")) {
            boolean holder = who.equalsIgnoreCase(c.get("payee_id", "")) || who.equalsIgnoreCase(c.get("driver_id", ""))
                    || (driverPayee != null && driverPayee.equalsIgnoreCase(c.get("payee_id", "")));
            if (holder && q.path("iface").equalsIgnoreCase(c.get("fuel_interface_id", ""))) {
                out.add(c);
            }
        }
        return Response.list(out);
    }

    /** GET /wires/{iface}/checkCount: how many unused checks of the interface are left, as plain text. */
    Response checkCount(Request q) {
        return Response.text(Integer.toString(unusedChecks(q, q.path("iface")).size()));
    }

    private static List<Row> unusedChecks(Request q, String iface) {
        List<Row> out = new ArrayList<>();
        for (Row c : q.store.all("fuel_check")) {
            if (iface.equalsIgnoreCase(c.get("fuel_interface_id", "")) && !c.isTrue("used")) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * PUT /wires?zmitWire&fuelCardId with {@code <unposted_wire .../>}: stores the wire (zmitWire=true
     * posts it at once, as a posted_wire) and answers 201 with a message; 400 without payee or amount.
     */
    Response sendWire(Request q) {
        Row wire = Crud.as("unposted_wire", q.bodyXml());
        if (!wire.has("payee_id") && !wire.has("driver_id")) {
            throw new HttpError(400, "A payee or driver is required");
        }
        if (!wire.has("check_amount") || wire.get("check_amount").equals("NULL")) {
            throw new HttpError(400, "An amount is required");
        }
        if (!wire.has("check_amount_c")) {
            wire.set("check_amount_c", "USD");
        }
        if (q.param("fuelCardId") != null && !q.param("fuelCardId").isEmpty()) {
            wire.set("fuel_card_id", q.param("fuelCardId"));
        }
        if (!wire.has("trans_date_time")) {
            wire.set("trans_date_time", q.store.timestamp());
        }
        if (!wire.has("user_id") && q.user() != null) {
            wire.set("user_id", q.user().id());
        }
        Row wc = q.store.get("wirecode", wire.get("wirecode_id"));
        if (wc != null && wc.has("fuel_interface_id") && !unusedChecks(q, wc.get("fuel_interface_id")).isEmpty()
                && "true".equalsIgnoreCase(wire.get("autogen_check_code", ""))) {
            Row check = unusedChecks(q, wc.get("fuel_interface_id")).get(0);
            check.set("used", "Y");
            wire.set("check_code", check.get("id"));
        }
        boolean zmit = ArHandler.wants(q, "zmitWire");
        wire.set("id", null);
        Row stored = q.store.create(zmit ? Crud.as("posted_wire", wire) : wire);
        return Response.text(201, (zmit ? "Wire sent" : "Wire saved") + ": " + stored.id());
    }

    /** PUT /wires/{id}/zmit: posts an unposted wire. */
    Response zmit(Request q) {
        Row w = Crud.require(q, "unposted_wire", q.path("id"));
        q.store.remove(w);
        Row posted = Crud.as("posted_wire", w);
        posted.set("posted_date", q.store.timestamp());
        q.store.add(posted);
        return Response.xml(posted);
    }

    // ---- settlements ----

    /** The payee ids whose pay the signed-in user sees. */
    static List<String> myPayees(Request q) {
        List<String> ids = new ArrayList<>();
        Row u = q.requireUser();
        if (u.has("type_number")) {
            ids.add(u.get("type_number"));
            Row d = "D".equalsIgnoreCase(u.get("web_user_type")) ? q.store.get("driver", u.get("type_number")) : null;
            if (d != null && d.has("payee_id")) {
                ids.add(d.get("payee_id"));
            }
        }
        return ids;
    }

    /** The user's records of a kind, as reply copies carrying __name (the kind), which the list tells rows apart by. */
    private static List<Row> mine(Request q, String kind) {
        List<String> payees = myPayees(q);
        List<Row> out = new ArrayList<>();
        for (Row r : q.store.all(kind)) {
            for (String p : payees) {
                if (p.equalsIgnoreCase(r.get("payee_id", ""))) {
                    out.add(r.copy().set("__name", kind));
                    break;
                }
            }
        }
        return out;
    }

    /** Whether a record's date attribute lies within startDate/endDate (either may be missing). */
    private static boolean inRange(Request q, Row r, String attr) {
        Date d = Store.parseDate(r.get(attr));
        Date start = q.dateParam("startDate");
        Date end = q.dateParam("endDate");
        if (d == null) {
            return start == null && end == null;
        }
        return (start == null || !d.before(start)) && (end == null || !d.after(end));
    }

    /** GET /settlements/payrollHistory?checkNumber&startDate&endDate: the user's checks, newest first. */
    Response payrollHistory(Request q) {
        List<Row> out = new ArrayList<>();
        String check = q.param("checkNumber");
        for (Row r : mine(q, "drs_payroll_hist")) {
            if ((check == null || check.isEmpty()) ? inRange(q, r, "check_date") : check.equalsIgnoreCase(r.get("check_number", ""))) {
                out.add(r);
            }
        }
        out.sort(Search.comparator("check_date").reversed());
        return Response.list(out);
    }

    /** GET /settlements?startDate&endDate: the user's unpaid settlements and pending deductions. */
    Response pendingSettlements(Request q) {
        List<Row> out = new ArrayList<>();
        for (Row r : mine(q, "settlement")) {
            if (!r.has("check_number") && inRange(q, r, "pay_date")) {
                out.add(r);
            }
        }
        out.addAll(mine(q, "drs_pending_deduct"));
        return Response.list(out);
    }

    /** GET /settlements/history?checkNumber: the settlements paid by one check. */
    Response checkSettlements(Request q) {
        String check = q.requireParam("checkNumber");
        List<Row> out = new ArrayList<>();
        for (Row r : mine(q, "settlement")) {
            if (check.equalsIgnoreCase(r.get("check_number", ""))) {
                out.add(r);
            }
        }
        return Response.list(out);
    }

    /** GET /settlements/reports/paidSettlements?checkNumber: the check's settlement report as a PDF. */
    Response paidSettlementReport(Request q) {
        String check = q.requireParam("checkNumber");
        Row hist = null;
        for (Row r : mine(q, "drs_payroll_hist")) {
            if (check.equalsIgnoreCase(r.get("check_number", ""))) {
                hist = r;
            }
        }
        if (hist == null) {
            throw new HttpError(404, "No check " + check);
        }
        if (hist.file("report") != null) {
            return Response.bytes("application/pdf", hist.file("report"));
        }
        StringBuilder text = new StringBuilder("Check " + check + " " + hist.get("check_date", ""));
        for (Row s : mine(q, "settlement")) {
            if (check.equalsIgnoreCase(s.get("check_number", ""))) {
                text.append(" / order ").append(s.get("order_id", "")).append(' ').append(s.get("amount", ""));
            }
        }
        return Response.pdf(text.toString());
    }
}
