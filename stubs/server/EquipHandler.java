/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the driver, tractor and trailer screens (equip/).
 */
package server;

/**
 * Drivers, tractors and trailers. Kinds: {@code driver} (id, name, payee_id, fleet_manager,
 * address1, city, state, zip_code, ...), {@code tractor} (id, driver1_id, driver2_id, dispatcher,
 * fleet_id, type_of, service_status, who_to_pay, ...), {@code trailer} (id, trailer_type, fleet_id,
 * service_status, ...); each with contacts and comments as {@link ArHandler#detail} gives them (row types D, T, E). A tractor's detail embeds its drivers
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
        r.get("/" + path + "/new", q -> Response.xml(fresh(q, kind)));
        r.get("/" + path + "/{id}", q -> Response.xml(detail(q, Crud.require(q, kind, q.path("id")), rowType, refs)));
        r.put("/" + path + "/create", q -> Response.xml(detail(q, available(kind, Crud.createRecord(q, kind)), rowType, refs)));
        r.put("/" + path + "/update", q -> Response.xml(detail(q, Crud.updateRecord(q, kind), rowType, refs)));
    }

    /** Service statuses as the tractor and trailer screens list them (each sends the first letter). */
    static final String[][] SERVICE_STATUSES = {{"A", "Available"}, {"I", "In shop"}, {"O", "Out of service"}};
    /** Who to pay, as the tractor screen lists it. */
    static final String[][] WHO_TO_PAY = {{"D", "Driver"}, {"O", "Owner"}, {"B", "Both"}};

    /** A new record: the kind's defaults, with a tractor's or trailer's service status. */
    static Row fresh(Request q, String kind) {
        return describe(available(kind, Crud.newRecord(q, kind)));
    }

    /**
     * A new tractor or trailer is available unless told otherwise (the screens send the status only
     * when it differs from the new record's).
     */
    static Row available(String kind, Row r) {
        if (!kind.equals("driver") && !r.has("service_status")) {
            r.set("service_status", "A");
        }
        return r;
    }

    /** Keeps the service-status and who-to-pay descriptions on the record, as the screens show them. */
    static Row describe(Row r) {
        r.set("__serviceStatusDescr", DspHandler.describe(r.get("service_status"), SERVICE_STATUSES));
        r.set("__payOwnerDescr", DspHandler.describe(r.get("who_to_pay"), WHO_TO_PAY));
        return r;
    }

    /**
     * The detail reply, with its descriptions; a tractor's drivers carry __name "driver1" / "driver2"
     * (the app tells them apart so).
     */
    static Row detail(Request q, Row stored, String rowType, String... refs) {
        Row out = describe(ArHandler.detail(q, stored, rowType, refs));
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
