/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * A reply to the app.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply: status, content type, body and extra headers. Error replies always carry a text body,
 * since the app's HTTP client reads the body of an error reply.
 */
public final class Response {
    public static final String XML = "application/xml; charset=UTF-8";
    public static final String TEXT = "text/plain; charset=UTF-8";

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** 200 with the public part of a record as the document. */
    public static Response xml(Row root) {
        return xml(200, root);
    }

    public static Response xml(int status, Row root) {
        return new Response(status, XML, Xml.document(root.publicCopy()).getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with {@code <list>} of the public part of the records. */
    public static Response list(Collection<Row> records) {
        return list("list", records);
    }

    public static Response list(String rootName, Collection<Row> records) {
        Row root = new Row(rootName);
        for (Row r : records) {
            root.add(r.publicCopy());
        }
        return new Response(200, XML, Xml.document(root).getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with a plain-text body. */
    public static Response text(String text) {
        return text(200, text);
    }

    public static Response text(int status, String text) {
        return new Response(status, TEXT, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String contentType, byte[] data) {
        return new Response(200, contentType, data);
    }

    /** 204 No Content: how the server says "nothing found" on several calls. */
    public static Response noContent() {
        return new Response(204, TEXT, new byte[0]);
    }

    /** An error with its message as the text body. */
    public static Response error(int status, String message) {
        String m = message == null || message.isEmpty() ? "HTTP " + status : message;
        return text(status, m);
    }

    public static Response notFound(String message) {
        return error(404, message);
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
