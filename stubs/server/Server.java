/*
 * Stand-in for the TMS server that the app talks to (XML over HTTP). Not part of the app: a small
 * HTTP server on a loopback port that serves the app's calls from records held in memory, for
 * tests (started in-process) and for the start command (java server.Server data.xml [port]).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The server stand-in.
 * <p>
 * In a test:
 * <pre>
 * Store store = new Store();
 * store.add("users", "id", "JSMITH", "name", "John Smith", "web_user_type", "U", "stub.password", "pw");
 * String url = Server.start(store);      // e.g. http://127.0.0.1:40123
 * ... point the "url" preference at it, sign in or set "deviceId" to store.tokenFor("JSMITH") ...
 * Server.stop();
 * </pre>
 * or, for several at once, {@code Server s = new Server(store); s.open(0); ... s.close();}.
 * <p>
 * From the command line: {@code java -cp <classes> server.Server stubs/server/sample-data.xml [port]}
 * prints the base URL on its first line and serves until stopped.
 * <p>
 * Calls go to the routes of the {@link Handler} classes of package {@code server}, which are found
 * by themselves (see {@link #discoverHandlers()}). While an action runs it holds the store's lock.
 */
public class Server {
    private static Server shared;

    private final Store store;
    private final Router router = new Router();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> handlerNames = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private String url;
    private volatile boolean verbose;

    /** A server over the store with the given handlers, or all the handlers found when none are given. */
    public Server(Store store, Handler... handlers) {
        this.store = store;
        List<Handler> list = new ArrayList<>();
        if (handlers.length == 0) {
            list.addAll(discoverHandlers());
        } else {
            Collections.addAll(list, handlers);
        }
        for (Handler h : list) {
            router.setOwner(h.getClass().getSimpleName());
            h.register(router);
            handlerNames.add(h.getClass().getSimpleName());
        }
    }

    // ---- the shared instance, for tests ----

    /** Starts a server over the store on a free loopback port (stopping one started before) and returns its base URL. */
    public static synchronized String start(Store store) {
        stop();
        Server s = new Server(store);
        s.open(0);
        shared = s;
        return s.url();
    }

    /** Stops the server that {@link #start(Store)} started, if any. */
    public static synchronized void stop() {
        if (shared != null) {
            shared.close();
            shared = null;
        }
    }

    /** The server that {@link #start(Store)} started, or null. */
    public static synchronized Server current() {
        return shared;
    }

    // ---- one instance ----

