/*
 * Holds one saved account as string-keyed map entries and converts it to and from a JSON string.
 * The getters read through one helper that turns any stored value into its string form, so a
 * Boolean or number comes back as text and a missing key comes back as null. toJson skips null
 * values. fromJson restores every key as a string except checked, which becomes a boolean.
 */
package cc.sylerel.framework.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 本地保存的一个帐号 (键值形式, AppUtil 把它存成一个文件)
 * 键: uid, username, nickname, password, sessionid, sdkToken, time, checked(Boolean), usertype,
 * partnerId, serverName, roleName, roleLevel
 */
public class UserData extends HashMap<String, Object> {

    public UserData() {
    }

    /**
     * Null arguments are stored as null entries, and toJson later drops them.
     */
    public UserData(String uid, String userName, String nickName, String password, String sessionid,
                    String sdkToken, String time, Boolean checked) {
        put("uid", uid);
        put("username", userName);
        put("nickname", nickName);
        put("password", password);
        put("sessionid", sessionid);
        put("sdkToken", sdkToken);
        put("time", time);
        put("checked", checked);
    }

    private String str(String key) {
        Object v = get(key);
        // String.valueOf keeps non-string values readable. For example, a Boolean true under
        // checked reads back as the text true.
        return v == null ? null : String.valueOf(v);
    }

    public String getUid() {
        return str("uid");
    }

    public String getUserName() {
        return str("username");
    }

    /** 登录框里显示的帐号, 即用户名 */
    public String getPassport() {
        // Returns the same value as getUserName; there is no separate passport key.
        return getUserName();
    }

    public String getPassword() {
        return str("password");
    }

    public String getSdkToken() {
        return str("sdkToken");
    }

    public String getTime() {
        return str("time");
    }

    /** 1 帐号, 2 手机, 5 游客 */
    public String getUsertype() {
        return str("usertype");
    }

    public void setUsertype(String usertype) {
        put("usertype", usertype);
    }

    public void setPartnerId(String partnerId) {
        put("partnerId", partnerId);
    }

    public String getServerName() {
        return str("serverName");
    }

    public void setServerName(String serverName) {
        put("serverName", serverName);
    }

    public String getRoleName() {
        return str("roleName");
    }

    public void setRoleName(String roleName) {
        put("roleName", roleName);
    }

    public String getRoleLevel() {
        return str("roleLevel");
    }

    public void setRoleLevel(String roleLevel) {
        put("roleLevel", roleLevel);
    }

    /** 存盘格式 */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            for (String key : keySet()) {
                Object v = get(key);
                // Null values are left out, so a key holding null is absent from the JSON rather
                // than written as JSON null.
                if (v != null) obj.put(key, v);
            }
        } catch (Exception e) {
            // On any exception the loop stops, and the fields added before the failure are still
            // returned.
            AKLogUtil.e("UserData " + e);
        }
        return obj.toString();
    }

    public static UserData fromJson(String json) throws Exception {
        // Throws if the text is not a JSON object, so callers must handle a corrupt saved string.
        JSONObject obj = new JSONObject(json);
        UserData data = new UserData();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("checked".equals(key)) {
                // optBoolean accepts a boolean or the string true or false. Any other value gives
                // false.
                data.put(key, obj.optBoolean(key));
            } else {
                // optString turns numbers into text, so a numeric usertype is restored as a
                // string.
                data.put(key, obj.optString(key));
            }
        }
        return data;
    }
}
