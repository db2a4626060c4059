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
 * <li>{@code carrier_driver} (id, carrier_id, driver_name, ...), {@code avail_tract_detail}
 *     (id, carrier_id, tractor_id, ...), {@code pnn_lane} (id, carrier_id, ...),
 *     {@code drs_payee_equip} (id, payee_id, ...), {@code osd_hdr} (id, carrier_id, movement_id,
 *     ...), {@code osd_dtl} (id, osd_id, ...);</li>
 * <li>{@code drs_payroll_hist} (payee_id, check_number, check_date, ...), {@code settlement}
 *     (payee_id, ...);</li>
 * <li>{@code www_equipment_type}, {@code state}: the load board's pick lists;</li>
 * <li>{@code quote}: rate requests of customers.</li>
 * </ul>
 * Also the directions service that MapHelper asks: GET /maps/api/directions/json.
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
        r.get("/carrierDriver/new", q -> Crud.fresh(q, "carrier_driver"));
        r.put("/carrierDriver/create", q -> Response.xml(create(q, "carrier_driver", "carrier_id")));
        r.put("/carrierDriver/update", q -> Response.xml(Crud.updateRecord(q, "carrier_driver")));
        r.delete("/carrierDriver/{id}", q -> Crud.delete(q, "carrier_driver", q.path("id")));

        r.get("/availableTractors", q -> Crud.search(q, "avail_tract_detail",
                new Search(q.params()).alias("carrierId", "carrier_id").sortBy("available_date")));
        r.get("/availableTractors/new", this::newTractor);
        r.put("/availableTractors/create", q -> Response.xml(create(q, "avail_tract_detail", "carrier_id")));
        r.put("/availableTractors/update", q -> Response.xml(Crud.updateRecord(q, "avail_tract_detail")));
        r.delete("/availableTractors/{id}", q -> Crud.delete(q, "avail_tract_detail", q.path("id")));

        r.get("/pnnLane/search", q -> Crud.search(q, "pnn_lane",
                new Search(q.params()).alias("carrierId", "carrier_id").sortBy("id")));
        r.get("/pnnLane/new", q -> Crud.fresh(q, "pnn_lane"));
        r.put("/pnnLane/create", q -> Response.xml(create(q, "pnn_lane", "carrier_id")));
        r.put("/pnnLane/update", q -> Response.xml(Crud.updateRecord(q, "pnn_lane")));
        r.delete("/pnnLane/{id}", q -> Crud.delete(q, "pnn_lane", q.path("id")));

        r.get("/equipmentPreferences/search", q -> Crud.search(q, "drs_payee_equip"));
        r.get("/equipmentPreferences/new", q -> Crud.fresh(q, "drs_payee_equip"));
        r.put("/equipmentPreferences/create", q -> Response.xml(create(q, "drs_payee_equip", "payee_id")));
        r.put("/equipmentPreferences/update", q -> Response.xml(Crud.updateRecord(q, "drs_payee_equip")));
        r.delete("/equipmentPreferences/{id}", q -> Crud.delete(q, "drs_payee_equip", q.path("id")));

        r.get("/osd/header/search", q -> Crud.search(q, "osd_hdr", new Search(q.params()).sortBy("id")));
        r.get("/osd/header/{id}", q -> Crud.read(q, "osd_hdr", q.path("id")));
        r.put("/osd/header/create", this::createOsdHeader);
        r.put("/osd/header/update", q -> Response.xml(Crud.updateRecord(q, "osd_hdr")));
        r.delete("/osd/header/{id}", this::deleteOsdHeader);
        r.get("/osd/detail/search", q -> Crud.search(q, "osd_dtl", new Search(q.params()).sortBy("id")));
        r.get("/osd/detail/new", q -> Crud.fresh(q, "osd_dtl"));
        r.put("/osd/detail/create", this::createOsdDetail);
        r.put("/osd/detail/update", q -> Response.xml(Crud.updateRecord(q, "osd_dtl")));
        r.delete("/osd/detail/{id}", q -> Crud.delete(q, "osd_dtl", q.path("id")));

        r.get("/settlements/payrollHistory", this::payrollHistory);
        r.get("/settlements", q -> Response.list(forPayee(q, "settlement")));
        r.get("/settlements/reports/paidSettlements", this::paidSettlement);

        r.get("/availableLoads/equipmentType", q -> Response.list(q.store.all("www_equipment_type")));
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
            Row pinOwner = pinPayee(q);
            if (pinOwner != null) {
                return pinOwner.get("payee_id");
            }
            throw new HttpError(403, "Not a carrier");
        }
        return u.get("type_number");
    }

    /** The PIN record of a PIN session, or null. */
    static Row pinPayee(Request q) {
        if (q.session() == null || q.session().pin == null) {
            return null;
        }
        List<Row> pins = q.store.where("mobile_move_pin", "pin", q.session().pin);
        return pins.isEmpty() ? null : pins.get(0);
    }

    /** Creates the body's record, giving it the carrier of the carrierId parameter (else the user's). */
    static Row create(Request q, String kind, String carrierField) {
        Row body = Crud.as(kind, q.bodyXml());
        if (!body.has(carrierField)) {
            String carrier = q.param("carrierId");
            body.set(carrierField, carrier != null && !carrier.isEmpty() ? carrier : carrierId(q));
        }
        try {
            return q.store.create(body);
        } catch (IllegalStateException e) {
            throw new HttpError(409, e.getMessage());
        }
    }

    private static List<Row> forPayee(Request q, String kind) {
        String payee = carrierId(q);
        List<Row> out = new ArrayList<>();
        for (Row r : q.store.all(kind)) {
            if (payee.equalsIgnoreCase(r.get("payee_id"))) {
                out.add(r);
            }
        }
        return out;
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

    // ---- tractors, OS&D ----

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

    /** PUT /osd/header/create?carrierId with {@code <osd_hdr/>}: needs an order; the key is given here. */
    Response createOsdHeader(Request q) {
        Row body = Crud.as("osd_hdr", q.bodyXml());
        if (!body.has("order_id")) {
            throw new HttpError(400, "An OS&D needs an order");
        }
        body.remove("id");
        if (!body.has("carrier_id") && q.param("carrierId") != null) {
            body.set("carrier_id", q.param("carrierId"));
        }
        return Response.xml(q.store.create(body));
    }

    /** PUT /osd/detail/create with {@code <osd_dtl/>}: the header must exist. */
    Response createOsdDetail(Request q) {
        Row body = Crud.as("osd_dtl", q.bodyXml());
        Crud.require(q, "osd_hdr", body.get("osd_id"));
        body.remove("id");
        return Response.xml(q.store.create(body));
    }

    /** DELETE /osd/header/{id}: the header and its details. */
    Response deleteOsdHeader(Request q) {
        Row h = Crud.deleteRecord(q, "osd_hdr", q.path("id"));
        for (Row d : q.store.where("osd_dtl", "osd_id", h.id())) {
            q.store.remove(d);
        }
        return Response.noContent();
    }

    // ---- settlements ----

    /** GET /settlements/payrollHistory?startDate: the carrier's checks dated on or after the date. */
    Response payrollHistory(Request q) {
        Date start = Store.parseDate(q.param("startDate"));
        List<Row> out = new ArrayList<>();
        for (Row r : forPayee(q, "drs_payroll_hist")) {
            Date d = Store.parseDate(r.get("check_date"));
            if (start == null || d == null || !d.before(start)) {
                out.add(r);
            }
        }
        out.sort(Search.comparator("check_date"));
        return Response.list(out);
    }

    /** GET /settlements/reports/paidSettlements?checkNumber: a small PDF listing the check's settlements. */
    Response paidSettlement(Request q) {
        String check = q.requireParam("checkNumber");
        Row hist = null;
        for (Row r : forPayee(q, "drs_payroll_hist")) {
            if (check.equalsIgnoreCase(r.get("check_number"))) {
                hist = r;
            }
        }
        if (hist == null) {
            throw new HttpError(404, "No check " + check);
        }
        StringBuilder text = new StringBuilder("Check ").append(check).append(" amount ")
                .append(hist.get("check_amount", hist.get("net_pay", "")));
        return Response.bytes("application/pdf", pdf(text.toString()));
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String line) {
        String safe = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 12 Tf 72 720 Td (" + safe + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) {
            sb.append(String.format(Locale.US, "%010d 00000 n \n", o));
        }
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- load board, moves ----

    /**
     * GET /availableLoads/search: movements on the load board (available=Y, no payee yet), by
     * origin/destination state (originState, destState) or within radius miles of a city
     * (originCity/originState, radius), and equipment type; each with its stops.
     */
    Response availableLoads(Request q) {
        List<Row> out = new ArrayList<>();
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
            if (!matches(q, "equipment_type_id", m.get("equipment_type_id"))
                    || !matches(q, "dest_state", last.get("state"))) {
                continue;
            }
            String radius = q.param("radius");
            if (radius != null && !radius.isEmpty()) {
                Row city = cityOf(q, q.param("origin_city"), q.param("origin_state"));
                if (city == null || !first.has("latitude") || miles(city, first) > Double.parseDouble(radius)) {
                    continue;
                }
            } else if (!matches(q, "origin_state", first.get("state"))) {
                continue;
            }
            Row c = m.publicCopy();
            c.set("origin_city", first.get("city_name"));
            c.set("origin_state", first.get("state"));
            c.set("dest_city", last.get("city_name"));
            c.set("dest_state", last.get("state"));
            for (Row s : stops) {
                c.add(s.publicCopy());
            }
            out.add(c);
        }
        return Response.list(out);
    }

    /** The parameter is missing, empty or equal (ignoring case) to the value. */
    private static boolean matches(Request q, String param, String value) {
        String wanted = q.param(param);
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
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
