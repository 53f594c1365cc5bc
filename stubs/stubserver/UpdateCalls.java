/*
 * Keeps files and plugin versions in static maps guarded by the sFiles lock. A Range of the form
 * bytes=start-end is clamped to the file's last byte and answered 416 when start exceeds end.
 * Otherwise it is sent as 206 with a Content-Range: for example, bytes=100- on a 1000-byte file
 * sends bytes 100-999.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in server calls for downloads and updates: the files it holds (plugin APKs and APKs, added by a
 * test's Java call) are served at "file?name=…" with HTTP Range (206; 200 without Range, 404 unknown), and
 * "SdkExternalPluginUpdateCheck" answers a plugin's newest file: name, version, url and md5 of the file.
 */
public class UpdateCalls {

    private static final Map<String, byte[]> sFiles = new HashMap<>();
    /** plugin name -> {version, file name} */
    private static final Map<String, String[]> sPlugins = new HashMap<>();
    private static final List<String> sRequests = new ArrayList<>();

    static void register(SdkServer s) {
        s.on("SdkExternalPluginUpdateCheck", (form, ex) -> {
            String name = form.get("plugin_name");
            String[] plugin;
            synchronized (sFiles) {
                plugin = sPlugins.get(name);
            }
            if (plugin == null) {
                return SdkServer.fail("没有该插件: " + name);
            }
            return SdkServer.ok(new JSONObject().put("plugin_name", name).put("plugin_ver", Integer.parseInt(plugin[0]))
                    .put("update_url", url(plugin[1])).put("md5", md5(file(plugin[1]))).put("update_type", 1).put("content", name + " v" + plugin[0]));
        });
        s.on("file", (form, ex) -> {
            serve(ex, form.get("name"));
            return null;
        });
    }

    /** Holds a file for download and returns its url. */
    public static String addFile(String name, byte[] bytes) {
        synchronized (sFiles) {
            sFiles.put(name, bytes);
        }
        return url(name);
    }

    /** Holds a plugin's file as its newest version and returns its url. */
    public static String addPlugin(String pluginName, int version, byte[] bytes) {
        String name = pluginName + "_" + version + ".apk";
        synchronized (sFiles) {
            sPlugins.put(pluginName, new String[]{"" + version, name});
        }
        return addFile(name, bytes);
    }

    /** The file requests so far: "name Range-header" (Range "-" when absent). */
    public static List<String> requests() {
        synchronized (sFiles) {
            return new ArrayList<>(sRequests);
        }
    }

    public static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String url(String name) {
        return "http://127.0.0.1:" + SdkServer.PORT + "/file?name=" + name;
    }

    private static byte[] file(String name) {
        synchronized (sFiles) {
            return sFiles.get(name);
        }
    }

    private static void serve(HttpExchange ex, String name) throws Exception {
        byte[] bytes = file(name);
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (sFiles) {
            sRequests.add(name + " " + (range == null ? "-" : range));
        }
        if (bytes == null) {
            SdkServer.send(ex, 404, "text/plain", "no such file: " + name);
            return;
        }
        int start = 0;
        int end = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            start = Integer.parseInt(se[0].trim());
            if (se.length > 1 && !se[1].trim().isEmpty()) end = Math.min(end, Integer.parseInt(se[1].trim()));
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                SdkServer.send(ex, 416, "text/plain", "range not satisfiable");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        SdkServer.log("file " + name + " " + (range == null ? "200" : "206 " + start + "-" + end));
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
        OutputStream out = ex.getResponseBody();
        out.write(bytes, start, end - start + 1);
        out.close();
    }
}
