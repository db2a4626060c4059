/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The calls of general/, imaging/, safety/ and sysadmin/: users, comments, contacts, images,
 * motor accidents and application locks.
 */
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Kinds of records used (element names as the app reads them):
 * <ul>
 * <li>{@code users} (see CoreHandler); {@code stub.password} is what changePassword checks;</li>
 * <li>{@code comments}: id, parent_row_type, parent_row_id, comment_type_id, comments,
 *     entered_user_id, entered_date, attach_filename; file {@code attachment};
 *     {@code comment_type}: id, descr;</li>
 * <li>{@code contact}: id, parent_row_type, parent_row_id, name, title, phone, ...;</li>
 * <li>{@code image}: id, descr, scanDate, imageCount, documentTypeId, {@code stub.row_type} and
 *     {@code stub.row_id} (the record it belongs to); files {@code pdf} or {@code tiff};</li>
 * <li>{@code motoraccident}: id, driver_id, status, ... (its comments are {@code comments} with
 *     parent_row_type "A");</li>
 * <li>{@code lockInfo}: lockId, lockType, userId, lockDate, with {@code <lockList>} children
 *     whose text is a locked item.</li>
 * </ul>
 */
public class GeneralHandler implements Handler {

    @Override
    public void register(Router r) {
        r.get("/users/search", q -> Response.list(new Search(q.params()).contains("name", "email_address")
                .sortBy("name", "id").apply(q.store.all("users"))));
        r.get("/users/new", q -> Crud.fresh(q, "users"));
        r.put("/users/create", this::createUser);
        r.put("/users/update", q -> Crud.update(q, "users"));
        r.post("/users/changePassword", this::changePassword);

        r.get("/comments/commentTypes", q -> Crud.search(q, "comment_type"));
        r.get("/comments/{rowType}/{id}", this::comments);
        r.put("/comments/create", this::createComment);
        r.put("/comments/update", this::updateComment);
        r.get("/comments/{id}/attachment", q -> attachment(q, false));
        r.get("/comments/{id}/thumbnail", q -> attachment(q, true));

        r.get("/contacts/{rowType}/{id}", q -> Response.list(children(q, "contact", q.path("rowType"), q.path("id"))));
        r.put("/contacts/create", q -> Crud.create(q, "contact"));
        r.put("/contacts/update", q -> Crud.update(q, "contact"));

        r.get("/images/{type}/{id}", this::images);
        r.get("/images/{id}", this::imagePdf);
        r.post("/images/{type}/{id}", this::addImage);

        r.get("/motorAccidents", this::accidents);
        r.get("/motorAccidents/new", q -> Crud.fresh(q, "motoraccident"));
        r.get("/motorAccidents/{id}", this::accident);
        r.put("/motorAccidents/create", this::createAccident);
        r.put("/motorAccidents/update", q -> accidentReply(q, Crud.updateRecord(q, "motoraccident")));

        r.get("/sysadmin/locks", q -> Response.list(q.store.all("lockInfo")));
        r.post("/sysadmin/locks/unlock", this::unlock);
    }

    // ---- users ----

    /** PUT /users/create: 400 without an id (the app leaves it out when nothing was typed). */
    Response createUser(Request q) {
        Row body = q.bodyXml();
        if (!body.has("id") || body.get("id").isEmpty() || "NULL".equals(body.get("id"))) {
            throw new HttpError(400, "A user ID is required");
        }
        return Crud.create(q, "users");
    }

    /**
     * POST /users/changePassword?current&password1&password2: the signed-in user's password;
     * 400 when the current one is wrong or the new ones differ or are empty.
     */
    Response changePassword(Request q) {
        Row user = q.requireUser();
        if (!q.param("current", "").equals(user.get("stub.password", ""))) {
            throw new HttpError(400, "The current password is not correct.");
        }
        String p1 = q.param("password1", "");
        if (p1.isEmpty() || !p1.equals(q.param("password2", ""))) {
            throw new HttpError(400, "The new passwords are empty or do not match.");
        }
        user.set("stub.password", p1);
        return Response.text("Password changed.");
    }

