// Test stand-in for the game's server (not the real server): a small HTTP server on the host and
// port of the app's server_url setting (loopback) that tests start in-process. State lives in
// memory (World); every reply is computed from the requests. Requests are POSTs with urlencoded
// form fields (character/upload_image: multipart/form-data with CRLF line ends, file in "image");
// replies are JSON objects (book/classes: a bare array). Portraits are served by GET under images/.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameServer {

    /** One request endpoint: returns a JSONObject or JSONArray, or throws Fail for an ERROR reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer {"status":"ERROR","message":...}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    static final class Upload {
        String fileName = "";
        byte[] data = new byte[0];
    }

    /** A parsed request: the form fields, uploaded files, and the session's user when there is one. */
    static final class Req {
        final String path;
        final Map<String, String> form = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        World.Session session;
        World.User user;

        Req(String path) {
            this.path = path;
        }

        /** The field, trimmed; "" when absent. */
        String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        /** The field exactly as sent (passwords). */
        String raw(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        long id(String key, String what) {
            try {
                return Long.parseLong(get(key));
            } catch (NumberFormatException e) {
                throw new Fail("Unknown " + what + ".");
            }
        }
    }

    private static final class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    final World world;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String prefix;
    private final Map<String, Route> routes = new HashMap<>();

    /** Starts the stand-in at the host, port (and path) of the app's base URL, e.g. "http://127.0.0.1:8027/". */
    public static GameServer start(String baseUrl) {
        try {
            return new GameServer(baseUrl);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private GameServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        prefix = path.endsWith("/") ? path : path + "/";
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 64);
        // with the real port when the setting named port 0
        world = new World("http://" + uri.getHost() + ":" + http.getAddress().getPort() + prefix);
        AccountApi.install(this);
        CharacterApi.install(this);
        InviteApi.install(this);
        PurchaseApi.install(this);
        GameApi game = GameApi.install(this);
        PartyApi.install(this);
        ChatApi.install(this);
        ItemApi.install(this, game, TradeApi.install(this, game));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(prefix, this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void route(String path, boolean needsSession, Handler handler) {
        routes.put(path, new Route(needsSession, handler));
    }

    /** The handler routed at the path, for a route that answers some requests itself and hands on the others. */
    Handler handler(String path) {
        return routes.get(path).handler;
    }

    static JSONObject error(String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", "ERROR");
            o.put("success", "false"); // character/upload_image reads "success" instead of "status"
            o.put("error", 1);         // trade/get_items reads "error" instead of "status"
            o.put("message", message);
        } catch (Exception ignored) {
        }
        return o;
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            if (path.startsWith("images/") && "GET".equals(ex.getRequestMethod())) {
                World.Image img;
                synchronized (world) {
                    img = world.imageByPath(path.substring("images/".length()));
                }
                if (img == null) {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, img.type, img.data);
                }
                return;
            }
            Req r = parse(ex, path);
            Object reply;
            synchronized (world) {
                reply = dispatch(r);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "application/json", error("Server error: " + t).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        Route route = routes.get(r.path);
        if (route == null) {
            return error("Unknown request: " + r.path);
        }
        r.session = world.sessions.get(r.get("session_id"));
        r.user = r.session == null ? null : world.users.get(r.session.userId);
        if (route.needsSession && r.user == null) {
            return error("Access denied!");
        }
        try {
            return route.handler.handle(r);
        } catch (Fail f) {
            return error(f.getMessage());
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request parsing: urlencoded body, or multipart/form-data ----

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Parts are cut at "--boundary" (lines end in CRLF); the body is read as ISO-8859-1 so that bytes map 1:1 to chars. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break; // closing delimiter
            }
            int next = all.indexOf(delim, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start, next);
            part = part.startsWith("\r\n") ? part.substring(2) : part;
            part = part.endsWith("\r\n") ? part.substring(0, part.length() - 2) : part;
            int sep = part.indexOf("\r\n\r\n");
            if (sep >= 0) {
                String headers = part.substring(0, sep);
                String content = part.substring(sep + 4);
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        Upload u = new Upload();
                        u.fileName = fileName;
                        u.data = content.getBytes(StandardCharsets.ISO_8859_1);
                        r.files.put(name, u);
                    } else {
                        r.form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }
}
