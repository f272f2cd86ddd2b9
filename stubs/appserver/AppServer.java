package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app server, which cannot be reached here. It answers the paths the app calls,
 * on a loopback port, from state kept in memory ({@link Store}) and a seed catalogue
 * (catalog.json). Requests are GETs with query parameters or form posts whose "androidParam" field
 * holds JSON; answers are JSON. Start it alone with {@link #main}; tests start it on port 0.
 * Each area's endpoints are registered by its own class (HomeApi, ProductApi, AccountApi, ...).
 */
public class AppServer {

    /**
     * One endpoint; it returns the answer (a JsonElement, a String or byte[]).
     */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /**
     * What a request carries, already parsed.
     */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        /**
         * The JSON of the "androidParam" form field, or an empty object.
         */
        public JsonObject param = new JsonObject();
        public String contentType;
        public byte[] body;
        /**
         * The user whose token the request carries, or null.
         */
        public Store.User user;
    }

    public final Store store;
    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public AppServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        HomeApi.register(this);
        ProductApi.register(this);
        CategoryApi.register(this);
        AccountApi.register(this);
        CenterApi.register(this);
        CertifyApi.register(this);
        CreditApi.register(this);
        OrderApi.register(this);
    }

    public AppServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The address the app's NetUtil is pointed at (system property annie.server).
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void on(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /**
     * Writes a line to the server's log (standard output), where SMS codes go instead of a phone.
     */
    public void log(String line) {
        log.add(line);
        System.out.println("[appserver] " + line);
    }

    public List<String> logLines() {
        return new ArrayList<>(log);
    }

    // ---- answers ----

    public static JsonObject answer(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject success() {
        return answer("success", "");
    }

    public static JsonObject fail(String message) {
        return answer("fail", message);
    }

    // ---- plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request r = parse(ex);
            Endpoint endpoint = routes.get(r.path);
            if (endpoint == null) {
                code = 404;
                out = fail("no_such_path").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = endpoint.handle(r);
                if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                    type = "application/octet-stream";
                } else {
                    String text = String.valueOf(answer);
                    if (text.startsWith("<")) {
                        type = "text/html; charset=utf-8";
                    }
                    out = text.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            code = 500;
            out = fail("server_error").toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = readAll(ex.getRequestBody());
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(r.body, StandardCharsets.UTF_8), r.form);
        }
        String json = r.form.get("androidParam");
        if (json != null && !json.isEmpty()) {
            JsonElement p = JsonParser.parseString(json);
            if (p.isJsonObject()) {
                r.param = p.getAsJsonObject();
            }
        }
        r.user = store.userByToken(tokenOf(r.param.get("token")));
        return r;
    }

    /**
     * The app sends "token" either as the stored JSON object or as a string holding that JSON.
     */
    static String tokenOf(JsonElement t) {
        if (t == null || t.isJsonNull()) {
            return null;
        }
        if (t.isJsonPrimitive()) {
            String s = t.getAsString();
            if (!s.trim().startsWith("{")) {
                return s;
            }
            t = JsonParser.parseString(s);
        }
        JsonElement inner = t.getAsJsonObject().get("token");
        return inner == null || inner.isJsonNull() ? null : inner.getAsString();
    }

    static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    /**
     * Starts the server alone: java appserver.AppServer [port] (default 8080).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer server = new AppServer(port).start();
        server.log("listening on " + server.url());
        // the server side's own work, typed on the console: "ship ORDER_ID" ships a paid order
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && "ship".equals(words[0])) {
                server.log(OrderApi.ship(server, words[1]) ? "order " + words[1] + " shipped" : "no paid order " + words[1] + " to ship");
            }
        }
    }
}
