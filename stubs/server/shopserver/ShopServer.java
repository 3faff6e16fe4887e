package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's shop server, which can't be had here: a small working replacement of
 * the whole back end (/ec_mobile/...) that answers the endpoints of com.gl.phone.app.ApiService
 * and com.my.pay.ApiService from an in-memory shop (see Shop), started from seed.json.
 * <p>
 * Run it with {@code java -cp <test-classes>:<gson jar> shopserver.ShopServer [port]} (8080 by
 * default), or in a test with {@code ShopServer.start(8080)} and {@code stop()}. Every SMS code
 * it sends is printed, and {@link #lastCode(String)} reads it back. The seed file is
 * stubs/server/seed.json relative to the working directory, or the system property
 * shopserver.seed.
 */
public class ShopServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Route> routes = new ArrayList<>();
    final Shop shop;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        shop = new Shop(base, System.getProperty("shopserver.seed", "stubs/server/seed.json"));
        shop.routes(this);
        http.createContext("/", this::handle);
        // One thread: the handlers share the shop's state without locks.
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port with a fresh shop read from the seed. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** For tests: from now on, requests to this method and path answer a non-zero status with the message. */
    public void refuse(String method, String path, String message) {
        route(method, path, r -> {
            throw new Fail(message);
        });
        routes.add(0, routes.remove(routes.size() - 1));
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastCode(String phone) {
        return shop.lastCode(phone);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("[shop-server] listening on http://127.0.0.1:" + port + "/");
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        String method;
        Pattern path;
        Handler handler;
    }

    /** Paths are written without a trailing slash; {x} is one path segment. */
    void route(String method, String path, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.path = Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]*)"));
        r.handler = handler;
        routes.add(r);
    }

    /** A failure that the app sees as a non-zero status with a message. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(String message) {
            this(1, message);
        }

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What a handler gets: path segments, query and form fields, body and headers. */
    static class Req {
        String method, contentType, auth;
        String[] segments;
        Map<String, List<String>> params = new LinkedHashMap<>();
        byte[] body;

        String seg(int i) {
            return segments[i];
        }

        String q(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        int num(String name, int def) {
            String v = q(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        Long lng(String name) {
            String v = q(name);
            return v == null || v.isEmpty() ? null : Long.valueOf(v);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            JsonObject o = GSON.fromJson(text(), JsonObject.class);
            return o == null ? new JsonObject() : o;
        }

        <T> T json(Class<T> type) {
            T t = GSON.fromJson(text(), type);
            if (t == null) throw new Fail("请求内容为空");
            return t;
        }

        List<String> list() {
            List<String> l = GSON.fromJson(text(), new TypeToken<List<String>>() {}.getType());
            return l == null ? new ArrayList<String>() : l;
        }
    }

    /** Raw bytes to send as they are (an uploaded file). */
    static class Bytes {
        final String type;
        final byte[] data;

        Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            r.body = readAll(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery(), r.params);
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(r.text(), r.params);
            }
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            out = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method.equals(r.method)) continue;
                r.segments = new String[m.groupCount() + 1];
                for (int i = 1; i <= m.groupCount(); i++) r.segments[i] = decode(m.group(i));
                out = route.handler.handle(r);
                if (out == null) out = ok(null);
                break;
            }
            if (out == null) {
                code = pathKnown ? 405 : 404;
                out = m("status", code, "message", pathKnown ? "Method Not Allowed" : "Not Found");
            }
        } catch (Fail f) {
            if (f.status == 404) code = 404;
            out = m("status", f.status, "message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = m("status", 500, "message", String.valueOf(e));
        }
        byte[] data;
        String type;
        if (out instanceof Bytes) {
            data = ((Bytes) out).data;
            type = ((Bytes) out).type;
        } else {
            data = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String s, Map<String, List<String>> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> l = into.get(k);
            if (l == null) into.put(k, l = new ArrayList<>());
            l.add(v);
        }
    }

    /** Percent-decodes a path segment ('+' stays a plus sign there). */
    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    /** A JSON object from alternating keys and values; null values are left out when sent. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object data) {
        return m("status", 0, "message", "成功", "data", data);
    }

    /** One page of a list, as the app's paged responses carry it; pageNum starts at 0. */
    static Map<String, Object> page(List<?> all, int pageNum, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, pageNum) * Math.max(1, pageSize));
        int to = Math.min(all.size(), from + Math.max(1, pageSize));
        return m("content", new ArrayList<Object>(all.subList(from, to)), "number", pageNum, "size", pageSize,
                "totalElements", all.size(), "last", to >= all.size());
    }
}
