package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server calls for push and tips. The stand-in keeps a push list and a tips list (a test adds
 * entries with {@link #addPush}/{@link #addTip}; an entry without "user_id" is for every user);
 * "SdkPushOnline"/"SdkTipsonline" answer the logged-in user's entries as data.list. "SdkPushSign" registers
 * a vendor push id by type (2 Xiaomi, 3 Huawei, 21 vivo); "SdkPush" records the receipt of a known push.
 */
public class PushCalls {

    private static final List<JSONObject> sPushes = new ArrayList<>();
    private static final List<JSONObject> sTips = new ArrayList<>();
    private static final Map<String, TreeSet<String>> sPushIds = new HashMap<>();
    private static final List<String> sReceipts = new ArrayList<>();

    static void register(SdkServer s) {
        s.on("SdkPushOnline", (form, ex) -> list(sPushes, form));
        s.on("SdkTipsonline", (form, ex) -> list(sTips, form));
        s.on("SdkPushSign", (form, ex) -> sign(form));
        s.on("SdkPush", (form, ex) -> receipt(form));
    }

    /** Adds a push for every user (or for entry's "user_id") and returns its msg_id. */
    public static synchronized int addPush(JSONObject entry) throws Exception {
        entry.put("msg_id", sPushes.size() + 1);
        sPushes.add(entry);
        return sPushes.size();
    }

    public static synchronized void addTip(JSONObject entry) {
        sTips.add(entry);
    }

    /** The push ids registered for a type. */
    public static synchronized TreeSet<String> pushIds(String type) {
        return new TreeSet<>(sPushIds.getOrDefault(type, new TreeSet<>()));
    }

    /** Receipts so far, each "msg_id type user_id". */
    public static synchronized List<String> receipts() {
        return new ArrayList<>(sReceipts);
    }

    private static synchronized JSONObject list(List<JSONObject> entries, Map<String, String> form) throws Exception {
        String uid = form.getOrDefault("user_id", "");
        if (uid.isEmpty()) return SdkServer.fail("用户未登录");
        JSONArray list = new JSONArray();
        for (JSONObject e : entries) if (e.optString("user_id", uid).equals(uid)) list.put(e);
        return SdkServer.ok(new JSONObject().put("list", list));
    }

    private static synchronized JSONObject sign(Map<String, String> form) throws Exception {
        String pushId = form.getOrDefault("push_id", ""), type = form.getOrDefault("type", "");
        if (pushId.isEmpty() || type.isEmpty()) return SdkServer.fail("缺少 push_id 或 type");
        sPushIds.computeIfAbsent(type, k -> new TreeSet<>()).add(pushId);
        SdkServer.log("push id " + pushId + " type " + type);
        return SdkServer.ok(null);
    }

    private static synchronized JSONObject receipt(Map<String, String> form) throws Exception {
        String msgId = form.getOrDefault("msg_id", "");
        if (!msgId.matches("\\d+") || Integer.parseInt(msgId) < 1 || Integer.parseInt(msgId) > sPushes.size()) return SdkServer.fail("没有这条推送");
        sReceipts.add(msgId + " " + form.get("type") + " " + form.getOrDefault("user_id", ""));
        return SdkServer.ok(null);
    }
}
