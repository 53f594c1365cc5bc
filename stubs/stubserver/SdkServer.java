/*
 * Keeps one loopback HttpServer per JVM on a cached thread pool and routes each request by its
 * path, minus the leading slash, to a registered Call. Query and URL-encoded body fields merge
 * into one form, with the body winning on a duplicate key. Every call is logged in received before
 * it is handled. An unknown name gets 404, and a handler that throws gets 500 with the exception
 * text.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's server (outside this product): a plain HTTP server on loopback that does the
 * work itself, in memory. Each call name is a path; the form fields (POST body or query) go to the
 * call's handler, which answers {"state":1|0,"msg":"…","data":{…}}, a page (String) or writes itself (null).
 * Each area registers its calls in {@link #start()}.
 */
public class SdkServer {

    /** The port AK_HOST in src/main/assets/ak_config.properties points at. */
    public static final int PORT = 18930;

    public interface Call {
        Object handle(Map<String, String> form, HttpExchange exchange) throws Exception;
    }

    private static SdkServer sInstance;
    private final HttpServer server;
    private final Map<String, Call> calls = new HashMap<>();
    /** Every call received, in order: "name form". */
    public final List<String> received = new ArrayList<>();

    private SdkServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized SdkServer start() throws Exception {
        if (sInstance == null) {
            sInstance = new SdkServer(PORT);
            AccountCalls.register(sInstance);
            BindCalls.register(sInstance);
            EventCalls.register(sInstance);
            PayCalls.register(sInstance);
            PushCalls.register(sInstance);
            InitCalls.register(sInstance);
            UpdateCalls.register(sInstance);
            ExitCalls.register(sInstance);
            sInstance.server.start();
            log("listening on http://127.0.0.1:" + PORT);
        }
        return sInstance;
    }

    public void on(String name, Call call) {
        calls.put(name, call);
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    public synchronized boolean wasCalled(String name) {
        for (String r : received) if (r.startsWith(name + " ")) return true;
        return false;
    }

    public static JSONObject ok(JSONObject data, String msg) throws Exception {
        return new JSONObject().put("state", 1).put("msg", msg).put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject ok(JSONObject data) throws Exception {
        return ok(data, "");
    }

    public static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("state", 0).put("msg", msg).put("data", new JSONObject());
    }

    static Map<String, String> parse(String s) throws Exception {
        Map<String, String> form = new HashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) form.put(URLDecoder.decode(pair, "UTF-8"), "");
            else form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private void serve(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring(1);
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            form.putAll(parse(body.toString("UTF-8")));
            synchronized (this) {
                received.add(name + " " + form);
            }
            log(name + " " + form);
            Call call = calls.get(name);
            Object answer = call == null ? null : call.handle(form, ex);
            if (call == null) {
                send(ex, 404, "text/plain", "no such call: " + name);
            } else if (answer instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) answer);
            }
        } catch (Exception e) {
            log("error " + e);
            try {
                send(ex, 500, "text/plain", e.toString());
            } catch (Exception ignored) {
            }
        }
    }

    public static void send(HttpExchange ex, int code, String type, String text) throws Exception {
        send(ex, code, type, text.getBytes("UTF-8"));
    }

    public static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
