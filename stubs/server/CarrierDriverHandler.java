/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the carrier driver who signs in with a PIN (carrierdrivers/) and of mobile messages
 * (mobilemessage/). Those calls go to the PIN's own url with the PIN's token (see PINUtil), which
 * the core handler hands out at /pins/redeemPIN and /users/loginWithPIN.
 */
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Kinds of records used (element names as the app reads them):
 * <ul>
 * <li>{@code movement} (id, status, override_payee_id, carrier_driver_id, br_vendor,
 *     br_track_interval, ...) with {@code stop} records (movement_id, order_id, movement_sequence,
 *     stop_type, status, actual_arrival, actual_departure, city_name, state, zip_code, latitude,
 *     longitude, ...; {@code reference_number} and {@code stop_note} children, or such records
 *     with stop_id), and {@code orders} (curr_movement_id); the {@code driver}, {@code payee},
 *     {@code tractor} and {@code trailer} its ids name are sent inside it (/carrierDriver/current
 *     and, through CarrierHandler, /payees/activeMoves);</li>
 * <li>{@code mobile_move_pin} (pin, movement_id, carrier_driver_id, ...): see CoreHandler;</li>
 * <li>{@code order_post_hist} (id, movement_id, carrier_id, comments, posted_by, posted_date,
 *     sent_by D when the driver sent it, attach_filename; the attachment as
 *     {@code <stub.file name="attachment">}): mobile messages of a move.</li>
 * </ul>
 */
public class CarrierDriverHandler implements Handler {

    @Override
    public void register(Router r) {
        // GET /movements/{id}, /stops/{id}/referenceNumbers and /stopNotes, /mileage/distanceToNext
        // and PUT /callins, which these screens call too, are DriverHandler's and DspHandler's.
        r.get("/carrierDriver/current", this::currentMove);
        r.get("/carrierDriver/{id}/activeMovePins", this::activeMovePins);
        r.get("/carrierDriver/{driverId}/{moveId}/messages", this::messages);
        r.put("/carrierDriver/mobileMessage/send", this::sendMessage);
        r.get("/carrierDriver/mobileMessage/{id}/attachment", this::attachment);
    }

    /** The PIN of the call's session, or null. */
    static Row sessionPin(Request q) {
        return CarrierHandler.sessionPin(q);
    }

    /** A PIN may only read its own movement; other users read any. */
    private static void checkMove(Request q, String moveId) {
        Row pin = sessionPin(q);
        if (pin != null && pin.has("movement_id") && !pin.get("movement_id").equalsIgnoreCase(moveId)) {
            throw new HttpError(403, "PIN " + pin.get("pin") + " is not for movement " + moveId);
        }
    }

