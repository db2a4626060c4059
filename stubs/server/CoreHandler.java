/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of the start and sign-in path and of the shared pickers.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Start, sign-in and shared pickers. Kinds of records used (element names as the app reads them):
 * <ul>
 * <li>{@code users}: id, name, web_user_type (U office, D driver, R carrier, C customer),
 *     type_number (the driver, payee or customer it stands for), company_id, {@code stub.password},
 *     {@code stub.companies} (comma-separated ids it may work in; all when missing), is_active;</li>
 * <li>{@code driver}, {@code payee}, {@code customer}: the record a D, R or C user stands for,
 *     sent inside {@code <users>} of /metadata;</li>
 * <li>{@code metadata}: one record whose attributes are the service's (serviceVersion,
 *     serviceRevision, lmeVersion, lmeRevision, hasEDI, hasAsset, hasBrokerage, ...);</li>
 * <li>{@code company}; {@code mobile_branding} (company_id; files wallpaper_jpg, company_logo,
 *     about_img as {@code <stub.file>});</li>
 * <li>{@code deny} (class, item, type; user_id and/or web_user_type choose whom it applies to,
 *     everyone when both are missing) and {@code imagingTable} (name; same choice);</li>
 * <li>{@code mobile_link} (id, caption, url, seq, company_id, web_user_type; file icon);</li>
 * <li>{@code mobile_move_pin} (pin, user_id, customer_id, cust_company_id, cust_company_name,
 *     movement_id, payee_id, carrier_driver_id, url, entered_date, expiration_date);</li>
 * <li>{@code vendor_session} (vendor, database, sessionId, userName, user_id): sessions of a
 *     partner that may sign a user in;</li>
 * <li>{@code customer_device} (scac, url): the server URL of a SCAC; no url means this server;</li>
 * <li>{@code dispatch_control}, {@code currency_control} (one each, or one per company_id),
 *     {@code currency_type} ({@code stub.companies} gives __availableInCurrentCompany);</li>
 * <li>{@code city} (name, state_id, zip_code, latitude, longitude), {@code location} (address1,
 *     city_name, state, zip_code, latitude, longitude) for /geocode;</li>
 * <li>{@code not_driving} (driver_id, user_id, date, latitude, longitude, speed, course): written by
 *     POST /drivers/{code}/confirmNotDriving when a driver's passenger confirms they are not driving;</li>
 * <li>{@code thumb} (kind, minSearchChars, resultField, {@code <col name title upshifted width>},
 *     and either {@code <row>} children or {@code stub.source}, the kind whose records are the rows).</li>
 * </ul>
 */
public class CoreHandler implements Handler {
    /** What /metadata says when the metadata record leaves these out (the app needs all four). */
    static final String[][] METADATA_DEFAULTS = {
            {"serviceVersion", "7"}, {"serviceRevision", "0"}, {"lmeVersion", "12"}, {"lmeRevision", "0"}};

    @Override
    public void register(Router r) {
        r.post("/users/login", this::login).open();
        r.post("/users/loginFromVendor", this::loginFromVendor).open();
        r.post("/users/loginWithPIN", this::loginWithPin).open();
        r.post("/pins/redeemPIN", this::redeemPin).open();
        r.post("/users/updatePushToken", this::updatePushToken);
        r.get("/metadata", this::metadata).optionalUser();
        r.get("/dispatch/dispatchControl", q -> Response.xml(forCompany(q, "dispatch_control")));
        r.get("/currency/currencyControl", q -> Response.xml(forCompany(q, "currency_control")));
        r.get("/currency/currencyTypes", this::currencyTypes);
        r.get("/links", this::links);
        r.get("/links/{id}/icon", this::linkIcon).open();
        r.get("/brandings/{id}/{field}", this::brandingFile).open();
        r.get("/cities", this::cities).open();
        r.get("/thumbs/{kind}", this::thumbs);
        r.get("/geocode", this::geocode);
        r.post("/drivers/{code}/confirmNotDriving", this::confirmNotDriving);
        r.get("/ws/customerDevices", this::customerDevices).open();
        r.get("/users", this::users);
        r.get("/users/{id}", q -> Crud.read(q, "users", q.path("id")));
    }

