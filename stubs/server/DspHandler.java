/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the dispatch part (com.tms.android.dsp): orders, stops, movements, dispatching,
 * locations, callins, preassignments and pay.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Dispatch. Kinds of records used (element names as the app reads them):
 * <ul>
 * <li>{@code orders} (id, customer_id, status A/P/D/V, curr_movement_id, ...), sent with its
 *     {@code <stop>}s, {@code <customer>}, {@code <movement>}s and {@code <other_charge>}s;</li>
 * <li>{@code stop} (id, order_id, movement_id, order_sequence, movement_sequence, stop_type,
 *     status A/D, __statusDescr, __typeDescr, location_id, actual_arrival, actual_departure, ...),
 *     top-level records shared by an order and a movement;</li>
 * <li>{@code movement} (id, status A/C/P/D/V, brokerage Y/N, __tractor_id, __driver1_id, __driver2_id,
 *     __trailer1_id, locked_user_id, override_payee_id, override_pay_amt, max_buy...), sent with its
 *     stops, orders, and the assigned equipment. GET /movements/{id} itself is served by the
 *     driver part (DriverHandler), whose reply has the same shape;</li>
 * <li>{@code stop_note} and {@code reference_number} (stop_id, ...): a stop's notes and references;</li>
 * <li>{@code preassignment} (id, movement_id, tractor_id, driver1_id, driver2_id, trailer1_id...);</li>
 * <li>{@code location}, {@code callin} (id, movement_id, tractor_id, driver_id, payee_id ...),
 *     {@code driver_extra_pay} (id, movement_id, ...), {@code brokerage_status}, {@code charge_code},
 *     {@code mc_unit}, {@code stub.message} (what was sent to a unit).</li>
 * </ul>
 */
public class DspHandler implements Handler {

    @Override
    public void register(Router r) {
        // orders
        r.get("/orders", q -> Response.list(orderSearch(q).apply(listed(q, "orders"))));
        r.get("/orders/search", q -> Response.list(orderSearch(q).apply(byPart(q,
                byStops(q, listed(q, "orders"), "shipper.", "consignee."), "customer.", o -> o.child("customer")))));
        r.get("/orders/new", this::newOrder);
        r.get("/orders/{id}", q -> Response.xml(order(q, Crud.require(q, "orders", q.path("id")))));
        r.put("/orders/create", q -> Response.xml(order(q, saveOrder(q, true))));
        r.put("/orders/update", q -> Response.xml(order(q, saveOrder(q, false))));
        r.get("/orders/{id}/deliveryReceipt", this::deliveryReceipt);
        r.get("/ediStops/{id}/stopNotes", q -> Response.list(Crud.require(q, "edi_stop", q.path("id")).children("stop_note")));
        r.get("/ediStops/{id}/referenceNumbers",
                q -> Response.list(Crud.require(q, "edi_stop", q.path("id")).children("reference_number")));
        r.get("/otherCharges/codes/{code}", q -> Crud.read(q, "charge_code", q.path("code")));

        // locations
        r.get("/locations", q -> Response.list(locationSearch(q).apply(q.store.all("location"))));
        r.get("/locations/search", q -> Response.list(locationSearch(q).apply(q.store.all("location"))));
        r.get("/locations/new", q -> Crud.fresh(q, "location"));
        r.get("/locations/{id}", q -> Crud.read(q, "location", q.path("id")));
        r.put("/locations/create", q -> Crud.create(q, "location"));
        r.put("/locations/update", q -> Crud.update(q, "location"));

        // movements
        r.get("/movements", q -> Response.list(movementList(q, new Search(params(q)).textIn("id", "status",
                "override_payee_id", "brokerage_status"))));
        r.get("/movements/search", q -> Response.list(byStops(q, movementList(q, new Search(q.params())),
                "origin.", "destination.")));
        r.get("/movements/brokerageStatusCodes", q -> Response.list(q.store.all("brokerage_status")));
        r.post("/movements/{id}/setBrokerageFlag", this::setBrokerageFlag);
        r.get("/movements/{id}/otherPay", q -> Response.list(q.store.where("driver_extra_pay", "movement_id",
                Crud.require(q, "movement", q.path("id")).id())));
        r.get("/movements/{id}/otherPay/{payId}", q -> Crud.read(q, "driver_extra_pay", q.path("payId")));
        r.put("/movements/{id}/otherPay", this::putOtherPay);

        // asset dispatch
        r.post("/dispatch/assign/{move}", this::assign);
        r.post("/dispatch/clearStop/{stop}", this::clearStop);
        r.post("/dispatch/cancel/{move}", this::cancel);
        r.post("/dispatch/clearPreassignments/{move}", this::clearPreassignments);
        r.post("/dispatch/unsplit/{move}", this::unsplit);
        r.post("/dispatch/split/{stop}", this::split);
        r.post("/dispatch/changeEquipment/{move}", this::changeEquipment);
        r.get("/dispatch/checkTrailerPreassignments/{trailer}", this::checkTrailer);
        r.post("/dispatch/locateTractor", q -> locate(q, "tractor", q.requireParam("tractorId")));
        r.post("/dispatch/moveTrailer", q -> locate(q, "trailer", q.requireParam("trailer1Id")));

        // brokerage dispatch
        r.post("/carrierDispatch/assign/{move}", this::assignCarrier);
        r.post("/carrierDispatch/clearCarrier/{move}", this::clearCarrier);
        r.post("/carrierDispatch/deliver/{move}", this::deliver);
        r.post("/carrierDispatch/cancel/{move}", this::cancel);
        r.post("/carrierDispatch/clearStop/{stop}", this::clearStop);
        r.post("/carrierDispatch/lockMovement/{move}", this::lock);
        r.post("/carrierDispatch/unlock/{move}", this::unlock);
        r.post("/carrierDispatch/addPendingLock/{move}", this::addPendingLock);
        r.post("/carrierDispatch/setPay/{move}", this::setPay);
        r.post("/carrierDispatch/logisticsTender/sendNonCancelTender/{rest*}", q -> tender(q, "sent"));
        r.post("/carrierDispatch/logisticsTender/sendCancelTender/{rest*}", q -> tender(q, "cancelled"));

        // mobile comm units
        r.put("/mcmessages/zmitLoad/{rest*}", q -> zmit(q, "load"));
        r.put("/mcmessages/zmitRoute/{rest*}", q -> zmit(q, "route"));

        // callins and preassignments
        r.get("/callins/{type}/{id}", this::callins);
        r.get("/callins/{id}", q -> Response.xml(callin(q, Crud.require(q, "callin", q.path("id")))));
        r.get("/tractors/{id}/preassignments", q -> preassignments(q, "tractor_id"));
        r.get("/drivers/{id}/preassignments", q -> preassignments(q, "driver1_id", "driver2_id"));
        r.get("/trailers/{id}/preassignments", q -> preassignments(q, "trailer1_id", "trailer2_id", "trailer3_id"));
    }

