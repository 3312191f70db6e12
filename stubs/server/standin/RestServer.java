/*
 * Stand-in for the app's REST back end (its own server is not available here). A small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver) that keeps its state in memory and answers the paths that VolleyRequest and its
 * callers build (/v1/user/..., /v1/conference/..., /v1/enterprise/..., /v1/payment/..., /api/..., /callback/...,
 * /offers/...) in the JSON shapes that the callers parse. The app reaches it through the "nowconfer.server" setting.
 * Each area of the API registers its handlers here (UserApi, and the others beside it).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class RestServer {

    /** A handler answers one path; it returns the JSON body to send back. */
    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    /** A handler for a signed-in user's request; the request of an unknown session gets expired() instead. */
    public interface UserHandler {
        JSONObject handle(Call call, State.User user) throws Exception;
    }

    /** One request: method, query parameters, JSON (or form) body, headers, and the signed-in user if any. */
    public class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JSONObject body;
        public final Map<String, String> headers;
        public final byte[] raw;

        Call(String method, String path, Map<String, String> query, JSONObject body, Map<String, String> headers,
             byte[] raw) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
            this.raw = raw;
        }

        /** A value from the query string, else from the body. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            return body.optString(name, "");
        }

        /** The user whose session the request carries (session_id header, or session_id in the body). */
        public State.User user() {
            String session = headers.get("session_id");
            if (session == null || session.isEmpty()) {
                session = body.optString("session_id", "");
            }
            return state.userBySession(session);
        }
    }

    public final State state = new State();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> stores = new ConcurrentHashMap<>();
    /** Files that the server keeps and serves as they are (uploaded profile pictures), by path. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Starts a server with every area of the API on a free port of 127.0.0.1. */
    public static RestServer start() throws IOException {
        RestServer server = new RestServer();
        UserApi.register(server);
        WalletApi.register(server);
        ConferenceApi.register(server);
        CallApi.register(server);
        LiveApi.register(server);
        LegacyApi.register(server);
        EnterpriseApi.register(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The base address that the "nowconfer.server" setting takes, e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    int port() {
        return http.getAddress().getPort();
    }

    /** The state that one area of the API keeps (one instance of the class per server, made on first use). */
    @SuppressWarnings("unchecked")
    public <T> T store(Class<T> type) {
        return (T) stores.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The text of a data file beside these classes (on the class path), e.g. "plans.json". */
    static String dataFile(String name) throws IOException {
        try (InputStream in = RestServer.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Registers a handler for a path such as "/v1/user/requestOtp". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Registers a handler for a path that only a signed-in user may call. */
    public void userRoute(String path, UserHandler handler) {
        route(path, call -> {
            State.User user = call.user();
            return user == null ? expired() : handler.handle(call, user);
        });
    }

    public static JSONObject success(Object data) throws Exception {
        JSONObject reply = new JSONObject().put("status", "success").put("status_text", "Success");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    public static JSONObject failure(String statusText) throws Exception {
        return new JSONObject().put("status", "failure").put("status_text", statusText);
    }

    /** The answer to a request whose session is unknown: the app logs the user out or refreshes the session. */
    public static JSONObject expired() throws Exception {
        return failure("Invalid session");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        byte[] raw = readAll(exchange.getRequestBody());
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        JSONObject body = new JSONObject();
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        String type = headers.getOrDefault("content-type", "");
        try {
            if (text.startsWith("{")) {
                body = new JSONObject(text);
            } else if (type.contains("x-www-form-urlencoded")) {
                for (Map.Entry<String, String> e : parseForm(text).entrySet()) {
                    body.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception ignored) {
            // a body that is not JSON stays available as raw bytes (multipart uploads)
        }
        Handler handler = routes.get(path);
        byte[] file = files.get(path);
        if (handler == null && file != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        int code = 200;
        String reply;
        try {
            if (handler == null) {
                code = 404;
                reply = failure("No such API: " + path).toString();
            } else {
                reply = handler.handle(new Call(exchange.getRequestMethod(), path, query, body, headers, raw)).toString();
            }
        } catch (Exception e) {
            code = 500;
            reply = "{\"status\":\"failure\",\"status_text\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                map.put(key, value);
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