    // ---- sign-in ----

    /** POST /users/login, Basic auth: the reply body is the token; 401 for wrong credentials. */
    Response login(Request q) {
        String[] credentials = Auth.basic(q);
        Row user = credentials == null ? null : Auth.check(q.store, credentials[0], credentials[1]);
        if (user == null) {
            return Response.error(401, credentials == null ? "No credentials sent" : "Invalid user name or password")
                    .header("WWW-Authenticate", "Basic realm=\"TMS\"");
        }
        return Response.text(q.store.openSession(user.get(q.store.keyField("users")), null));
    }

    /** POST /users/loginFromVendor?vendor&database&sessionId&userName: a partner's session signs its user in. */
    Response loginFromVendor(Request q) {
        List<Row> hits = new ArrayList<>();
        for (Row s : q.store.all("vendor_session")) {
            if (same(s, "vendor", q) && same(s, "database", q) && same(s, "sessionId", q) && same(s, "userName", q)
                    && !expired(q, s)) {
                hits.add(s);
            }
        }
        Row user = hits.isEmpty() ? null : q.store.get("users", hits.get(0).get("user_id"));
        if (user == null || "N".equalsIgnoreCase(user.get("is_active"))) {
            throw new HttpError(401, "Authentication with " + q.param("vendor", "the vendor") + " failed");
        }
        return Response.text(q.store.openSession(user.get(q.store.keyField("users")), null));
    }

    private static boolean same(Row r, String name, Request q) {
        String wanted = q.param(name);
        return wanted != null && !wanted.isEmpty() && wanted.equalsIgnoreCase(r.get(name));
    }

    /** The PIN record of a PIN that may be used now, or null. */
    static Row validPin(Request q, String pin) {
        if (pin == null || pin.trim().isEmpty()) {
            return null;
        }
        List<Row> hits = q.store.where("mobile_move_pin", "pin", pin.trim());
        if (hits.isEmpty() || expired(q, hits.get(0)) || "N".equalsIgnoreCase(hits.get(0).get("is_active"))) {
            return null;
        }
        return hits.get(0);
    }

    private static boolean expired(Request q, Row r) {
        Date until = Store.parseDate(r.get("expiration_date"));
        return until != null && until.before(q.store.now());
    }

    /**
     * POST /pins/redeemPIN with {@code <redeem_pin_request pin device_id os_type push_token/>}:
     * the PIN's {@code <mobile_move_pin>}, whose url is where the driver's calls go (this server
     * when the record has none); 204 for an unknown or expired PIN.
     */
    Response redeemPin(Request q) {
        Row req = q.bodyXml();
        Row pin = validPin(q, req.get("pin"));
        if (pin == null) {
            return Response.noContent();
        }
        if (!pin.has("consumed_date")) {
            pin.set("consumed_date", q.store.timestamp());
        }
        for (String a : Arrays.asList("device_id", "os_type", "push_token")) {
            if (req.has(a)) {
                pin.set(a, req.get(a));
            }
        }
        Row out = pin.publicCopy();
        if (!out.has("url")) {
            out.set("url", q.baseUrl());
        }
        return Response.xml(out);
    }

    /** POST /users/loginWithPIN?pin=: the body is the token of the PIN's session; 401 for an unknown PIN. */
    Response loginWithPin(Request q) {
        Row pin = validPin(q, q.param("pin"));
        if (pin == null) {
            throw new HttpError(401, "Unknown PIN");
        }
        Row user = pin.has("user_id") ? q.store.get("users", pin.get("user_id")) : null;
        String userId = user == null ? null : user.get(q.store.keyField("users"));
        return Response.text(q.store.openSession(userId, pin.get("pin")));
    }

