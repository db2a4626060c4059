/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the customer and salesperson screens (ar/).
 */
package server;

import java.util.List;

/**
 * Customers and salespersons. Kinds: {@code customer} (id, name, address1, city, state_id,
 * zip_code, city_id, salesperson_id, sales_manager_id, operations_user, credit_status, ...; children
 * {@code <contact>} and {@code <comments>}), {@code salesperson} (id, name, ...; children
 * {@code <contact>}). Prospects (see {@link CrmHandler}) are customers too.
 * <p>
 * Detail replies embed the records a customer refers to: {@code <salesperson>} for salesperson_id
 * and sales_manager_id, {@code <users>} for operations_user. Contacts and comments are sent only
 * when includeContacts / includeComments ask for them.
 */
public class ArHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/customers", q -> Response.list(customerSearch(q).apply(q.store.all("customer"))));
        r.get("/customers/search", q -> Response.list(customerSearch(q).apply(q.store.all("customer"))));
        r.get("/customers/new", q -> Crud.fresh(q, "customer"));
        r.get("/customers/{id}", q -> Response.xml(customerDetail(q, Crud.require(q, "customer", q.path("id")))));
        r.put("/customers/create", q -> Response.xml(customerDetail(q, Crud.createRecord(q, "customer"))));
        r.put("/customers/update", q -> Response.xml(customerDetail(q, Crud.updateRecord(q, "customer"))));
        r.get("/salespersons/{id}", q -> Response.xml(
                detail(q, Crud.require(q, "salesperson", q.path("id")), "S")));
    }

    static Search customerSearch(Request q) {
        return new Search(q.params()).alias("state", "state_id").alias("zip", "zip_code").prefix("id", "name", "city")
                .textIn("id", "name", "city").sortBy("name", "id");
    }

    /** A customer as the detail reply sends it: its salespersons and operations user embedded. */
    static Row customerDetail(Request q, Row stored) {
        return detail(q, stored, "C", "salesperson_id", "salesperson", "sales_manager_id", "salesperson",
                "operations_user", "users");
    }

    /**
     * A copy of a stored record for a detail reply: contacts and comments only when asked for (its
     * {@code <contact>} / {@code <comments>} children and the top-level {@code contact} /
     * {@code comments} records whose parent_row_type is {@code rowType} and parent_row_id its key,
     * as the general part keeps them), and for each (attribute, kind) pair the record of that kind
     * the attribute names, as a child.
     */
    static Row detail(Request q, Row stored, String rowType, String... refs) {
        Row out = stored.copy();
        for (String[] c : new String[][] {{"includeContacts", "contact"}, {"includeComments", "comments"}}) {
            if (!wants(q, c[0])) {
                out.removeChildren(c[1]);
                continue;
            }
            for (Row r : q.store.all(c[1])) {
                if (rowType.equalsIgnoreCase(r.get("parent_row_type", "")) && stored.id() != null
                        && stored.id().equalsIgnoreCase(r.get("parent_row_id", ""))) {
                    out.add(r.copy());
                }
            }
        }
        for (int i = 0; i + 1 < refs.length; i += 2) {
            Row ref = Crud.find(q.store, refs[i + 1], stored.get(refs[i]));
            if (ref != null && !hasChild(out, ref)) {
                Row c = ref.publicCopy();
                c.removeChildren("contact");
                c.removeChildren("comments");
                out.add(c);
            }
        }
        return out;
    }

    private static boolean hasChild(Row parent, Row ref) {
        List<Row> same = parent.children(ref.kind());
        for (Row c : same) {
            if (ref.id() != null && ref.id().equals(c.id())) {
                return true;
            }
        }
        return false;
    }

    static boolean wants(Request q, String param) {
        String v = q.param(param);
        return v != null && !"false".equalsIgnoreCase(v) && !"N".equalsIgnoreCase(v);
    }
}
