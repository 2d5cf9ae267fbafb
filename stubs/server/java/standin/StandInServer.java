/*
 * Stand-in for the servers the app talks to (gateway, vendor API, mobile pages, downloads), started
 * in-process on loopback by the start launcher and by tests. The app reaches it through settings
 * only: the JVM's http.proxyHost/http.proxyPort send the app's plain-http hosts here. Each answer
 * is computed from the request and the data held in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;
        /** The body's bytes as they arrived (for binary uploads). */
        public byte[] bytes;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** One answer: status, content type and bytes. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests whose path ends with the route's suffix. */
    public interface Route {
        Reply answer(Request request) throws Exception;
    }

    private static StandInServer sInstance;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity;
    public final Accounts accounts = new Accounts();
    public final Gateway gateway = new Gateway(this);
    public final SignIn signIn = new SignIn(this);
    public final standin.im.ChatRest chatRest = new standin.im.ChatRest(this);
    public final Cities cities = new Cities(this);
    public final Platform platform = new Platform(this);
    public final HttpsProxy https = new HttpsProxy(this);
    public final Vendor vendor = new Vendor(this);
    public final H5Packages h5Packages = new H5Packages(this);
    public final Uploads uploads = new Uploads(this);
    public final TourServices tourServices = new TourServices(this);

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once per JVM and points the JVM's HTTP proxy settings at it. */
    public static synchronized StandInServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StandInServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sInstance.port()));
            System.setProperty("http.nonProxyHosts", "");
        }
        return sInstance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void route(String pathSuffix, Route route) {
        routes.put(pathSuffix, route);
    }

    /** The requests seen so far whose path ends with the suffix. */
    public int count(String pathSuffix) {
        int n = 0;
        for (Request r : requests) {
            if (r.path.endsWith(pathSuffix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Lets the app take in the answers of its requests before a test looks: idles the main looper
     * (without moving its clock) until no request is in flight and none was seen for 250 ms, at
     * most 10 s.
     */
    public static void settle() throws InterruptedException {
        StandInServer s = sInstance;
        long end = System.currentTimeMillis() + 10000;
        while (s != null && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (s.inFlight.get() == 0 && System.currentTimeMillis() - s.lastActivity > 250) {
                break;
            }
            Thread.sleep(20);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        lastActivity = System.currentTimeMillis();
        try {
            answer(exchange);
        } finally {
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        byte[] bytes = readBytes(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), new String(bytes, StandardCharsets.UTF_8));
        request.bytes = bytes;
        requests.add(request);
        Reply reply;
        Route route = null;
        String best = null;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (request.path.endsWith(e.getKey()) && (best == null || e.getKey().length() > best.length())) {
                best = e.getKey();
                route = e.getValue();
            }
        }
        try {
            reply = route == null ? new Reply(404, "text/plain", ("no route for " + request.path).getBytes(StandardCharsets.UTF_8))
                    : route.answer(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