    /** POST /users/updatePushToken?pushToken=: kept on the session, the user and the PIN. */
    Response updatePushToken(Request q) {
        String token = q.requireParam("pushToken");
        q.session().values.put("pushToken", token);
        if (q.user() != null) {
            q.user().set("stub.push_token", token);
        }
        if (q.session().pin != null) {
            for (Row pin : q.store.where("mobile_move_pin", "pin", q.session().pin)) {
                pin.set("push_token", token);
            }
        }
        return Response.noContent();
    }

    // ---- metadata ----

    /**
     * GET /metadata: the service's attributes and companyId, then (signed in) the user with the
     * record it stands for, its denies and imaging tables, then the companies and the branding of
     * the company. Without a token there is no user in it.
     */
    Response metadata(Request q) {
        Row meta = new Row("metadata");
        Row settings = q.store.first("metadata");
        if (settings != null) {
            meta.attributes().putAll(settings.publicCopy().attributes());
        }
        for (String[] d : METADATA_DEFAULTS) {
            if (!meta.has(d[0])) {
                meta.set(d[0], d[1]);
            }
        }
        String companyId = q.companyId();
        meta.set("companyId", companyId);

        Row user = q.user();
        if (user != null) {
            Row users = user.publicCopy();
            String masterKind = masterKind(user.get("web_user_type"));
            if (masterKind != null && user.has("type_number")) {
                Row master = q.store.get(masterKind, user.get("type_number"));
                if (master != null) {
                    users.removeChildren(masterKind);
                    users.add(master.publicCopy());
                }
            }
            meta.add(users);
            for (Row d : q.store.all("deny")) {
                if (appliesTo(d, user)) {
                    meta.add(d.publicCopy());
                }
            }
            for (Row t : q.store.all("imagingTable")) {
                if (appliesTo(t, user)) {
                    meta.add(t.publicCopy());
                }
            }
        }
        for (Row c : q.companies()) {
            meta.add(c.publicCopy());
        }
        Row branding = companyRecord(q.store.all("mobile_branding"), companyId);
        if (branding != null) {
            meta.add(brandingRow(branding));
        }
        return Response.xml(meta);
    }

    /** The kind of record a user of this web_user_type stands for. */
    static String masterKind(String webUserType) {
        if ("D".equalsIgnoreCase(webUserType)) {
            return "driver";
        }
        if ("R".equalsIgnoreCase(webUserType)) {
            return "payee";
        }
        if ("C".equalsIgnoreCase(webUserType)) {
            return "customer";
        }
        return null;
    }

    /** Whether a deny/imagingTable record is for this user (by user_id and web_user_type). */
    static boolean appliesTo(Row r, Row user) {
        if (r.has("user_id") && !r.get("user_id").equalsIgnoreCase(user.id())) {
            return false;
        }
        if (r.has("web_user_type") && !listContains(r.get("web_user_type"), user.get("web_user_type"))) {
            return false;
        }
        return true;
    }

