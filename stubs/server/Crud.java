/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * Read, search, new, create, update and delete of stored records, for the handlers.
 */
package server;

import java.util.List;
import java.util.Map;

/**
 * The record calls most parts share. Each has a form that gives the {@link Response} and, where a
 * handler needs to do more, a form that gives the stored {@link Row}.
 * <ul>
 * <li>read: the record of a key, 404 when none;</li>
 * <li>search: {@code <list>} of the records matching the query parameters ({@link Search});</li>
 * <li>new: a record not yet stored, filled with the kind's defaults ({@code <stub.new for=...>})
 *     and the query parameters;</li>
 * <li>create: stores the record of the XML body, giving it the next key when it has none;</li>
 * <li>update: changes the stored record named by the body's key (or the "id" parameter);</li>
 * <li>delete: removes the record of a key.</li>
 * </ul>
 */
public final class Crud {
    private Crud() {
    }

    /** The record of a kind and key, or null; "+" in the key also tries a space. */
    public static Row find(Store store, String kind, String id) {
        Row r = store.get(kind, id);
        if (r == null && id != null && id.indexOf('+') >= 0) {
            r = store.get(kind, id.replace('+', ' '));
        }
        return r;
    }

    /** The record of a kind and key; 404 when there is none. */
    public static Row require(Request q, String kind, String id) {
        Row r = find(q.store, kind, id);
        if (r == null) {
            throw new HttpError(404, "No " + kind + " " + id);
        }
        return r;
    }

    public static Response read(Request q, String kind, String id) {
        return Response.xml(require(q, kind, id));
    }

    public static Response search(Request q, String kind) {
        return search(q, kind, new Search(q.params()));
    }

    public static Response search(Request q, String kind, Search search) {
        return Response.list(search.apply(q.store.all(kind)));
    }

    /** A new, unstored record: the kind's defaults, then the query parameters. */
    public static Row newRecord(Request q, String kind) {
        Row r = q.store.newRecord(kind);
        for (Map.Entry<String, String> e : q.params().entrySet()) {
            if (!Row.isPrivate(e.getKey())) {
                r.set(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    public static Response fresh(Request q, String kind) {
        return Response.xml(newRecord(q, kind));
    }

    /** Stores the body's record as a new record of the kind and returns the stored record. */
    public static Row createRecord(Request q, String kind) {
        Row body = as(kind, q.bodyXml());
        try {
            return q.store.create(body);
        } catch (IllegalStateException e) {
            throw new HttpError(409, e.getMessage());
        }
    }

    public static Response create(Request q, String kind) {
        return Response.xml(createRecord(q, kind));
    }

    /** Changes the stored record named by the body's key (else the "id" parameter); 404 when none. */
    public static Row updateRecord(Request q, String kind) {
        Row body = as(kind, q.bodyXml());
        String key = q.store.keyField(kind);
        String id = body.has(key) ? body.get(key) : q.param("id");
        if (id == null) {
            throw new HttpError(400, "No " + key + " given for the " + kind + " to update");
        }
        Row existing = require(q, kind, id);
        return q.store.update(kind, existing.get(key), body);
    }

    public static Response update(Request q, String kind) {
        return Response.xml(updateRecord(q, kind));
    }

    /** Removes the record; 404 when there is none. */
    public static Row deleteRecord(Request q, String kind, String id) {
        Row r = require(q, kind, id);
        q.store.remove(r);
        return r;
    }

    /** Removes the record and answers 204. */
    public static Response delete(Request q, String kind, String id) {
        deleteRecord(q, kind, id);
        return Response.noContent();
    }

    /** The record under the given kind (the body's root element may be named otherwise). */
    static Row as(String kind, Row r) {
        if (r.kind().equals(kind)) {
            return r;
        }
        Row out = new Row(kind);
        out.attributes().putAll(r.attributes());
        out.text(r.text());
        List<Row> children = r.children();
        for (Row c : children) {
            out.add(c);
        }
        return out;
    }
}
