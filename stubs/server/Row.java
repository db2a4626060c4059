/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * A record of the stand-in's store: one XML element with its attributes, child records and text.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of the stand-in's data: its kind (the element name, e.g. "users", "company"), its
 * attributes in order, its child records and its text.
 * <p>
 * Names that start with {@code stub.} belong to the stand-in only and are never sent to the app:
 * attributes such as {@code stub.password}, and children such as {@code <stub.file>}, which holds
 * a binary file of the record (an icon, a logo) as Base64 or plain text.
 * <p>
 * (Called Row rather than Record so that {@code import server.*} does not clash with
 * {@code java.lang.Record} of newer JDKs.)
 */
public final class Row {
    /** Prefix of attribute and child names that are private to the stand-in. */
    public static final String PRIVATE = "stub.";
    /** Kind of the child records that hold files. */
    public static final String FILE = "stub.file";

    private final String kind;
    private final LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
    private final List<Row> children = new ArrayList<>();
    private String text;

    public Row(String kind) {
        if (kind == null || kind.isEmpty()) {
            throw new IllegalArgumentException("A record needs a kind");
        }
        this.kind = kind;
    }

    /** Builds a record from name/value pairs: {@code Row.of("users", "id", "ADMIN", "name", "Admin")}. */
    public static Row of(String kind, String... nameValuePairs) {
        Row r = new Row(kind);
        if (nameValuePairs.length % 2 != 0) {
            throw new IllegalArgumentException("Attributes come in name/value pairs");
        }
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            r.set(nameValuePairs[i], nameValuePairs[i + 1]);
        }
        return r;
    }

    public String kind() {
        return kind;
    }

    public String get(String name) {
        return attrs.get(name);
    }

    /** The value, or {@code dflt} when the attribute is missing or empty. */
    public String get(String name, String dflt) {
        String v = attrs.get(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    public boolean has(String name) {
        String v = attrs.get(name);
        return v != null && !v.isEmpty();
    }

    /** True for "Y", "true", "1" (any case). */
    public boolean isTrue(String name) {
        return truthy(attrs.get(name));
    }

    static boolean truthy(String v) {
        return v != null && ("Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v));
    }

    /** Sets an attribute; a null value removes it. */
    public Row set(String name, String value) {
        if (value == null) {
            attrs.remove(name);
        } else {
            attrs.put(name, value);
        }
        return this;
    }

    public Row remove(String name) {
        attrs.remove(name);
        return this;
    }

    /** The live attribute map, in document order. */
    public Map<String, String> attributes() {
        return attrs;
    }

    public String id() {
        return attrs.get("id");
    }

    /** The live list of child records. */
    public List<Row> children() {
        return children;
    }

    /** The child records of one kind (a new list holding the live records). */
    public List<Row> children(String childKind) {
        List<Row> out = new ArrayList<>();
        for (Row c : children) {
            if (c.kind.equals(childKind)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The first child of a kind, or null. */
    public Row child(String childKind) {
        for (Row c : children) {
            if (c.kind.equals(childKind)) {
                return c;
            }
        }
        return null;
    }

    public Row add(Row child) {
        children.add(child);
        return this;
    }

    /** Removes every child of a kind. */
    public Row removeChildren(String childKind) {
        for (Iterator<Row> it = children.iterator(); it.hasNext(); ) {
            if (it.next().kind.equals(childKind)) {
                it.remove();
            }
        }
        return this;
    }

    public String text() {
        return text;
    }

    public Row text(String value) {
        this.text = value;
        return this;
    }

    /** A deep copy. */
    public Row copy() {
        Row r = new Row(kind);
        r.attrs.putAll(attrs);
        r.text = text;
        for (Row c : children) {
            r.children.add(c.copy());
        }
        return r;
    }

    /** A deep copy without the stand-in's private attributes and children: what the app may see. */
    public Row publicCopy() {
        Row r = new Row(kind);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            if (!isPrivate(e.getKey())) {
                r.attrs.put(e.getKey(), e.getValue());
            }
        }
        r.text = text;
        for (Row c : children) {
            if (!isPrivate(c.kind)) {
                r.children.add(c.publicCopy());
            }
        }
        return r;
    }

    public static boolean isPrivate(String name) {
        return name.startsWith(PRIVATE);
    }

    // ---- files held by the record ----

    /** The file child with this name, or null. */
    public Row fileRecord(String name) {
        for (Row c : children) {
            if (c.kind.equals(FILE) && name.equals(c.get("name"))) {
                return c;
            }
        }
        return null;
    }

    /** The bytes of a file of this record, or null when it has none of that name. */
    public byte[] file(String name) {
        Row f = fileRecord(name);
        if (f == null) {
            return null;
        }
        String content = f.text == null ? "" : f.text;
        if ("base64".equalsIgnoreCase(f.get("encoding"))) {
            return Base64.getMimeDecoder().decode(content.trim());
        }
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /** The content type of a file of this record, or null. */
    public String fileType(String name) {
        Row f = fileRecord(name);
        return f == null ? null : f.get("content_type", "application/octet-stream");
    }

    /** Stores a file on the record, replacing one of the same name. */
    public Row setFile(String name, String contentType, byte[] data) {
        Row f = fileRecord(name);
        if (f == null) {
            f = new Row(FILE).set("name", name);
            children.add(f);
        }
        f.set("content_type", contentType).set("encoding", "base64");
        f.text = Base64.getEncoder().encodeToString(data);
        return this;
    }

    @Override
    public String toString() {
        return Xml.write(this, false);
    }
}