    // ---- comments ----

    /** The records of a kind that belong to a record (parent_row_type and parent_row_id). */
    static List<Row> children(Request q, String kind, String rowType, String id) {
        List<Row> out = new ArrayList<>();
        for (Row c : q.store.all(kind)) {
            if (rowType.equalsIgnoreCase(c.get("parent_row_type", "")) && id.equals(c.get("parent_row_id"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** GET /comments/{rowType}/{id}: {@code <list>} of the record's comments (empty list when none). */
    Response comments(Request q) {
        List<Row> out = new ArrayList<>();
        for (Row c : children(q, "comments", q.path("rowType"), q.path("id"))) {
            out.add(withTypeDescr(q, c));
        }
        return Response.list(out);
    }

    private static Row withTypeDescr(Request q, Row c) {
        Row out = c.publicCopy();
        Row type = q.store.get("comment_type", c.get("comment_type_id"));
        if (type != null && type.has("descr")) {
            out.set("__commentTypeDescr", type.get("descr"));
        }
        return out;
    }

    /**
     * PUT /comments/create with {@code <comments comment_type_id parent_row_type parent_row_id
     * comments [attachment]/>}: entered by the caller now; a Base64 attachment is kept as a file.
     */
    Response createComment(Request q) {
        Row body = Crud.as("comments", q.bodyXml());
        if (!body.has("parent_row_type") || !body.has("parent_row_id")) {
            throw new HttpError(400, "A comment needs parent_row_type and parent_row_id");
        }
        body.remove("id");
        body.set("entered_user_id", q.requireUser().id());
        body.set("entered_date", q.store.timestamp());
        keepAttachment(body, body);
        return Response.xml(withTypeDescr(q, q.store.create(body)));
    }

    /** PUT /comments/update with {@code <comments id .../>}. */
    Response updateComment(Request q) {
        Row body = Crud.as("comments", q.bodyXml());
        Row stored = Crud.require(q, "comments", body.get("id"));
        keepAttachment(body, stored);
        q.store.update("comments", stored.id(), body);
        return Response.xml(withTypeDescr(q, stored));
    }

    /** Moves the body's Base64 "attachment" into the stored record's file, named by its kind. */
    private static void keepAttachment(Row body, Row target) {
        String encoded = body.get("attachment");
        if (encoded == null) {
            return;
        }
        body.remove("attachment");
        byte[] data = java.util.Base64.getMimeDecoder().decode(encoded);
        String[] type = sniff(data);
        target.setFile("attachment", type[0], data);
        body.set("attach_filename", "attachment." + type[1]);
        if (target != body) {
            target.set("attach_filename", "attachment." + type[1]);
        }
    }

    /** Content type and extension of a file from its first bytes. */
    static String[] sniff(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) {
            return new String[] {"image/jpeg", "jpg"};
        }
        if (d.length > 4 && d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return new String[] {"image/png", "png"};
        }
        if (d.length > 4 && d[0] == '%' && d[1] == 'P' && d[2] == 'D' && d[3] == 'F') {
            return new String[] {"application/pdf", "pdf"};
        }
        return new String[] {"application/octet-stream", "bin"};
    }

    /** GET /comments/{id}/attachment (and /thumbnail): the comment's file; 404 when it has none. */
    Response attachment(Request q, boolean thumbnail) {
        Row c = Crud.require(q, "comments", q.path("id"));
        byte[] data = c.file("attachment");
        if (data == null) {
            throw new HttpError(404, "Comment " + c.id() + " has no attachment");
        }
        return Response.bytes(c.fileType("attachment"), data);
    }

    // ---- images ----

    /** GET /images/{type}/{id}: {@code <list>} of the record's images; 204 when it has none. */
    Response images(Request q) {
        List<Row> out = new ArrayList<>();
        for (Row i : q.store.all("image")) {
            if (q.path("type").equalsIgnoreCase(i.get("stub.row_type", "")) && q.path("id").equals(i.get("stub.row_id"))) {
                out.add(i);
            }
        }
        return out.isEmpty() ? Response.noContent() : Response.list(out);
    }

    /** GET /images/{id}: the image as a PDF (its stored PDF, else a one-page PDF naming it). */
    Response imagePdf(Request q) {
        Row i = Crud.require(q, "image", q.path("id"));
        byte[] pdf = i.file("pdf");
        return pdf != null ? Response.bytes("application/pdf", pdf) : Response.pdf(i.get("descr", "Image " + i.id()));
    }

    /** POST /images/{type}/{id}?description with a TIFF body: stores a new image of the record. */
    Response addImage(Request q) {
        byte[] body = q.body();
        boolean tiff = body.length > 4 && ((body[0] == 'I' && body[1] == 'I') || (body[0] == 'M' && body[1] == 'M'));
        if (!tiff) {
            throw new HttpError(400, "The image must be a TIFF");
        }
        Row i = Row.of("image", "descr", q.param("description", "Image"), "scanDate", q.store.timestamp(),
                "imageCount", "1", "stub.row_type", q.path("type"), "stub.row_id", q.path("id"));
        i.setFile("tiff", "image/tiff", body);
        q.store.create(i);
        return Response.xml(201, i);
    }

    // ---- motor accidents ----

    /** GET /motorAccidents?driver_id|q: {@code <list>} of the matching reports. */
    Response accidents(Request q) {
        return Response.list(new Search(q.params()).sortBy("accident_date", "id").apply(q.store.all("motoraccident")));
    }

    /** GET /motorAccidents/{id}: the report with its comments. */
    Response accident(Request q) {
        return accidentReply(q, Crud.require(q, "motoraccident", q.path("id")));
    }

    /** PUT /motorAccidents/create: the kind's defaults (e.g. status) fill what the body leaves out. */
    Response createAccident(Request q) {
        Row body = Crud.as("motoraccident", q.bodyXml());
        Row defaults = q.store.newRecord("motoraccident");
        for (java.util.Map.Entry<String, String> e : defaults.attributes().entrySet()) {
            if (!body.has(e.getKey())) {
                body.set(e.getKey(), e.getValue());
            }
        }
        return accidentReply(q, q.store.create(body));
    }

    private Response accidentReply(Request q, Row a) {
        Row out = a.publicCopy();
        out.removeChildren("comments");
        for (Row c : children(q, "comments", "A", a.id())) {
            out.add(withTypeDescr(q, c));
        }
        return Response.xml(out);
    }

    // ---- locks ----

    /**
     * POST /sysadmin/locks/unlock with {@code <lockInfo lockType><lockList>item</lockList>...}:
     * clears those items from the locks of that type; a lock left with no items goes. 404 when
     * nothing was locked.
     */
    Response unlock(Request q) {
        Row body = q.bodyXml();
        List<String> items = new ArrayList<>();
        for (Row l : body.children("lockList")) {
            items.add(l.text() == null ? "" : l.text().trim());
        }
        int cleared = 0;
        for (Row lock : q.store.all("lockInfo")) {
            if (!lock.get("lockType", "").equals(body.get("lockType", ""))) {
                continue;
            }
            for (Row l : lock.children("lockList")) {
                if (items.contains(l.text() == null ? "" : l.text().trim())) {
                    lock.children().remove(l);
                    cleared++;
                }
            }
            if (lock.children("lockList").isEmpty()) {
                q.store.remove(lock);
            }
        }
        if (cleared == 0) {
            throw new HttpError(404, "No such lock");
        }
        return Response.text(cleared + " lock(s) cleared.");
    }
}
