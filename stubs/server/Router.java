/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * Routes calls by method and path to the handlers' actions.
 */
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The routing table. Patterns are paths whose segments may be {@code {name}} (one segment) or, as
 * the last segment, {@code {name*}} (the rest of the path): "/links/{id}/icon", "/brandings/{id}/{field}".
 * When several routes fit, the one with more literal segments wins, so "/users/search" beats
 * "/users/{id}". A route needs a signed-in user unless marked {@link Route#open()} or
 * {@link Route#optionalUser()}.
 */
public final class Router {

    /** Who may call a route. */
    public enum Access {
        /** Anyone; a token, if sent, is still read. */
        PUBLIC,
        /** Anyone without a token; a token that is sent must be valid (else 401). */
        OPTIONAL_USER,
        /** A valid token is needed (else 401). */
        USER
    }

    /** What a route does. */
    public interface Action {
        Response handle(Request request) throws Exception;
    }

    /** One route. */
    public static final class Route {
        public final String method;
        public final String pattern;
        final String[] segments;
        final Action action;
        final String owner;
        Access access = Access.USER;

        Route(String method, String pattern, Action action, String owner) {
            this.method = method;
            this.pattern = pattern;
            this.segments = split(pattern);
            this.action = action;
            this.owner = owner;
        }

        /** Anyone may call it (sign-in calls, icons, public look-ups). */
        public Route open() {
            access = Access.PUBLIC;
            return this;
        }

        /** Works signed in or not; a token that is sent must still be valid. */
        public Route optionalUser() {
            access = Access.OPTIONAL_USER;
            return this;
        }

        public Access access() {
            return access;
        }

        int literals() {
            int n = 0;
            for (String s : segments) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            return n;
        }

        /** Fills {@code params} and returns true when the path fits. */
        boolean match(String[] path, Map<String, String> params) {
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("*}")) {
                    StringBuilder rest = new StringBuilder();
                    for (int j = i; j < path.length; j++) {
                        if (j > i) {
                            rest.append('/');
                        }
                        rest.append(path[j]);
                    }
                    params.put(s.substring(1, s.length() - 2), rest.toString());
                    return true;
                }
                if (i >= path.length) {
                    return false;
                }
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            return segments.length == path.length;
        }

        @Override
        public String toString() {
            return method + " " + pattern + " (" + access + ", " + owner + ")";
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private String owner = "?";

    void setOwner(String owner) {
        this.owner = owner;
    }

    public Route get(String pattern, Action action) {
        return add("GET", pattern, action);
    }

    public Route post(String pattern, Action action) {
        return add("POST", pattern, action);
    }

    public Route put(String pattern, Action action) {
        return add("PUT", pattern, action);
    }

    public Route delete(String pattern, Action action) {
        return add("DELETE", pattern, action);
    }

    /** A route for a method given by name ("GET", "POST", ...). */
    public Route add(String method, String pattern, Action action) {
        Route r = new Route(method.toUpperCase(), pattern, action, owner);
        for (Route old : routes) {
            if (old.method.equals(r.method) && old.pattern.equals(r.pattern)) {
                System.err.println("stand-in: " + r + " repeats " + old + "; the first one is kept");
            }
        }
        routes.add(r);
        return r;
    }

    /** The routes, in the order added. */
    public List<Route> routes() {
        return new ArrayList<>(routes);
    }

    /** The result of looking a call up. */
    static final class Match {
        Route route;
        final Map<String, String> params = new java.util.LinkedHashMap<>();
        /** True when some route fits the path but not the method. */
        boolean otherMethod;
    }

    Match find(String method, String path) {
        String[] p = split(path);
        Match best = new Match();
        int bestScore = -1;
        for (Route r : routes) {
            Map<String, String> params = new java.util.LinkedHashMap<>();
            if (!r.match(p, params)) {
                continue;
            }
            if (!r.method.equals(method)) {
                best.otherMethod = true;
                continue;
            }
            int score = r.literals() * 2 + (r.pattern.endsWith("*}") ? 0 : 1);
            if (score > bestScore) {
                bestScore = score;
                best.route = r;
                best.params.clear();
                best.params.putAll(params);
            }
        }
        return best;
    }

    /** Splits a path into decoded segments ("+" stays "+"; "%2F" becomes "/" inside a segment). */
    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(decodeSegment(s));
            }
        }
        return out.toArray(new String[0]);
    }

    static String decodeSegment(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
