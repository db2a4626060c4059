/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the carrier app (carriers/) and of the customer menu (customers/).
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Carrier (web user type R; the user's type_number is its payee) and customer calls. Kinds of
 * records used (element names as the app reads them):
 * <ul>
 * <li>{@code carrier_offer} (id, carrier_id, order_id, company_id, amount, comments, status O open,
 *     C countered, D declined, A accepted; counter_amount, carrier_driver_id; files legal_terms
 *     and conf_terms as {@code <stub.file>} PDFs): offered loads;</li>
 * <li>{@code orders} (id, operations_user, curr_movement_id, ...), {@code stop} (id, order_id,
 *     movement_id, movement_sequence, stop_type PU/SO, city_name, state, zip_code, latitude,
 *     longitude, sched_arrive_early, status), {@code movement} (id, override_payee_id, status,
 *     brokerage_status, br_vendor, available: Y when it is on the load board), {@code users};</li>
 * <li>{@code carrier_driver} (id, carrier_id, driver_name, cell_phone_number, ...),
 *     {@code avail_tract_detail} (id, carrier_id, location_city, ...), {@code pnn_lane} (id,
 *     master_type, master_id, lane_number, origin_type, origin, destination_type, destination,
 *     ...), {@code drs_payee_equip} (id, payee_id, equipment_type_id, ...), {@code osd_hdr} (read
 *     by id here; DriverHandler serves the rest of OS&amp;D);</li>
 * <li>{@code www_equipment_type}, {@code state}: the load board's pick lists;</li>
 * <li>{@code quote}: rate requests of customers.</li>
 * </ul>
 * Also the directions service that MapHelper asks: GET /maps/api/directions/json. Settlements
 * are DrsHandler's and the OS&amp;D lists and saves DriverHandler's.
 */
public class CarrierHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/carrierOffers/today", this::offersToday);
        r.post("/carrierOffers/{id}/counter", this::counter);
        r.put("/carrierOffers/{id}/decline", q -> offerStatus(q, "D"));
        r.put("/carrierOffers/{id}/accept", this::accept);
        r.get("/carrierOffers/{id}/legalTerms", q -> offerFile(q, "legal_terms"));
        r.get("/carrierOffers/{id}/confTerms", q -> offerFile(q, "conf_terms"));

        r.get("/carrierDriver/search", q -> Crud.search(q, "carrier_driver",
                new Search(q.params()).contains("driver_name").sortBy("driver_name")));
        r.get("/carrierDriver/new", q -> Response.xml(fresh(q, "carrier_driver")));
        r.put("/carrierDriver/create", q -> Response.xml(create(q, "carrier_driver", "carrier_id")));
        r.put("/carrierDriver/update", q -> Response.xml(update(q, "carrier_driver")));
        r.delete("/carrierDriver/{id}", q -> Crud.delete(q, "carrier_driver", q.path("id")));

        r.get("/availableTractors", q -> Response.list(described(q.store, new Search(q.params())
                .alias("carrierId", "carrier_id").sortBy("available_date").apply(q.store.all("avail_tract_detail")))));
        r.get("/availableTractors/new", this::newTractor);
        r.put("/availableTractors/create", q -> Response.xml(create(q, "avail_tract_detail", "carrier_id")));
        r.put("/availableTractors/update", q -> Response.xml(update(q, "avail_tract_detail")));
        r.delete("/availableTractors/{id}", q -> Crud.delete(q, "avail_tract_detail", q.path("id")));

        r.get("/pnnLane/search", q -> Response.list(described(q.store, new Search(q.params())
                .alias("carrierId", "master_id").sortBy("lane_number").apply(q.store.all("pnn_lane")))));
        r.get("/pnnLane/new", q -> Response.xml(fresh(q, "pnn_lane")));
        r.put("/pnnLane/create", this::createLane);
        r.put("/pnnLane/update", q -> Response.xml(update(q, "pnn_lane")));
        r.delete("/pnnLane/{id}", q -> Crud.delete(q, "pnn_lane", q.path("id")));

        r.get("/equipmentPreferences/search", q -> Response.list(described(q.store, new Search(q.params())
                .alias("carrierId", "payee_id").sortBy("id").apply(q.store.all("drs_payee_equip")))));
        r.get("/equipmentPreferences/new", q -> Response.xml(fresh(q, "drs_payee_equip")));
        r.put("/equipmentPreferences/create", q -> Response.xml(create(q, "drs_payee_equip", "payee_id")));
        r.put("/equipmentPreferences/update", q -> Response.xml(update(q, "drs_payee_equip")));
        r.delete("/equipmentPreferences/{id}", q -> Crud.delete(q, "drs_payee_equip", q.path("id")));

        // The other OS&D calls are DriverHandler's (the same records for drivers and carriers).
        r.get("/osd/header/{id}", q -> Crud.read(q, "osd_hdr", q.path("id")));

        // Settlements (/settlements, /settlements/payrollHistory, /settlements/reports/paidSettlements)
        // are DrsHandler's: a carrier's payee is its user's type_number.

        r.get("/availableLoads/equipmentType", this::equipmentTypes);
        r.get("/availableLoads/states", q -> Response.list(q.store.all("state")));
        r.get("/availableLoads/search", this::availableLoads);

        r.get("/payees/activeMoves", this::activeMoves);

        r.put("/dispatch/quotes/create", this::createQuote);

        r.get("/maps/api/directions/json", this::directions).open();
    }

    // ---- helpers ----

    /** The payee a carrier user stands for (its type_number); 403 for other users. */
    static String carrierId(Request q) {
        Row u = q.requireUser();
        if (!"R".equalsIgnoreCase(u.get("web_user_type")) || !u.has("type_number")) {
            Row pin = sessionPin(q);
            if (pin != null) {
                return pin.get("payee_id");
            }
            throw new HttpError(403, "Not a carrier");
        }
        return u.get("type_number");
    }

    /** The PIN record of a PIN session, or null. */
    static Row sessionPin(Request q) {
        if (q.session() == null || q.session().pin == null) {
            return null;
        }
        List<Row> pins = q.store.where("mobile_move_pin", "pin", q.session().pin);
        return pins.isEmpty() ? null : pins.get(0);
    }

    /** A new record of the kind (defaults, then parameters) with its descriptions. */
    static Row fresh(Request q, String kind) {
        Row r = Crud.newRecord(q, kind);
        r.remove("carrierId");
        return describe(q.store, r);
    }

    /**
     * The body's record; the screens send "NULL" for an empty picker field, which clears the value
     * (as an empty attribute does for an update).
     */
    static Row body(Request q, String kind, boolean forUpdate) {
        Row body = Crud.as(kind, q.bodyXml());
        for (String name : new ArrayList<>(body.attributes().keySet())) {
            if ("NULL".equals(body.get(name))) {
                if (forUpdate) {
                    body.set(name, "");
                } else {
                    body.remove(name);
                }
            }
        }
        return body;
    }

    /** Changes the stored record named by the body's id; 404 when there is none. */
    static Row update(Request q, String kind) {
        Row body = body(q, kind, true);
        String key = q.store.keyField(kind);
        if (!body.has(key)) {
            throw new HttpError(400, "No " + key + " given for the " + kind + " to update");
        }
        Row existing = Crud.require(q, kind, body.get(key));
        return describe(q.store, q.store.update(kind, existing.get(key), body).publicCopy());
    }

    /** The records with their descriptions (copies). */
    static List<Row> described(Store store, List<Row> rows) {
        List<Row> out = new ArrayList<>();
        for (Row r : rows) {
            out.add(describe(store, r.publicCopy()));
        }
        return out;
    }

    private static final String[][] LANE_TYPES = {{"S", "State"}, {"Z", "Zone"}, {"M", "Market Area"}, {"P", "Zip Code"}};

    /** Adds the descriptions the lists show: equipment type, lane origin and destination types. */
    static Row describe(Store store, Row r) {
        String type = r.has("equipment_type_id") ? r.get("equipment_type_id") : r.get("equipment_type");
        if (type != null) {
            Row t = store.get("www_equipment_type", type);
            if (t == null) {
                t = store.get("equipment_type", type);
            }
            String descr = t == null ? type : t.get("descr", t.get("description", type));
            r.set("__equipment_type_desc", descr);
            r.set("__equipmentTypeDescr", descr);
        }
        for (String side : new String[] {"origin", "destination"}) {
            for (String[] lt : LANE_TYPES) {
                if (lt[0].equalsIgnoreCase(r.get(side + "_type"))) {
                    r.set("__" + side + "_type_desc", lt[1]);
                }
            }
        }
        return r;
    }

    /** PUT /pnnLane/create?carrierId with {@code <pnn_lane/>}: the carrier's next lane number is given. */
    Response createLane(Request q) {
        Row body = body(q, "pnn_lane", false);
        if (!body.has("master_id")) {
            body.set("master_id", q.param("carrierId", carrierId(q)));
        }
        if (!body.has("origin") && !body.has("destination")) {
            throw new HttpError(400, "A lane needs an origin or a destination");
        }
        int max = 0;
        for (Row l : q.store.where("pnn_lane", "master_id", body.get("master_id"))) {
            try {
                max = Math.max(max, Integer.parseInt(l.get("lane_number", "0")));
            } catch (NumberFormatException ignored) {
                // not a number: not counted
            }
        }
        body.set("lane_number", Integer.toString(max + 1));
        return Response.xml(describe(q.store, q.store.create(body).publicCopy()));
    }

    /** Creates the body's record, giving it the carrier of the carrierId parameter (else the user's). */
    static Row create(Request q, String kind, String carrierField) {
        Row body = body(q, kind, false);
        if (!body.has(carrierField)) {
            String carrier = q.param("carrierId");
            body.set(carrierField, carrier != null && !carrier.isEmpty() ? carrier : carrierId(q));
        }
        try {
            return describe(q.store, q.store.create(body).publicCopy());
        } catch (IllegalStateException e) {
            throw new HttpError(409, e.getMessage());
        }
    }

    // ---- offers ----

    /** GET /carrierOffers/today?carrierId: the carrier's open and countered offers, each with its order and stops. */
    Response offersToday(Request q) {
        String carrier = q.param("carrierId", carrierId(q));
        List<Row> out = new ArrayList<>();
        for (Row o : q.store.all("carrier_offer")) {
            String status = o.get("status", "O");
            Date expires = Store.parseDate(o.get("expiration_date"));
            if (carrier.equalsIgnoreCase(o.get("carrier_id")) && ("O".equals(status) || "C".equals(status))
                    && (expires == null || expires.after(q.store.now()))) {
                out.add(offerWithOrder(q.store, o));
            }
        }
        return Response.list(out);
    }

    /** The offer with {@code <orders __name="order">} (with its users) and {@code <stop __name="stops">}. */
    static Row offerWithOrder(Store store, Row offer) {
        Row out = offer.publicCopy();
        Row order = store.get("orders", offer.get("order_id"));
        if (order != null) {
            Row o = order.publicCopy();
            o.set("__name", "order");
            Row user = order.has("operations_user") ? store.get("users", order.get("operations_user")) : null;
            if (user != null) {
                Row u = Row.of("users", "id", user.id(), "name", user.get("name"),
                        "email_address", user.get("email_address"));
                o.add(u);
            }
            out.add(o);
            for (Row s : stopsOf(store, "order_id", order.id())) {
                out.add(s.publicCopy().set("__name", "stops"));
            }
        }
        return out;
    }

    /** Stops whose attribute (order_id or movement_id) is the id, by movement_sequence. */
    static List<Row> stopsOf(Store store, String attribute, String id) {
        List<Row> stops = store.where("stop", attribute, id);
        stops.sort(Search.comparator("movement_sequence", "order_sequence", "id"));
        return stops;
    }

    private static Row offer(Request q) {
        return Crud.require(q, "carrier_offer", q.path("id"));
    }

    /** POST /carrierOffers/{id}/counter?newAmount: the carrier's counter offer. */
    Response counter(Request q) {
        Row o = offer(q);
        String amount = q.requireParam("newAmount");
        try {
            new java.math.BigDecimal(amount);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "newAmount is not a number: " + amount);
        }
        o.set("counter_amount", amount);
        o.set("status", "C");
        o.set("response_date", q.store.timestamp());
        return Response.noContent();
    }

    Response offerStatus(Request q, String status) {
        Row o = offer(q);
        o.set("status", status);
        o.set("response_date", q.store.timestamp());
        return Response.noContent();
    }

    /**
     * PUT /carrierOffers/{id}/accept/?driver=: accepts the offer; the order's movement gets the
     * carrier as its payee (and the carrier driver), and the carrier's other offers of the order close.
     */
    Response accept(Request q) {
        Row o = offer(q);
        if ("D".equals(o.get("status")) || "A".equals(o.get("status"))) {
            throw new HttpError(409, "Offer " + o.id() + " is no longer open");
        }
        String driver = q.param("driver");
        if (driver != null && !driver.isEmpty()) {
            Crud.require(q, "carrier_driver", driver);
            o.set("carrier_driver_id", driver);
        }
        o.set("status", "A");
        o.set("response_date", q.store.timestamp());
        Row order = q.store.get("orders", o.get("order_id"));
        Row move = order == null ? null : q.store.get("movement", order.get("curr_movement_id"));
        if (move != null) {
            move.set("override_payee_id", o.get("carrier_id"));
            move.set("brokerage_status", "COVERED");
            if (o.has("carrier_driver_id")) {
                move.set("carrier_driver_id", o.get("carrier_driver_id"));
            }
        }
        return Response.noContent();
    }

    Response offerFile(Request q, String name) {
        Row o = offer(q);
        byte[] data = o.file(name);
        if (data == null) {
            throw new HttpError(404, "Offer " + o.id() + " has no " + name);
        }
        return Response.bytes(o.fileType(name) == null ? "application/pdf" : o.fileType(name), data);
    }

    // ---- tractors ----

    /** GET /availableTractors/new?carrierId: a new tractor with the carrier's contacts. */
    Response newTractor(Request q) {
        Row t = Crud.newRecord(q, "avail_tract_detail");
        String carrier = q.param("carrierId", carrierId(q));
        t.remove("carrierId");
        t.set("carrier_id", carrier);
        Row payee = q.store.get("payee", carrier);
        if (payee != null) {
            for (Row c : payee.children("contacts")) {
                t.add(c.publicCopy());
            }
        }
        return Response.xml(t);
    }

    // ---- load board, moves ----

    /**
     * GET /availableLoads/search?equipmentTypeId&shipState&destState&cityId&city&state&radius&daysFromToday
     * ("All" leaves a filter out): the load board's movements (available=Y, no carrier yet), one
     * row each as the list reads it: origin and destination stops flattened, the order, its
     * operations user, equipment type and pay.
     */
    Response availableLoads(Request q) {
        List<Row> out = new ArrayList<>();
        Row city = null;
        boolean byRadius = given(q, "radius");
        if (byRadius) {
            city = q.store.get("city", q.param("cityId"));
            if (city == null) {
                city = cityOf(q, q.param("city"), q.param("state"));
            }
            if (city == null || !city.has("latitude")) {
                throw new HttpError(400, "No position known for the city of a radius search");
            }
        }
        Date until = null;
        if (given(q, "daysFromToday")) {
            until = new Date(q.store.now().getTime() + Long.parseLong(q.param("daysFromToday")) * 24L * 3600 * 1000);
        }
        for (Row m : q.store.all("movement")) {
            if (!m.isTrue("available") || m.has("override_payee_id")) {
                continue;
            }
            List<Row> stops = stopsOf(q.store, "movement_id", m.id());
            if (stops.isEmpty()) {
                continue;
            }
            Row first = stops.get(0);
            Row last = stops.get(stops.size() - 1);
            Row order = q.store.get("orders", first.get("order_id"));
            String equipment = order != null && order.has("equipment_type_id") ? order.get("equipment_type_id") : m.get("equipment_type_id");
            if (!matches(q, "equipmentTypeId", equipment) || !matches(q, "shipState", first.get("state"))
                    || !matches(q, "destState", last.get("state"))) {
                continue;
            }
            if (byRadius && (!first.has("latitude") || miles(city, first) > Double.parseDouble(q.param("radius")))) {
                continue;
            }
            Date pickup = Store.parseDate(first.get("sched_arrive_early"));
            if (until != null && pickup != null && pickup.after(until)) {
                continue;
            }
            out.add(loadRow(q.store, m, stops, order, equipment));
        }
        return Response.list(out);
    }

    private static boolean given(Request q, String param) {
        String v = q.param(param);
        return v != null && !v.isEmpty() && !"All".equalsIgnoreCase(v);
    }

    /** A load board row. */
    static Row loadRow(Store store, Row m, List<Row> stops, Row order, String equipment) {
        Row first = stops.get(0);
        Row last = stops.get(stops.size() - 1);
        Row r = Row.of("movement", "id", m.id(), "movement_id", m.id(),
                "orders_id", order == null ? first.get("order_id") : order.id(),
                "origin_city_name", first.get("city_name"), "origin_state", first.get("state"),
                "origin_date", first.get("sched_arrive_early"),
                "latitude", first.get("latitude"), "longitude", first.get("longitude"),
                "dest_city_name", last.get("city_name"), "dest_state", last.get("state"),
                "dest_date", last.get("sched_arrive_early"),
                "dest_latitude", last.get("latitude"), "dest_longitude", last.get("longitude"),
                "type_id", equipment, "override_pay_amt", m.get("override_pay_amt"),
                "trailer_length", m.get("trailer_length"));
        int pickups = 0;
        int deliveries = 0;
        for (Row s : stops.subList(1, stops.size() - 1)) {
            if ("PU".equalsIgnoreCase(s.get("stop_type"))) {
                pickups++;
            } else {
                deliveries++;
            }
        }
        r.set("pickups", Integer.toString(pickups));
        r.set("deliveries", Integer.toString(deliveries));
        if (equipment != null) {
            Row t = store.get("www_equipment_type", equipment);
            r.set("type_descr", t == null ? equipment : t.get("__equipment_descr", t.get("descr", equipment)));
        }
        if (order != null) {
            r.set("comment1", order.get("comment1"));
            r.set("comment2", order.get("comment2"));
            Row user = order.has("operations_user") ? store.get("users", order.get("operations_user")) : null;
            if (user != null) {
                r.set("users_name", user.get("name"));
                r.set("users_phone", user.get("editPhone", user.get("phone")));
                r.set("users_email", user.get("email_address"));
            }
        }
        return r;
    }

    /** GET /availableLoads/equipmentType: the load board's equipment types, id and description as the search reads them. */
    Response equipmentTypes(Request q) {
        List<Row> out = new ArrayList<>();
        for (Row t : q.store.all("www_equipment_type")) {
            Row c = t.publicCopy();
            if (!c.has("equipment_type_id")) {
                c.set("equipment_type_id", t.id());
            }
            if (!c.has("__equipment_descr")) {
                c.set("__equipment_descr", t.get("descr", t.id()));
            }
            out.add(c);
        }
        return Response.list(out);
    }

    /** The parameter is missing, empty, "All" or equal (ignoring case) to the value. */
    private static boolean matches(Request q, String param, String value) {
        return !given(q, param) || q.param(param).equalsIgnoreCase(value);
    }

    private static Row cityOf(Request q, String name, String state) {
        if (name == null) {
            return null;
        }
        for (Row c : q.store.all("city")) {
            if (name.equalsIgnoreCase(c.get("name")) && (state == null || state.equalsIgnoreCase(c.get("state_id")))
                    && c.has("latitude")) {
                return c;
            }
        }
        return null;
    }

    /** Great-circle miles between two records with latitude and longitude. */
    static double miles(Row a, Row b) {
        double lat1 = Math.toRadians(Double.parseDouble(a.get("latitude")));
        double lat2 = Math.toRadians(Double.parseDouble(b.get("latitude")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(b.get("longitude")) - Double.parseDouble(a.get("longitude")));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    /** GET /payees/activeMoves: the caller's carrier's movements that are not delivered, with their stops. */
    Response activeMoves(Request q) {
        String carrier = carrierId(q);
        List<Row> out = new ArrayList<>();
        for (Row m : q.store.all("movement")) {
            if (carrier.equalsIgnoreCase(m.get("override_payee_id")) && !"D".equalsIgnoreCase(m.get("status"))
                    && !"Q".equalsIgnoreCase(m.get("status"))) {
                out.add(CarrierDriverHandler.movementWithChildren(q.store, m, false));
            }
        }
        return Response.list(out);
    }

    // ---- customers ----

    /** PUT /dispatch/quotes/create with {@code <quote/>}: stores the customer's rate request. */
    Response createQuote(Request q) {
        Row body = Crud.as("quote", q.bodyXml());
        Row user = q.requireUser();
        if (!body.has("customer_id") && "C".equalsIgnoreCase(user.get("web_user_type"))) {
            body.set("customer_id", user.get("type_number"));
        }
        if (!body.has("status")) {
            body.set("status", "N");
        }
        body.set("entered_user_id", user.id());
        body.set("entered_date", q.store.timestamp());
        return Response.xml(q.store.create(body));
    }

    // ---- directions ----

    /**
     * GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng: Google's reply shape with one
     * route, a straight leg between the points cut into steps, and its overview polyline.
     */
    Response directions(Request q) {
        double[] from = point(q.param("origin"));
        double[] to = point(q.param("destination"));
        if (from == null || to == null) {
            return json("{\"status\":\"INVALID_REQUEST\",\"error_message\":\"origin and destination must be lat,lng\",\"routes\":[]}");
        }
        int steps = 4;
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            pts.add(new double[] {from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps});
        }
        Row a = Row.of("p", "latitude", Double.toString(from[0]), "longitude", Double.toString(from[1]));
        Row b = Row.of("p", "latitude", Double.toString(to[0]), "longitude", Double.toString(to[1]));
        long meters = Math.round(miles(a, b) * 1609.344);
        StringBuilder stepJson = new StringBuilder();
        for (int i = 0; i < steps; i++) {
            if (i > 0) {
                stepJson.append(',');
            }
            stepJson.append("{\"start_location\":").append(latLng(pts.get(i)))
                    .append(",\"end_location\":").append(latLng(pts.get(i + 1)))
                    .append(",\"distance\":{\"value\":").append(meters / steps).append("}")
                    .append(",\"polyline\":{\"points\":\"").append(jsonEscape(encode(pts.subList(i, i + 2))))
                    .append("\"},\"travel_mode\":\"DRIVING\"}");
        }
        String body = "{\"status\":\"OK\",\"geocoded_waypoints\":[],\"routes\":[{\"summary\":\"Stand-in route\","
                + "\"bounds\":{\"northeast\":" + latLng(new double[] {Math.max(from[0], to[0]), Math.max(from[1], to[1])})
                + ",\"southwest\":" + latLng(new double[] {Math.min(from[0], to[0]), Math.min(from[1], to[1])}) + "},"
                + "\"legs\":[{\"start_location\":" + latLng(from) + ",\"end_location\":" + latLng(to)
                + ",\"distance\":{\"value\":" + meters + ",\"text\":\"" + Math.round(meters / 1609.344) + " mi\"}"
                + ",\"steps\":[" + stepJson + "]}],"
                + "\"overview_polyline\":{\"points\":\"" + jsonEscape(encode(pts)) + "\"}}]}";
        return json(body);
    }

    private static Response json(String body) {
        return new Response(200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static double[] point(String s) {
        if (s == null) {
            return null;
        }
        String[] p = s.split(",");
        if (p.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String latLng(double[] p) {
        return String.format(Locale.US, "{\"lat\":%.6f,\"lng\":%.6f}", p[0], p[1]);
    }

    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Google's encoded polyline of the points. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
