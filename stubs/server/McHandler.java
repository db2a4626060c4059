/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the mobile communication part (mc/): messages, units, forms, positions and routes.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Mobile communication. Kinds of records used (element names as the app reads them):
 * <ul>
 * <li>{@code mc_message}: id, mc_unit_no, mc_user_id, driver_id, movement_id, message_type (I inbound,
 *     O outbound), mc_form_number, mc_form_definition, message_text, message_send_date,
 *     message_recvd_date, is_current (Y until confirmed), msg_sending_status, delivery_priority,
 *     request_reply, confirm_receipt; confirming sets confirmed_user_id and confirmed_date;
 *     forwarding sets forwarded_to and forwarded_by. The list and detail carry the {@code <users>}
 *     record of mc_user_id.</li>
 * <li>{@code mc_unit}: id (the unit number), mc_control_id (the vendor), unit_type (T tractor,
 *     L trailer: trailers cannot be written to), tractor_id, driver_id, movement_id;</li>
 * <li>{@code mc_form}: id (form number), vendor_id, form_type (O outbound, I inbound, B both), title,
 *     form_definition, version_number, delivery_priority;</li>
 * <li>{@code mc_position}: id, mc_unit_no, driver_id, position_date, latitude, longitude,
 *     near_s_city, near_b_city, near_landmk, position_type, speed, direction, ignition_on_flag,
 *     mc_message_id; the list carries the {@code <driver>} record of driver_id;</li>
 * <li>{@code route_leg}: movement_id, leg_group (the heading of its group), seq, distance,
 *     direction, highway, destinationLocation.</li>
 * </ul>
 */
