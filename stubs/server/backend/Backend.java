// The in-process replacement of the app's backend, for tests and the start: HTTP/1.1 on 127.0.0.1.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class Backend {
    private static Backend instance;
    /** MockWebServer logs every request at INFO; kept here so the level set on it stays. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final Store store = new Store();
    private final Map<String, Op> ops = new HashMap<>();
    private final Jwt jwt;
    /** Session ids ("sid" claim) of the tokens issued since the last reset. */
    private final Set<String> sessions = new HashSet<>();
    private final String url;
    /** How many requests have been answered so far. */
    private final AtomicInteger answered = new AtomicInteger();

    /** Starts the server once per class loader and points ApiHelper.URL ("fenvolix.api.url") at it. */
    public static synchronized Backend get() {
        if (instance == null) {
            instance = new Backend();
            System.setProperty("fenvolix.api.url", instance.url);
        }
        return instance;
    }

    private Backend() {
        SERVER_LOG.setLevel(Level.WARNING);
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        jwt = new Jwt(key);
        AuthOps.register(this);
        CatalogueOps.register(this);
        CartOps.register(this);
        CustomerOps.register(this);
        OrderOps.register(this);
        QuotationOps.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } finally {
                    answered.incrementAndGet();
                }
            }
        });
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        url = "http://127.0.0.1:" + server.getPort();
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        return url;
    }

    /** A path of the store made absolute on this server; a value with a scheme is kept. */
    public String link(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) {
            return path == null ? "" : path;
        }
        return url + (path.startsWith("/") ? "" : "/") + path;
    }

    public Store store() {
        return store;
    }

    /** How many requests have come in so far (the tests wait until it stops growing). */
    public int requestCount() {
        return server.getRequestCount();
    }

    /** How many of them have been answered (the tests wait until all are). */
    public int answerCount() {
        return answered.get();
    }

    /** Re-seeds the store and forgets every session (earlier tokens become invalid). */
    public void reset() {
        synchronized (store) {
            store.reset();
            sessions.clear();
        }
    }

    public void register(String opName, Op op) {
        synchronized (store) {
            ops.put(opName, op);
        }
    }

    /**
     * A signed token for that user of the "users" table, valid for lifetimeSeconds: claims
     * username, dealertype, dealerid, userrole, sid and exp.
     */
    public String issueToken(JsonObject user, long lifetimeSeconds) {
        synchronized (store) {
            String sid = store.guid();
            sessions.add(sid);
            JsonObject claims = new JsonObject();
            claims.addProperty("username", Store.text(user, "username"));
            claims.addProperty("dealertype", Store.text(user, "dealertype"));
            claims.addProperty("dealerid", Store.text(user, "dealerid"));
            claims.addProperty("userrole", Store.text(user, "userRole"));
            claims.addProperty("sid", sid);
            claims.addProperty("exp", System.currentTimeMillis() / 1000 + lifetimeSeconds);
            return jwt.make(claims);
        }
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath() == null ? "/" : request.getPath();
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        if ("GET".equals(request.getMethod())) {
            return file(path);
        }
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        synchronized (store) {
            Op op = ops.get(name);
            if (op == null) {
                return envelope("0", "Unknown operation: " + name, "404", JsonNull.INSTANCE);
            }
            JsonObject claims = null;
            if (!name.equals("Authenticate")) {
                try {
                    claims = verify(request.getHeader("Authorization"));
                } catch (Jwt.Invalid e) {
                    return new MockResponse().setStatus("HTTP/1.1 401 " + e.getMessage());
                }
            }
            JsonObject body;
            try {
                body = parse(request.getBody().readUtf8());
            } catch (RuntimeException e) {
                return envelope("0", "Request body is not a JSON object", "400", JsonNull.INSTANCE);
            }
            try {
                Call call = new Call(name, body, claims, store, this);
                JsonElement value = op.handle(call);
                return envelope("1", call.message, "", value == null ? JsonNull.INSTANCE : value);
            } catch (Fail f) {
                return envelope("0", f.getMessage(), f.errorcode, JsonNull.INSTANCE);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new MockResponse().setStatus("HTTP/1.1 500 Server Error");
            }
        }
    }

    private JsonObject verify(String authorization) throws Jwt.Invalid {
        String a = authorization == null ? "" : authorization.trim();
        if (!a.regionMatches(true, 0, "BEARER ", 0, 7)) {
            throw new Jwt.Invalid("Invalid token");
        }
        JsonObject claims = jwt.verify(a.substring(7).trim(), System.currentTimeMillis() / 1000);
        if (!sessions.contains(Store.text(claims, "sid"))) {
            throw new Jwt.Invalid("Invalid token");
        }
        return claims;
    }

    private static JsonObject parse(String text) {
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        JsonElement e = JsonParser.parseReader(reader);
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("not an object");
        }
        return e.getAsJsonObject();
    }

    private static MockResponse envelope(String result, String message, String errorcode, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        o.addProperty("errorcode", errorcode);
        o.add("value", value);
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(o.toString());
    }

    /** Images as the app builds their URLs: "/Service/<path>" or "/<path>". */
    private MockResponse file(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        p = decode(p);
        byte[] bytes = store.file(p);
        if (bytes == null && p.startsWith("Service/")) {
            bytes = store.file(p.substring("Service/".length()));
        }
        if (bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        String lower = p.toLowerCase();
        String type = lower.endsWith(".html") ? "text/html; charset=utf-8"
                : bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "image/png"
                : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    private static String decode(String p) {
        try {
            return java.net.URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return p;
        }
    }
}