    // ---- orders ----

    /**
     * The query parameters, with "+" in the free text read as a space: the search screens encode
     * the typed text once more before the request encodes it ("a b" arrives as "a+b").
     */
    static java.util.Map<String, String> params(Request q) {
        java.util.Map<String, String> p = new java.util.LinkedHashMap<>(q.params());
        if (p.containsKey("q") && p.get("q") != null) {
            p.put("q", p.get("q").replace('+', ' '));
        }
        return p;
    }

    /**
     * The records (orders or movements with their stops in sequence) whose part matches the
     * criteria named prefix + the part's attribute, as the advanced searches send them
     * ("shipper.location_name", "origin.city_name" ...). Search matches them among the parts.
     */
    private static List<Row> byPart(Request q, List<Row> records, String prefix, java.util.function.Function<Row, Row> part) {
        java.util.Map<String, String> criteria = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<String, String> e : q.params().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                criteria.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        if (criteria.isEmpty()) {
            return records;
        }
        List<Row> parts = new ArrayList<>();
        for (Row r : records) {
            Row p = part.apply(r);
            if (p != null) {
                parts.add(p);
            }
        }
        List<Row> hits = new Search(criteria).apply(parts);
        List<Row> out = new ArrayList<>();
        for (Row r : records) {
            if (hits.contains(part.apply(r))) {
                out.add(r);
            }
        }
        return out;
    }

    /** The records whose first stop matches the criteria named first + ..., and last stop those named last + .... */
    private static List<Row> byStops(Request q, List<Row> records, String first, String last) {
        return byPart(q, byPart(q, records, first, r -> r.child("stop")), last, r -> {
            List<Row> stops = r.children("stop");
            return stops.isEmpty() ? null : stops.get(stops.size() - 1);
        });
    }

    private static Search orderSearch(Request q) {
        return new Search(params(q)).alias("order_id", "id").alias("customer", "customer_id")
                .textIn("id", "customer_id", "blnum", "consignee_refno", "stub.text").sortBy("id");
    }

    /** The orders with their stops, for a list; a private text of customer and stop names lets q find them. */
    private static List<Row> listed(Request q, String kind) {
        List<Row> out = new ArrayList<>();
        for (Row o : q.store.all(kind)) {
            Row c = order(q, o);
            StringBuilder text = new StringBuilder();
            for (Row s : c.children("stop")) {
                text.append(s.get("location_id", "")).append(' ').append(s.get("location_name", "")).append(' ')
                        .append(s.get("city_name", "")).append(' ');
            }
            Row cust = c.child("customer");
            if (cust != null) {
                text.append(cust.get("name", ""));
            }
            c.set("stub.text", text.toString());
            out.add(c);
        }
        return out;
    }

    /** The stops of an order or movement, in sequence. */
    static List<Row> stops(Request q, String field, String id, String sequence) {
        List<Row> out = q.store.where("stop", field, id);
        out.sort(Search.comparator(sequence, "id"));
        return out;
    }

    /** The records a stop's notes and reference numbers are kept as (top-level, by stop_id). */
    static final String[] STOP_EXTRAS = {"stop_note", "reference_number"};

    /** Replaces the stop's notes and reference numbers with those sent (when any kind was sent). */
    static void keepExtras(Request q, Row stop, List<Row> sent) {
        for (String kind : STOP_EXTRAS) {
            boolean any = false;
            for (Row r : sent) {
                any |= r.kind().equals(kind);
            }
            if (!any) {
                continue;
            }
            for (Row old : q.store.where(kind, "stop_id", stop.id())) {
                q.store.remove(old);
            }
            for (Row r : sent) {
                if (r.kind().equals(kind)) {
                    Row c = r.copy().set("stop_id", stop.id());
                    c.remove("id");
                    c.remove("__name");
                    q.store.create(c);
                }
            }
        }
    }

    /** Keeps the stop's type and status descriptions on the record, as the lists show them. */
    static void describeStop(Row s) {
        if (s != null) {
            s.set("__typeDescr", describe(s.get("stop_type"), STOP_TYPES));
            s.set("__statusDescr", describe(s.get("status"), STOP_STATUSES));
        }
    }

