/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * The records the stand-in serves, held in memory and loaded from an XML data file.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Records in memory, by kind. The kind of a record is its element name, the same name the app's
 * parsers read ("users", "company", "city", "mobile_link", ...). Each kind has a key attribute,
 * "id" unless set otherwise.
 * <p>
 * Data file: any root element; each child is one record. Besides records it may hold
 * <ul>
 * <li>{@code <stub.include href="other.xml"/>}: loads another data file (relative to this one);</li>
 * <li>{@code <stub.key kind="thumb" field="kind"/>}: the key attribute of a kind;</li>
 * <li>{@code <stub.new for="orders" status="A"/>}: default values of new records of a kind.</li>
 * </ul>
 * Signed-in sessions (token to user) are kept here too.
 * <p>
 * All methods lock the store; the server also holds that lock while a handler runs, so a handler
 * may work on the live records it gets back.
 */
public class Store {
    /** Date-time format of the server's XML, e.g. 20240315143000-0500. */
    public static final String DATE_TIME_FORMAT = "yyyyMMddHHmmssZ";
    /** Kind of the records that give defaults for new records ({@code for} names the kind). */
    public static final String NEW_DEFAULTS = "stub.new";

    private final LinkedHashMap<String, List<Row>> kinds = new LinkedHashMap<>();
    private final Map<String, String> keyFields = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Date fixedNow;

    /** A signed-in session: the token the app sends as "Authorization: Token ..." and whose it is. */
    public static final class Session {
        public final String token;
        /** Key of the users record, or null for a PIN session without a user. */
        public final String userId;
        /** The PIN of a carrier-driver session, else null. */
        public final String pin;
        public final Date created;
        /** Values the app sent for this session, e.g. pushToken. */
        public final Map<String, String> values = new HashMap<>();

        Session(String token, String userId, String pin, Date created) {
            this.token = token;
            this.userId = userId;
            this.pin = pin;
            this.created = created;
        }
    }

    public Store() {
    }

    /** A store holding the records of a data file (and of the files it includes). */
    public static Store load(File file) throws IOException {
        Store s = new Store();
        s.loadFile(file);
        return s;
    }

    /** A store holding the records of a data document given as text. */
    public static Store fromXml(String xml) {
        Store s = new Store();
        s.addXml(xml);
        return s;
    }

    /** Adds the records of a data file. */
    public synchronized Store loadFile(File file) throws IOException {
        Row root = Xml.parse(file);
        addRoot(root, file.getAbsoluteFile().getParentFile());
        return this;
    }

