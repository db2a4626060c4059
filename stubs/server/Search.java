/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * Filters records on the query parameters of a search call.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Generic search: each query parameter names an attribute (directly or through {@link #alias})
 * and keeps the records whose attribute matches its value. Matching ignores case; "Y"/"N" also
 * match "true"/"false"; a value with {@code *} or {@code %} is a wildcard pattern; a value
 * starting with {@code <>} means "not equal" ({@code <>} alone: not empty). Attributes marked
 * {@link #prefix} match on the start of the value, {@link #contains} anywhere in it. A date criterion (the
 * server's format or M/d/yyyy) keeps the records whose date attribute falls on that day.
 * <p>
 * The free-text parameters ("q" and "query" unless changed with {@link #text}) keep records that
 * contain the text in any of the text attributes (all public attributes unless given).
 * A parameter whose attribute no candidate record has is ignored, as are {@link #ignore}d ones.
 * <pre>
 * List&lt;Row&gt; hits = new Search(q.params()).alias("city", "name").prefix("name")
 *         .sortBy("name").apply(q.store.all("city"));
 * </pre>
 */
public final class Search {
    private final Map<String, String> params;
    private final Map<String, String> aliases = new HashMap<>();
    private final Set<String> prefix = new HashSet<>();
    private final Set<String> contains = new HashSet<>();
    private final Set<String> ignored = new HashSet<>(Arrays.asList(
            "limit", "offset", "maxResults", "max", "field", "_", "includeContacts", "includeComments"));
    private Set<String> textParams = new HashSet<>(Arrays.asList("q", "query"));
    private String[] textAttributes = new String[0];
    private String[] sortBy = new String[0];
    private final List<String> ignoredNow = new ArrayList<>();

    public Search(Map<String, String> params) {
        this.params = new LinkedHashMap<>(params);
    }

    /** The parameter {@code param} filters on {@code attribute}. */
    public Search alias(String param, String attribute) {
        aliases.put(param, attribute);
        return this;
    }

    public Search prefix(String... attributes) {
        prefix.addAll(Arrays.asList(attributes));
        return this;
    }

    public Search contains(String... attributes) {
        contains.addAll(Arrays.asList(attributes));
        return this;
    }

    public Search ignore(String... parameters) {
        ignored.addAll(Arrays.asList(parameters));
        return this;
    }

    /** The free-text parameters and the attributes they search (none given: all public ones). */
    public Search text(Collection<String> parameters, String... attributes) {
        textParams = new HashSet<>(parameters);
        textAttributes = attributes;
        return this;
    }

    /** Attributes the free text searches (the parameters stay "q" and "query"). */
    public Search textIn(String... attributes) {
        textAttributes = attributes;
        return this;
    }

    /** Sorts the hits by these attributes (ignoring case; numbers by value). */
    public Search sortBy(String... attributes) {
        sortBy = attributes;
        return this;
    }

    /** The parameters that the last {@link #apply} ignored because no record had their attribute. */
    public List<String> ignoredParams() {
        return Collections.unmodifiableList(ignoredNow);
    }

    /** The records that match every parameter. */
    public List<Row> apply(Collection<Row> records) {
        ignoredNow.clear();
        Map<String, String> filters = new LinkedHashMap<>();
        List<String> texts = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String name = e.getKey();
            String value = e.getValue();
            if (value == null || value.isEmpty() || ignored.contains(name)) {
                continue;
            }
            if (textParams.contains(name)) {
                texts.add(value);
                continue;
            }
            String attr = aliases.containsKey(name) ? aliases.get(name) : name;
            if (Row.isPrivate(attr) || !anyHas(records, attr)) {
                ignoredNow.add(name);
                continue;
            }
            filters.put(attr, value);
        }
        List<Row> out = new ArrayList<>();
        for (Row r : records) {
            boolean ok = true;
            for (Map.Entry<String, String> f : filters.entrySet()) {
                if (!matches(f.getKey(), r.get(f.getKey()), f.getValue())) {
                    ok = false;
                    break;
                }
            }
            for (String t : texts) {
                if (ok && !containsText(r, t)) {
                    ok = false;
                }
            }
            if (ok) {
                out.add(r);
            }
        }
        if (sortBy.length > 0) {
            Collections.sort(out, comparator(sortBy));
        }
        return out;
    }

    private static boolean anyHas(Collection<Row> records, String attr) {
        for (Row r : records) {
            if (r.get(attr) != null) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(String attr, String actual, String wanted) {
        if (wanted.startsWith("<>")) {
            String not = wanted.substring(2);
            if (not.isEmpty()) {
                return actual != null && !actual.isEmpty();
            }
            return !same(actual, not);
        }
        if (actual == null) {
            return false;
        }
        if (wanted.indexOf('*') >= 0 || wanted.indexOf('%') >= 0) {
            return glob(wanted).matcher(actual).matches();
        }
        if (prefix.contains(attr)) {
            return actual.toLowerCase(Locale.US).startsWith(wanted.toLowerCase(Locale.US));
        }
        if (contains.contains(attr)) {
            return actual.toLowerCase(Locale.US).contains(wanted.toLowerCase(Locale.US));
        }
        Date stored = Store.parseDate(actual);
        Date day = stored == null ? null : Request.date(wanted);
        if (day != null) {
            // A date criterion (e.g. "01/12/2027" from a form) keeps the records whose date falls on that day.
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
            return f.format(stored).equals(f.format(day));
        }
        return same(actual, wanted);
    }

    /** Equal ignoring case, with Y/N the same as true/false. */
    static boolean same(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        Boolean x = bool(a);
        Boolean y = bool(b);
        return x != null && x.equals(y);
    }

    private static Boolean bool(String s) {
        if ("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("N".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        return null;
    }

    private static Pattern glob(String wanted) {
        StringBuilder re = new StringBuilder();
        for (char c : wanted.toCharArray()) {
            if (c == '*' || c == '%') {
                re.append(".*");
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private boolean containsText(Row r, String text) {
        String t = text.toLowerCase(Locale.US);
        if (textAttributes.length > 0) {
            for (String a : textAttributes) {
                String v = r.get(a);
                if (v != null && v.toLowerCase(Locale.US).contains(t)) {
                    return true;
                }
            }
            return false;
        }
        for (Map.Entry<String, String> e : r.attributes().entrySet()) {
            if (!Row.isPrivate(e.getKey()) && e.getValue().toLowerCase(Locale.US).contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** Orders records by attributes: numbers by value, other text ignoring case, missing last. */
    public static Comparator<Row> comparator(final String... attributes) {
        return new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                for (String attr : attributes) {
                    int c = compareValues(a.get(attr), b.get(attr));
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        };
    }

    static int compareValues(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }
}
