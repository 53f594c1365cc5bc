package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server calls for the core area:
 * - "SdkInit": the game's init data (login_sort tiles as DkmLoginTypeSelect reads them: name, logo
 *   "1" fast / "2" mobile / "3" account, icon tag "0".."4"; service_phone; partner_out; push ids).
 *   A test changes what the server answers through the public fields below.
 * - "game": the game page (the host's part) at AK_GAME_URL, which calls the SDK through the
 *   JavaScript bridge {@code akopenapi}.
 */
public class InitCalls {

    /** "1": the game is switched to the partner ("DKM") channel (ProxyChangeDkmPlugin.initChannel). */
    public static volatile String partnerOut = "0";
    /** The login types offered, or null for none (the client then shows its three defaults). */
    public static volatile JSONArray loginSort = defaultLoginSort();

    static JSONArray defaultLoginSort() {
        JSONArray sort = new JSONArray();
        try {
            sort.put(new JSONObject().put("name", "快速登陆").put("logo", "1").put("icon", "1"));
            sort.put(new JSONObject().put("name", "手机登陆").put("logo", "2").put("icon", "4"));
            sort.put(new JSONObject().put("name", "账号登陆").put("logo", "3").put("icon", "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sort;
    }

    /** Back to the answers above (for tests). */
    public static void reset() {
        partnerOut = "0";
        loginSort = defaultLoginSort();
    }

    static void register(SdkServer s) {
        s.on("SdkInit", (form, ex) -> {
            String gameId = form.get("game_id");
            if (gameId == null || gameId.isEmpty()) {
                return SdkServer.fail("缺少游戏参数 game_id");
            }
            JSONObject data = new JSONObject();
            if (loginSort != null) {
                data.put("login_sort", new JSONArray(loginSort.toString()));
            }
            data.put("service_phone", "020-12345678");
            data.put("partner_out", partnerOut);
            data.put("push_mi_app_id", "mi_" + gameId);
            data.put("push_mi_app_key", "mikey_" + gameId);
            data.put("push_oppo_app_key", "oppo_" + gameId);
            data.put("push_oppo_app_secret", "opposecret_" + gameId);
            SdkServer.log("init game " + gameId + " partner " + form.get("partner_id") + " partner_out " + partnerOut);
            return SdkServer.ok(data);
        });
        s.on("game", (form, ex) -> gamePage(form.get("user_id"), form.get("token")));
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The game's page: shows who is playing and offers the SDK's calls through akopenapi. */
    static String gamePage(String userId, String token) {
        String role = "{\"serverid\":\"1\",\"servername\":\"一服\",\"roleid\":\"" + esc(userId)
                + "\",\"rolename\":\"玩家" + esc(userId) + "\",\"rolelevel\":1}";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>game</title></head>\n<body>\n"
                + "<h3>游戏</h3>\n"
                + "<p id=\"user\">user_id: " + esc(userId) + "</p>\n"
                + "<p id=\"token\">token: " + esc(token) + "</p>\n"
                + "<button id=\"enter\" onclick='akopenapi.entergame(JSON.stringify(" + role + "))'>进入游戏</button>\n"
                + "<button id=\"logout\" onclick=\"akopenapi.logout()\">注销</button>\n"
                + "</body></html>\n";
    }
}
