/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the truckload driver's screens (drivers/ and the screens they open).
 */
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * <li>{@code stop_note}, {@code reference_number} (stop_id): sent inside their stop;</li>
 * <li>{@code driver_application} with its {@code driver_emphistory} children, as sent.</li>
 * </ul>
 */
public class DriverHandler implements Handler {

    @Override
    public void register(Router r) {
        // Served by other parts' handlers with the same meaning: /movements/{id} and
        // /mileage/distanceToNext (CarrierDriverHandler; the movement is built by movement() below),
        // /osd/* (CarrierHandler), /images/{type}/{id} (GeneralHandler), /mcmessages/inbound
        // (McHandler), PUT /callins and /drivers/{id}/preassignments (DspHandler),
        // /drivers/{code}/confirmNotDriving (CoreHandler).
        r.get("/drivers/{id}/current", this::current);
        r.get("/drivers/{id}/assignments", this::assignments);
        r.put("/drivers/application/create", this::application).open();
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
     * A movement as the app reads it, on the shape CarrierDriverHandler gives it (stops with
     * {@code __name="stops"}, their notes and reference numbers, orders, driver, override records):
     * here also named by {@code __name} (OneRingParser then takes the root as the one record), with
     * __isCurrent, the notes and reference numbers named as RowStop reads them, and each order's
     * freight groups with their handling groups.
     */
    static Row movement(Store store, Row move) {
        Row out = CarrierDriverHandler.movementWithChildren(store, move, true);
        out.set("__name", "movement");
        for (Row stop : out.children("stop")) {
            for (Row n : stop.children("stop_note")) {
                n.set("__name", "stopNotes");
            }
            for (Row n : stop.children("reference_number")) {
                n.set("__name", "referenceNumbers");
            }
        }
        for (Row order : out.children("orders")) {
            for (Row fg : store.where("freight_group", "lme_order_id", order.id())) {
                Row f = fg.publicCopy();
                f.set("__name", "freightGroup");
                for (Row group : f.children("hdr_x_fgp")) {
                    group.set("__name", "handlingRequirements");
                    for (Row requirement : group.children("handling_requirement")) {
                        requirement.set("__name", "handlingRequirement");
                    }
                }
                order.add(f);
            }
        }
        Row driver = move.has("__driver1_id") ? store.get("driver", move.get("__driver1_id")) : null;
        out.set("__isCurrent", Boolean.toString(driver != null && currentMove(store, driver.id()) == move));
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
     * first stop's scheduled arrival falls in the dates (yyyyMMdd... or any date the store reads);
     * loadedOnly=Y keeps the loaded ones.
     */
    Response assignments(Request q) {
        Date start = Store.parseDate(q.param("startDate"));
        Date end = Store.parseDate(q.param("endDate"));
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
}
