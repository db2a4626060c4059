/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * One handler class serves the calls of one part of the app.
 */
package server;

/**
 * The calls of one part of the app. A public class in package {@code server} that implements this
 * interface and has a public no-argument constructor is found and registered by {@link Server}
 * by itself; nothing else needs editing to add a part.
 * <pre>
 * public class TractorHandler implements Handler {
 *     public void register(Router r) {
 *         r.get("/tractors/{id}", q -&gt; Crud.read(q, "tractor", q.path("id")));
 *         r.put("/tractors/update", q -&gt; Crud.update(q, "tractor"));
 *     }
 * }
 * </pre>
 */
public interface Handler {
    /** Adds this part's routes. */
    void register(Router router);
}
