/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the LTL driver's screens (ltldrivers/): stop actions, offers, stop notes.
 */
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * LTL driver. A manifest is a {@code movement} whose movement_type is not TKLD, with its
 * {@code stop}s (see {@link DriverHandler}). A stop's LTL state is kept in the attributes the app
 * reads: status (A available, D departed), __operationalStatusDescr ("Offered" for an offer),
 * __hasArrived, __hasStarted, __startedDate, __hasCompleted, __completedDate, __hasFailed,
 * __hasDeparted, actual_arrival, actual_departure, __groupingKey.
 * <p>
 * Each {@code <driverStopReport>} posted to /dispatch is kept as a {@code driver_stop_report}
 * record (action, stopId and the report's children); its {@code <bol>} sets the PRO, pieces,
 * weight and spots of the order's {@code freight_group}; {@code <failure>} is kept on the stop
 * as stub.failure_code. Other kinds: {@code stop_note} (stop_id, comment_type, comments),
 * {@code reference_number} (stop_id, reference_qual, reference_number, send_to_driver),
 * {@code handling_requirement} (hdr_move_type, hdr_order, include_mobile, ...).
 */
public class LtlHandler implements Handler {

    @Override
    public void register(Router r) {
        for (String action : new String[] {"arrive", "start", "complete", "createServiceFailure", "depart",
                "acceptOffer", "declineOffer"}) {
            r.post("/dispatch/{stopId}/" + action, q -> dispatch(q, action));
        }
        r.get("/stops/{id}/stopNotes", q -> notes(q, "stop_note"));
        r.get("/stops/{id}/referenceNumbers", q -> notes(q, "reference_number"));
        r.get("/handling_requirement/search", this::handlingRequirements);
    }

    /** The stops of the stop's group on its movement: same __groupingKey, else same place and type. */
    static List<Row> group(Store store, Row stop) {
        List<Row> out = new ArrayList<>();
        for (Row s : DriverHandler.stops(store, stop.get("movement_id"))) {
            if (groupKey(s).equals(groupKey(stop))) {
                out.add(s);
            }
        }
        return out;
    }

    /** As the app's RowStop.buildGroupingKey: stop type, address, city, state, zip, no blanks, upper case. */
    static String groupKey(Row s) {
        if (s.has("__groupingKey")) {
            return s.get("__groupingKey");
        }
        StringBuilder sb = new StringBuilder();
        for (String f : new String[] {"stop_type", "address", "city_name", "state", "zip_code"}) {
            sb.append(s.get(f, "").replaceAll("\\s", "").toUpperCase(java.util.Locale.US));
        }
        return sb.toString();
    }

    static boolean offered(Row s) {
        return "Offered".equalsIgnoreCase(s.get("__operationalStatusDescr"));
    }

    /**
     * POST /dispatch/{stopId}/{action} with {@code <driverStopReport stopId driverId latitude
     * longitude date ...>}: changes the stop's state (409 when the stop is not in a state for it),
     * keeps the report and answers 200 with the stop. The stop id "new" (complete of a pickup
     * added by the driver) adds a pickup stop to the driver's current movement.
     */
    Response dispatch(Request q, String action) {
        Row report = q.bodyXml();
        if (!report.kind().equals("driverStopReport")) {
            throw new HttpError(400, "Expected a driverStopReport");
        }
        String when = report.get("date", q.store.timestamp());
        Row stop;
        if ("new".equals(q.path("stopId"))) {
            if (!action.equals("complete")) {
                throw new HttpError(400, "Only a pickup can be completed without a stop");
            }
            stop = newPickup(q, report, when);
        } else {
            stop = Crud.require(q, "stop", q.path("stopId"));
        }
        List<Row> stops = Row.truthy(report.get("appliesToGroup")) ? group(q.store, stop)
                : java.util.Collections.singletonList(stop);
        for (Row s : stops) {
            apply(q, s, action, report, when);
        }
        Row kept = Crud.as("driver_stop_report", report);
        kept.set("action", action);
        kept.set("stopId", stop.id());
        kept.set("received", q.store.timestamp());
        kept.remove("id");
        q.store.create(kept);
        return Response.xml(stop);
    }

    private static void apply(Request q, Row s, String action, Row report, String when) {
        switch (action) {
            case "acceptOffer":
                require(offered(s), s, "is not offered");
                s.set("__operationalStatusDescr", "Assigned");
                break;
            case "declineOffer":
                require(offered(s), s, "is not offered");
                s.set("stub.declined_movement_id", s.get("movement_id"));
                s.set("movement_id", null);
                s.set("__operationalStatusDescr", "Declined");
                break;
            case "arrive":
                require(!offered(s) && !Row.truthy(s.get("__hasArrived")), s, "cannot be arrived");
                s.set("__hasArrived", "true");
                s.set("actual_arrival", when);
                movementInProgress(q, s);
                break;
            case "start":
                require(Row.truthy(s.get("__hasArrived")), s, "has not arrived");
                s.set("__hasStarted", "true");
                s.set("__startedDate", when);
                break;
            case "complete":
                require(Row.truthy(s.get("__hasArrived")) || s.has("actual_arrival"), s, "has not arrived");
                s.set("__hasCompleted", "true");
                s.set("__completedDate", when);
                Row bol = first(report, "bol");
                if (bol != null) {
                    freightGroup(q, bol.get("orderId", s.get("order_id")))
                            .set("pro_nbr", bol.get("pro")).set("total_pieces", bol.get("pieces"))
                            .set("total_weight", bol.get("weight")).set("total_req_spots", bol.get("spots"));
                    if (bol.has("zip")) {
                        s.set("__destinationZip", bol.get("zip"));
                    }
                }
                break;
            case "createServiceFailure":
                Row failure = first(report, "failure");
                if (failure == null || failure.attributes().isEmpty()) {
                    throw new HttpError(400, "A service failure needs its reason");
                }
                s.set("__hasFailed", "true");
                s.set("stub.failure_code", failure.get("delayCode", failure.get("code")));
                break;
            case "depart":
                require(Row.truthy(s.get("__hasCompleted")) || Row.truthy(s.get("__hasFailed")), s,
                        "is neither completed nor failed");
                s.set("__hasDeparted", "true");
                s.set("actual_departure", when);
                s.set("status", "D");
                movementDelivered(q, s);
                break;
            default:
                throw new HttpError(404, "No action " + action);
        }
    }

    /** The order's freight group, made when it has none (a PRO may be given at pickup). */
    private static Row freightGroup(Request q, String orderId) {
        if (orderId == null) {
            throw new HttpError(400, "The bill of lading names no order");
        }
        List<Row> groups = q.store.where("freight_group", "lme_order_id", orderId);
        return groups.isEmpty() ? q.store.create(Row.of("freight_group", "lme_order_id", orderId)) : groups.get(0);
    }

    private static void require(boolean ok, Row stop, String what) {
        if (!ok) {
            throw new HttpError(409, "Stop " + stop.id() + " " + what);
        }
    }

    private static Row first(Row r, String kind) {
        List<Row> c = r.children(kind);
        return c.isEmpty() ? null : c.get(0);
    }

    private static void movementInProgress(Request q, Row stop) {
        Row m = q.store.get("movement", stop.get("movement_id"));
        if (m != null && !"D".equals(m.get("status"))) {
            m.set("status", "P");
        }
    }

    private static void movementDelivered(Request q, Row stop) {
        Row m = q.store.get("movement", stop.get("movement_id"));
        if (m == null) {
            return;
        }
        for (Row s : DriverHandler.stops(q.store, m.id())) {
            if (!s.has("actual_departure")) {
                return;
            }
        }
        m.set("status", "D");
    }

    /** A pickup the driver adds: on the driver's current movement, arrived and to be completed. */
    private static Row newPickup(Request q, Row report, String when) {
        Row user = q.requireUser();
        Row move = DriverHandler.currentMove(q.store, user.get("type_number"));
        if (move == null) {
            throw new HttpError(409, "The driver has no current movement");
        }
        int seq = DriverHandler.stops(q.store, move.id()).size() + 1;
        Row bol = first(report, "bol");
        Row s = Row.of("stop", "movement_id", move.id(), "movement_sequence", Integer.toString(seq),
                "stop_type", "PU", "status", "A", "__operationalStatusDescr", "Assigned",
                "__hasArrived", "true", "actual_arrival", when);
        if (bol != null && bol.has("orderId")) {
            s.set("order_id", bol.get("orderId"));
        }
        return q.store.create(s);
    }

    /** GET /stops/{id}/stopNotes and /referenceNumbers: the stop's records of that kind. */
    Response notes(Request q, String kind) {
        Crud.require(q, "stop", q.path("id"));
        return Response.list(q.store.where(kind, "stop_id", q.path("id")));
    }

    /**
     * GET /handling_requirement/search?include_mobile=Y&amp;hdr_move_type=&lt;&gt;PICK&amp;hdr_order=&gt;0:
     * the app's filters, including "&gt;n" (greater than), which the generic search does not know.
     */
    Response handlingRequirements(Request q) {
        java.util.Map<String, String> params = new java.util.LinkedHashMap<>(q.params());
        String order = params.remove("hdr_order");
        List<Row> hits = new Search(params).apply(q.store.all("handling_requirement"));
        if (order != null && order.startsWith(">")) {
            double min = Double.parseDouble(order.substring(1).trim());
            List<Row> kept = new ArrayList<>();
            for (Row h : hits) {
                try {
                    if (Double.parseDouble(h.get("hdr_order", "0")) > min) {
                        kept.add(h);
                    }
                } catch (NumberFormatException ignored) {
                    // not a number: left out
                }
            }
            hits = kept;
        }
        return Response.list(hits);
    }
}
