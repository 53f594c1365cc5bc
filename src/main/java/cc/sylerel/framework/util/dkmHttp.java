/*
 * Sends SDK server calls as URL-encoded form POSTs to AK_HOST + "/" + call name and hands the
 * parsed JSON back on the main thread. Every request merges four common fields from PlatformConfig
 * with the call's own fields in a TreeMap, so keys go out sorted and null values become "". post()
 * encodes the body on the calling thread, runs the connection on a shared pool and posts the
 * outcome through one main-looper Handler. url() builds page addresses that carry the same
 * parameters in the query.
 */
package cc.sylerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * SDK服务端接口: 表单字段POST到 AK_HOST/接口名, 应答 {"state":1|0,"msg":"…","data":{…}}
 */
public class dkmHttp {

    /**
     * Called on the main thread in this order: onMessage, then onSuccess or onFail, then
     * onComplete; onFail may get null when no JSON came back.
     */
    public interface HttpCallback {
        void onSuccess(JSONObject data);

        void onFail(JSONObject result);

        void onMessage(String msg);

        void onComplete();
    }

    /**
     * A cached pool with no upper bound: each concurrent request may get its own thread, and idle
     * threads are reused.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Created lazily in mainHandler() and shared by all requests.
     */
    private static Handler sHandler;

    /**
     * Looked up for each request from PlatformConfig's cached properties.
     */
    public static String getHost() {
        return PlatformConfig.getInstance().getData("AK_HOST", "");
    }