    /** GET /orders/new: the kind's defaults with an empty shipper (pickup) and consignee (stop off) stop. */
    Response newOrder(Request q) {
        Row o = Crud.newRecord(q, "orders");
        // The table name tells the app's generic parser that the root is the record, not a list.
        o.set("__name", "orders");
        if (!o.has("status")) {
            o.set("status", "A");
        }
        if (o.children("stop").isEmpty()) {
            o.add(stopCopy(Row.of("stop", "stop_type", "PU", "status", "A", "order_sequence", "1")));
            o.add(stopCopy(Row.of("stop", "stop_type", "SO", "status", "A", "order_sequence", "2")));
        }
        return Response.xml(o);
    }

    /** A stop as the app reads it: with its table name, which the order keeps its stops by. */
    static Row stopCopy(Row s) {
        Row c = s.copy().set("__name", "stops");
        c.set("__typeDescr", describe(s.get("stop_type"), STOP_TYPES));
        c.set("__statusDescr", describe(s.get("status"), STOP_STATUSES));
        return c;
    }

    /** Stop types and statuses with the descriptions the app's lists show. */
    static final String[][] STOP_TYPES = {{"PU", "Pickup"}, {"SO", "Stop off"}, {"SP", "Split pickup"},
            {"SD", "Split drop"}};
    static final String[][] STOP_STATUSES = {{"A", "Available"}, {"R", "Arrived"}, {"D", "Departed"}};

    static String describe(String code, String[][] table) {
        for (String[] t : table) {
            if (t[0].equals(code)) {
                return t[1];
            }
        }
        return null;
    }

    /** An order as the app reads it: its stops, customer, movements and other charges. */
    static Row order(Request q, Row o) {
        Row c = o.copy();
        c.removeChildren("stop");
        for (Row s : stops(q, "order_id", o.id(), "order_sequence")) {
            Row sc = stopCopy(s);
            for (String kind : STOP_EXTRAS) {
                for (Row x : q.store.where(kind, "stop_id", s.id())) {
                    sc.add(x.publicCopy());
                }
            }
            c.add(sc);
        }
        Row cust = Crud.find(q.store, "customer", o.get("customer_id"));
        if (cust != null && c.child("customer") == null) {
            c.add(cust.publicCopy());
        }
        Set<String> moves = new LinkedHashSet<>();
        for (Row s : c.children("stop")) {
            if (s.has("movement_id")) {
                moves.add(s.get("movement_id"));
            }
        }
        for (String m : moves) {
            Row move = Crud.find(q.store, "movement", m);
            if (move != null) {
                Row mc = move.copy();
                for (Row s : stops(q, "movement_id", m, "movement_sequence")) {
                    // The order's own stops carry the notes and reference numbers.
                    mc.add(stopCopy(s).removeChildren("stop_note").removeChildren("reference_number"));
                }
                c.add(mc);
            }
        }
        return c;
    }

    /**
     * PUT /orders/create|update with {@code <orders ...><stop/>...<other_charge/></orders>}: keeps the
     * order's attributes and other charges, and its stops as stop records (a new order's stops go on
     * a new movement). 400 without a customer or with fewer than two stops.
     */
    Row saveOrder(Request q, boolean create) {
        Row body = Crud.as("orders", q.bodyXml());
        if (!body.has("customer_id")) {
            throw new HttpError(400, "A customer is required.");
        }
        List<Row> newStops = body.children("stop");
        body.removeChildren("stop");
        Row order;
        if (create) {
            if (newStops.size() < 2) {
                throw new HttpError(400, "An order needs at least two stops.");
            }
            body.remove("id");
            if (!body.has("status")) {
                body.set("status", "A");
            }
            Row move = q.store.create(Row.of("movement", "status", "A", "brokerage", "N", "loaded", "L",
                    "company_id", body.get("company_id", q.companyId())));
            body.set("curr_movement_id", move.id());
            order = q.store.create(body);
        } else {
            if (!body.has("id")) {
                throw new HttpError(400, "No id given for the order to update");
            }
            Row old = Crud.require(q, "orders", body.get("id"));
            order = q.store.update("orders", old.id(), body);
        }
        rate(order);
        int seq = 0;
        for (Row s : newStops) {
            seq++;
            s = Crud.as("stop", s);
            s.remove("__name");
            List<Row> extras = new ArrayList<>();
            for (String kind : STOP_EXTRAS) {
                extras.addAll(s.children(kind));
                s.removeChildren(kind);
            }
            Row stored = s.has("id") ? Crud.find(q.store, "stop", s.get("id")) : null;
            if (stored != null) {
                stored = q.store.update("stop", stored.id(), s);
            } else {
                s.remove("id");
                s.set("order_id", order.id());
                s.set("order_sequence", Integer.toString(seq));
                s.set("movement_id", order.get("curr_movement_id"));
                s.set("movement_sequence", Integer.toString(seq));
                if (!s.has("status")) {
                    s.set("status", "A");
                }
                stored = q.store.create(s);
            }
            describeStop(stored);
            keepExtras(q, stored, extras);
        }
        return order;
    }

