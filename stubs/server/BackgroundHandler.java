/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the app's background work (lib/services) that no other handler serves: order
 * posting history resent from the device's queue. (Positions and messages, POST
 * /mcmessages/inbound, are DriverHandler's; check calls, PUT /callins, CarrierDriverHandler's;
 * not-driving confirmations CoreHandler's.)
 */
package server;

/**
 * Kinds of records written:
 * <ul>
 * <li>{@code order_post_hist}: order posting history rows.</li>
 * </ul>
 */
public class BackgroundHandler implements Handler {

    @Override
    public void register(Router r) {
        r.put("/orders/orderPostHist/create", q -> Response.xml(201, Crud.createRecord(q, "order_post_hist")));
    }
}