    /** 公共参数: 游戏、渠道、包名 */
    private static SortedMap<String, String> params(SortedMap<String, String> extra) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("game_id", PlatformConfig.getInstance().getData("AK_GAMEID", ""));
        params.put("partner_id", PlatformConfig.getInstance().getData("AK_PARTNERID", ""));
        params.put("channel_id", PlatformConfig.getInstance().getData("AK_CHANNEL_ID", ""));
        params.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
        // Extra values win on a key clash, so an extra game_id replaces the configured one; null
        // values become "".
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return params;
    }

    /** 拼接表单或地址参数 */
    public static String encode(SortedMap<String, String> extra) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params(extra).entrySet()) {
                // For extras {role_id=7, user_name=a b} the sorted output is
                // channel_id=…&game_id=…&game_pkg=…&partner_id=…&role_id=7&user_name=a+b.
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // An encoding failure is logged and whatever was appended so far is returned.
            AKLogUtil.e(e.toString());
        }
        return sb.toString();
    }

    /** 接口地址, 给网页使用 */
    public static String url(String call, SortedMap<String, String> extra) {
        // The call name is not encoded, and the query always holds at least the four common
        // fields.
        return getHost() + "/" + call + "?" + encode(extra);
    }

    /** 键值对, 空值写成"" */
    public static SortedMap<String, String> map(String... keyValues) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        // Reads pairs two at a time; a trailing key without a value is dropped, so
        // map("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    /** 异步请求, 回调在主线程 */
    public static void post(final String call, final SortedMap<String, String> extra, final HttpCallback callback) {
        // Encoded before the task is queued, so later changes to extra do not affect the body that
        // is sent.
        final String body = encode(extra);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(getHost() + "/" + call).openConnection();
                    // 10 s to connect and 15 s to read; a timeout lands in the catch and leaves
                    // answer null.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // getInputStream() throws for error statuses such as 404 or 500, which also
                    // leaves answer null.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                    in.close();
                    // A body that is not a JSON object throws here and is handled like a network
                    // failure.
                    answer = new JSONObject(bytes.toString("UTF-8"));
                } catch (Exception e) {
                    AKLogUtil.e("dkmHttp " + call + " " + e);
                } finally {
                    // Disconnects on both the success and the failure path.
                    if (conn != null) conn.disconnect();
                }
                AKLogUtil.d("dkmHttp " + call + " -> " + answer);
                final JSONObject result = answer;
                // Moves delivery to the main thread, so callbacks may update views.
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still sends the request; only the result is dropped.
                        if (callback == null) return;
                        String msg = result == null ? "" : result.optString("msg", "");
                        if (!StringUtil.isEmpty(msg)) callback.onMessage(msg);
                        // Only a state of 1 is success, and a missing state counts as 0:
                        // {"state":1} with no data gives onSuccess with an empty object, while
                        // {"state":0,"msg":"x"} gives onMessage("x") and then onFail.
                        if (result != null && result.optInt("state", 0) == 1) {
                            JSONObject data = result.optJSONObject("data");
                            callback.onSuccess(data == null ? new JSONObject() : data);
                        } else {
                            // result is null here when the request or the parsing failed.
                            callback.onFail(result);
                        }
                        // Runs after either branch, including when result is null.
                        callback.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Synchronized so concurrent workers build one Handler, bound to the main looper whatever
     * thread calls.
     */
    private static synchronized Handler mainHandler() {
        if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
        return sHandler;
    }

    // 下单, 支付页面, 订单状态, 支付成功通知
    public static void SdkCreateOrder(cc.sylerel.framework.bean.AkPayParam p, HttpCallback callback) { post("SdkCreateOrder", map("user_id", cc.sylerel.framework.AkSDKConfig.sUid, "cp_bill", p.getCpBill(), "product_id", p.getProductId(), "product_name", p.getProductName(), "product_desc", p.getProductDesc(), "server_id", p.getServerId(), "server_name", p.getServerName(), "role_id", p.getRoleId(), "role_name", p.getRoleName(), "role_level", "" + p.getRoleLevel(), "price", "" + p.getPrice(), "extension", p.getExtension()), callback); }
    /**
     * Writes order_id and pay_type into the caller's own map, so extra must be mutable and
     * non-null; returns the page address and sends nothing.
     */
    public static String SdkPay(SortedMap<String, String> extra, cc.sylerel.framework.bean.AkPayParam p, String payType) { extra.putAll(map("order_id", p.getOrderID(), "pay_type", payType)); return url("SdkPay", extra); }
    public static void SdkCheckOrder(String orderId, HttpCallback callback) { post("SdkCheckOrder", map("order_id", orderId), callback); }
    /**
     * Extra entries go in after the fixed ones and can override user_id, user_name or type; a null
     * extra is allowed.
     */
    public static void SdkGetGamePaySuccessNotice(SortedMap<String, String> extra, String userId, String userName, String type, HttpCallback callback) { SortedMap<String, String> m = map("user_id", userId, "user_name", userName, "type", type); if (extra != null) m.putAll(extra); post("SdkGetGamePaySuccessNotice", m, callback); }

    // 埋点事件
    public static void SdkEvent(SortedMap<String, String> params, HttpCallback callback) { post("SdkEvent", params, callback); }

    // 初始化
    public static void SdkInit(HttpCallback callback) { post("SdkInit", null, callback); }

    // 外置插件更新检查
    public static void SdkExternalPluginUpdateCheck(String plugins, String pluginName, HttpCallback callback) { post("SdkExternalPluginUpdateCheck", map("plugins", plugins, "plugin_name", pluginName), callback); }

    // 账号
    public static void SdkLogin(String userName, String password, HttpCallback callback) { post("SdkLogin", map("user_name", userName, "password", password), callback); }

    /**
     * Sends the same fields as SdkLogin under another call name.
     */
    public static void SdkRegister(String userName, String password, HttpCallback callback) { post("SdkRegister", map("user_name", userName, "password", password), callback); }

    public static void SdkTokenlogin(String userId, String sdkToken, HttpCallback callback) { post("SdkTokenlogin", map("user_id", userId, "sdk_token", sdkToken), callback); }

    public static void SdkGuestlogin(String deviceId, HttpCallback callback) { post("SdkGuestlogin", map("device_id", deviceId), callback); }

    public static void SdkGetSdkAgreement(HttpCallback callback) { post("SdkGetSdkAgreement", null, callback); }

    /**
     * Returns an address with user_id, sdk_token and type in its query; nothing is sent.
     */
    public static String SdkOpenUrl(String userId, String sdkToken, String type) { return url("SdkOpenUrl", map("user_id", userId, "sdk_token", sdkToken, "type", type)); }

    /**
     * The partner's user id and name go out as partner_user_id and partner_user_name; extra may be
     * null and can override them.
     */
    public static void SdkPartnertoToPlatUser(SortedMap<String, String> extra, String userId, String userName, String partnerId, HttpCallback callback) { SortedMap<String, String> p = map("partner_user_id", userId, "partner_user_name", userName, "from_partner_id", partnerId); if (extra != null) p.putAll(extra); post("SdkPartnertoToPlatUser", p, callback); }

    // 在线推送, 推送id登记, 推送回执, tips
    public static void SdkPushOnline(SortedMap<String, String> extra, cc.sylerel.framework.bean.AkRoleParam r, String userId, String userName, HttpCallback callback) { SortedMap<String, String> m = map("user_id", userId, "user_name", userName, "role_id", r.getRoleId(), "role_name", r.getRoleName(), "role_level", "" + r.getRoleLevel(), "server_id", r.getServerId(), "server_name", r.getServerName()); m.putAll(extra); post("SdkPushOnline", m, callback); }
    /**
     * Unlike SdkGetGamePaySuccessNotice, extra is required: a null extra throws
     * NullPointerException in putAll before any request.
     */
    public static void SdkPushSign(SortedMap<String, String> extra, String userId, String userName, String type, HttpCallback callback) { SortedMap<String, String> m = map("user_id", userId, "user_name", userName, "type", type); m.putAll(extra); post("SdkPushSign", m, callback); }
    public static void SdkPush(SortedMap<String, String> extra, String userId, String userName, String type, HttpCallback callback) { SortedMap<String, String> m = map("user_id", userId, "user_name", userName, "type", type); m.putAll(extra); post("SdkPush", m, callback); }
    /**
     * Role fields come from the AkRoleParam, with role_level turned into text; extra entries go in
     * last and may override them.
     */
    public static void SdkTipsonline(SortedMap<String, String> extra, cc.sylerel.framework.bean.AkRoleParam r, String type, String userId, String userName, HttpCallback callback) { SortedMap<String, String> m = map("type", type, "user_id", userId, "user_name", userName, "role_id", r.getRoleId(), "role_name", r.getRoleName(), "role_level", "" + r.getRoleLevel(), "server_id", r.getServerId(), "server_name", r.getServerName()); m.putAll(extra); post("SdkTipsonline", m, callback); }

    // 退出: 退出对话框的活动页
    public static String SdkExitPage(String userId) { return url("SdkExitPage", map("user_id", userId)); }

    // 手机与绑定: 短信验证码, 手机号检查, 手机登录, 新手机号设置密码, 自助找回密码, 游客与帐号绑定
    public static void SdkSmsCode(String phone, String type, String page, HttpCallback callback) { post("SdkSmsCode", map("phone", phone, "type", type, "page", page), callback); }
    public static void SdkCheckPhone(String phone, HttpCallback callback) { post("SdkCheckPhone", map("phone", phone), callback); }
    public static void SdkPhoneLogin(String phone, String code, HttpCallback callback) { post("SdkPhoneLogin", map("phone", phone, "code", code), callback); }
    public static void SdkSetPwd(String phone, String code, String password, HttpCallback callback) { post("SdkSetPwd", map("phone", phone, "code", code, "password", password), callback); }
    public static void SdkSelfHelpCheck(String account, String code, HttpCallback callback) { post("SdkSelfHelpCheck", map("account", account, "code", code), callback); }
    /**
     * password and repeat_password are sent as given; they are not compared here.
     */
    public static void SdkUserEditPwdSmsCode(String userId, String password, String repeatPassword, String authCode, HttpCallback callback) { post("SdkUserEditPwdSmsCode", map("user_id", userId, "password", password, "repeat_password", repeatPassword, "auth_code", authCode), callback); }
    /**
     * user_id and token are read from AkSDKConfig at call time, not passed in.
     */
    public static void SdkGuestBindUserName(String userName, String password, HttpCallback callback) { post("SdkGuestBindUserName", map("user_id", cc.sylerel.framework.AkSDKConfig.sUid, "token", cc.sylerel.framework.AkSDKConfig.sToken, "user_name", userName, "password", password), callback); }
    /**
     * Writes the fixed fields into the caller's extra map, replacing any keys of the same name;
     * extra must be non-null and is changed.
     */
    public static void SdkGuestBindPhoneV4(SortedMap<String, String> extra, String phone, String code, HttpCallback callback) { extra.putAll(map("user_id", cc.sylerel.framework.AkSDKConfig.sUid, "token", cc.sylerel.framework.AkSDKConfig.sToken, "phone", phone, "code", code)); post("SdkGuestBindPhoneV4", extra, callback); }
    /**
     * Follows the same pattern as SdkGuestBindPhoneV4, but takes the user id and sdk_token from
     * the caller instead of AkSDKConfig.
     */
    public static void SdkBindPhoneExt(SortedMap<String, String> extra, String phone, String code, String userId, String sdkToken, HttpCallback callback) { extra.putAll(map("user_id", userId, "sdk_token", sdkToken, "phone", phone, "code", code)); post("SdkBindPhoneExt", extra, callback); }
}