    /**
     * The movement as MovementParser and OneRingParser read it (the same shape as DriverHandler's):
     * {@code <stop __name="stops">} children (with {@code <reference_number>} and {@code <stop_note>}
     * when {@code full}), the orders of its stops and of its id ({@code __name="orders"}), its driver
     * ({@code __name="drivers"}) and the payee, tractor and trailer its override ids name.
     */
    static Row movementWithChildren(Store store, Row m, boolean full) {
        Row out = m.publicCopy();
        List<Row> stops = CarrierHandler.stopsOf(store, "movement_id", m.id());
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
            Row stop = s.publicCopy().set("__name", "stops");
            if (full) {
                for (Row n : store.where("reference_number", "stop_id", s.id())) {
                    stop.add(n.publicCopy());
                }
                for (Row n : store.where("stop_note", "stop_id", s.id())) {
                    stop.add(n.publicCopy());
                }
            }
            out.add(stop);
            if (s.has("order_id") && !orderIds.contains(s.get("order_id"))) {
                orderIds.add(s.get("order_id"));
            }
        }
        for (Row o : store.where("orders", "curr_movement_id", m.id())) {
            if (!orderIds.contains(o.id())) {
                orderIds.add(o.id());
            }
        }
        for (String id : orderIds) {
            Row o = store.get("orders", id);
            if (o != null) {
                out.add(o.publicCopy().set("__name", "orders"));
            }
        }
        Row driver = m.has("__driver1_id") ? store.get("driver", m.get("__driver1_id")) : null;
        if (driver != null) {
            out.add(driver.publicCopy().set("__name", "drivers"));
        }
        String[][] named = {{"payee", "override_payee_id"}, {"tractor", "override_tractor_id"},
                {"trailer", "override_trailer_id"}};
        for (String[] n : named) {
            Row r = m.has(n[1]) ? store.get(n[0], m.get(n[1])) : null;
            if (r != null) {
                out.add(r.publicCopy());
            }
        }
        return out;
    }

    /** GET /carrierDriver/current: the movement of the PIN (or of the carrier's first active move). */
    Response currentMove(Request q) {
        Row pin = sessionPin(q);
        Row m = null;
        if (pin != null) {
            m = q.store.get("movement", pin.get("movement_id"));
        } else {
            String carrier = CarrierHandler.carrierId(q);
            for (Row r : q.store.where("movement", "override_payee_id", carrier)) {
                if (m == null && !"D".equalsIgnoreCase(r.get("status"))) {
                    m = r;
                }
            }
        }
        if (m == null) {
            return Response.noContent();
        }
        return Response.xml(movementWithChildren(q.store, m, true));
    }

    /** GET /carrierDriver/{id}/activeMovePins: the driver's PINs that are still valid. */
    Response activeMovePins(Request q) {
        List<Row> out = new ArrayList<>();
        for (Row p : q.store.where("mobile_move_pin", "carrier_driver_id", q.path("id"))) {
            if (CoreHandler.validPin(q, p.get("pin")) != null) {
                out.add(p);
            }
        }
        return Response.list(out);
    }

    /** GET /carrierDriver/{driverId}/{moveId}/messages: the move's messages, newest first; 204 when none. */
    Response messages(Request q) {
        String moveId = q.path("moveId");
        checkMove(q, moveId);
        List<Row> out = q.store.where("order_post_hist", "movement_id", moveId);
        if (out.isEmpty()) {
            return Response.noContent();
        }
        out.sort(Search.comparator("posted_date"));
        java.util.Collections.reverse(out);
        List<Row> sent = new ArrayList<>();
        for (Row m : out) {
            Row c = m.publicCopy();
            if (m.fileRecord("attachment") != null && !c.has("attach_filename")) {
                c.set("attach_filename", "attachment");
            }
            c.set("__incoming", "D".equals(m.get("sent_by")) ? "false" : "true");
            sent.add(c);
        }
        return Response.list(sent);
    }

    /** PUT /carrierDriver/mobileMessage/send with {@code <order_post_hist/>}: the attachment is kept as a file. */
    Response sendMessage(Request q) {
        Row m = Crud.as("order_post_hist", q.bodyXml());
        if (!m.has("movement_id")) {
            throw new HttpError(400, "A message needs a movement_id");
        }
        checkMove(q, m.get("movement_id"));
        String encoded = m.get("attachment");
        m.remove("attachment");
        if (encoded != null) {
            try {
                String name = m.get("attach_filename", "attachment");
                m.setFile("attachment", contentType(name), Base64.getMimeDecoder().decode(encoded));
            } catch (IllegalArgumentException e) {
                throw new HttpError(400, "The attachment is not Base64");
            }
        }
        m.set("posted_date", q.store.timestamp());
        m.set("sent_by", "D");
        return Response.xml(q.store.create(m));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }

    /** GET /carrierDriver/mobileMessage/{id}/attachment: the message's file. */
    Response attachment(Request q) {
        Row m = Crud.require(q, "order_post_hist", q.path("id"));
        checkMove(q, m.get("movement_id"));
        byte[] data = m.file("attachment");
        if (data == null) {
            throw new HttpError(404, "Message " + m.id() + " has no attachment");
        }
        return Response.bytes(m.fileType("attachment"), data);
    }
}
