/*
 * Stand-in for the app's backend (not part of this repository): a small HTTP server on
 * 127.0.0.1 that keeps its data in memory, loaded at start from the seed files under
 * stubs/server/resources/seed, and answers the endpoints the app calls from that state.
 * Each area of the app has its own *Api class that registers its endpoints here.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {

    /** Answers one endpoint; the value returned is sent as JSON (a String as it is). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by a handler to answer {"result":"0","message":...}. */
    public static class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }

    /** A signed-in (or not yet signed-in) client. */
    public static class Session {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String csrfToken = UUID.randomUUID().toString();
        public volatile JsonObject user;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> seededRoutes;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public volatile Store store;
    LiveServer live;

    public Backend(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::exchange);
        store = Store.seeded();
        AccountApi.register(this);
        MarkApi.register(this);
        DataApi.register(this);
        UnitApi.register(this);
        OutlineApi.register(this);
        HomeApi.register(this);
        MineApi.register(this);
        LiveApi.register(this);
        StudyApi.register(this);
        StudentApi.register(this);
        seededRoutes = new HashMap<>(routes);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.setProperty("live.port", args.length > 1 ? args[1] : "8443");
        Backend backend = new Backend(port);
        backend.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port());
        System.out.println("live server stand-in on https://127.0.0.1:" + backend.live.port());
    }

    public void start() throws InterruptedException {
        server.start();
        live.start();
    }

    public void stop() throws Exception {
        live.stop();
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Back to the seed data and the registered routes; sessions are kept. */
    public void reset() {
        store = Store.seeded();
        routes.clear();
        routes.putAll(seededRoutes);
        live.closeAll();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The session a request names in its JSESSIONID cookie, or a new one. */
    Session session(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            session = new Session();
            sessions.put(session.id, session);
        }
        return session;
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            Req req = new Req(this, ex);
            Handler handler = routes.get(path);
            if (handler == null) {
                byte[] file = path.startsWith("/image/") ? store.file(path) : null;
                if (file == null) {
                    status = 404;
                    body = "{\"result\":\"0\",\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
                } else {
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                    body = file;
                }
            } else if ("POST".equals(ex.getRequestMethod()) && !req.csrfValid()) {
                status = 403;
                body = "{\"result\":\"0\",\"message\":\"CSRF token\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                body = reply(handler, req).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"result\":\"0\",\"message\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String reply(Handler handler, Req req) throws Exception {
        Object value;
        try {
            synchronized (this) {
                value = handler.handle(req);
            }
        } catch (Refusal refusal) {
            return result("0", refusal.getMessage()).toString();
        }
        if (value instanceof String) {
            return (String) value;
        }
        return value instanceof JsonElement ? value.toString() : GSON.toJson(value);
    }

    /** {"result":result,"message":message}. */
    public static JsonObject result(String result, Object message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.add("message", message instanceof JsonElement ? (JsonElement) message : GSON.toJsonTree(message));
        return reply;
    }

    /** {"result":"1","message":message}. */
    public static JsonObject ok(Object message) {
        return result("1", message);
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
