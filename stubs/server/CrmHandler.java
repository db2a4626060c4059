/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the CRM screens (crm/): prospects, their actions and the call list.
 */
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Prospects are {@code customer} records (see {@link ArHandler}) with a {@code type_of}: "P" for a
 * prospect, "C" once converted. Kinds of its own:
 * <ul>
 * <li>{@code prospect_action} (id, customer_id, activity_id, descr, status C completed, X cancelled,
 *     P pending, R rescheduled, N no answer; priority L/M/H, due_date, completed_date, contact_name,
 *     phone, email, salesperson_id, operations_user, remarks, ...). Upcoming: status P, R, N or none;
 *     history: C or X. Detail replies embed the {@code <customer>}, {@code <salesperson>} and
 *     {@code <users>} they name;</li>
 * <li>{@code call_list_profile} (id, descr, and the filters customer_id, salesperson_id,
 *     sales_manager_id, operations_user_id, type_of, prospect_type_id, sales_status, zone_id,
 *     act_type, act_days).</li>
 * </ul>
 */
public class CrmHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/crm/prospects", q -> Response.list(ArHandler.customerSearch(q).apply(prospects(q))));
        r.get("/crm/prospects/search", q -> Response.list(ArHandler.customerSearch(q).apply(prospects(q))));
        r.get("/crm/prospects/new", this::newProspect);
        r.get("/crm/prospects/{id}", q -> Response.xml(ArHandler.customerDetail(q, Crud.require(q, "customer", q.path("id")))));
        r.put("/crm/prospects/create", q -> {
            Row body = Crud.as("customer", q.bodyXml());
            if (!body.has("type_of")) {
                body.set("type_of", "P");
            }
            try {
                return Response.xml(ArHandler.customerDetail(q, q.store.create(body)));
            } catch (IllegalStateException e) {
                throw new HttpError(409, e.getMessage());
            }
        });
        r.put("/crm/prospects/update", q -> Response.xml(ArHandler.customerDetail(q, Crud.updateRecord(q, "customer"))));
        r.get("/crm/prospects/{id}/upcoming", q -> Response.list(actionsOf(q, q.path("id"), false)));
        r.get("/crm/prospects/{id}/history", q -> Response.list(actionsOf(q, q.path("id"), true)));

        r.get("/crm/prospectActions/new", this::newAction);
        r.get("/crm/prospectActions/{id}", q -> Response.xml(actionDetail(q, Crud.require(q, "prospect_action", q.path("id")))));
        r.put("/crm/prospectActions/create", q -> Response.xml(actionDetail(q, Crud.createRecord(q, "prospect_action"))));
        r.put("/crm/prospectActions/update", q -> Response.xml(actionDetail(q, Crud.updateRecord(q, "prospect_action"))));
        r.get("/crm/callListProfiles", q -> Response.list(q.store.all("call_list_profile")));
        r.post("/crm/prospectActions/callList", this::callList);
    }

    private static List<Row> prospects(Request q) {
        List<Row> out = new ArrayList<>();
        for (Row c : q.store.all("customer")) {
            if (c.has("type_of")) {
                out.add(c);
            }
        }
        return out;
    }

    Response newProspect(Request q) {
        Row r = Crud.newRecord(q, "customer");
        if (!r.has("type_of")) {
            r.set("type_of", "P");
        }
        return Response.xml(r);
    }

    static boolean done(Row action) {
        String s = action.get("status", "");
        return s.equalsIgnoreCase("C") || s.equalsIgnoreCase("X");
    }

    private static List<Row> actionsOf(Request q, String prospectId, boolean history) {
        Crud.require(q, "customer", prospectId);
        List<Row> out = new ArrayList<>();
        for (Row a : q.store.where("prospect_action", "customer_id", prospectId)) {
            if (done(a) == history) {
                out.add(a);
            }
        }
        out.sort(history ? Search.comparator("completed_date", "due_date").reversed() : Search.comparator("due_date", "id"));
        return out;
    }

    static Row actionDetail(Request q, Row stored) {
        return ArHandler.detail(q, stored, "3", "customer_id", "customer", "salesperson_id", "salesperson",
                "operations_user", "users");
    }

    /** GET /crm/prospectActions/new?prospectId: a pending action for the prospect, its people filled in. */
    Response newAction(Request q) {
        Row a = Crud.newRecord(q, "prospect_action");
        a.remove("prospectId");
        if (!a.has("status")) {
            a.set("status", "P");
        }
        String id = q.param("prospectId");
        if (id != null && !id.isEmpty()) {
            Row prospect = Crud.require(q, "customer", id);
            a.set("customer_id", prospect.id());
            if (!a.has("salesperson_id") && prospect.has("salesperson_id")) {
                a.set("salesperson_id", prospect.get("salesperson_id"));
            }
            if (!a.has("operations_user") && prospect.has("operations_user")) {
                a.set("operations_user", prospect.get("operations_user"));
            }
        }
        Row out = actionDetail(q, a);
        Row customer = Crud.find(q.store, "customer", a.get("customer_id"));
        if (customer != null) {
            out.removeChildren("customer");
            out.add(customer.publicCopy());
        }
        return Response.xml(out);
    }

    /** The profile filters and the prospect attribute each one matches. */
    private static final String[][] PROFILE_FILTERS = {
            {"customer_id", "id"}, {"salesperson_id", "salesperson_id"}, {"sales_manager_id", "sales_manager_id"},
            {"operations_user_id", "operations_user"}, {"type_of", "type_of"}, {"prospect_type_id", "prospect_type_id"},
            {"sales_status", "sales_status_id"}, {"zone_id", "zone_id"}};

    /**
     * POST /crm/prospectActions/callList with {@code <call_list_profile .../>} (an empty one: the
     * user's saved profile, users.call_list_profile): the open actions of the prospects the profile
     * selects, due within act_days when given, of act_type when given; a selected prospect with no
     * open action appears as an action without id, to be created.
     */
    Response callList(Request q) {
        Row profile = q.bodyXml();
        if (profile.attributes().isEmpty() && q.user() != null) {
            Row saved = q.store.get("call_list_profile", q.user().get("call_list_profile"));
            if (saved != null) {
                profile = saved;
            }
        }
        Date until = null;
        if (profile.has("act_days")) {
            try {
                Calendar c = Calendar.getInstance();
                c.setTime(q.store.now());
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(profile.get("act_days").trim()));
                until = c.getTime();
            } catch (NumberFormatException e) {
                throw new HttpError(400, "act_days is not a number: " + profile.get("act_days"));
            }
        }
        List<Row> out = new ArrayList<>();
        for (Row p : prospects(q)) {
            if (!selects(profile, p)) {
                continue;
            }
            boolean any = false;
            for (Row a : q.store.where("prospect_action", "customer_id", p.id())) {
                if (done(a)) {
                    continue;
                }
                any = true;
                Date due = Store.parseDate(a.get("due_date"));
                if (until != null && due != null && due.after(until)) {
                    continue;
                }
                if (profile.has("act_type") && !profile.get("act_type").equalsIgnoreCase(a.get("activity_id", ""))) {
                    continue;
                }
                out.add(a);
            }
            if (!any) {
                out.add(Row.of("prospect_action", "customer_id", p.id(), "descr", "Call " + p.get("name", p.id()),
                        "status", "P", "priority", "M", "salesperson_id", p.get("salesperson_id"),
                        "operations_user", p.get("operations_user")));
            }
        }
        out.sort(Search.comparator("due_date", "customer_id"));
        return Response.list(out);
    }

    /** Whether each filter the profile sets (a value or a comma-separated list; type_of "B" is both) fits. */
    private static boolean selects(Row profile, Row prospect) {
        for (String[] f : PROFILE_FILTERS) {
            String wanted = profile.get(f[0]);
            if (wanted == null || wanted.trim().isEmpty() || (f[0].equals("type_of") && wanted.equalsIgnoreCase("B"))) {
                continue;
            }
            boolean any = false;
            for (String w : wanted.split(",")) {
                any |= w.trim().toUpperCase(Locale.US).equals(prospect.get(f[1], "").toUpperCase(Locale.US));
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }
}
