/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the truckload driver's screens (drivers/ and the screens they open).
 */
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Truckload driver. Kinds of records used (element names as the app reads them):
 * <ul>
 * <li>{@code movement} (id, status, movement_type TKLD or LTL, loaded, equipment_group_id,
 *     __driver1_id the driver it is assigned to, origin_stop_id, dest_stop_id, move_distance,
 *     __isPreassign);</li>
 * <li>{@code stop} (id, movement_id, order_id, movement_sequence, stop_type, location_name,
 *     address, city_name, state, zip_code, latitude, longitude, actual_arrival, actual_departure);
 *     sent inside {@code <movement>} in movement_sequence order;</li>
 * <li>{@code freight_group} (lme_order_id, fgp_uid, pro_nbr, total_pieces, total_weight, total_req_spots;
 *     {@code <hdr_x_fgp>} children, the order's handling groups, each with its
 *     {@code <handling_requirement hdr_id hdr_uid hdr_title .../>}, e.g. hdr_id CD for COD): sent
 *     inside its order;</li>
 * <li>{@code orders}, {@code driver} (currenteqpgrpid: the equipment group it drives now): sent inside
 *     {@code <movement>} for its stops and driver;</li>
 * <li>{@code osd_hdr} (id, driver_id, order_id, movement_id, ...) and {@code osd_dtl} (id, osd_id, ...);</li>
 * <li>{@code driver_application} with its {@code driver_emphistory} children, as sent;</li>
 * <li>{@code stop_note}, {@code reference_number} (stop_id): sent inside their stop;</li>
 * <li>{@code tractor}, {@code trailer}, {@code payee} named by __tractor_id, __trailer1_id and
 *     override_payee_id: sent inside the movement;</li>
 * <li>{@code callin} (movement_id, order_id, call_date_time, remark, latitude, longitude).</li>
 * </ul>
 */