public class McHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/mcmessages", this::messages);
        r.put("/mcmessages", this::send);
        r.get("/mcmessages/units", this::units);
        r.get("/mcmessages/units/{unit}", this::unit);
        r.get("/mcmessages/forms", this::forms);
        r.get("/mcmessages/positions", this::positions);
        r.put("/mcmessages/confirm/{id}", this::confirm);
        r.put("/mcmessages/forward/{id}/{user}", this::forward);
        r.post("/mcmessages/inbound", this::inbound);
        r.get("/mcmessages/{id}", q -> Response.xml(message(q, Crud.require(q, "mc_message", q.path("id")))));
        r.get("/movements/{id}/route", this::route);
    }

    // ---- messages ----

    /** A message as the app reads it: with the {@code <users>} record of its user. */
    static Row message(Request q, Row m) {
        Row out = m.publicCopy();
        Row user = m.has("mc_user_id") ? q.store.get("users", m.get("mc_user_id")) : null;
        if (user != null && out.child("users") == null) {
            out.add(user.publicCopy());
        }
        return out;
    }

    static boolean unconfirmed(Row m) {
        return !"N".equalsIgnoreCase(m.get("is_current"));
    }

    /**
     * GET /mcmessages: with no filter the unconfirmed messages (the inbox and the widget's count);
     * with the filter's messageType (B both, I inbound, O outbound), unitId, unreadOnly (Y: only
     * unconfirmed) and daysToShow (sent within that many days). Newest first.
     */
    Response messages(Request q) {
        boolean filtered = q.params().containsKey("messageType") || q.params().containsKey("unreadOnly");
        String type = q.param("messageType", "B").toUpperCase();
        boolean unreadOnly = !filtered || "Y".equalsIgnoreCase(q.param("unreadOnly"));
        String unit = q.param("unitId", "");
        Date since = null;
        if (!q.param("daysToShow", "").isEmpty()) {
            int days;
            try {
                days = Integer.parseInt(q.param("daysToShow"));
            } catch (NumberFormatException e) {
                throw new HttpError(400, "daysToShow must be a number");
            }
            since = new Date(q.store.now().getTime() - days * 24L * 3600 * 1000);
        }
        List<Row> out = new ArrayList<>();
        for (Row m : q.store.all("mc_message")) {
            if ((!"B".equals(type) && !type.equalsIgnoreCase(m.get("message_type")))
                    || (unreadOnly && !unconfirmed(m))
                    || (!unit.isEmpty() && !unit.equalsIgnoreCase(m.get("mc_unit_no")))) {
                continue;
            }
            Date sent = Store.parseDate(m.get("message_send_date"));
            if (since != null && (sent == null || sent.before(since))) {
                continue;
            }
            out.add(message(q, m));
        }
        out.sort(Search.comparator("message_send_date").reversed());
        return Response.list(out);
    }

    /**
     * PUT /mcmessages with {@code <mc_message .../>}: stores an outbound message to a unit that can
     * receive messages, sent now by the signed-in user, waiting to be sent (status 0); 201 with it.
     */
    Response send(Request q) {
        Row body = q.bodyXml();
        Row unit = body.has("mc_unit_no") ? q.store.get("mc_unit", body.get("mc_unit_no")) : null;
        if (unit == null) {
            throw new HttpError(400, "Unknown unit " + body.get("mc_unit_no"));
        }
        if ("L".equalsIgnoreCase(unit.get("unit_type"))) {
            throw new HttpError(400, "Cannot send messages to trailer " + unit.id());
        }
        if (!body.has("message_text")) {
            throw new HttpError(400, "The message has no text");
        }
        Row m = new Row("mc_message");
        m.attributes().putAll(body.attributes());
        m.remove("id");
        m.set("message_type", "O");
        m.set("mc_user_id", q.requireUser().id());
        m.set("driver_id", unit.get("driver_id"));
        m.set("message_send_date", q.store.timestamp());
        m.set("msg_sending_status", "0");
        m.set("is_current", "N");
        q.store.create(m);
        return Response.xml(201, message(q, m));
    }

    /** PUT /mcmessages/confirm/{id}: the message is confirmed by the signed-in user. */
    Response confirm(Request q) {
        Row m = Crud.require(q, "mc_message", q.path("id"));
        m.set("is_current", "N");
        m.set("confirmed_user_id", q.requireUser().id());
        m.set("confirmed_date", q.store.timestamp());
        return Response.text("Message " + m.id() + " confirmed.");
    }

    /** PUT /mcmessages/forward/{id}/{user}: forwards the message to another user; 404 for an unknown user. */
    Response forward(Request q) {
        Row m = Crud.require(q, "mc_message", q.path("id"));
        Row to = Crud.require(q, "users", q.path("user").trim());
        m.set("forwarded_to", to.id());
        m.set("forwarded_by", q.requireUser().id());
        m.set("forwarded_date", q.store.timestamp());
        return Response.text("Message " + m.id() + " forwarded to " + to.id() + ".");
    }

    /** The text of a child element, or null. */
    static String value(Row data, String name) {
        Row c = data.child(name);
        return c == null || c.text() == null ? null : c.text().trim();
    }

    /**
     * POST /mcmessages/inbound with {@code <packets><data>...</data></packets>} (or one {@code <data>})
     * from a driver's device. Every packet is kept as an {@code mc_inbound} record (its child
     * elements as attributes, with user_id and received). Besides, a {@code message} packet (unit,
     * formNumber, value, latitude, longitude) becomes an unconfirmed inbound message from the
     * signed-in driver, and its position an {@code mc_position}; a {@code status} packet
     * (messageNo, value: 100 read) sets the sending status of a message to the driver. 201; 400
     * without packets or for a message without a unit; 404 for an unknown message.
     */
    Response inbound(Request q) {
        Row body = q.bodyXml();
        List<Row> packets = body.kind().equals("data") ? java.util.Collections.singletonList(body) : body.children("data");
        if (packets.isEmpty()) {
            throw new HttpError(400, "No data packets");
        }
        Row user = q.requireUser();
        String driver = "D".equalsIgnoreCase(user.get("web_user_type")) ? user.get("type_number") : null;
        for (Row data : packets) {
            String type = value(data, "type");
            if ("status".equalsIgnoreCase(type)) {
                Row m = Crud.require(q, "mc_message", value(data, "messageNo"));
                m.set("msg_sending_status", value(data, "value"));
                m.set("message_recvd_date", q.store.timestamp());
            } else if ("message".equalsIgnoreCase(type)) {
                String unit = value(data, "unit");
                if (unit == null || unit.isEmpty()) {
                    throw new HttpError(400, "A message packet needs a unit");
                }
                Row form = q.store.get("mc_form", value(data, "formNumber"));
                Row m = Row.of("mc_message", "mc_unit_no", unit, "driver_id", driver, "message_type", "I",
                        "mc_form_number", value(data, "formNumber"), "message_text", value(data, "value"),
                        "message_send_date", q.store.timestamp(), "is_current", "Y",
                        "mc_form_definition", form == null ? null : form.get("form_definition"));
                q.store.create(m);
                if (value(data, "latitude") != null && value(data, "longitude") != null) {
                    q.store.create(Row.of("mc_position", "mc_unit_no", unit, "driver_id", driver,
                            "position_date", q.store.timestamp(), "latitude", value(data, "latitude"),
                            "longitude", value(data, "longitude"), "mc_message_id", m.id()));
                }
            }
            Row r = new Row("mc_inbound");
            r.attributes().putAll(data.attributes());
            for (Row c : data.children()) {
                if (c.text() != null) {
                    r.set(c.kind(), c.text().trim());
                }
                r.attributes().putAll(c.attributes());
            }
            r.set("user_id", user.id());
            r.set("received", q.store.timestamp());
            q.store.create(r);
        }
        return Response.text(201, "");
    }

    // ---- units and forms ----

    static boolean isTrailer(Row unit) {
        return "L".equalsIgnoreCase(unit.get("unit_type"));
    }

    /**
     * GET /mcmessages/units: the units that can be written to (not trailers), by unit number. With q (a movement
     * id), only the units whose tractor is that movement's tractor (__tractor_id), and an empty body when there is none.
     */
    Response units(Request q) {
        String moveId = q.param("q", null);
        Row move = moveId == null ? null : Crud.find(q.store, "movement", moveId);
        String tractor = move == null ? null : move.get("__tractor_id");
        List<Row> out = new ArrayList<>();
        for (Row u : q.store.all("mc_unit")) {
            if (!isTrailer(u) && (moveId == null || tractor != null && tractor.equalsIgnoreCase(u.get("tractor_id")))) {
                out.add(u);
            }
        }
        if (moveId != null && out.isEmpty()) {
            return Response.text(200, "");
        }
        return Response.list(new Search(Collections.emptyMap()).sortBy("id").apply(out));
    }

    /** GET /mcmessages/units/{unit}: the unit to reply to; 204 for a trailer, which cannot be written to. */
    Response unit(Request q) {
        Row u = Crud.require(q, "mc_unit", q.path("unit"));
        return isTrailer(u) ? Response.noContent() : Response.xml(u);
    }

    /** GET /mcmessages/forms?vendorId&formType: the vendor's forms of that direction (or of both). */
    Response forms(Request q) {
        String vendor = q.requireParam("vendorId");
        String type = q.param("formType", "O");
        List<Row> out = new ArrayList<>();
        for (Row f : q.store.all("mc_form")) {
            String t = f.get("form_type", "B");
            if (vendor.equalsIgnoreCase(f.get("vendor_id")) && (t.equalsIgnoreCase(type) || "B".equalsIgnoreCase(t))) {
                out.add(f);
            }
        }
        out.sort(Search.comparator("id"));
        return Response.list(out);
    }

    // ---- positions and routes ----

    /** GET /mcmessages/positions: the latest position of each unit, newest first, with its driver. */
    Response positions(Request q) {
        List<Row> all = q.store.all("mc_position");
        all.sort(Search.comparator("position_date").reversed());
        List<String> seen = new ArrayList<>();
        List<Row> out = new ArrayList<>();
        for (Row p : all) {
            String unit = p.get("mc_unit_no", "").toUpperCase();
            if (seen.contains(unit)) {
                continue;
            }
            seen.add(unit);
            Row c = p.publicCopy();
            Row driver = p.has("driver_id") ? q.store.get("driver", p.get("driver_id")) : null;
            if (driver != null && c.child("driver") == null) {
                c.add(driver.publicCopy());
            }
            out.add(c);
        }
        return Response.list(out);
    }

    /**
     * GET /movements/{id}/route: the movement's route legs, a {@code <legGroup descr>} per leg group
     * (in the order of their first leg) holding its {@code <leg>}s in sequence; an empty list when
     * the movement has no route.
     */
    Response route(Request q) {
        List<Row> legs = q.store.where("route_leg", "movement_id", q.path("id"));
        legs.sort(Search.comparator("seq"));
        Row list = new Row("list");
        list.set("movement_id", q.path("id"));
        Row group = null;
        for (Row l : legs) {
            String name = l.get("leg_group", "");
            if (group == null || !name.equals(group.get("descr", ""))) {
                group = Row.of("legGroup", "descr", name);
                list.add(group);
            }
            Row leg = l.publicCopy();
            leg.remove("movement_id");
            leg.remove("leg_group");
            Row out = new Row("leg");
            out.attributes().putAll(leg.attributes());
            group.add(out);
        }
        return Response.xml(list);
    }
}