    private static boolean listContains(String commaList, String value) {
        if (value == null) {
            return false;
        }
        for (String s : commaList.split(",")) {
            if (s.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** The record for the company: the one with that company_id, else one with none. */
    static Row companyRecord(List<Row> records, String companyId) {
        Row general = null;
        for (Row r : records) {
            if (!r.has("company_id")) {
                if (general == null) {
                    general = r;
                }
            } else if (companyId != null && r.get("company_id").equalsIgnoreCase(companyId)) {
                return r;
            }
        }
        return general;
    }

    /** The single record of a kind for the call's company, or an empty element when there is none. */
    static Row forCompany(Request q, String kind) {
        Row r = companyRecord(q.store.all(kind), q.companyId());
        if (r == null) {
            r = q.store.first(kind);
        }
        return r == null ? new Row(kind) : r;
    }

    /** The branding row as the app reads it: the paths tell which images the branding has. */
    static Row brandingRow(Row b) {
        Row out = b.publicCopy();
        String[][] files = {{"wallpaper_jpg", "wallpaper_path"}, {"company_logo", "company_logo_path"},
                {"about_img", "about_img_path"}};
        for (String[] f : files) {
            if (b.fileRecord(f[0]) != null && !out.has(f[1])) {
                out.set(f[1], "/brandings/" + b.id() + "/" + f[0]);
            }
        }
        return out;
    }

    /** GET /brandings/{id}/{field}: an image of a branding. */
    Response brandingFile(Request q) {
        Row b = Crud.require(q, "mobile_branding", q.path("id"));
        return file(b, q.path("field"));
    }

    private static Response file(Row r, String name) {
        byte[] data = r.file(name);
        if (data == null) {
            throw new HttpError(404, r.kind() + " " + r.id() + " has no " + name);
        }
        return Response.bytes(r.fileType(name), data);
    }

    // ---- links, currency ----

    /** GET /links: the link buttons of the user's company and web user type, each with its seq. */
    Response links(Request q) {
        String companyId = q.companyId();
        String type = q.user() == null ? null : q.user().get("web_user_type");
        List<Row> out = new ArrayList<>();
        for (Row l : q.store.all("mobile_link")) {
            if ("N".equalsIgnoreCase(l.get("is_active"))
                    || (l.has("company_id") && !l.get("company_id").equalsIgnoreCase(companyId))
                    || (l.has("web_user_type") && !listContains(l.get("web_user_type"), type))) {
                continue;
            }
            Row c = l.publicCopy();
            if (!c.has("seq")) {
                c.set("seq", Integer.toString((out.size() + 1) * 10));
            }
            out.add(c);
        }
        return Response.list(out);
    }

    /** GET /links/{id}/icon: the link's icon (Picasso loads it without a token). */
    Response linkIcon(Request q) {
        return file(Crud.require(q, "mobile_link", q.path("id")), "icon");
    }

    /** GET /currency/currencyTypes, with __availableInCurrentCompany for the call's company. */
    Response currencyTypes(Request q) {
        String companyId = q.companyId();
        List<Row> out = new ArrayList<>();
        for (Row t : q.store.all("currency_type")) {
            Row c = t.publicCopy();
            if (!c.has("__availableInCurrentCompany")) {
                boolean available = !t.has("stub.companies") || listContains(t.get("stub.companies"), companyId);
                c.set("__availableInCurrentCompany", available ? "Y" : "N");
            }
            out.add(c);
        }
        return Response.list(out);
    }

    // ---- pickers ----

    /** GET /cities?city&state&zip: cities whose name and zip start with, and state equals, the values. */
    Response cities(Request q) {
        Search s = new Search(q.params()).alias("city", "name").alias("state", "state_id").alias("zip", "zip_code")
                .prefix("name", "zip_code").textIn("name", "state_id", "zip_code").sortBy("name", "state_id", "zip_code");
        return Response.list(s.apply(q.store.all("city")));
    }

    /**
     * GET /thumbs/{kind}?query&field&...: the picker of a kind with its columns and the rows that
     * contain the query (in the field given, else in any column) and match the other parameters.
     */
    Response thumbs(Request q) {
        String kind = q.path("kind");
        List<Row> defs = q.store.where("thumb", "kind", kind);
        if (defs.isEmpty()) {
            throw new HttpError(404, "No thumb kind " + kind);
        }
        Row def = defs.get(0);
        Row out = new Row("thumb");
        out.attributes().putAll(def.publicCopy().attributes());
        List<String> colNames = new ArrayList<>();
        for (Row col : def.children("col")) {
            Row c = col.publicCopy();
            if (!c.has("name")) {
                continue;
            }
            colNames.add(c.get("name"));
            setDefault(c, "title", c.get("name"));
            setDefault(c, "upshifted", "false");
            setDefault(c, "width", "10");
            out.add(c);
        }
        setDefault(out, "minSearchChars", "0");
        setDefault(out, "resultField", colNames.isEmpty() ? "id" : colNames.get(0));

        List<Row> candidates = def.has("stub.source") ? q.store.all(def.get("stub.source")) : def.children("row");
        String field = q.param("field");
        Search s = new Search(q.params()).ignore("field");
        s.textIn(field != null && !field.isEmpty() ? new String[] {field} : colNames.toArray(new String[0]));
        List<String> wanted = new ArrayList<>(colNames);
        if (!wanted.contains(out.get("resultField"))) {
            wanted.add(out.get("resultField"));
        }
        for (Row r : s.apply(candidates)) {
            Row row = new Row("row");
            for (String name : wanted) {
                row.set(name, r.get(name));
            }
            out.add(row);
        }
        return Response.xml(out);
    }

    private static void setDefault(Row r, String name, String value) {
        if (!r.has(name)) {
            r.set(name, value);
        }
    }

    /**
     * GET /geocode?addr1&addr2&city&state&zip: the position of a stored location at that address,
     * else of the city (by name and state, else by zip); 204 when none is known.
     */
    Response geocode(Request q) {
        String addr1 = norm(q.param("addr1"));
        String city = norm(q.param("city"));
        String state = norm(q.param("state"));
        String zip = norm(q.param("zip"));
        Row hit = null;
        if (!addr1.isEmpty()) {
            for (Row l : q.store.all("location")) {
                if (addr1.equals(norm(l.get("address1"))) && positioned(l)
                        && (city.isEmpty() || city.equals(norm(l.get("city_name"))))
                        && (state.isEmpty() || state.equals(norm(l.get("state"))))) {
                    hit = l;
                    break;
                }
            }
        }
        if (hit == null && !city.isEmpty()) {
            for (Row c : q.store.all("city")) {
                if (city.equals(norm(c.get("name"))) && (state.isEmpty() || state.equals(norm(c.get("state_id"))))
                        && positioned(c)) {
                    hit = c;
                    break;
                }
            }
        }
        if (hit == null && !zip.isEmpty()) {
            for (Row c : q.store.all("city")) {
                if (zip.equals(norm(c.get("zip_code"))) && positioned(c)) {
                    hit = c;
                    break;
                }
            }
        }
        if (hit == null) {
            return Response.noContent();
        }
        return Response.xml(Row.of("position", "latitude", hit.get("latitude"), "longitude", hit.get("longitude")));
    }

    private static boolean positioned(Row r) {
        return r.has("latitude") && r.has("longitude");
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ").toUpperCase(Locale.US);
    }

    /**
     * POST /drivers/{code}/confirmNotDriving?date&latitude&longitude&speed&course: records that the
     * driver's device is with a passenger (200, no body); 404 for an unknown driver, 400 without a date.
     */
    Response confirmNotDriving(Request q) {
        Row driver = Crud.require(q, "driver", q.path("code"));
        Row r = Row.of("not_driving", "driver_id", driver.id(), "date", q.requireParam("date"));
        if (q.user() != null) {
            r.set("user_id", q.user().id());
        }
        for (String p : Arrays.asList("latitude", "longitude", "speed", "course")) {
            if (q.param(p) != null) {
                r.set(p, q.param(p));
            }
        }
        q.store.add(r);
        return Response.text(200, "");
    }

    /** GET /ws/customerDevices?scac=: the server URL of a SCAC as plain text; 204 when unknown. */
    Response customerDevices(Request q) {
        String scac = q.param("scac", "").trim();
        List<Row> hits = scac.isEmpty() ? new ArrayList<Row>() : q.store.where("customer_device", "scac", scac);
        if (hits.isEmpty()) {
            return Response.noContent();
        }
        return Response.text(hits.get(0).get("url", q.baseUrl()));
    }

    /** GET /users?q=...: users whose id or name contains q, and that match the other parameters. */
    Response users(Request q) {
        Search s = new Search(q.params()).textIn("id", "name").sortBy("name", "id");
        return Response.list(s.apply(q.store.all("users")));
    }
}
