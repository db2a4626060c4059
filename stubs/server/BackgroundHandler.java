/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the app's background work (lib/services): positions, messages and check calls
 * sent live or resent from the device's queues.
 */
package server;

/**
 * Kinds of records written:
 * <ul>
 * <li>{@code mc_inbound}: one per {@code <data>} packet posted to /mcmessages/inbound, its
 *     attributes the packet's child elements (type, unit, latitude, longitude, positionDate, ...)
 *     and {@code stub.user} the sender;</li>
 * <li>{@code callin}: check calls (movement_id, order_id, call_date_time, remark, latitude,
 *     longitude);</li>
 * <li>{@code not_driving}: not-driving confirmations (driver_id, latitude, longitude, speed,
 *     course, date);</li>
 * <li>{@code order_post_hist}: order posting history rows.</li>
 * </ul>
 */
public class BackgroundHandler implements Handler {

    @Override
    public void register(Router r) {
        r.post("/mcmessages/inbound", this::inbound);
        r.put("/callins", this::callin);
        r.post("/drivers/{id}/confirmNotDriving", this::notDriving);
        r.put("/orders/orderPostHist/create", q -> Response.xml(201, Crud.createRecord(q, "order_post_hist")));
    }

    /** POST /mcmessages/inbound with {@code <packets><data>...</data>...</packets>}: 201 when queued. */
    Response inbound(Request q) {
        Row body = q.bodyXml();
        if (body.children("data").isEmpty()) {
            throw new HttpError(400, "No data packets");
        }
        for (Row data : body.children("data")) {
            Row m = new Row("mc_inbound");
            for (Row field : data.children()) {
                m.set(field.kind(), field.text() == null ? "" : field.text().trim());
            }
            if (q.user() != null) {
                m.set("stub.user", q.user().id());
            }
            q.store.create(m);
        }
        return Response.text(201, "Queued " + body.children("data").size() + " packet(s).");
    }

    /** PUT /callins[?latitude&longitude] with {@code <callin .../>}: 201 with the stored check call. */
    Response callin(Request q) {
        Row c = Crud.as("callin", q.bodyXml());
        for (String p : new String[] {"latitude", "longitude"}) {
            if (q.param(p) != null && !c.has(p)) {
                c.set(p, q.param(p));
            }
        }
        if (!c.has("movement_id") && !c.has("order_id")) {
            throw new HttpError(400, "A check call needs a movement or an order");
        }
        return Response.xml(201, q.store.create(c));
    }

    /** POST /drivers/{id}/confirmNotDriving?latitude&longitude&speed&course&date: 200 when recorded. */
    Response notDriving(Request q) {
        Row n = Row.of("not_driving", "driver_id", q.path("id"));
        for (String p : new String[] {"latitude", "longitude", "speed", "course", "date"}) {
            n.set(p, q.param(p));
        }
        if (!n.has("latitude") || !n.has("longitude")) {
            throw new HttpError(400, "Missing position");
        }
        q.store.create(n);
        return Response.text(200, "Confirmed.");
    }
}