    /** Listens on 127.0.0.1 at the port (0: a free one) and returns the base URL. */
    public synchronized String open(int port) {
        if (http != null) {
            return url;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port + ": " + e.getMessage(), e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        url = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
        return url;
    }

    /** Stops listening. */
    public synchronized void close() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The base URL (no trailing slash), or null before {@link #open}. */
    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    public Router router() {
        return router;
    }

    /** The names of the handler classes in use. */
    public List<String> handlers() {
        return Collections.unmodifiableList(handlerNames);
    }

    /** The calls served so far, as "GET /metadata -> 200", oldest first. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void clearCalls() {
        calls.clear();
    }

    /** Prints each call on stderr. */
    public Server setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        Response resp;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            byte[] body = readAll(ex.getRequestBody());
            String rawPath = ex.getRequestURI().getRawPath();
            StringBuilder path = new StringBuilder();
            for (String s : Router.split(rawPath == null ? "/" : rawPath)) {
                path.append('/').append(s);
            }
            Request q = new Request(this, store, ex.getRequestMethod().toUpperCase(),
                    path.length() == 0 ? "/" : path.toString(), parseQuery(ex.getRequestURI().getRawQuery()),
                    copy(ex.getRequestHeaders()), body);
            synchronized (store) {
                resp = dispatch(q, rawPath == null ? "/" : rawPath);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            resp = Response.error(500, "Stand-in failure: " + t);
        }
        calls.add(line + " -> " + resp.status);
        if (verbose) {
            System.err.println("stand-in: " + line + " -> " + resp.status
                    + (resp.status >= 400 ? " " + resp.bodyText() : ""));
        }
        send(ex, resp);
    }

    /** Routes a call, checks who calls, and runs the action. */
    Response dispatch(Request q, String rawPath) {
        Router.Match m = router.find(q.method, rawPath);
        if (m.route == null) {
            if (m.otherMethod) {
                return Response.error(405, "The stand-in serves no " + q.method + " on " + q.path);
            }
            System.err.println("stand-in: no route for " + q);
            return Response.notFound("The stand-in serves no " + q.method + " " + q.path);
        }
        q.pathParams.putAll(m.params);
        boolean tokenOk = Auth.resolve(q);
        Router.Access access = m.route.access();
        if (!tokenOk && access != Router.Access.PUBLIC) {
            return Response.error(401, "Unknown or expired token").header("WWW-Authenticate", "Token realm=\"TMS\"");
        }
        if (access == Router.Access.USER && q.session == null) {
            return Response.error(401, "Not signed in").header("WWW-Authenticate", "Token realm=\"TMS\"");
        }
        try {
            Response r = m.route.action.handle(q);
            return r == null ? Response.noContent() : r;
        } catch (HttpError e) {
            Response r = Response.error(e.status, e.getMessage());
            if (e.status == 401) {
                r.header("WWW-Authenticate", "Token realm=\"TMS\"");
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(500, "Stand-in failure in " + m.route + ": " + e);
        }
    }

    private static void send(HttpExchange ex, Response resp) throws IOException {
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", resp.contentType);
            for (Map.Entry<String, String> e : resp.headers.entrySet()) {
                h.set(e.getKey(), e.getValue());
            }
            boolean noBody = resp.status == 204 || resp.status == 304 || "HEAD".equals(ex.getRequestMethod())
                    || resp.body.length == 0;
            ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
            if (!noBody) {
                OutputStream out = ex.getResponseBody();
                out.write(resp.body);
                out.flush();
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, List<String>> copy(Headers headers) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            m.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return m;
    }

    /** Query parameters, decoded (a value that does not decode is kept as sent). */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            List<String> l = m.get(name);
            if (l == null) {
                l = new ArrayList<>();
                m.put(name, l);
            }
            l.add(value);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---- handlers ----

    /**
     * Every public, concrete class of package {@code server} that implements {@link Handler} and has
     * a public no-argument constructor, found on the class path (folders and jars); CoreHandler first,
     * then by name.
     */
    public static List<Handler> discoverHandlers() {
        ClassLoader cl = Server.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = cl.getResources("server");
            while (roots.hasMoreElements()) {
                URL u = roots.nextElement();
                if ("file".equals(u.getProtocol())) {
                    File dir = new File(u.toURI());
                    String[] files = dir.list();
                    if (files != null) {
                        for (String f : files) {
                            if (f.endsWith(".class") && f.indexOf('$') < 0) {
                                names.add(f.substring(0, f.length() - 6));
                            }
                        }
                    }
                } else if ("jar".equals(u.getProtocol())) {
                    URLConnection c = u.openConnection();
                    if (c instanceof JarURLConnection) {
                        JarFile jar = ((JarURLConnection) c).getJarFile();
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            String n = en.nextElement().getName();
                            if (n.startsWith("server/") && n.endsWith(".class") && n.indexOf('/', 7) < 0
                                    && n.indexOf('$') < 0) {
                                names.add(n.substring(7, n.length() - 6));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("stand-in: cannot list package server: " + e);
        }
        List<Handler> out = new ArrayList<>();
        out.add(new CoreHandler());
        for (String n : names) {
            if (n.equals(CoreHandler.class.getSimpleName())) {
                continue;
            }
            try {
                Class<?> c = Class.forName("server." + n, false, cl);
                if (Handler.class.isAssignableFrom(c) && !c.isInterface()
                        && !Modifier.isAbstract(c.getModifiers()) && Modifier.isPublic(c.getModifiers())) {
                    out.add((Handler) c.getConstructor().newInstance());
                }
            } catch (NoSuchMethodException e) {
                System.err.println("stand-in: handler server." + n + " has no public no-argument constructor");
            } catch (Throwable t) {
                System.err.println("stand-in: cannot load server." + n + ": " + t);
            }
        }
        return out;
    }

    // ---- command line ----

    /** {@code java server.Server <data.xml> [port]}: serves the data file; prints the base URL. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java server.Server <data.xml> [port]");
            System.exit(2);
        }
        Store store = Store.load(new File(args[0]));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final Server s = new Server(store).setVerbose(true);
        String u = s.open(port);
        System.out.println(u);
        System.out.flush();
        System.err.println("stand-in: serving " + args[0] + " at " + u + " with " + s.handlers()
                + "; stop it with Ctrl-C");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.close();
            }
        });
        Thread.currentThread().join();
    }
}