    /** Adds the records of a data document given as text (includes are relative to the working directory). */
    public synchronized Store addXml(String xml) {
        try {
            addRoot(Xml.parse(xml), new File("."));
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return this;
    }

    private void addRoot(Row root, File dir) throws IOException {
        for (Row r : root.children()) {
            if (r.kind().equals("stub.include")) {
                File f = new File(r.get("href", ""));
                if (!f.isAbsolute()) {
                    f = new File(dir, f.getPath());
                }
                loadFile(f);
            } else if (r.kind().equals("stub.key")) {
                setKeyField(r.get("kind"), r.get("field"));
            } else {
                add(r);
            }
        }
    }

    // ---- records ----

    /** Adds a top-level record (kept as is, live) and returns it. */
    public synchronized Row add(Row r) {
        list(r.kind()).add(r);
        return r;
    }

    /** Adds a top-level record built from name/value pairs and returns it. */
    public synchronized Row add(String kind, String... nameValuePairs) {
        return add(Row.of(kind, nameValuePairs));
    }

    private List<Row> list(String kind) {
        List<Row> l = kinds.get(kind);
        if (l == null) {
            l = new ArrayList<>();
            kinds.put(kind, l);
        }
        return l;
    }

    /** The kinds present, in the order first added. */
    public synchronized Set<String> kinds() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(kinds.keySet()));
    }

    /** All records of a kind (a new list of the live records), in the order added. */
    public synchronized List<Row> all(String kind) {
        List<Row> l = kinds.get(kind);
        return l == null ? new ArrayList<Row>() : new ArrayList<>(l);
    }

    /** The first record of a kind (for single-row kinds such as dispatch_control), or null. */
    public synchronized Row first(String kind) {
        List<Row> l = kinds.get(kind);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    public synchronized String keyField(String kind) {
        String f = keyFields.get(kind);
        return f == null ? "id" : f;
    }

    public synchronized Store setKeyField(String kind, String field) {
        if (kind == null || field == null) {
            throw new IllegalArgumentException("stub.key needs kind and field");
        }
        keyFields.put(kind, field);
        return this;
    }

    /** The record of a kind whose key equals {@code id} (exactly, else ignoring case), or null. */
    public synchronized Row get(String kind, String id) {
        if (id == null) {
            return null;
        }
        String key = keyField(kind);
        Row loose = null;
        for (Row r : list(kind)) {
            String v = r.get(key);
            if (id.equals(v)) {
                return r;
            }
            if (loose == null && id.equalsIgnoreCase(v)) {
                loose = r;
            }
        }
        return loose;
    }

    /** Records of a kind whose attribute equals the value (ignoring case). */
    public synchronized List<Row> where(String kind, String attribute, String value) {
        List<Row> out = new ArrayList<>();
        for (Row r : list(kind)) {
            String v = r.get(attribute);
            if (v == null ? value == null : v.equalsIgnoreCase(value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Default values for a new record of a kind: the {@code <stub.new for="kind">} records' attributes. */
    public synchronized Row newRecord(String kind) {
        Row r = new Row(kind);
        for (Row d : where(NEW_DEFAULTS, "for", kind)) {
            for (Map.Entry<String, String> e : d.attributes().entrySet()) {
                if (!e.getKey().equals("for")) {
                    r.set(e.getKey(), e.getValue());
                }
            }
            for (Row c : d.children()) {
                r.add(c.copy());
            }
        }
        return r;
    }

    /**
     * Stores a new record (under {@code r.kind()}); gives it the next key when it has none.
     * Fails when a record of that key exists already.
     */
    public synchronized Row create(Row r) {
        String key = keyField(r.kind());
        if (!r.has(key)) {
            r.set(key, nextId(r.kind()));
        } else if (get(r.kind(), r.get(key)) != null) {
            throw new IllegalStateException(r.kind() + " " + r.get(key) + " exists already");
        }
        return add(r);
    }

    /**
     * Changes a stored record: each attribute of {@code changes} replaces the stored one (an empty
     * value clears it), and for each child kind present in {@code changes} the stored children of
     * that kind are replaced. Returns the stored record, or null when there is none of that key.
     */
    public synchronized Row update(String kind, String id, Row changes) {
        Row r = get(kind, id);
        if (r == null) {
            return null;
        }
        String key = keyField(kind);
        for (Map.Entry<String, String> e : changes.attributes().entrySet()) {
            if (e.getKey().equals(key) || Row.isPrivate(e.getKey())) {
                continue;
            }
            r.set(e.getKey(), e.getValue().isEmpty() ? null : e.getValue());
        }
        Set<String> replaced = new TreeSet<>();
        for (Row c : changes.children()) {
            if (Row.isPrivate(c.kind())) {
                continue;
            }
            if (replaced.add(c.kind())) {
                r.removeChildren(c.kind());
            }
            r.add(c.copy());
        }
        if (changes.text() != null) {
            r.text(changes.text());
        }
        return r;
    }

    /** Removes the record of a kind and key; false when there was none. */
    public synchronized boolean delete(String kind, String id) {
        Row r = get(kind, id);
        return r != null && remove(r);
    }

    /** Removes this very record (compared by identity). */
    public synchronized boolean remove(Row r) {
        List<Row> l = kinds.get(r.kind());
        if (l == null) {
            return false;
        }
        for (Iterator<Row> it = l.iterator(); it.hasNext(); ) {
            if (it.next() == r) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The next free key of a kind: one more than the largest numeric key, keeping its width. */
    public synchronized String nextId(String kind) {
        String key = keyField(kind);
        long max = 0;
        int width = 1;
        for (Row r : list(kind)) {
            String v = r.get(key);
            if (v != null && v.matches("\\d{1,18}")) {
                long n = Long.parseLong(v);
                if (n > max) {
                    max = n;
                }
                width = Math.max(width, v.length());
            }
        }
        String next = Long.toString(max + 1);
        while (next.length() < width) {
            next = "0" + next;
        }
        return next;
    }

    // ---- sessions ----

    /** Signs a user in (and/or a PIN) and returns the new token. */
    public synchronized String openSession(String userId, String pin) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x & 0xff));
        }
        Session s = new Session(token.toString(), userId, pin, now());
        sessions.put(s.token, s);
        return s.token;
    }

    /** For tests: a token for a stored user, as if the user had signed in. */
    public synchronized String tokenFor(String userId) {
        Row u = get("users", userId);
        if (u == null) {
            throw new IllegalArgumentException("No users record " + userId);
        }
        return openSession(u.get(keyField("users")), null);
    }

    /** The session of a token, or null. */
    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    /** The sessions open now (a copy). */
    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    // ---- clock ----

    /** The stand-in's time: the real time, or the time a test fixed with {@link #setNow}. */
    public synchronized Date now() {
        return fixedNow != null ? new Date(fixedNow.getTime()) : new Date();
    }

    /** Fixes the clock (null lets it run again). */
    public synchronized Store setNow(Date now) {
        fixedNow = now == null ? null : new Date(now.getTime());
        return this;
    }

    /** Now in the server's date-time format. */
    public String timestamp() {
        return format(now());
    }

    public static String format(Date d) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(d);
    }

    /** Parses the server's date-time format (the zone part may be left out); null when unreadable. */
    public static Date parseDate(String s) {
        if (s == null || s.trim().length() < 8) {
            return null;
        }
        String t = s.trim();
        String[] formats = {DATE_TIME_FORMAT, "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMdd"};
        for (String f : formats) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
                df.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = df.parse(t, pos);
                if (d != null && pos.getIndex() == t.length()) {
                    return d;
                }
            } catch (IllegalArgumentException ignored) {
                // try the next format
            }
        }
        return null;
    }

    // ---- dump ----

    /** The whole store as a data document (private names included), e.g. to save or inspect it. */
    public synchronized String toXml() {
        StringBuilder sb = new StringBuilder(Xml.PROLOGUE).append("<data>\n");
        for (Map.Entry<String, String> e : keyFields.entrySet()) {
            sb.append("  <stub.key kind=\"").append(Xml.escape(e.getKey(), true))
                    .append("\" field=\"").append(Xml.escape(e.getValue(), true)).append("\"/>\n");
        }
        for (List<Row> l : kinds.values()) {
            for (Row r : l) {
                sb.append(Xml.write(r, false));
            }
        }
        return sb.append("</data>\n").toString();
    }
}
