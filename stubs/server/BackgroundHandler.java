/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the app's background work (lib/services) that no other handler serves:
 * not-driving confirmations and order posting history resent from the device's queues.
 * (Positions and messages, POST /mcmessages/inbound, are DriverHandler's; check calls, PUT
 * /callins, CarrierDriverHandler's.)
 */
package server;

/**
 * Kinds of records written:
 * <ul>
 * <li>{@code not_driving}: not-driving confirmations (driver_id, latitude, longitude, speed,
 *     course, date);</li>
 * <li>{@code order_post_hist}: order posting history rows.</li>
 * </ul>
 */
public class BackgroundHandler implements Handler {

    @Override
    public void register(Router r) {
        r.post("/drivers/{id}/confirmNotDriving", this::notDriving);
        r.put("/orders/orderPostHist/create", q -> Response.xml(201, Crud.createRecord(q, "order_post_hist")));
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
