/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the rapid alert part (rapidalert/): the signed-in user's alert messages.
 */
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Rapid alerts. Kind of record used: {@code rapid_alert_msg} (id, user_id: whom it alerts, alert_id,
 * msg, created_date, is_read Y/N, is_confirmed Y/N, parent_row_type such as order_id or
 * edi_order_id, parent_row_id, entered_by_userid). The replies carry the {@code <users>} record of
 * entered_by_userid. Confirming an alert also marks it read.
 */
public class RapidAlertHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/alerts/messages", this::messages);
        r.put("/alerts/messages/read", q -> markAll(q, false));
        r.put("/alerts/messages/confirm", q -> markAll(q, true));
        r.put("/alerts/messages/{id}/read", q -> mark(q, false));
        r.put("/alerts/messages/{id}/confirm", q -> mark(q, true));
    }

    /** The signed-in user's alerts. */
    static List<Row> mine(Request q) {
        return q.store.where("rapid_alert_msg", "user_id", q.requireUser().id());
    }

    /** Whether a flag matches a filter value: Y, N, or B (either). */
    static boolean matches(String filter, Row r, String flag) {
        return filter == null || filter.isEmpty() || "B".equalsIgnoreCase(filter)
                || ("Y".equalsIgnoreCase(filter) == r.isTrue(flag));
    }

    /** GET /alerts/messages?isRead&isConfirmed (Y, N or B): the user's alerts, newest first. */
    Response messages(Request q) {
        List<Row> out = new ArrayList<>();
        for (Row a : mine(q)) {
            if (matches(q.param("isRead"), a, "is_read") && matches(q.param("isConfirmed"), a, "is_confirmed")) {
                out.add(withUser(q, a));
            }
        }
        out.sort(Search.comparator("created_date").reversed());
        return Response.list(out);
    }

    static Row withUser(Request q, Row a) {
        Row out = a.publicCopy();
        Row user = a.has("entered_by_userid") ? q.store.get("users", a.get("entered_by_userid")) : null;
        if (user != null && out.child("users") == null) {
            out.add(user.publicCopy());
        }
        return out;
    }

    static void set(Row a, boolean confirm) {
        a.set("is_read", "Y");
        if (confirm) {
            a.set("is_confirmed", "Y");
        }
    }

    /** PUT /alerts/messages/read or /confirm: every alert of the user; the reply says how many changed. */
    Response markAll(Request q, boolean confirm) {
        int n = 0;
        for (Row a : mine(q)) {
            if (!a.isTrue(confirm ? "is_confirmed" : "is_read")) {
                set(a, confirm);
                n++;
            }
        }
        return Response.text(n + (n == 1 ? " alert " : " alerts ") + (confirm ? "confirmed." : "marked read."));
    }

    /** PUT /alerts/messages/{id}/read or /confirm: one alert of the user; 404 for another's. */
    Response mark(Request q, boolean confirm) {
        Row a = Crud.require(q, "rapid_alert_msg", q.path("id"));
        if (!q.requireUser().id().equalsIgnoreCase(a.get("user_id", ""))) {
            throw new HttpError(404, "No rapid alert " + q.path("id"));
        }
        set(a, confirm);
        return Response.text("Alert " + a.id() + (confirm ? " confirmed." : " marked read."));
    }
}