public class DriverHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/drivers/{id}/current", this::current);
        r.get("/drivers/{id}/assignments", this::assignments);
        r.get("/movements/{id}", q -> Response.xml(movement(q.store, Crud.require(q, "movement", q.path("id")))));
        r.get("/mileage/distanceToNext", this::distanceToNext);
        r.put("/callins", this::callin);
        r.put("/drivers/application/create", this::application).open();
        // GET /drivers/{id}/preassignments is DspHandler's (in the shape of a tractor's).
        // POST /mcmessages/inbound is McHandler's (it keeps every packet as mc_inbound, as this part
        // reads them), /images/{type}/{id} GeneralHandler's, /drivers/{code}/confirmNotDriving CoreHandler's.

        r.get("/osd/header/search", q -> Crud.search(q, "osd_hdr"));
        r.put("/osd/header/create", this::createOsdHeader);
        r.put("/osd/header/update", q -> update(q, "osd_hdr"));
        r.delete("/osd/header/{id}", this::deleteOsdHeader);
        r.get("/osd/detail/search", q -> Crud.search(q, "osd_dtl"));
        r.get("/osd/detail/new", q -> Crud.fresh(q, "osd_dtl"));
        r.put("/osd/detail/create", this::createOsdDetail);
        r.put("/osd/detail/update", q -> update(q, "osd_dtl"));
        r.delete("/osd/detail/{id}", q -> Crud.delete(q, "osd_dtl", q.path("id")));
    }

    // ---- movements ----

    /** The stops of a movement, in movement_sequence order. */
    static List<Row> stops(Store store, String moveId) {
        List<Row> out = store.where("stop", "movement_id", moveId);
        out.sort((a, b) -> Integer.compare(seq(a), seq(b)));
        return out;
    }

    private static int seq(Row r) {
        try {
            return Integer.parseInt(r.get("movement_sequence", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A movement as the app reads it: its attributes, its stops ({@code __name="stops"} so that
     * both MovementParser and OneRingParser find them) with their {@code stop_note}s and
     * {@code reference_number}s, the orders of its stops and its driver.
     */
    static Row movement(Store store, Row move) {
        Row out = move.publicCopy();
        // OneRingParser takes a root named by __name as the one record of the reply.
        out.set("__name", "movement");
        List<Row> stops = stops(store, move.id());
        if (!stops.isEmpty()) {
            if (!out.has("origin_stop_id")) {
                out.set("origin_stop_id", stops.get(0).id());
            }
            if (!out.has("dest_stop_id")) {
                out.set("dest_stop_id", stops.get(stops.size() - 1).id());
            }
        }
        List<String> orderIds = new ArrayList<>();
        for (Row s : stops) {
            Row c = s.publicCopy();
            c.set("__name", "stops");
            for (String[] kind : new String[][] {{"stop_note", "stopNotes"}, {"reference_number", "referenceNumbers"}}) {
                for (Row n : store.where(kind[0], "stop_id", s.id())) {
                    c.add(n.publicCopy().set("__name", kind[1]));
                }
            }
            out.add(c);
            if (s.has("order_id") && !orderIds.contains(s.get("order_id"))) {
                orderIds.add(s.get("order_id"));
            }
        }
        for (String id : orderIds) {
            Row o = store.get("orders", id);
            if (o != null) {
                Row c = o.publicCopy();
                c.set("__name", "orders");
                for (Row fg : store.where("freight_group", "lme_order_id", id)) {
                    Row f = fg.publicCopy();
                    f.set("__name", "freightGroup");
                    for (Row group : f.children("hdr_x_fgp")) {
                        group.set("__name", "handlingRequirements");
                        for (Row requirement : group.children("handling_requirement")) {
                            requirement.set("__name", "handlingRequirement");
                        }
                    }
                    c.add(f);
                }
                out.add(c);
            }
        }
        Row driver = move.has("__driver1_id") ? store.get("driver", move.get("__driver1_id")) : null;
        out.set("__isCurrent", Boolean.toString(driver != null && currentMove(store, driver.id()) == move));
        if (driver != null) {
            Row c = driver.publicCopy();
            c.set("__name", "drivers");
            out.add(c);
        }
        // The dispatcher's movement screens (dsp) also show the move's tractor, trailer and carrier.
        String[][] named = {{"tractor", "__tractor_id"}, {"trailer", "__trailer1_id"}, {"payee", "override_payee_id"}};
        for (String[] n : named) {
            Row r = move.has(n[1]) ? store.get(n[0], move.get(n[1])) : null;
            if (r != null) {
                out.add(r.publicCopy());
            }
        }
        return out;
    }

    /** The movements assigned to a driver (as driver 1), in the order stored. */
    static List<Row> movesOf(Store store, String driverId) {
        return store.where("movement", "__driver1_id", driverId);
    }

    /**
     * The driver's current movement: the one on the driver's current equipment group, else the
     * first assigned one that is neither delivered nor void; 204 when there is none.
     */
    static Row currentMove(Store store, String driverId) {
        Row driver = store.get("driver", driverId);
        String group = driver == null ? null : driver.get("currenteqpgrpid");
        Row first = null;
        for (Row m : movesOf(store, driverId)) {
            if (m.isTrue("__isPreassign")) {
                continue;
            }
            if (group != null && group.equalsIgnoreCase(m.get("equipment_group_id"))) {
                return m;
            }
            String status = m.get("status", "");
            if (first == null && !status.equals("D") && !status.equals("V")) {
                first = m;
            }
        }
        return first;
    }

    Response current(Request q) {
        Row m = currentMove(q.store, q.path("id"));
        if (m == null) {
            return Response.noContent();
        }
        return Response.xml(movement(q.store, m));
    }

    /**
     * GET /drivers/{id}/assignments?startDate&endDate&loadedOnly: the driver's movements whose
     * first stop's scheduled arrival falls in the dates (read as Request.dateParam reads them);
     * loadedOnly=Y keeps the loaded ones.
     */
    Response assignments(Request q) {
        Date start = q.dateParam("startDate");
        Date end = q.dateParam("endDate");
        boolean loadedOnly = Row.truthy(q.param("loadedOnly"));
        List<Row> out = new ArrayList<>();
        for (Row m : movesOf(q.store, q.path("id"))) {
            if (loadedOnly && !"L".equalsIgnoreCase(m.get("loaded"))) {
                continue;
            }
            List<Row> stops = stops(q.store, m.id());
            Date when = stops.isEmpty() ? null : Store.parseDate(stops.get(0).get("sched_arrive_early"));
            if (when != null && ((start != null && when.before(start)) || (end != null && when.after(end)))) {
                continue;
            }
            out.add(movement(q.store, m));
        }
        return Response.list(out);
    }

    /** GET /mileage/distanceToNext?latitude&longitude&stopId: miles to the stop, as plain text. */
    Response distanceToNext(Request q) {
        Row stop = Crud.require(q, "stop", q.requireParam("stopId"));
        if (!stop.has("latitude") || !stop.has("longitude")) {
            return Response.noContent();
        }
        double miles = miles(Double.parseDouble(q.requireParam("latitude")), Double.parseDouble(q.requireParam("longitude")),
                Double.parseDouble(stop.get("latitude")), Double.parseDouble(stop.get("longitude")));
        return Response.text(String.format(Locale.US, "%.1f mi", miles));
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- position ----

    /** PUT /callins?latitude&longitude with {@code <callin .../>}: stored with the position. */
    Response callin(Request q) {
        Row body = Crud.as("callin", q.bodyXml());
        if (!body.has("movement_id")) {
            throw new HttpError(400, "A call-in needs a movement_id");
        }
        body.set("latitude", q.param("latitude"));
        body.set("longitude", q.param("longitude"));
        return Response.xml(201, q.store.create(body));
    }

    // ---- driver application ----

    /**
     * PUT /drivers/application/create, sent by someone not signed in: the application with its
     * employment records ({@code <driver_emphistory>}); 201.
     */
    Response application(Request q) {
        Row body = Crud.as("driver_application", q.bodyXml());
        for (String required : new String[] {"driver_fname", "driver_lname", "driver_email", "driver_cell_phone"}) {
            if (!body.has(required)) {
                throw new HttpError(400, "The application needs " + required);
            }
        }
        body.set("entered_date", q.store.timestamp());
        return Response.xml(201, q.store.create(body));
    }

    // ---- OS&D ----

    /** The app sends an emptied field as "NULL": the record then has no such value. */
    static Row withoutNulls(Row r) {
        for (String a : new ArrayList<>(r.attributes().keySet())) {
            if ("NULL".equals(r.get(a))) {
                r.set(a, "");
            }
        }
        return r;
    }

    /** Update of the body's record (by its id); "NULL" clears a field. */
    static Response update(Request q, String kind) {
        Row body = withoutNulls(Crud.as(kind, q.bodyXml()));
        Row existing = Crud.require(q, kind, body.id());
        return Response.xml(q.store.update(kind, existing.id(), body));
    }

    Response createOsdHeader(Request q) {
        Row body = withoutNulls(Crud.as("osd_hdr", q.bodyXml()));
        if (!body.has("order_id")) {
            throw new HttpError(400, "An OS&D needs an order");
        }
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

    Response createOsdDetail(Request q) {
        Row body = withoutNulls(Crud.as("osd_dtl", q.bodyXml()));
        Crud.require(q, "osd_hdr", body.get("osd_id"));
        body.remove("id");
        return Response.xml(q.store.create(body));
    }
}