    /**
     * The order's charges: freight is rate times rating units, other charges add up their amounts,
     * and the total is both (2 decimals).
     */
    static void rate(Row order) {
        java.math.BigDecimal freight = decimal(order.get("freight_charge"));
        java.math.BigDecimal rate = decimal(order.get("rate"));
        java.math.BigDecimal units = decimal(order.get("rate_units"));
        if (rate != null && units != null) {
            freight = rate.multiply(units);
            order.set("freight_charge", freight.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        }
        java.math.BigDecimal other = java.math.BigDecimal.ZERO;
        for (Row c : order.children("other_charge")) {
            java.math.BigDecimal a = decimal(c.get("amount"));
            if (a != null) {
                other = other.add(a);
            }
        }
        order.set("otherchargetotal", other.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        java.math.BigDecimal total = (freight == null ? java.math.BigDecimal.ZERO : freight).add(other);
        order.set("total_charge", total.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
    }

    private static java.math.BigDecimal decimal(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new java.math.BigDecimal(s.trim().replace(",", "").replace("$", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** GET /orders/{id}/deliveryReceipt: a one-page PDF naming the order and its stops. */
    Response deliveryReceipt(Request q) {
        Row o = Crud.require(q, "orders", q.path("id"));
        StringBuilder text = new StringBuilder("Delivery receipt for order " + o.id());
        for (Row s : stops(q, "order_id", o.id(), "order_sequence")) {
            text.append(" / ").append(s.get("location_name", s.get("city_name", "")));
        }
        return Response.pdf(text.toString());
    }

    // ---- locations ----

    private static Search locationSearch(Request q) {
        return new Search(params(q)).alias("city", "city_name").prefix("name", "city_name")
                .textIn("id", "name", "city_name", "address1", "zip_code").sortBy("name", "id");
    }

    // ---- movements ----

    private static List<Row> movementList(Request q, Search s) {
        List<Row> out = new ArrayList<>();
        for (Row m : s.sortBy("id").apply(q.store.all("movement"))) {
            out.add(movement(q, m));
        }
        return out;
    }

    /** A movement as the app reads it: its stops, orders and assigned equipment and carrier. */
    static Row movement(Request q, Row m) {
        Row c = m.copy();
        Set<String> orders = new LinkedHashSet<>();
        List<Row> stops = stops(q, "movement_id", m.id(), "movement_sequence");
        if (!stops.isEmpty()) {
            c.set("origin_stop_id", stops.get(0).id());
            c.set("dest_stop_id", stops.get(stops.size() - 1).id());
        }
        for (Row s : stops) {
            c.add(stopCopy(s));
            if (s.has("order_id")) {
                orders.add(s.get("order_id"));
            }
        }
        for (String id : orders) {
            Row o = Crud.find(q.store, "orders", id);
            if (o != null) {
                c.add(o.copy());
            }
        }
        addNamed(q, c, m.get("__tractor_id"), "tractor");
        addNamed(q, c, m.get("__driver1_id"), "driver");
        addNamed(q, c, m.get("__driver2_id"), "driver");
        addNamed(q, c, m.get("__trailer1_id"), "trailer");
        addNamed(q, c, m.get("override_payee_id"), "payee");
        return c;
    }

    private static void addNamed(Request q, Row parent, String id, String kind) {
        Row r = id == null ? null : Crud.find(q.store, kind, id);
        if (r != null) {
            parent.add(r.publicCopy());
        }
    }

    private static Response moveReply(Request q, Row m) {
        return Response.xml(movement(q, m));
    }

    /** POST /movements/{id}/setBrokerageFlag?isBrokerage&leaveTrailerAssigned: 409 once dispatched. */
    Response setBrokerageFlag(Request q) {
        Row m = Crud.require(q, "movement", q.path("id"));
        boolean brokerage = Row.truthy(q.requireParam("isBrokerage"));
        if (!"A".equals(m.get("status", "A"))) {
            throw new HttpError(409, "Only an available movement can be converted.");
        }
        m.set("brokerage", brokerage ? "Y" : "N");
        if (brokerage) {
            for (String f : Arrays.asList("__tractor_id", "__driver1_id", "__driver2_id")) {
                m.remove(f);
            }
            if (!Row.truthy(q.param("leaveTrailerAssigned"))) {
                m.remove("__trailer1_id");
            }
        } else {
            m.remove("override_payee_id");
        }
        return Response.text("Movement " + m.id() + " is now " + (brokerage ? "brokerage." : "asset."));
    }

    /** PUT /movements/{id}/otherPay with {@code <driver_extra_pay .../>}: 201 with the stored pay. */
    Response putOtherPay(Request q) {
        Row m = Crud.require(q, "movement", q.path("id"));
        Row body = Crud.as("driver_extra_pay", q.bodyXml());
        if (!body.has("deduct_code_id") && !body.has("amount")) {
            throw new HttpError(400, "A pay code and amount are required.");
        }
        body.set("movement_id", m.id());
        Row stored = body.has("id") && Crud.find(q.store, "driver_extra_pay", body.id()) != null
                ? q.store.update("driver_extra_pay", body.id(), body) : q.store.create(body);
        return Response.xml(201, stored);
    }

    // ---- dispatching ----

    /** POST /dispatch/assign/{move}?tractor&driver1&driver2&trailer1..3: a preassignment; 409 on a covered move. */
    Response assign(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        if (!"A".equals(m.get("status", "A"))) {
            throw new HttpError(409, "Movement " + m.id() + " is not available.");
        }
        String tractor = q.param("tractor");
        String driver = q.param("driver1");
        if (tractor == null && driver == null) {
            throw new HttpError(400, "A tractor or driver is required.");
        }
        String[][] map = {{"tractor", "tractor_id", "tractor"}, {"driver1", "driver1_id", "driver"},
                {"driver2", "driver2_id", "driver"}, {"trailer1", "trailer1_id", "trailer"},
                {"trailer2", "trailer2_id", "trailer"}, {"trailer3", "trailer3_id", "trailer"}};
        for (String[] f : map) {
            String v = q.param(f[0]);
            if (v != null && !v.isEmpty() && Crud.find(q.store, f[2], v) == null) {
                throw new HttpError(404, "No " + f[2] + " " + v);
            }
        }
        if (!Row.truthy(q.param("overrideExistingPreassignment")) && tractor != null
                && !q.store.where("preassignment", "tractor_id", tractor).isEmpty()) {
            throw new HttpError(409, "Tractor " + tractor + " already has a preassignment.");
        }
        for (Row p : q.store.where("preassignment", "movement_id", m.id())) {
            q.store.remove(p);
        }
        Row p = new Row("preassignment").set("movement_id", m.id());
        for (String[] f : map) {
            String v = q.param(f[0]);
            if (v != null && !v.isEmpty()) {
                m.set("__" + f[1], v);
                p.set(f[1], v);
            }
        }
        q.store.create(p);
        m.set("status", "C");
        return moveReply(q, m);
    }

    /**
     * POST /dispatch|carrierDispatch/clearStop/{stop}?arrivalDate&departureDate&delayCode: the stop
     * departs; its movement (and order) goes in progress, or delivered once every stop is cleared.
     */
    Response clearStop(Request q) {
        Row s = Crud.require(q, "stop", q.path("stop"));
        if ("D".equals(s.get("status"))) {
            throw new HttpError(409, "Stop " + s.id() + " is already cleared.");
        }
        s.set("actual_arrival", q.param("arrivalDate", q.store.timestamp()));
        s.set("actual_departure", q.param("departureDate", s.get("actual_arrival")));
        s.set("status", "D");
        describeStop(s);
        for (String p : Arrays.asList("delayCode", "delayComments", "hub")) {
            if (q.param(p) != null) {
                s.set(p.equals("delayCode") ? "delay_code" : p.equals("hub") ? "hub" : "delay_comments", q.param(p));
            }
        }
        Row m = Crud.find(q.store, "movement", s.get("movement_id"));
        if (m != null) {
            m.set("status", allCleared(q, "movement_id", m.id()) ? "D" : "P");
        }
        Row o = Crud.find(q.store, "orders", s.get("order_id"));
        if (o != null) {
            o.set("status", allCleared(q, "order_id", o.id()) ? "D" : "P");
        }
        return Response.xml(s);
    }

    private static boolean allCleared(Request q, String field, String id) {
        for (Row s : q.store.where("stop", field, id)) {
            if (!"D".equals(s.get("status"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * POST /dispatch|carrierDispatch/cancel/{move}?leaveTrailerAssigned&reason: the dispatch is
     * undone: the stops' arrivals and departures are cleared, the equipment or carrier comes off
     * (the trailer stays when asked) and the movement and its orders are available again. 409 for
     * an available movement.
     */
    Response cancel(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        if ("A".equals(m.get("status", "A"))) {
            throw new HttpError(409, "Cannot cancel an available movement.");
        }
        for (Row s : q.store.where("stop", "movement_id", m.id())) {
            s.set("status", "A").remove("actual_arrival").remove("actual_departure");
            describeStop(s);
            Row o = Crud.find(q.store, "orders", s.get("order_id"));
            if (o != null) {
                o.set("status", "A");
            }
        }
        for (String f : Arrays.asList("__tractor_id", "__driver1_id", "__driver2_id", "override_payee_id")) {
            m.remove(f);
        }
        if (!Row.truthy(q.param("leaveTrailerAssigned"))) {
            m.remove("__trailer1_id").remove("__trailer2_id").remove("__trailer3_id");
        }
        if (q.param("reason") != null) {
            m.set("unassign_reason", q.param("reason"));
        }
        for (Row p : q.store.where("preassignment", "movement_id", m.id())) {
            q.store.remove(p);
        }
        m.set("status", "A");
        return moveReply(q, m);
    }

    /**
     * POST /dispatch/clearPreassignments/{move}: the movement's preassignments go; a covered asset
     * move loses its tractor and drivers, a brokerage move its company trailer.
     */
    Response clearPreassignments(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        for (Row p : q.store.where("preassignment", "movement_id", m.id())) {
            q.store.remove(p);
        }
        if (m.isTrue("brokerage")) {
            m.remove("__trailer1_id");
        } else if ("C".equals(m.get("status"))) {
            m.set("status", "A");
            m.remove("__tractor_id").remove("__driver1_id").remove("__driver2_id");
        }
        return moveReply(q, m);
    }

    /**
     * POST /dispatch/split/{stop}?tractorId&driver1Id with {@code <stop .../>}: the split stop is put
     * before the given stop; it and the stops after it go to a new movement with that equipment.
     */
    Response split(Request q) {
        Row before = Crud.require(q, "stop", q.path("stop"));
        Row m = Crud.require(q, "movement", before.get("movement_id"));
        Row body = Crud.as("stop", q.bodyXml());
        Row loc = Crud.find(q.store, "location", body.get("location_id"));
        if (loc != null) {
            for (String[] f : new String[][] {{"name", "location_name"}, {"address1", "address"},
                    {"city_id", "city_id"}, {"city_name", "city_name"}, {"state", "state"}, {"zip_code", "zip_code"}}) {
                if (!body.has(f[1]) && loc.has(f[0])) {
                    body.set(f[1], loc.get(f[0]));
                }
            }
        }
        int at = Integer.parseInt(before.get("movement_sequence", "1"));
        Row newMove = q.store.create(Row.of("movement", "status", "A", "brokerage", m.get("brokerage", "N"),
                "loaded", m.get("loaded", "L"), "company_id", m.get("company_id", ""), "split_from", m.id()));
        if (q.param("tractorId") != null) {
            newMove.set("__tractor_id", q.param("tractorId")).set("status", "C");
        }
        if (q.param("driver1Id") != null) {
            newMove.set("__driver1_id", q.param("driver1Id"));
        }
        if (q.param("driver2Id") != null) {
            newMove.set("__driver2_id", q.param("driver2Id"));
        }
        if (has(q, "emptyToCorrectMovementId")) {
            newMove.set("empty_to_correct_movement_id", q.param("emptyToCorrectMovementId"));
        }
        Row dropOff = body.copy().set("stop_type", "SD").set("status", "A").set("movement_id", m.id())
                .set("movement_sequence", Integer.toString(at)).set("order_id", before.get("order_id"));
        dropOff.remove("id");
        describeStop(q.store.create(dropOff));
        Row pickUp = body.copy().set("stop_type", "SP").set("status", "A").set("movement_id", newMove.id())
                .set("movement_sequence", "1").set("order_id", before.get("order_id"));
        pickUp.remove("id");
        describeStop(q.store.create(pickUp));
        int seq = 1;
        for (Row s : stops(q, "movement_id", m.id(), "movement_sequence")) {
            int n = Integer.parseInt(s.get("movement_sequence", "0"));
            if (s != dropOff && n >= at) {
                seq++;
                s.set("movement_id", newMove.id()).set("movement_sequence", Integer.toString(seq));
            }
        }
        return moveReply(q, newMove);
    }

    /** POST /dispatch/unsplit/{move}: the stops of the movements split from it come back, without the split stops. */
    Response unsplit(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        List<Row> parts = q.store.where("movement", "split_from", m.id());
        Row into = m;
        if (parts.isEmpty() && m.has("split_from")) {
            into = Crud.require(q, "movement", m.get("split_from"));
            parts = q.store.where("movement", "split_from", into.id());
        }
        if (parts.isEmpty()) {
            throw new HttpError(409, "Movement " + m.id() + " is not split.");
        }
        for (Row s : q.store.where("stop", "movement_id", into.id())) {
            if ("SD".equals(s.get("stop_type"))) {
                q.store.remove(s);
            }
        }
        int seq = q.store.where("stop", "movement_id", into.id()).size();
        for (Row p : parts) {
            for (Row s : stops(q, "movement_id", p.id(), "movement_sequence")) {
                if ("SP".equals(s.get("stop_type"))) {
                    q.store.remove(s);
                } else {
                    seq++;
                    s.set("movement_id", into.id()).set("movement_sequence", Integer.toString(seq));
                }
            }
            q.store.remove(p);
        }
        return moveReply(q, into);
    }

    /** POST /dispatch/changeEquipment/{move}?equipmentId&equipmentType=L: a company trailer on a brokerage move. */
    Response changeEquipment(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        String id = q.param("equipmentId");
        if (id != null && !id.isEmpty()) {
            Crud.require(q, "trailer", id);
            m.set("__trailer1_id", id);
        } else {
            m.remove("__trailer1_id");
        }
        return moveReply(q, m);
    }

    /** GET /dispatch/checkTrailerPreassignments/{trailer}?excludedMovementId: 409 when another move has it. */
    Response checkTrailer(Request q) {
        String trailer = q.path("trailer");
        String excluded = q.param("excludedMovementId", "");
        for (String f : Arrays.asList("trailer1_id", "trailer2_id", "trailer3_id")) {
            for (Row p : q.store.where("preassignment", f, trailer)) {
                if (!excluded.equals(p.get("movement_id"))) {
                    return Response.error(409, "Trailer " + trailer + " is preassigned to movement " + p.get("movement_id"));
                }
            }
        }
        return Response.text("Trailer " + trailer + " has no other preassignment.");
    }

    /** POST /dispatch/locateTractor|moveTrailer: the equipment's location is set; the reply is text. */
    Response locate(Request q, String kind, String id) {
        Row e = Crud.require(q, kind, id);
        if (!has(q, "locationId") && !has(q, "cityId")) {
            throw new HttpError(400, "A location or city is required.");
        }
        Row loc = has(q, "locationId") ? Crud.require(q, "location", q.param("locationId")) : null;
        Row city = has(q, "cityId") ? Crud.find(q.store, "city", q.param("cityId")) : null;
        e.set("location_id", loc == null ? null : loc.id());
        e.set("city_id", q.param("cityId", loc == null ? null : loc.get("city_id")));
        e.set("city_name", loc != null ? loc.get("city_name") : city == null ? null : city.get("name"));
        e.set("state", loc != null ? loc.get("state") : city == null ? null : city.get("state_id"));
        e.set("locate_date", q.param("locateDate", q.store.timestamp()));
        if (kind.equals("tractor")) {
            for (String p : Arrays.asList("driver1Id", "driver2Id")) {
                if (has(q, p)) {
                    Crud.require(q, "driver", q.param(p));
                    e.set(p.equals("driver1Id") ? "driver1_id" : "driver2_id", q.param(p));
                }
            }
        }
        for (int i = 1; i <= 3; i++) {
            String t = q.param("trailer" + i + "Id");
            if (t == null || t.isEmpty() || (kind.equals("trailer") && i == 1)) {
                continue;
            }
            Row trailer = Crud.require(q, "trailer", t);
            trailer.set("location_id", e.get("location_id")).set("city_name", e.get("city_name"))
                    .set("state", e.get("state"));
            if (Row.truthy(q.param("dropTrailer" + (i == 1 ? "" : Integer.toString(i))))) {
                trailer.set("dropped", "Y");
            }
        }
        String where = loc != null ? loc.get("name", loc.id()) : e.get("city_name", "");
        return Response.text((kind.equals("tractor") ? "Tractor " : "Trailer ") + id + " located at " + where);
    }

    // ---- brokerage ----

    /**
     * POST /carrierDispatch/assign/{move}?carrierId&reason: the carrier covers the move; a replacement
     * needs a reason when dispatch control's unassign_reason says so.
     */
    Response assignCarrier(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        Row carrier = Crud.require(q, "payee", q.requireParam("carrierId"));
        checkLock(q, m);
        if (m.has("override_payee_id") && !m.get("override_payee_id").equalsIgnoreCase(carrier.id())
                && !has(q, "reason") && CoreHandler.forCompany(q, "dispatch_control").isTrue("unassign_reason")) {
            throw new HttpError(400, "A reason is required to replace the carrier.");
        }
        if (has(q, "reason")) {
            m.set("unassign_reason", q.param("reason"));
        }
        m.set("override_payee_id", carrier.id()).set("brokerage_status", "COVERED");
        if ("A".equals(m.get("status", "A"))) {
            m.set("status", "C");
        }
        return moveReply(q, m);
    }

    /** A brokerage move locked by another user may not be dispatched (409). */
    private static void checkLock(Request q, Row m) {
        String user = q.user() == null ? null : q.user().id();
        if (m.has("locked_user_id") && user != null && !m.get("locked_user_id").equalsIgnoreCase(user)) {
            throw new HttpError(409, "Movement " + m.id() + " is locked by " + m.get("locked_user_id"));
        }
    }

    Response clearCarrier(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        checkLock(q, m);
        if (!m.has("override_payee_id")) {
            throw new HttpError(409, "Movement " + m.id() + " has no carrier.");
        }
        m.remove("override_payee_id").remove("brokerage_status");
        if (has(q, "reason")) {
            m.set("unassign_reason", q.param("reason"));
        }
        if ("C".equals(m.get("status"))) {
            m.set("status", "A");
        }
        return moveReply(q, m);
    }

    /** POST /carrierDispatch/deliver/{move}: every stop is cleared; move and orders are delivered. */
    Response deliver(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        checkLock(q, m);
        if (!m.has("override_payee_id")) {
            throw new HttpError(409, "A carrier must be assigned before delivery.");
        }
        for (Row s : q.store.where("stop", "movement_id", m.id())) {
            if (!"D".equals(s.get("status"))) {
                s.set("status", "D").set("actual_arrival", q.store.timestamp())
                        .set("actual_departure", q.store.timestamp());
                describeStop(s);
            }
            Row o = Crud.find(q.store, "orders", s.get("order_id"));
            if (o != null) {
                o.set("status", allCleared(q, "order_id", o.id()) ? "D" : "P");
            }
        }
        m.set("status", "D");
        return moveReply(q, m);
    }

    /** POST /carrierDispatch/lockMovement/{move}: 409 when another user holds the lock. */
    Response lock(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        checkLock(q, m);
        m.set("locked_user_id", q.requireUser().id());
        m.set("lock_time", q.store.timestamp());
        return moveReply(q, m);
    }

    /** POST /carrierDispatch/unlock/{move}: 409 when another user holds the lock. */
    Response unlock(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        checkLock(q, m);
        m.remove("locked_user_id").remove("lock_time");
        return moveReply(q, m);
    }

    /** POST /carrierDispatch/addPendingLock/{move}?notificationType: a request kept for the lock holder. */
    Response addPendingLock(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        Row p = q.store.create(Row.of("pending_lock", "movement_id", m.id(), "user_id", q.requireUser().id(),
                "notification_type", q.param("notificationType", "0"), "entered_date", q.store.timestamp()));
        return Response.xml(p);
    }

    /**
     * POST /carrierDispatch/setPay/{move}?method&units&rate&carrierPay&overrideMaxPay&overrideTargetPay:
     * 409 when dispatch control's enforce_max_pay is on and the pay is over the movement's max_buy
     * without overrideMaxPay.
     */
    Response setPay(Request q) {
        Row m = Crud.require(q, "movement", q.path("move"));
        double pay = number(q.requireParam("carrierPay"));
        if (CoreHandler.forCompany(q, "dispatch_control").isTrue("enforce_max_pay")
                && m.has("max_buy") && pay > number(m.get("max_buy")) && !has(q, "overrideMaxPay")) {
            throw new HttpError(409, "Carrier pay is over the maximum pay of " + m.get("max_buy"));
        }
        m.set("override_pay_meth", q.param("method"));
        m.set("override_type", q.param("method"));
        m.set("override_pay_units", q.param("units"));
        m.set("override_pay_rate", q.param("rate"));
        money(m, "override_pay_amt", q.param("carrierPay"));
        if (has(q, "overrideMaxPay")) {
            money(m, "override_max_pay", q.param("overrideMaxPay"));
        }
        if (has(q, "overrideTargetPay")) {
            money(m, "override_targetpay", q.param("overrideTargetPay"));
        }
        return moveReply(q, m);
    }

    /** An amount with the companions the app reads it as a currency by (_n amount, _c currency code). */
    private static void money(Row r, String field, String amount) {
        r.set(field, amount).set(field + "_n", amount).set(field + "_c", r.get(field + "_c", "USD"));
    }

    private static boolean has(Request q, String name) {
        String v = q.param(name);
        return v != null && !v.isEmpty();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new HttpError(400, "Not a number: " + s);
        }
    }

    /** The tender calls: kept as a record of what was sent. */
    Response tender(Request q, String what) {
        Row t = q.store.create(Row.of("stub.tender", "query", q.path("rest"), "state", what,
                "movement_id", q.param("movementId", "")));
        return Response.text("Tender " + what + " (" + t.id() + ")");
    }

    /** PUT /mcmessages/zmitLoad|zmitRoute/{unit}/{move}[/{fuel}]: the message is kept; the reply is text. */
    Response zmit(Request q, String what) {
        String[] parts = q.path("rest").split("/");
        if (parts.length < 2) {
            throw new HttpError(400, "A unit and a movement are required.");
        }
        Row unit = Crud.require(q, "mc_unit", parts[0]);
        Row m = Crud.require(q, "movement", parts[1]);
        q.store.create(Row.of("stub.message", "kind", what, "unit_id", unit.id(), "movement_id", m.id(),
                "fuel", parts.length > 2 ? parts[2] : ""));
        return Response.text("The " + what + " for movement " + m.id() + " was sent to unit " + unit.id() + ".");
    }

    // ---- callins, preassignments ----

    /**
     * GET /callins/{type}/{id}: the callins of a movement (M), order (O), tractor (T), driver (D) or
     * carrier (C); a callin counts for the equipment and carrier of its movement too.
     */
    Response callins(Request q) {
        String id = q.path("id");
        String[] fields;
        switch (q.path("type").toUpperCase()) {
            case "T": case "TRACTOR": case "TRACTORS": fields = new String[] {"tractor_id", "__tractor_id"}; break;
            case "D": case "DRIVER": case "DRIVERS": fields = new String[] {"driver_id", "__driver1_id"}; break;
            case "C": case "R": case "P": case "CARRIER": case "CARRIERS": case "PAYEE":
                fields = new String[] {"payee_id", "override_payee_id"}; break;
            case "O": case "ORDER": case "ORDERS": fields = new String[] {"order_id", null}; break;
            default: fields = new String[] {"movement_id", "id"};
        }
        List<Row> out = new ArrayList<>();
        for (Row c : q.store.all("callin")) {
            Row m = Crud.find(q.store, "movement", c.get("movement_id"));
            if (id.equalsIgnoreCase(c.get(fields[0], "")) || (m != null && fields[1] != null
                    && id.equalsIgnoreCase(m.get(fields[1], "")))) {
                out.add(callin(q, c));
            }
        }
        out.sort(Search.comparator("call_date_time", "id"));
        return Response.list(out);
    }

    /**
     * A callin as the app reads it: with the name and state of its city, and its tractor and driver
     * (the callin's own, else its movement's) as {@code <tractor>} and {@code <driver>}.
     */
    static Row callin(Request q, Row c) {
        Row copy = c.copy();
        Row city = Crud.find(q.store, "city", c.get("city_id"));
        if (city != null && !copy.has("city_name")) {
            copy.set("city_name", city.get("name")).set("state", city.get("state_id"));
        }
        Row m = Crud.find(q.store, "movement", c.get("movement_id"));
        if (!copy.has("tractor_id") && m != null) {
            copy.set("tractor_id", m.get("__tractor_id"));
        }
        if (!copy.has("driver_id") && m != null) {
            copy.set("driver_id", m.get("__driver1_id"));
        }
        addNamed(q, copy, copy.get("tractor_id"), "tractor");
        addNamed(q, copy, copy.get("driver_id"), "driver");
        return copy;
    }

    /**
     * GET /{tractors|drivers|trailers}/{id}/preassignments: the equipment's preassignments in the
     * shape the app reads (sequence, moveId, orderId, origin and destination of the movement...).
     */
    Response preassignments(Request q, String... fields) {
        List<Row> hits = new ArrayList<>();
        for (String f : fields) {
            hits.addAll(q.store.where("preassignment", f, q.path("id")));
        }
        List<Row> out = new ArrayList<>();
        int seq = 0;
        for (Row p : hits) {
            seq++;
            List<Row> stops = stops(q, "movement_id", p.get("movement_id"), "movement_sequence");
            Row first = stops.isEmpty() ? new Row("stop") : stops.get(0);
            Row last = stops.isEmpty() ? new Row("stop") : stops.get(stops.size() - 1);
            Row m = Crud.find(q.store, "movement", p.get("movement_id"));
            out.add(Row.of("preassignment", "sequence", Integer.toString(seq), "moveId", p.get("movement_id"),
                    "orderId", first.get("order_id", ""), "scheduledArrival", first.get("sched_arrive_early", ""),
                    "originCityStateZip", cityStateZip(first), "scheduledDelivery", last.get("sched_arrive_early", ""),
                    "destCityStateZip", cityStateZip(last), "driverId", p.get("driver1_id", ""),
                    "tractorId", p.get("tractor_id", ""), "trailerId", p.get("trailer1_id", ""),
                    "loadedDistance", m == null ? "0" : m.get("move_distance", "0"), "emptyDistance", "0",
                    "isAccepted", Boolean.toString(p.isTrue("accepted")),
                    "isZmitted", Boolean.toString(m != null && m.has("xmit2driver_date"))));
        }
        return Response.list(out);
    }

    private static String cityStateZip(Row s) {
        return (s.get("city_name", "") + ", " + s.get("state", "") + " " + s.get("zip_code", "")).trim();
    }
}
