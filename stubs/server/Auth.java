/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * Sign-in: Basic credentials against the users records, and the tokens of later calls.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * How callers prove who they are.
 * <ul>
 * <li>POST /users/login sends "Authorization: Basic ..." with the user's id and password; the
 *     password is the users record's {@code stub.password}. A user with {@code is_active="N"}
 *     cannot sign in.</li>
 * <li>Every later call sends "Authorization: Token &lt;token&gt;", the token that the sign-in
 *     returned; {@link Store#openSession} makes them and {@link Store#session} finds them.</li>
 * </ul>
 */
public final class Auth {
    /** The users record attribute that holds the password. */
    public static final String PASSWORD = "stub.password";

    private Auth() {
    }

    /** The user name and password of a Basic Authorization header, or null. */
    public static String[] basic(Request q) {
        String h = q.header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon < 0) {
                return null;
            }
            return new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The token of a "Token ..." Authorization header, or null. */
    public static String token(Request q) {
        String h = q.header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Token ", 0, 6)) {
            return null;
        }
        String t = h.substring(6).trim();
        return t.isEmpty() ? null : t;
    }

    /** The user that these credentials sign in, or null (unknown user, wrong password, inactive). */
    public static Row check(Store store, String userName, String password) {
        if (userName == null || password == null) {
            return null;
        }
        Row u = store.get("users", userName.trim());
        if (u == null || !password.equals(u.get(PASSWORD)) || "N".equalsIgnoreCase(u.get("is_active"))) {
            return null;
        }
        return u;
    }

    /**
     * Reads the token of a call into the request's session and user. Returns false when a token
     * was sent that no session has (or whose user is gone).
     */
    static boolean resolve(Request q) {
        String token = token(q);
        if (token == null) {
            return true;
        }
        Store.Session s = q.store.session(token);
        if (s == null) {
            return false;
        }
        Row user = null;
        if (s.userId != null) {
            user = q.store.get("users", s.userId);
            if (user == null) {
                return false;
            }
        }
        q.session = s;
        q.user = user;
        return true;
    }
}
