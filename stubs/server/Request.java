/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * One call from the app, as a handler sees it.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a handler gets: method, path, path and query parameters, headers, body, the signed-in
 * session and user, and the store.
 */
public final class Request {
    /** Header that carries the company the app works in. */
    public static final String COMPANY_HEADER = "X-com.mcleodsoftware.CompanyID";

    public final String method;
    /** The decoded path, e.g. "/users/ADMIN". */
    public final String path;
    public final Store store;
    public final Server server;
    private final Map<String, String> query;
    private final Map<String, List<String>> queryAll;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    final Map<String, String> pathParams = new LinkedHashMap<>();
    Store.Session session;
    Row user;

    Request(Server server, Store store, String method, String path, Map<String, List<String>> query,
            Map<String, List<String>> headers, byte[] body) {
        this.server = server;
        this.store = store;
        this.method = method;
        this.path = path;
        this.queryAll = query;
        this.query = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            this.query.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.headers.putAll(headers);
        this.body = body == null ? new byte[0] : body;
    }

    /** A path parameter, e.g. "id" of the route "/users/{id}". */
    public String path(String name) {
        return pathParams.get(name);
    }

    /** A query parameter (the first, when repeated), or null. */
    public String param(String name) {
        return query.get(name);
    }

    /** A query parameter, or {@code dflt} when missing or empty. */
    public String param(String name, String dflt) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    /** A query parameter that must be there; else the reply is 400. */
    public String requireParam(String name) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            throw new HttpError(400, "Missing parameter " + name);
        }
        return v;
    }

    /**
     * A date query parameter (the server's format or M/d/yyyy), or null when missing or empty; an unreadable
     * one is 400. The app appends query values unencoded, so the "+" of a zone arrives as a space.
     */
    public Date dateParam(String name) {
        String s = query.get(name);
        if (s == null || s.isEmpty()) {
            return null;
        }
        Date d = date(s);
        if (d == null) {
            throw new HttpError(400, "Unreadable date " + s);
        }
        return d;
    }

    /** A date in the server's format or M/d/yyyy (as the app's forms show it), or null when unreadable. */
    static Date date(String s) {
        Date d = Store.parseDate(s.replace(' ', '+'));
        if (d != null) {
            return d;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("M/d/yyyy", Locale.US);
            f.setLenient(false);
            return f.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** All query parameters (first value of each), in order. */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(query);
    }

    /** Every value of a repeated query parameter. */
    public List<String> params(String name) {
        List<String> l = queryAll.get(name);
        return l == null ? new ArrayList<String>() : l;
    }

    public String header(String name) {
        List<String> l = headers.get(name);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    public Map<String, List<String>> headers() {
        return Collections.unmodifiableMap(headers);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as XML; 400 when it is missing or malformed. */
    public Row bodyXml() {
        if (body.length == 0) {
            throw new HttpError(400, "Missing XML body");
        }
        try {
            return Xml.parse(body);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, e.getMessage());
        }
    }

    /** The signed-in session, or null. */
    public Store.Session session() {
        return session;
    }

    /** The signed-in user's record (live), or null. */
    public Row user() {
        return user;
    }

    /** The signed-in user; 401 when there is none. */
    public Row requireUser() {
        if (user == null) {
            throw new HttpError(401, "Not signed in");
        }
        return user;
    }

    /** The URL the app reached this server by, e.g. "http://127.0.0.1:41234". */
    public String baseUrl() {
        String host = header("Host");
        return host == null || host.isEmpty() ? server.url() : "http://" + host;
    }

    /**
     * The companies the caller may work in: those named in the user's {@code stub.companies}
     * (comma-separated), else the PIN's {@code cust_company_id}, else all.
     */
    public List<Row> companies() {
        List<Row> all = store.all("company");
        String allowed = user == null ? null : user.get("stub.companies");
        if (allowed == null && session != null && session.pin != null) {
            List<Row> pins = store.where("mobile_move_pin", "pin", session.pin);
            allowed = pins.isEmpty() ? null : pins.get(0).get("cust_company_id");
        }
        if (allowed == null || allowed.trim().isEmpty()) {
            return all;
        }
        List<Row> out = new ArrayList<>();
        for (Row c : all) {
            for (String id : allowed.split(",")) {
                if (id.trim().equalsIgnoreCase(c.id())) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /**
     * The company the call is for: the company header when the caller may use that company, else
     * the user's {@code company_id}, else the first allowed company; null when there are none.
     */
    public String companyId() {
        List<Row> allowed = companies();
        String wanted = header(COMPANY_HEADER);
        if (wanted != null && !wanted.isEmpty()) {
            for (Row c : allowed) {
                if (wanted.equalsIgnoreCase(c.id())) {
                    return c.id();
                }
            }
        }
        if (user != null && user.has("company_id")) {
            for (Row c : allowed) {
                if (user.get("company_id").equalsIgnoreCase(c.id())) {
                    return c.id();
                }
            }
        }
        return allowed.isEmpty() ? null : allowed.get(0).id();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(method).append(' ').append(path);
        char sep = '?';
        for (Map.Entry<String, List<String>> e : queryAll.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(sep).append(e.getKey()).append('=').append(v);
                sep = '&';
            }
        }
        return sb.toString();
    }
}
