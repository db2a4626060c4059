/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the driver, tractor and trailer screens (equip/).
 */
package server;

/**
 * Drivers, tractors and trailers. Kinds: {@code driver} (id, name, payee_id, fleet_manager,
 * address1, city, state, zip_code, ...), {@code tractor} (id, driver1_id, driver2_id, dispatcher,
 * fleet_id, type_of, service_status, ...), {@code trailer} (id, trailer_type, fleet_id, ...); each
 * with contacts and comments as {@link ArHandler#detail} gives them (row types D, T, E). A tractor's detail embeds its drivers
 * ({@code <driver>}) and its dispatcher ({@code <users>}); a driver's embeds its fleet manager.
 */
public class EquipHandler implements Handler {

    @Override
    public void register(Router r) {
        crud(r, "drivers", "driver", "D", "fleet_manager", "users");
        crud(r, "tractors", "tractor", "T", "driver1_id", "driver", "driver2_id", "driver", "dispatcher", "users");
        crud(r, "trailers", "trailer", "E");
    }

    /** Search (q and the advanced form), new, read, create and update of one kind under /{path}. */
    private static void crud(Router r, String path, String kind, String rowType, String... refs) {
        r.get("/" + path, q -> Response.list(search(q).apply(q.store.all(kind))));
        r.get("/" + path + "/search", q -> Response.list(search(q).apply(q.store.all(kind))));
        r.get("/" + path + "/new", q -> Crud.fresh(q, kind));
        r.get("/" + path + "/{id}", q -> Response.xml(detail(q, Crud.require(q, kind, q.path("id")), rowType, refs)));
        r.put("/" + path + "/create", q -> Response.xml(detail(q, Crud.createRecord(q, kind), rowType, refs)));
        r.put("/" + path + "/update", q -> Response.xml(detail(q, Crud.updateRecord(q, kind), rowType, refs)));
    }

    /** The detail reply; a tractor's drivers carry __name "driver1" / "driver2" (the app tells them apart so). */
    static Row detail(Request q, Row stored, String rowType, String... refs) {
        Row out = ArHandler.detail(q, stored, rowType, refs);
        for (Row d : out.children("driver")) {
            if (d.id() != null && d.id().equalsIgnoreCase(stored.get("driver1_id", ""))) {
                d.set("__name", "driver1");
            } else if (d.id() != null && d.id().equalsIgnoreCase(stored.get("driver2_id", ""))) {
                d.set("__name", "driver2");
            }
        }
        return out;
    }

    static Search search(Request q) {
        return new Search(q.params()).alias("state", "state").alias("zip", "zip_code").prefix("id", "name")
                .textIn("id", "name", "first_name", "last_name", "license_plate", "serial_number").sortBy("id");
    }
}
